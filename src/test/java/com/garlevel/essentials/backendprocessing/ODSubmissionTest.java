/*
 * Integration tests that drive the ODSubmission submission manager against a document server on
 * localhost port 3333. Before each test a cabinet session is opened and the user and organization
 * are put on the thread; after each test only the user is cleared. Helpers build an
 * account-opening use case with one form, one section and two identity-proof JPEG attachments, and
 * the tests read folders, documents and stored images back from the server, or check the message
 * of each refused submission.
 */
package com.garlevel.essentials.backendprocessing;

import com.garlevel.dmsapi.DocumentServer;
import com.garlevel.essentials.backendprocessing.interfaces.SubmissionManager;
import com.garlevel.essentials.implementation.ODAuthentication;
import com.garlevel.essentials.implementation.ODSubmission;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Form;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Section;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ODSubmissionTest {
	private SubmissionManager submission;

	@BeforeEach
	void signIn() throws Exception {
		// The submission plugin is loaded by class name and its ODSubmission instance is then used
		// only through the SubmissionManager interface.
		submission = Host.find(Host.load("com.garlevel.essentials.backendprocessing.plugins.SubmissionPlugin"), ODSubmission.class);
		signInWithCabinetSession();
	}

	/** Opens a cabinet session through the identity provider and puts its user and the organization on the thread. */
	static User signInWithCabinetSession() throws Exception {
		ODAuthentication identity = Host.find(Host.load("com.garlevel.essentials.usermanagement.plugins.IdentityProviderPlugin"), ODAuthentication.class);
		User credentials = new User();
		credentials.setUserName("supervisor");
		credentials.setPassword("supervisor351");
		User user = identity.authenticate(credentials);
		ThreadUtils.setThreadVariable("user", user);
		Organization organization = new Organization();
		organization.setOrgName("ICICI Bank");
		// The thread gets what HibernateUtil.getMatchingSaveable returns for this name-only
		// organization, not the object built here.
		ThreadUtils.setThreadVariable("organization", HibernateUtil.getMatchingSaveable(organization));
		return user;
	}

	@AfterEach
	void signOut() {
		// Only the user is cleared; the organization stays on the thread until the next sign-in
		// sets it again.
		ThreadUtils.setThreadVariable("user", null);
	}

	/**
	 * Builds a 40 by 30 picture of one gray level and returns it as Base64 JPEG text; shade must
	 * lie in 0 to 255, since java.awt.Color rejects anything else.
	 */
	static String jpeg(int shade) throws Exception {
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = picture.getGraphics();
		graphics.setColor(new java.awt.Color(shade, shade, shade));
		graphics.fillRect(0, 0, 40, 30);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpeg", bytes);
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	static Attachment attachment(String name, String type) throws Exception {
		Attachment attachment = new Attachment();
		attachment.setAttachmentName(name);
		attachment.setAttachmentType(type);
		attachment.setAttachmentFormat("image/jpeg");
		// The shade is ten times the name length, so differently named attachments get different
		// pictures: pan-front.jpg (13 characters) gives 130, pan-back.jpg (12) gives 120; a name
		// over 25 characters would exceed 255 and make Color throw.
		attachment.setBase64EncodedData(jpeg(name.length() * 10));
		return attachment;
	}

	static BusinessUseCase accountOpening(String applicantId, String outputModel) throws Exception {
		Form form = new Form();
		form.setFormName("CustomerDetails");
		form.setOutputModel(outputModel);
		// Copying into a LinkedHashSet keeps the front-then-back order and gives a mutable set,
		// which a test relies on when it adds a further attachment.
		form.setAttachments(new LinkedHashSet<>(List.of(attachment("pan-front.jpg", "IdentityProof"), attachment("pan-back.jpg", "IdentityProof"))));
		Section section = new Section();
		section.setSectionName("kyc");
		form.setSections(new LinkedHashSet<>(Set.of(section)));
		BusinessUseCase buc = new BusinessUseCase();
		buc.setBucName("AccountOpening");
		buc.setApplicantId(applicantId);
		buc.setForms(new LinkedHashSet<>(Set.of(form)));
		return buc;
	}

	private static final String MODEL = "{\"customerName\":\"Asha Rao\",\"details\":{\"panNumber\":\"ABCDE1234F\"},\"attachments\":[\"pan-front.jpg\",\"pan-back.jpg\"]}";

	@Test
	void submissionFilesTheDocumentsInTheApplicantsFolder() throws Exception {
		BusinessUseCase buc = accountOpening("APP-1001", MODEL);
		String result = new String(submission.submitResource(buc).getStream());
		assertEquals("submitted", ((Map<?, ?>) new org.json.simple.parser.JSONParser().parse(result)).get("status"));
		assertEquals("submitted", buc.getStatusRemark());

		DocumentServer server = DocumentServer.at("localhost", 3333);
		List<DocumentServer.Folder> folders = server.folders("essentials").stream().filter(folder -> folder.name.equals("APP-1001")).toList();
		assertEquals(1, folders.size());
		assertEquals(0, folders.get(0).parentIndex);
		List<DocumentServer.StoredDocument> documents = server.documents("essentials").stream()
				.filter(document -> document.folderIndex.equals(String.valueOf(folders.get(0).index))).toList();
		// The two IdentityProof attachments are filed as one document, not two.
		assertEquals(1, documents.size());
		assertEquals("IdentityProof", documents.get(0).name);
		// The customer name and the nested PAN both reach the document's data-class values, so the
		// submission reads nested keys of the model.
		assertEquals(Map.of("11", "Asha Rao", "12", "ABCDE1234F"), documents.get(0).dataClassValues);
		// The image index may carry more after a #; only the leading number selects the stored
		// image.
		byte[] tiff = server.image("essentials", Integer.parseInt(documents.get(0).imageIndex.split("#")[0]));
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff))) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals("tif", reader.getFormatName().substring(0, 3).toLowerCase());
			// Two images in the stored TIFF: both JPEG attachments of one type become pages of a
			// single multipage file.
			assertEquals(2, reader.getNumImages(true));
		}

		// A second submission for the same applicant reuses the folder: still one folder, now with
		// two documents. folders was read before this call, so its index still points at that
		// folder.
		submission.submitResource(accountOpening("APP-1001", MODEL));
		assertEquals(1, server.folders("essentials").stream().filter(folder -> folder.name.equals("APP-1001")).count());
		assertEquals(2, server.documents("essentials").stream().filter(document -> document.folderIndex.equals(String.valueOf(folders.get(0).index))).count());
	}

	@Test
	void documentWithoutDataClassIsFiledInTheConfiguredParentFolder() throws Exception {
		BusinessUseCase buc = accountOpening("APP-1002", "{\"customerName\":\"Asha Rao\",\"panNumber\":\"ABCDE1234F\",\"attachments\":[\"photo.jpg\"]}");
		// getAttachments returns the mutable LinkedHashSet, so the added Photo attachment is part
		// of the submitted form.
		buc.getForms().iterator().next().getAttachments().add(attachment("photo.jpg", "Photo"));
		submission.submitResource(buc);
		assertTrue(DocumentServer.at("localhost", 3333).documents("essentials").stream()
				.anyMatch(document -> document.name.equals("Photo") && document.folderIndex.equals("1")));
	}

	@Test
	void submissionRefusals() throws Exception {
		assertEquals("no input", assertThrows(Exception.class, () -> submission.submitResource(accountOpening("APP-2", " "))).getMessage());
		// The model has no PAN, so mapping the PAN data-class field fails and the message names
		// it.
		assertEquals("no apk-field mapping found for dataClassField field : PAN", assertThrows(Exception.class,
				() -> submission.submitResource(accountOpening("APP-2", "{\"customerName\":\"Asha Rao\"}"))).getMessage());
		BusinessUseCase unnamedForm = accountOpening("APP-2", MODEL);
		unnamedForm.getForms().iterator().next().setFormName(null);
		assertEquals("no form name specified", assertThrows(Exception.class, () -> submission.submitResource(unnamedForm)).getMessage());
		BusinessUseCase unnamedSection = accountOpening("APP-2", MODEL);
		unnamedSection.getForms().iterator().next().getSections().iterator().next().setSectionName("");
		assertEquals("no section name specified", assertThrows(Exception.class, () -> submission.submitResource(unnamedSection)).getMessage());
		// The empty user goes on the thread last, so the earlier refusals all ran with a signed-in
		// user; signOut clears it afterwards.
		ThreadUtils.setThreadVariable("user", new User());
		assertEquals("cannot submit without valid user", assertThrows(Exception.class, () -> submission.submitResource(accountOpening("APP-2", MODEL))).getMessage());
	}
}
