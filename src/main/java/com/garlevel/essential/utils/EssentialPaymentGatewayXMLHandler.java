/*
 * Turns a payment-gateway XML document, read through a SAX parser, into a Configuration tree of
 * ConfigurationNode objects. startElement makes a node for each recognised element name, matched
 * without regard to case, and copies that element's attributes onto it. endElement stores the text
 * collected since the last tag on that node and adds it to the child list of the node one level
 * up, which is held in a field per level. Elements with other names get no node, but their tags
 * still clear the collected text. The root node is handed to the Configuration only when its end
 * tag is read, so getConfiguration gives the full tree only after parsing ends.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EssentialPaymentGatewayXMLHandler extends DefaultHandler{
	
	/**
	 * Created fresh in startDocument, so a handler reused for a second parse returns a new
	 * Configuration each time.
	 */
	private Configuration essentialPaymentGatewayConfiguration;
	/**
	 * Each node field holds the most recently opened node of one element kind, and a later element
	 * of the same kind replaces it. A child is therefore attached to the last parent of its kind
	 * that was opened, and a child read before any such parent finds the field null.
	 */
	private ConfigurationNode essentialPaymentGatewaysConfigurationNode;
	private ConfigurationNode paymentGatewayConfigurationNode;
	private ConfigurationNode implementationConfigurationNode;
	private ConfigurationNode configConfigurationNode;
	private ConfigurationNode environmentsConfigurationNode;
	private ConfigurationNode environmentConfigurationNode;
	private ConfigurationNode keyConfigurationNode;
	private ConfigurationNode errorHandlingConfigurationNode;
	private ConfigurationNode errorConfigurationNode;
	/**
	 * Scratch holder for the attribute being copied; each one is added to its node at once, so the
	 * value left after a loop carries no meaning.
	 */
	private ConfigurationAttribute configurationAttribute;
	
	/**
	 * Text read since the last start or end tag; null when none has arrived.
	 */
	private String tagValue;
	
	public void startDocument() throws SAXException{
		super.startDocument();
		essentialPaymentGatewayConfiguration = new Configuration();
	}

	public void characters(char[] ch,int start,int length) throws SAXException{
		super.characters(ch, start, length);
		// A parser may deliver one text run in several calls, so the chunks are joined. The text
		// is started anew at every start and end tag, so an element's text is what arrived since.
		tagValue=(tagValue == null ? "" : tagValue) + new String(ch,start,length);
		
	}

	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException{
		super.startElement(uri, localName, qName, attributes);
		// Clearing here keeps any text that came before a child element out of the parent's own
		// text.
		tagValue = null;
		
		if (qName.equalsIgnoreCase("EssentialPaymentGateways")) {
			essentialPaymentGatewaysConfigurationNode = new ConfigurationNode();
			essentialPaymentGatewaysConfigurationNode.setConfigNodeName(qName);
			// Copies every attribute by qualified name and value, in the order the parser reports
			// them; an element with no attributes gets none.
			for(int i=0;i<attributes.getLength();i++){
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				essentialPaymentGatewaysConfigurationNode.addToAttributes(configurationAttribute);
			}
		}

		if (qName.equalsIgnoreCase("PaymentGateway")) {
			paymentGatewayConfigurationNode = new ConfigurationNode();
			paymentGatewayConfigurationNode.setConfigNodeName(qName);
			for(int i=0;i<attributes.getLength();i++){
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				paymentGatewayConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// Implementation and Config keep no attributes; any they carry in the document are
		// dropped.
		if (qName.equalsIgnoreCase("Implementation")) {
			implementationConfigurationNode = new ConfigurationNode();
			implementationConfigurationNode.setConfigNodeName(qName);
		}

		if (qName.equalsIgnoreCase("Config")) {
			configConfigurationNode = new ConfigurationNode();
			configConfigurationNode.setConfigNodeName(qName);
		}
		
		if (qName.equalsIgnoreCase("Environments")) {
			environmentsConfigurationNode = new ConfigurationNode();
			environmentsConfigurationNode.setConfigNodeName(qName);
			for(int i=0;i<attributes.getLength();i++){
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				environmentsConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("Environment")) {
			environmentConfigurationNode = new ConfigurationNode();
			environmentConfigurationNode.setConfigNodeName(qName);
			for(int i=0;i<attributes.getLength();i++){
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				environmentConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("Key")) {
			keyConfigurationNode = new ConfigurationNode();
			keyConfigurationNode.setConfigNodeName(qName);
			for(int i=0;i<attributes.getLength();i++){
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				keyConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("ErrorHandling")) {
			errorHandlingConfigurationNode = new ConfigurationNode();
			errorHandlingConfigurationNode.setConfigNodeName(qName);
			for(int i=0;i<attributes.getLength();i++){
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				errorHandlingConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("Error")) {
			errorConfigurationNode = new ConfigurationNode();
			errorConfigurationNode.setConfigNodeName(qName);
			for(int i=0;i<attributes.getLength();i++){
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				errorConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
	}

	/**
	 * For the closing tag, the matching branch gives the node the text read since the last tag and
	 * appends it to its parent's children. Nodes are shared references, so children appended later
	 * to an already attached node still show in the tree. Example: <Environment name="test"><Key
	 * id="a">abc</Key></Environment> puts Key, with text "abc" and attribute id=a, under
	 * Environment, while Environment's own text is null because nothing arrived after </Key>.
	 */
	public void endElement(String uri,String localName,String qName) throws SAXException{
		super.endElement(uri, localName, qName);

		if (qName.equalsIgnoreCase("EssentialPaymentGateways")) {
			// The root gets no text; this is the only place it is linked to the Configuration.
			essentialPaymentGatewayConfiguration.setConfiguratioNode(essentialPaymentGatewaysConfigurationNode);
		}
		
		if (qName.equalsIgnoreCase("PaymentGateway")) {
			paymentGatewayConfigurationNode.setTextWithinNode(tagValue);
			essentialPaymentGatewaysConfigurationNode.addToChildConfigurationItems(paymentGatewayConfigurationNode);
		}

		if (qName.equalsIgnoreCase("Implementation")) {
			implementationConfigurationNode.setTextWithinNode(tagValue);
			paymentGatewayConfigurationNode.addToChildConfigurationItems(implementationConfigurationNode);
		}

		if (qName.equalsIgnoreCase("Config")) {
			configConfigurationNode.setTextWithinNode(tagValue);
			paymentGatewayConfigurationNode.addToChildConfigurationItems(configConfigurationNode);
		}

		if (qName.equalsIgnoreCase("Environments")) {
			environmentsConfigurationNode.setTextWithinNode(tagValue);
			configConfigurationNode.addToChildConfigurationItems(environmentsConfigurationNode);
		}

		if (qName.equalsIgnoreCase("Environment")) {
			environmentConfigurationNode.setTextWithinNode(tagValue);
			environmentsConfigurationNode.addToChildConfigurationItems(environmentConfigurationNode);
		}
		
		if (qName.equalsIgnoreCase("Key")) {
			keyConfigurationNode.setTextWithinNode(tagValue);
			environmentConfigurationNode.addToChildConfigurationItems(keyConfigurationNode);
		}
		
		// ErrorHandling hangs off Config, beside Environments, and Error in turn hangs off
		// ErrorHandling.
		if (qName.equalsIgnoreCase("ErrorHandling")) {
			errorHandlingConfigurationNode.setTextWithinNode(tagValue);
			configConfigurationNode.addToChildConfigurationItems(errorHandlingConfigurationNode);
		}
		
		if (qName.equalsIgnoreCase("Error")) {
			errorConfigurationNode.setTextWithinNode(tagValue);
			errorHandlingConfigurationNode.addToChildConfigurationItems(errorConfigurationNode);
		}
		// Cleared so that text following this end tag, such as whitespace before the next sibling,
		// starts a new run.
		tagValue = null;
	}
	
	public void endDocument() throws SAXException{
		super.endDocument();
	}
	
	/**
	 * Returns the Configuration from the latest startDocument; it is null before any parse has
	 * begun.
	 */
	public Configuration getConfiguration (){
		return essentialPaymentGatewayConfiguration;
	}
}
