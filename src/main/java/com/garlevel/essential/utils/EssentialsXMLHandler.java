package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Builds a configuration tree from an XML document, keeping the open
 * elements on a stack so each new node is attached to its parent.
 */
public class EssentialsXMLHandler extends DefaultHandler2 {
	private Configuration configuration;
	private String textWithinNode;
	/**
	 * Open elements, innermost on top. An empty stack means the next start tag is the document
	 * root.
	 */
	Stack<ConfigurationNode> stack;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		configuration = new Configuration();
		stack = new Stack<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException, EmptyStackException {
		super.startElement(uri, localName, qName, attributes);
		textWithinNode = null;
		ConfigurationNode configurationNode = new ConfigurationNode();
		configurationNode.setConfigNodeName(qName);
		for (int i = 0; i < attributes.getLength(); i++) {
			ConfigurationAttribute configurationAttribute = new ConfigurationAttribute();
			configurationAttribute.setAttributeName(attributes.getQName(i));
			configurationAttribute.setAttributeValue(attributes.getValue(i));
			configurationNode.addToAttributes(configurationAttribute);
		}
		if (!stack.empty()) {
			ConfigurationNode parentNode = stack.peek();
			parentNode.addToChildConfigurationItems(configurationNode);
		} else {
			// The first element becomes the root node. Every later one is attached to the node on
			// top of the stack.
			configuration.setConfiguratioNode(configurationNode);
		}
		stack.push(configurationNode);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException, EmptyStackException {
		super.endElement(uri, localName, qName);
		ConfigurationNode configurationNode = stack.pop();
		// A leaf element gets its whole text, trimmed, or "" when it has none; an element with
		// child elements gets none.
		configurationNode.setTextWithinNode(configurationNode.getChildConfigurationItems().isEmpty()
				? (textWithinNode == null ? "" : textWithinNode.trim()) : null);
		textWithinNode = null;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// A parser may deliver one text in several chunks, so they are joined.
		textWithinNode = (textWithinNode == null ? "" : textWithinNode) + new String(ch, start, length);
	}

	public Configuration getConfiguration() {
		return configuration;
	}

}
