/* Stand-in for the host platform core (not available here): a configuration, held as XML text and as a node tree. */
package com.garlevel.mcap.core.external.configuration.entities.concrete;

import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import org.apache.commons.jxpath.JXPathContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xml.sax.InputSource;

public class Configuration {
	private ConfigurationNode configuratioNode;
	private String configurationXmlText;

	public ConfigurationNode getConfiguratioNode() {
		return configuratioNode;
	}

	public void setConfiguratioNode(ConfigurationNode configuratioNode) {
		this.configuratioNode = configuratioNode;
	}

	/** The text as set or loaded, else the node tree written out as XML. */
	public String getConfigurationXmlText() {
		if (configurationXmlText == null && configuratioNode != null) {
			return configuratioNode.toXml();
		}
		return configurationXmlText;
	}

	public void setConfigurationXmlText(String configurationXmlText) {
		this.configurationXmlText = configurationXmlText;
	}

	/** JXPath over this configuration's bean graph: every match. */
	public List searchObjectGraph(String xPath) {
		return JXPathContext.newContext(this).selectNodes(xPath);
	}

	/** W3C XPath over the parsed XML, the document node as context. */
	public NodeList searchObjectGraph(String xPath, String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Object document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xPath, document, XPathConstants.NODESET);
	}

	/** W3C XPath with the element as context. */
	public NodeList searchObjectGraph(String xPath, Element element) throws Exception {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xPath, element, XPathConstants.NODESET);
	}

	/** A configuration whose node tree is parsed from this one's XML text. */
	public Configuration configurationXMLToConfiguration() throws Exception {
		return GenericUtils.getConfigurationFromInputStream(
				new ByteArrayInputStream(getConfigurationXmlText().getBytes(StandardCharsets.UTF_8)));
	}

	public void encryptObject() throws Exception {
		if (configurationXmlText != null) {
			configurationXmlText = new String(EncryptionUtils.encrypt(configurationXmlText));
		}
	}

	public void decryptObject() throws Exception {
		if (configurationXmlText != null) {
			configurationXmlText = new String(EncryptionUtils.decrypt(configurationXmlText));
		}
	}
}
