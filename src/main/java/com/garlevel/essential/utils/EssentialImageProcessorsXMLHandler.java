/*
 * Turns a SAX parse of an image-processor XML document into a Configuration tree. startElement
 * creates nodes for the root, each ImageProcessor, and that processor's Implementation and Config,
 * copying attributes for the first two. endElement attaches Implementation and Config to the
 * current ImageProcessor and that processor to the root. It publishes the root into the
 * Configuration when the root closes. Text is collected between tags and stored on a node at its
 * end tag.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EssentialImageProcessorsXMLHandler extends DefaultHandler
{
	private Configuration essentialImageProcessorsConfiguration = null;
	private ConfigurationNode essentialImageProcessorsConfigurationNode = null;
	/**
	 * Each field holds the latest open node of its kind. A later ImageProcessor replaces the field
	 * only after the previous one was attached.
	 */
	private ConfigurationNode imageprocessorConfigurationNode = null;
	private ConfigurationNode implementationConfigurationNode = null;
	private ConfigurationNode configConfigurationNode = null;
	
	private ConfigurationAttribute  configurationAttribute = null;
	
	/**
	 * Holds the text since the last start or end tag. Both clear it, so a parent element stores
	 * only what follows its last child's end tag, or null.
	 */
	private String tagValue = null;
	
	@Override
	public void startDocument() throws SAXException 
	{
		super.startDocument();
		essentialImageProcessorsConfiguration = new Configuration();
	}
	
	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		tagValue = null;
		
		if (qName.equalsIgnoreCase("EssentialImageProcessors")) 
		{
			essentialImageProcessorsConfigurationNode = new ConfigurationNode();
			essentialImageProcessorsConfigurationNode.setConfigNodeName(qName);
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				essentialImageProcessorsConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
	
		if (qName.equalsIgnoreCase("ImageProcessor")) 
		{
			imageprocessorConfigurationNode = new ConfigurationNode();
			imageprocessorConfigurationNode.setConfigNodeName(qName);
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				imageprocessorConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("Implementation")) 
		{
			implementationConfigurationNode = new ConfigurationNode();
			implementationConfigurationNode.setConfigNodeName(qName);
		}
		
		// Config is a leaf that holds text here. Elements nested in it with other names do not
		// become child nodes.
		if (qName.equalsIgnoreCase("Config")) 
		{
			configConfigurationNode = new ConfigurationNode();
			configConfigurationNode.setConfigNodeName(qName);
		}
		
		
		
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
		
		// Implementation and Config text is stored as delivered, untrimmed. It is null when the
		// element held no characters.
		if (qName.equalsIgnoreCase("Implementation")) 
		{
			implementationConfigurationNode.setTextWithinNode(tagValue);
			imageprocessorConfigurationNode.addToChildConfigurationItems(implementationConfigurationNode);
			
		}	
		if (qName.equalsIgnoreCase("Config")) 
		{
			configConfigurationNode.setTextWithinNode(tagValue);
			imageprocessorConfigurationNode.addToChildConfigurationItems(configConfigurationNode);
		}	
		
		if (qName.equalsIgnoreCase("ImageProcessor")) 
		{
			// Example: <ImageProcessor><Config>c</Config>\n</ImageProcessor> stores "\n" here, not
			// "c".
			imageprocessorConfigurationNode.setTextWithinNode(tagValue);
			essentialImageProcessorsConfigurationNode.addToChildConfigurationItems(imageprocessorConfigurationNode);
		}	
		
		if (qName.equalsIgnoreCase("EssentialImageProcessors")) 
		{
			essentialImageProcessorsConfigurationNode.setTextWithinNode(tagValue);
			essentialImageProcessorsConfiguration.setConfiguratioNode(essentialImageProcessorsConfigurationNode);
		}	
		
		tagValue = null;
}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);
		// A parser may deliver one text in several chunks, so each is appended.
		tagValue = (tagValue == null ? "" : tagValue) + new String(ch, start, length);
	}
	
	/**
	 * Returns null before any parse starts. It holds the tree only after the root element has
	 * closed.
	 */
	public Configuration getConfiguration()
	{
		return essentialImageProcessorsConfiguration;
	}
}
