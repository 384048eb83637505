/* Stand-in for the host platform core (not available here): shared helpers of the host. The
 * permission search-reference helpers hand on to the template manager's own. */
package com.garlevel.mcap.core.external.utils;

import com.garlevel.essential.utils.EssentialsXMLHandler;
import com.garlevel.essentials.implementation.DefaultTemplateManager;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;

public class GenericUtils {
	/** Used where no organization with a data-encryption key is on the thread. */
	private static final String HOST_DEFAULT_KEY = "host-stand-in-key";

	/** The whole document, as text and as a node tree whose top is the root element. */
	public static Configuration getConfigurationFromInputStream(InputStream inputStream) throws Exception {
		byte[] bytes = inputStream.readAllBytes();
		EssentialsXMLHandler handler = new EssentialsXMLHandler();
		newParserFactory().newSAXParser().parse(new ByteArrayInputStream(bytes), handler);
		Configuration configuration = handler.getConfiguration();
		configuration.setConfigurationXmlText(new String(bytes, StandardCharsets.UTF_8));
		return configuration;
	}

	static SAXParserFactory newParserFactory() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory;
	}

	public static String generateSHA1Checksum(InputStream inputStream) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(inputStream.readAllBytes()));
	}

	/** The data-encryption key of the organization on the thread, else the host's own. */
	public static String getEncryptionKey() {
		Organization organization = (Organization) ThreadUtils.getThreadVariable("organization");
		if (organization != null && organization.getDataEncryptionKey() != null) {
			return organization.getDataEncryptionKey();
		}
		return HOST_DEFAULT_KEY;
	}

	/** "key:value" pairs separated by ";" into a map, as the template manager parses them. */
	public static HashMap<String, String> parsePermissionSearchReference(String searchReference) {
		return new DefaultTemplateManager().parsePermissionSearchReference(searchReference);
	}

	/** True when each key names a getter of the resource whose value, as text, equals the mapped value. */
	public static Boolean verifySearchReferenceMap(HashMap<String, String> map, Object resource) throws Exception {
		return new DefaultTemplateManager().verifySearchReferenceMap(map, (Resource) resource);
	}

	/** Writes the bytes to directory/fileName.fileExtension, making the directory when it is missing. */
	public static void writeImageToFile(String directory, String fileName, String fileExtension, byte[] data) throws Exception {
		createDirectoryIfNotExist(directory);
		Files.write(new File(directory, fileName + "." + fileExtension).toPath(), data);
	}

	public static void createDirectoryIfNotExist(String directory) throws Exception {
		Files.createDirectories(new File(directory).toPath());
	}

	public static String nodeToString(org.w3c.dom.Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
