/*
 * Turns a SAX parse of a fixed template-manager XML vocabulary into a Configuration tree. Each
 * element name is matched case-insensitively against qName. The handler keeps one field per
 * element kind, and each field holds the most recently opened node of that kind. startElement
 * creates the node and copies attributes for some kinds. endElement stores the collected text on
 * leaf kinds and attaches the node to the field of its expected parent. The root node reaches the
 * Configuration only when EssentialTemplateManagers closes, so getConfiguration is complete only
 * after the parse ends.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EssentialTemplatemanagersXMLHandler extends DefaultHandler {
	/**
	 * Replaced by startDocument on each parse; until the root element closes it holds no node.
	 */
	private Configuration essentialTemplateManagersConfiguration = null;
	/**
	 * The root node, created when EssentialTemplateManagers opens and handed to the Configuration
	 * when it closes.
	 */
	private ConfigurationNode essentialTemplateManagersConfigurationNode = null;
	/**
	 * Each of these fields holds the latest node opened for one element kind and is overwritten at
	 * that kind's next start tag; a closing child is attached to whatever its parent-kind field
	 * holds at that moment.
	 */
	private ConfigurationNode templateManagerConfigurationNode = null;
	private ConfigurationNode implementationConfigurationNode = null;
	private ConfigurationNode configConfigurationNode = null;
	private ConfigurationNode appHandlerConfigurationNode = null;
	private ConfigurationNode whiteLabelingConfigurationNode = null;
	private ConfigurationNode folderNameConfigurationNode = null;
	private ConfigurationNode logoImageConfigurationNode = null;
	private ConfigurationNode logoThumbnailConfigurationNode = null;
	private ConfigurationNode backgroundColorConfigurationNode = null;
	private ConfigurationNode foregroundColorConfigurationNode = null;
	private ConfigurationNode backgroundImageConfigurationNode = null;
	private ConfigurationNode fontConfigurationNode = null;
	private ConfigurationNode cssConfigurationNode = null;
	private ConfigurationNode supportedBusinessUseCasesConfigurationNode = null;
	private ConfigurationNode businessUseCaseConfigurationNode = null;
	private ConfigurationNode keyConfigurationNode = null;
	/**
	 * Scratch holder shared by every attribute-copy loop; each loop iteration assigns a new
	 * instance before it is added.
	 */
	private ConfigurationAttribute configurationAttribute = null;
	/**
	 * Holds the text delivered since the element's start tag, joined across characters callbacks.
	 */
	private String tagValue = null;

	/**
	 * A new Configuration is made per parse, but the node fields keep values from any earlier
	 * parse until the same element kinds open again.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		essentialTemplateManagersConfiguration = new Configuration();
	}

	/**
	 * The checks are independent ifs, not else-ifs; because the names differ, at most one branch
	 * matches a given qName.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);
		// Resetting here makes tagValue hold only text after the latest start tag, so a leaf's
		// text excludes whitespace or text seen before it opened.
		tagValue = null;
		// The root, TemplateManager, AppHandler, LogoImage, Font, Css, BusinessUseCase and Key
		// copy their attributes by qualified name. Implementation, Config, Whitelabeling,
		// FolderName, LogoThumbnail, BackgroundColor, ForeGroundColor, BackgroundImage and
		// SupportedBusinessUseCases ignore theirs.
		if (qName.equalsIgnoreCase("EssentialTemplateManagers")) {
			essentialTemplateManagersConfigurationNode = new ConfigurationNode();
			essentialTemplateManagersConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				essentialTemplateManagersConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if (qName.equalsIgnoreCase("TemplateManager")) {
			templateManagerConfigurationNode = new ConfigurationNode();
			templateManagerConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				templateManagerConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Implementation gets no attributes; its only content is the text stored when it closes.
		if (qName.equalsIgnoreCase("Implementation")) {
			implementationConfigurationNode = new ConfigurationNode();
			implementationConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("Config")) {
			configConfigurationNode = new ConfigurationNode();
			configConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("AppHandler")) {
			appHandlerConfigurationNode = new ConfigurationNode();
			appHandlerConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				appHandlerConfigurationNode.addToAttributes(configurationAttribute);

			}
		}
		if (qName.equalsIgnoreCase("Whitelabeling")) {
			whiteLabelingConfigurationNode = new ConfigurationNode();
			whiteLabelingConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("FolderName")) {
			folderNameConfigurationNode = new ConfigurationNode();
			folderNameConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("LogoImage")) {
			logoImageConfigurationNode = new ConfigurationNode();
			logoImageConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				logoImageConfigurationNode.addToAttributes(configurationAttribute);

			}
		}
		if (qName.equalsIgnoreCase("LogoThumbnail")) {
			logoThumbnailConfigurationNode = new ConfigurationNode();
			logoThumbnailConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("BackgroundColor")) {
			backgroundColorConfigurationNode = new ConfigurationNode();
			backgroundColorConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("ForeGroundColor")) {
			foregroundColorConfigurationNode = new ConfigurationNode();
			foregroundColorConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("BackgroundImage")) {
			backgroundImageConfigurationNode = new ConfigurationNode();
			backgroundImageConfigurationNode.setConfigNodeName(qName);
		}
		if (qName.equalsIgnoreCase("Font")) {
			fontConfigurationNode = new ConfigurationNode();
			fontConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				fontConfigurationNode.addToAttributes(configurationAttribute);

			}
		}
		if (qName.equalsIgnoreCase("Css")) {
			cssConfigurationNode = new ConfigurationNode();
			cssConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				cssConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if (qName.equalsIgnoreCase("SupportedBusinessUseCases")) {
			supportedBusinessUseCasesConfigurationNode = new ConfigurationNode();
			supportedBusinessUseCasesConfigurationNode.setConfigNodeName(qName);
		}

		if (qName.equalsIgnoreCase("BusinessUseCase")) {
			businessUseCaseConfigurationNode = new ConfigurationNode();
			businessUseCaseConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				businessUseCaseConfigurationNode.addToAttributes(configurationAttribute);

			}
		}
		if (qName.equalsIgnoreCase("Key")) {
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

	/**
	 * Children are attached on their end tag, so a parent's child list follows closing order, and
	 * a parent is linked to its own parent only after its children are in place.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// A Key closing before any Config has opened finds configConfigurationNode null and throws
		// NullPointerException; the same applies to every parent lookup below.
		if (qName.equalsIgnoreCase("Key")) {
			configConfigurationNode.addToChildConfigurationItems(keyConfigurationNode);
		}
		// Keys, SupportedBusinessUseCases, Whitelabeling and AppHandler all hang off the Config
		// node, and Config itself hangs off TemplateManager.
		if (qName.equalsIgnoreCase("Config")) {
			templateManagerConfigurationNode.addToChildConfigurationItems(configConfigurationNode);
		}
		if (qName.equalsIgnoreCase("Implementation")) {
			// Implementation and the Whitelabeling leaf elements take the text read since their
			// start tag.
			implementationConfigurationNode.setTextWithinNode(tagValue);
			templateManagerConfigurationNode.addToChildConfigurationItems(implementationConfigurationNode);
		}
		if (qName.equalsIgnoreCase("SupportedBusinessUseCases")) {
			configConfigurationNode.addToChildConfigurationItems(supportedBusinessUseCasesConfigurationNode);
		}
		if (qName.equalsIgnoreCase("BusinessUseCase")) {
			supportedBusinessUseCasesConfigurationNode.addToChildConfigurationItems(businessUseCaseConfigurationNode);
		}
		if (qName.equalsIgnoreCase("Whitelabeling")) {
			configConfigurationNode.addToChildConfigurationItems(whiteLabelingConfigurationNode);
		}
		// Example: in <FolderName>abc</FolderName>, the start tag clears tagValue, characters
		// makes it "abc", and here the node gets "abc" untrimmed before joining Whitelabeling; an
		// empty element stores null.
		if (qName.equalsIgnoreCase("FolderName")) {
			folderNameConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(folderNameConfigurationNode);
		}
		if (qName.equalsIgnoreCase("LogoImage")) {
			logoImageConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(logoImageConfigurationNode);
		}
		if (qName.equalsIgnoreCase("LogoThumbnail")) {
			logoThumbnailConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(logoThumbnailConfigurationNode);
		}

		if (qName.equalsIgnoreCase("BackgroundColor")) {
			backgroundColorConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(backgroundColorConfigurationNode);
		}

		if (qName.equalsIgnoreCase("ForeGroundColor")) {
			foregroundColorConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(foregroundColorConfigurationNode);
		}
		if (qName.equalsIgnoreCase("BackgroundImage")) {
			backgroundImageConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(backgroundImageConfigurationNode);
		}
		// Font keeps both its copied attributes and its text.
		if (qName.equalsIgnoreCase("Font")) {
			fontConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(fontConfigurationNode);
		}
		// Css takes only attributes; any text inside it is not stored.
		if (qName.equalsIgnoreCase("Css")) {
			whiteLabelingConfigurationNode.addToChildConfigurationItems(cssConfigurationNode);
		}
		if (qName.equalsIgnoreCase("AppHandler")) {
			configConfigurationNode.addToChildConfigurationItems(appHandlerConfigurationNode);
		}
		if (qName.equalsIgnoreCase("TemplateManager")) {
			essentialTemplateManagersConfigurationNode.addToChildConfigurationItems(templateManagerConfigurationNode);
		}
		// This is the only place the tree reaches the Configuration; a document whose root is
		// named otherwise leaves the Configuration without a node.
		if (qName.equalsIgnoreCase("EssentialTemplateManagers")) {
			essentialTemplateManagersConfiguration.setConfiguratioNode(essentialTemplateManagersConfigurationNode);
		}
	}

	/**
	 * Nothing is finalised here; all linking happens in endElement.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

	}

	/**
	 * A parser may split one text run across several calls, so chunks are appended. For example,
	 * "ab" then "c" gives "abc".
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Starting from "" when null keeps the literal "null" out of the joined text.
		tagValue = (tagValue == null ? "" : tagValue) + new String(ch, start, length);
	}

	/**
	 * Returns null before startDocument, and a node-less Configuration until the root element has
	 * closed.
	 */
	public Configuration getConfiguration() {
		return essentialTemplateManagersConfiguration;
	}

}
