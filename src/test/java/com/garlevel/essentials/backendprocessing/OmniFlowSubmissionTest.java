/*
 * Integration tests for the OmniFlowSubmission path, found through the loaded submission plugin
 * and run in the signed-in session that ODSubmissionTest sets up. Each use case is stored with its
 * user and device instance id before it is submitted; submitting writes a data file in a
 * target/workflow folder named by that instance id, starts a work item on the document server and
 * keeps the returned process id on the use case. The status job then polls those work items, and
 * postUpload is exercised directly for its archiving and value handling.
 */
package com.garlevel.essentials.backendprocessing;

import com.garlevel.dmsapi.DocumentServer;
import com.garlevel.essentials.implementation.ExtPostUploadResponse;
import com.garlevel.essentials.implementation.OmniFlowSubmission;
import com.garlevel.essentials.implementation.OmniFlowSubmission2;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Form;
import com.garlevel.essentials.templates.job.FetchBUCStatusJob;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.DeviceQueue;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OmniFlowSubmissionTest {
	private static final String MODEL = "{\"customerName\":\"Asha Rao\",\"attachments\":[\"photo.jpg\",\"id-front.jpg\",\"id-back.jpg\"]}";
	private OmniFlowSubmission submission;
	/**
	 * Kept from sign-in so stored use cases belong to it and queued entries can be compared with
	 * this same object.
	 */
	private User user;

	@BeforeEach
	void signIn() throws Exception {
		submission = Host.find(Host.load("com.garlevel.essentials.backendprocessing.plugins.SubmissionPlugin"), OmniFlowSubmission.class);
		user = ODSubmissionTest.signInWithCabinetSession();
	}

	@AfterEach
	void signOut() {
		ThreadUtils.setThreadVariable("user", null);
	}

	private BusinessUseCase stored(String instanceId, String model) throws Exception {
		Form form = new Form();
		form.setFormName("CustomerDetails");
		// A null model leaves the output model unset, which the refusal test uses to get no input.
		if (model != null) {
			form.setOutputModel(model);
		}
		// Order is Photo then two IdentityProof; their shades from the name lengths are 90, 120
		// and 110.
		form.setAttachments(new LinkedHashSet<>(List.of(ODSubmissionTest.attachment("photo.jpg", "Photo"),
				ODSubmissionTest.attachment("id-front.jpg", "IdentityProof"), ODSubmissionTest.attachment("id-back.jpg", "IdentityProof"))));
		BusinessUseCase buc = new BusinessUseCase();
		buc.setBucName("AccountOpening");
		buc.setApplicantId("applicant-" + instanceId);
		buc.setBucInstanceIdGivenOnDevice(instanceId);
		buc.setUser(user);
		buc.setForms(new LinkedHashSet<>(Set.of(form)));
		// Saved before returning, so each use case exists in storage before any submission or
		// status poll.
		HibernateUtil.saveOrUpdate(buc);
		return buc;
	}

	private static Configuration jobConfiguration() throws Exception {
		try (InputStream in = OmniFlowSubmissionTest.class.getClassLoader().getResourceAsStream("FetchBUCStatusJob.xml")) {
			return GenericUtils.getConfigurationFromInputStream(in);
		}
	}

	private static int pages(byte[] tiff) throws Exception {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff))) {
			// next throws NoSuchElementException when no reader recognises the bytes, failing the
			// test; getNumImages(true) scans the whole stream to count pages.
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			return reader.getNumImages(true);
		}
	}

	@Test
	void submissionStartsAWorkItemAndStoresItsProcessId() throws Exception {
		BusinessUseCase buc = stored("INST-1", MODEL);
		// Here the response body is the bare word submitted, not JSON as on the ODSubmission path.
		assertEquals("submitted", new String(submission.submitResource(buc).getStream()));
		assertTrue(Files.readString(new File("target/workflow/INST-1/data.txt").toPath()).contains("customerName=Asha Rao"));
		assertEquals("submitted", buc.getStatusRemark());
		assertNotNull(buc.getProcessId());

		DocumentServer server = DocumentServer.at("localhost", 3333);
		DocumentServer.WorkItem item = server.workItem("essentials", buc.getProcessId());
		assertEquals("Review", item.activityName);
		// Work-item value names come back in upper case; FORMNAME carries the use case name, not
		// the form name CustomerDetails.
		assertEquals("Asha Rao", item.values.get("CUSTOMERNAME"));
		assertEquals("AccountOpening", item.values.get("FORMNAME"));
		// Documents are keyed by upper-cased attachment type, one per type.
		assertEquals(Set.of("PHOTO", "IDENTITYPROOF"), item.documents.keySet());
		// The two IdentityProof JPEGs are stored as one two-page TIFF, the single Photo as a
		// one-page image.
		assertEquals(2, pages(server.image("essentials", Integer.parseInt(item.documents.get("IDENTITYPROOF").split("#")[0]))));
		assertEquals(1, pages(server.image("essentials", Integer.parseInt(item.documents.get("PHOTO").split("#")[0]))));
	}

	@Test
	void dataFileHoldsEachFormsValuesOnce() throws Exception {
		BusinessUseCase buc = stored("INST-7", MODEL);
		Form nominee = new Form();
		nominee.setFormName("Nominee");
		nominee.setOutputModel("{\"nomineeName\":\"Ravi Rao\"}");
		buc.getForms().add(nominee);
		submission.submitResource(buc);
		// Sorted so form order does not matter; exactly two lines means each form's values appear
		// once and the model's attachments list is not written as a line.
		assertEquals(List.of("customerName=Asha Rao", "nomineeName=Ravi Rao"),
				Files.readAllLines(new File("target/workflow/INST-7/data.txt").toPath()).stream().sorted().toList());
	}

	@Test
	void uploadStartsOnlyWhenEveryDocumentIsArchived() throws Exception {
		File folder = new File("target/workflow/upload");
		folder.mkdirs();
		File photo = new File(folder, "PHOTO.JPG");
		Files.write(photo.toPath(), Base64.getDecoder().decode(ODSubmissionTest.jpeg(90)));
		HashMap<String, String> values = new HashMap<>(Map.of("customerName", "Asha Rao"));
		HashMap<String, String> documents = new LinkedHashMap<>(Map.of("Photo", photo.getPath()));
		assertEquals(0, submission.postUpload("supervisor", "supervisor351", "AccountOpening", values, documents, false, 1, 1, 1,
				"localhost", "3333", "JBoss", "essentials", "1").getExtCode());

		documents = new LinkedHashMap<>();
		// The missing file comes first and the valid Photo second; one unreadable document stops
		// the whole upload, with code 1 and no process instance id.
		documents.put("IdentityProof", new File(folder, "missing.jpg").getPath());
		documents.put("Photo", photo.getPath());
		ExtPostUploadResponse refused = submission.postUpload("supervisor", "supervisor351", "AccountOpening", values, documents, false, 1, 1, 1,
				"localhost", "3333", "JBoss", "essentials", "1");
		assertEquals(1, refused.getExtCode());
		assertEquals(null, refused.getProcessInstanceId());
	}

	@Test
	void markupInAValueReachesTheWorkItemAsText() throws Exception {
		// OmniFlowSubmission2 is built directly rather than through the host, and its postUpload
		// takes one argument fewer.
		ExtPostUploadResponse uploaded = new OmniFlowSubmission2().postUpload("supervisor", "supervisor351", "AccountOpening",
				new HashMap<>(Map.of("remark", "a<b & c")), new HashMap<>(), false, 1, 1, 1, "localhost", "3333", "JBoss", "F-1");
		// The value with < and & must reach the work item unchanged, so the request has to carry
		// it as text.
		assertEquals("a<b & c", DocumentServer.at("localhost", 3333).workItem("essentials", uploaded.getProcessInstanceId()).values.get("REMARK"));
	}

	@Test
	void statusPollClosesAcceptedAndRejectsRejectedUseCases() throws Exception {
		BusinessUseCase accepted = stored("INST-2", MODEL);
		submission.submitResource(accepted);
		BusinessUseCase rejected = stored("INST-3", MODEL);
		submission.submitResource(rejected);
		FetchBUCStatusJob job = new FetchBUCStatusJob();
		int queued = DeviceQueue.getQueued().size();

		// Both work items are still at Review, so the first poll changes no status and queues
		// nothing.
		job.executionProcess(jobConfiguration());
		assertEquals("submitted", accepted.getStatusRemark());
		assertEquals(queued, DeviceQueue.getQueued().size());

		DocumentServer server = DocumentServer.at("localhost", 3333);
		server.moveWorkItem("essentials", accepted.getProcessId(), "Approved");
		server.moveWorkItem("essentials", rejected.getProcessId(), "Rejected");
		job.executionProcess(jobConfiguration());
		assertEquals("closed", accepted.getStatusRemark());
		assertEquals("rejected", rejected.getStatusRemark());
		assertEquals(2, rejected.getStatusCode());
		// One queued entry per use case whose status changed, two in all, and the first new one
		// targets the signed-in user object itself.
		assertEquals(queued + 2, DeviceQueue.getQueued().size());
		assertSame(user, DeviceQueue.getQueued().get(queued).getTargetUser());
	}

	@Test
	void statusPollSkipsUseCasesWithoutProcessIdOrUser() throws Exception {
		BusinessUseCase withoutProcess = stored("INST-4", MODEL);
		withoutProcess.setStatusRemark("submitted");
		BusinessUseCase withoutUser = stored("INST-5", MODEL);
		withoutUser.setStatusRemark("submitted");
		// A process id is set but the user removed, so only the user check can stop this one.
		withoutUser.setProcessId("AccountOpening-0");
		withoutUser.setUser(null);
		// System.err is swapped for an in-memory stream so the job's skip messages can be read;
		// the finally block restores it even when the job throws.
		PrintStream standardError = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			new FetchBUCStatusJob().executionProcess(jobConfiguration());
		} finally {
			System.setErr(standardError);
		}
		assertTrue(printed.toString().contains("no process-id attached to buc(applicant-INST-4)"));
		assertTrue(printed.toString().contains("no user associated with buc(applicant-INST-5)"));
		assertEquals("submitted", withoutProcess.getStatusRemark());
	}

	@Test
	void submissionRefusals() throws Exception {
		assertEquals("no input", assertThrows(Exception.class, () -> submission.submitResource(stored("INST-6", null))).getMessage());
		// An instance id of ../escape would put the data file outside the workflow folder and is
		// refused.
		assertTrue(assertThrows(Exception.class, () -> submission.submitResource(stored("../escape", MODEL))).getMessage()
				.startsWith("Path is outside of directory"));
		BusinessUseCase loan = stored("INST-8", MODEL);
		loan.setBucName("Loan");
		assertTrue(assertThrows(Exception.class, () -> submission.submitResource(loan)).getMessage().contains("no process for Loan"));
		// A process that fails to start leaves the use case without a process id.
		assertEquals(null, loan.getProcessId());
	}
}
