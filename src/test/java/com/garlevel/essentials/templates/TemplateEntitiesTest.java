/*
 * Tests the default template entities in five areas. Attachment data is written to the file
 * system, and the Script text of a business use case is parsed from XML. A Form's output model is
 * read from a Clob, a use case loads its template by name and version, and encryption makes round
 * trips. Before each test the stored organization matching the name is placed in the
 * "organization" thread variable, so the entity operations run with that organization on the
 * thread.
 */
package com.garlevel.essentials.templates;

import com.garlevel.essential.utils.BusinessUseCaseXMLHandler;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Form;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.sql.rowset.serial.SerialClob;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TemplateEntitiesTest {

	@BeforeEach
	void organization() throws Exception {
		Organization organization = new Organization();
		organization.setOrgName("ICICI Bank");
		ThreadUtils.setThreadVariable("organization", HibernateUtil.getMatchingSaveable(organization));
	}

	@Test
	void attachmentOnFileSystemWritesItsDataAndStoresThePathItIsReadFrom() throws Exception {
		byte[] data = { 1, 2, 3, 4, 5 };
		Attachment attachment = new Attachment();
		attachment.setAttachmentName("photo.jpg");
		attachment.setAttachmentFormat("image/png");
		attachment.setBase64EncodedData(Base64.getEncoder().encodeToString(data));
		attachment.saveOrUpdate();
		// The file is written under target/attachments/ in a folder named after the name's
		// extension (jpg), with the format's subtype (png) added as a second extension.
		assertArrayEquals(data, Files.readAllBytes(new File("target/attachments/jpg/photo.jpg.png").toPath()));
		// After saving, the Base64 field holds the path of the written file instead of data, and
		// getStream reads the bytes back from that file.
		assertTrue(attachment.getBase64EncodedData().startsWith("target/attachments/"));
		assertArrayEquals(data, attachment.getStream());
		// load returns the very instance that was just saved.
		assertSame(attachment, HibernateUtil.load(attachment));
	}

	@Test
	void useCaseScriptKeepsItsLinesAndEscapesMarkup() throws Exception {
		ConfigurationNode script = (ConfigurationNode) TemplateManagerPluginTest.parse(new BusinessUseCaseXMLHandler(),
				"<buc name=\"Loan\"><Script>\n\tvar a = 1; // one\n\tvar b = a &lt; 2;\n</Script></buc>").getConfiguratioNode()
				.searchObjectGraph("childConfigurationItems[@configNodeName='Script']").get(0);
		// Leading and trailing whitespace is dropped, the inner newline is kept, the tab before
		// the second statement becomes a space, and '<' appears as &lt; in the text.
		assertEquals("var a = 1; // one\n var b = a &lt; 2;", script.getTextWithinNode());
	}

	@Test
	void storedOutputModelIsReadBackWithItsCharacters() throws Exception {
		Form form = new Form();
		// The Clob text contains a non-ASCII character, which getOutputModel must return
		// unchanged.
		form.setOutputModelClob(new SerialClob("{\"customerName\":\"Asha Rão\"}".toCharArray()));
		assertEquals("{\"customerName\":\"Asha Rão\"}", form.getOutputModel());
	}

	@Test
	void useCaseLoadsTheTemplateOfItsNameAndVersion() throws Exception {
		BusinessUseCase buc = new BusinessUseCase();
		buc.setBucName("AccountOpening");
		buc.setSolutionVersion("3.2");
		// The template picked by name and version is expected to carry the use-case name as its
		// root node's first attribute value.
		assertEquals("AccountOpening", buc.loadConfigurationFromXML().getConfiguratioNode().getAttributes().get(0).getAttributeValue());
	}

	@Test
	void encryptThenDecryptGivesTheValuesBack() throws Exception {
		BusinessUseCase buc = new BusinessUseCase();
		buc.setBucName("AccountOpening");
		buc.setStatusRemark("submitted");
		buc.setResourceName("template");
		Set<String> trays = new LinkedHashSet<>(List.of("inbox", "drafts"));
		buc.setTrays(trays);
		// Encryption changes the name in place; decryption restores it along with the remark, the
		// resource name and the trays.
		buc.encryptObject();
		assertNotEquals("AccountOpening", buc.getBucName());
		buc.decryptObject();
		assertEquals("AccountOpening", buc.getBucName());
		assertEquals("submitted", buc.getStatusRemark());
		assertEquals("template", buc.getResourceName());
		// Trays are compared as sets, so their order after decryption does not matter.
		assertEquals(Set.of("inbox", "drafts"), buc.getTrays());

		Attachment attachment = new Attachment();
		attachment.setBase64EncodedData("aGVsbG8=");
		// Attachment data goes through the same encrypt-then-decrypt round trip.
		attachment.encryptObject();
		assertNotEquals("aGVsbG8=", attachment.getBase64EncodedData());
		attachment.decryptObject();
		assertEquals("aGVsbG8=", attachment.getBase64EncodedData());
	}
}
