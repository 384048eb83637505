/*
 * Builds a Configuration tree from a submission-manager XML document read through a SAX parser.
 * startElement creates a node for each recognised element, matched without regard to case, along
 * with its attributes. endElement sets the node's collected text and appends the node to its
 * parent, which is held in a per-level field. The Configuration itself is created only when an
 * EssentialSubmissionManagers element starts, and the root node is attached to it at that
 * element's end tag.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EssentialSubmissionXMLHandler extends DefaultHandler {

	/**
	 * Stays null until the root element starts, and a later root element replaces it with a new
	 * Configuration.
	 */
	private Configuration essentialSubmissionManagersConfiguration = null;
	private ConfigurationNode essentialSubmissionManagersConfigurationNode = null;
	/**
	 * One field per level: a nested element attaches to the last parent of its kind that was
	 * opened, and one appearing before any such parent finds the field null.
	 */
	private ConfigurationNode submissionManagerConfigurationNode = null;	
	private ConfigurationNode implementationConfigurationNode = null;
	private ConfigurationNode configConfigurationNode = null;
	private ConfigurationNode keyConfigurationNode = null;
	private ConfigurationAttribute configurationAttribute = null;
	private String tagValue = null;

	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri,
			String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here keeps text that came before a child element out of the parent's text.
		tagValue = null;
		if (qName.equalsIgnoreCase("EssentialSubmissionManagers")) {
			essentialSubmissionManagersConfiguration = new Configuration();
			essentialSubmissionManagersConfigurationNode = new ConfigurationNode();
			essentialSubmissionManagersConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				essentialSubmissionManagersConfigurationNode.addToAttributes(configurationAttribute);				
			}
		}

		if (qName.equalsIgnoreCase("SubmissionManager")) {
			submissionManagerConfigurationNode = new ConfigurationNode();
			submissionManagerConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				submissionManagerConfigurationNode.addToAttributes(configurationAttribute);		

			}
		}
		// Implementation and Config take no attributes from the document.
		if (qName.equalsIgnoreCase("Implementation")) {
			implementationConfigurationNode = new ConfigurationNode();
			implementationConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("Config")) {
			configConfigurationNode = new ConfigurationNode();
			configConfigurationNode.setConfigNodeName(qName);
		}

		// Because matching ignores case, both key and Key are taken; the stored node name is the
		// tag as written.
		if (qName.equalsIgnoreCase("key")) {
			keyConfigurationNode = new ConfigurationNode();
			keyConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				keyConfigurationNode.addToAttributes(configurationAttribute);				
			}
		}
	}
	
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
				
		// A text run split across several calls is joined.
		tagValue = (tagValue == null ? "" : tagValue) + new String(ch, start, length);
	}
	
	public void endElement(String uri,
			String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (qName.equalsIgnoreCase("EssentialSubmissionManagers")) {
			// Setting the text after linking still shows in the Configuration, which holds the
			// same node object; the root's text is only what followed its last child's end tag.
			essentialSubmissionManagersConfiguration.setConfiguratioNode(essentialSubmissionManagersConfigurationNode);
			essentialSubmissionManagersConfigurationNode.setTextWithinNode(tagValue);
			
		}

		if (qName.equalsIgnoreCase("SubmissionManager")) {
			// Appending before the text is set is harmless for the same reason: the parent keeps a
			// reference to this node.
			essentialSubmissionManagersConfigurationNode.addToChildConfigurationItems(submissionManagerConfigurationNode);
			submissionManagerConfigurationNode.setTextWithinNode(tagValue);			
		}
		if (qName.equalsIgnoreCase("Implementation")) {
			implementationConfigurationNode.setTextWithinNode(tagValue);
			submissionManagerConfigurationNode.addToChildConfigurationItems(implementationConfigurationNode);			
		}
		if (qName.equalsIgnoreCase("Config")) {
			configConfigurationNode.setTextWithinNode(tagValue);
			submissionManagerConfigurationNode.addToChildConfigurationItems(configConfigurationNode);			
		}
		if (qName.equalsIgnoreCase("key")) {
			keyConfigurationNode.setTextWithinNode(tagValue);
			configConfigurationNode.addToChildConfigurationItems(keyConfigurationNode);			
		}
		// Cleared so text after this end tag starts a new run rather than joining this element's
		// text.
		tagValue = null;
	}
	
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * Null if no EssentialSubmissionManagers element has been read.
	 */
	public Configuration getConfiguration (){
		return essentialSubmissionManagersConfiguration;
	}
}
