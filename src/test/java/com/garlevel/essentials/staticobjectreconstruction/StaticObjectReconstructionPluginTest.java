/*
 * Tests the static-object reconstruction plugin, which rebuilds a file from numbered Base64 parts,
 * writes it under a configured directory and records a FileObject for it. Each test loads the
 * plugin anew, so a path set by configureFilePath applies only to that test; without one the file
 * lands in target/reconstructed/. Once all parts are in, getServerObjectReference gives the stored
 * FileObject id and isReconstructionComplete answers "true". Parts with missing fields, and names
 * that resolve outside the directory, are refused with specific messages.
 */
package com.garlevel.essentials.staticobjectreconstruction;

import com.garlevel.essentials.staticobjectreconstruction.concrete.FileObject;
import com.garlevel.essentials.staticobjectreconstruction.interfaces.StaticObjectReconstructionApi;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.concrete.MultiPart;
import com.garlevel.mcap.core.external.resources.concrete.Part;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class StaticObjectReconstructionPluginTest {
	/**
	 * Every part names this class as its target, and the test loads the record back as a
	 * FileObject.
	 */
	private static final String FILE_OBJECT = "com.garlevel.essentials.staticobjectreconstruction.concrete.FileObject";
	private StaticObjectReconstructionApi reconstruction;

	@BeforeEach
	void load() throws Exception {
		reconstruction = Host.find(Host.load("com.garlevel.essentials.staticobjectreconstruction.plugins.StaticObjectReconstructionPlugin"),
				StaticObjectReconstructionApi.class);
	}

	/**
	 * totalSize is fixed at 11, the length of "hello world".
	 */
	private static Part part(String objectId, String name, int number, int total, String data) {
		Part part = new Part();
		part.setTargetClass(FILE_OBJECT);
		part.setGivenObjectID(objectId);
		part.setOriginalObjectName(name);
		part.setPartNumber(number);
		part.setTotalNumberOfParts(total);
		part.setTotalSize(11L);
		// Null data stays null instead of being encoded, so the plugin's part-data check can be
		// reached.
		part.setPartData(data == null ? null : Base64.getEncoder().encodeToString(data.getBytes()));
		return part;
	}

	/**
	 * Builds an XML configuration with a filePath key; the path is inserted unescaped, so callers
	 * write any XML entities themselves.
	 */
	private void configureFilePath(String filePath) throws Exception {
		Configuration configuration = new Configuration();
		configuration.setConfigurationXmlText("<Config><Key name=\"filePath\">" + filePath + "</Key></Config>");
		reconstruction.setConfiguration(configuration);
	}

	private static MultiPart multiPart(String objectId, String name) {
		MultiPart multiPart = new MultiPart();
		multiPart.setGivenObjectId(objectId);
		multiPart.setOriginalObjectName(name);
		return multiPart;
	}

	@Test
	void partsInOrderRebuildTheFileAndItsRecords() throws Exception {
		File target = new File("target/reconstructed/report.txt");
		// Deleting first ensures that the content read later comes from this run.
		target.delete();
		// Each accepted part answers the text "true"; parts 1 and 2 of 2 are sent in order.
		assertEquals("true", new String(reconstruction.submitPart(part("obj-1", "report.txt", 1, 2, "hello ")).getStream()));
		assertEquals("true", new String(reconstruction.submitPart(part("obj-1", "report.txt", 2, 2, "world")).getStream()));
		// The file holds the parts' decoded data joined in part order: "hello " then "world".
		assertEquals("hello world", Files.readString(target.toPath()));

		// The record is looked up by the client-given id together with the original name.
		Long objectId = reconstruction.getServerObjectReference(multiPart("obj-1", "report.txt")).getObjectId();
		FileObject stored = new FileObject();
		stored.setId(objectId);
		stored = (FileObject) HibernateUtil.load(stored);
		assertEquals("report.txt", stored.getFileName());
		// The stored directory path keeps its trailing separator.
		assertEquals("target/reconstructed/", stored.getTargetFilePath());
		assertEquals("true", new String(reconstruction.isReconstructionComplete(multiPart("obj-1", "report.txt")).getStream()));
	}

	@Test
	void unknownMultiPartHasNoReference() {
		// An unknown id-and-name pair fails both lookups with the same message, while a null id
		// gets its own message.
		assertEquals("no entry found for the multipart.",
				assertThrows(Exception.class, () -> reconstruction.getServerObjectReference(multiPart("missing", "none.txt"))).getMessage());
		assertEquals("no entry found for the multipart.",
				assertThrows(Exception.class, () -> reconstruction.isReconstructionComplete(multiPart("missing", "none.txt"))).getMessage());
		assertEquals("givenObjectId can't be null",
				assertThrows(Exception.class, () -> reconstruction.isReconstructionComplete(multiPart(null, "none.txt"))).getMessage());
	}

	@Test
	void missingFieldsAndEscapingNamesAreRefused() {
		// Each case breaks one field of an otherwise valid one-part request; a zero part number or
		// total counts as undefined.
		Part noTarget = part("o", "a.txt", 1, 1, "x");
		noTarget.setTargetClass(null);
		assertEquals("target class not defined", assertThrows(Exception.class, () -> reconstruction.submitPart(noTarget)).getMessage());
		assertEquals("given object Id can't be null", assertThrows(Exception.class, () -> reconstruction.submitPart(part(null, "a.txt", 1, 1, "x"))).getMessage());
		assertEquals("part-data can't be null", assertThrows(Exception.class, () -> reconstruction.submitPart(part("o", "a.txt", 1, 1, null))).getMessage());
		assertEquals("total no of parts not defined", assertThrows(Exception.class, () -> reconstruction.submitPart(part("o", "a.txt", 1, 0, "x"))).getMessage());
		assertEquals("part no not defined", assertThrows(Exception.class, () -> reconstruction.submitPart(part("o", "a.txt", 0, 1, "x"))).getMessage());
		assertEquals("original object name can't be null", assertThrows(Exception.class, () -> reconstruction.submitPart(part("o", null, 1, 1, "x"))).getMessage());
		// A name with a parent-directory step would land outside the directory, so the part is
		// refused.
		assertEquals("original object name resolves outside the configured directory",
				assertThrows(Exception.class, () -> reconstruction.submitPart(part("o", "../escape.txt", 1, 1, "x"))).getMessage());
	}

	@Test
	void aNameOutsideADirectoryWithoutTrailingSeparatorIsRefused() throws Exception {
		// With no trailing separator on the configured path, even a plain file name is refused as
		// resolving outside it.
		configureFilePath("target/reconstructed");
		assertEquals("original object name resolves outside the configured directory",
				assertThrows(Exception.class, () -> reconstruction.submitPart(part("o", "report.txt", 1, 1, "x"))).getMessage());
	}

	@Test
	void aDirectoryNameWithAnEntityIsReadWhole() throws Exception {
		// &amp; in the XML text is read back as '&', so the whole "target/R&D/" is the directory,
		// not just the text before the entity.
		configureFilePath("target/R&amp;D/");
		File target = new File("target/R&D/plan.txt");
		target.delete();
		reconstruction.submitPart(part("obj-2", "plan.txt", 1, 1, "x"));
		assertEquals("x", Files.readString(target.toPath()));
	}
}
