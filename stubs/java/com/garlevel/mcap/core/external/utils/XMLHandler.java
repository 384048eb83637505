/* Stand-in for the host platform core (not available here): the host's SAX handler that reads any document into a Configuration; the tree is built by the
 * project's EssentialsXMLHandler. */
package com.garlevel.mcap.core.external.utils;

import com.garlevel.essential.utils.EssentialsXMLHandler;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	private final EssentialsXMLHandler treeBuilder = new EssentialsXMLHandler();

	@Override
	public void startDocument() throws SAXException {
		treeBuilder.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		treeBuilder.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		treeBuilder.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		treeBuilder.characters(ch, start, length);
	}

	/** The tree, with its text written out from it. */
	public Configuration getConfiguration() {
		Configuration configuration = treeBuilder.getConfiguration();
		configuration.setConfigurationXmlText(configuration.getConfigurationXmlText());
		return configuration;
	}
}
