/*
 * Reads a SAX parse of an organisation-context-provider XML document into a three-level
 * Configuration tree: the root, its OrganizationContextProvider elements and each provider's
 * Implementation. The root and provider nodes copy their attributes at the start tag. The
 * Implementation node gets its trimmed text at its end tag and is attached to the current
 * provider, which joins the root when it closes. The root node goes into the Configuration only
 * when the root element closes.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EssentialOrgContextProvidersXMLHandler extends DefaultHandler
{
	/**
	 * This field has package access rather than private, so classes in this package can read it
	 * directly as well as through getConfiguration.
	 */
	Configuration essentialOrgContextProvidersConfiguration = null;
	private ConfigurationNode essentialOrgContextProvidersConfigurationNode = null;
	private ConfigurationNode organizationContextProviderConfigurationNode = null;
	private ConfigurationNode implementationConfigurationNode = null;
	
	private ConfigurationAttribute  configurationAttribute = null; 
	
	private String tagValue = null;
	
	@Override
	public void startDocument() throws SAXException {
		
		super.startDocument();

		essentialOrgContextProvidersConfiguration = new Configuration();
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		// Text is cleared only at start tags here, because endElement never clears it. Text after
		// an end tag keeps joining the old value until the next start tag.
		tagValue = null;
		
		if (qName.equalsIgnoreCase("EssentialOrgContextProviders")) 
		{
			essentialOrgContextProvidersConfigurationNode = new ConfigurationNode();
			essentialOrgContextProvidersConfigurationNode.setConfigNodeName(qName);
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				essentialOrgContextProvidersConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("OrganizationContextProvider")) 
		{
			organizationContextProviderConfigurationNode = new ConfigurationNode();
			organizationContextProviderConfigurationNode.setConfigNodeName(qName);
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				organizationContextProviderConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("Implementation")) 
		{
			implementationConfigurationNode = new ConfigurationNode();
			implementationConfigurationNode.setConfigNodeName(qName);
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// Does not call super; DefaultHandler's endElement does nothing, so no behaviour is
		// skipped.
		if (qName.equalsIgnoreCase("Implementation")) 
		{
			// An Implementation that produced no characters at all stores null rather than "".
			implementationConfigurationNode.setTextWithinNode(tagValue == null ? null : tagValue.trim());
			organizationContextProviderConfigurationNode.addToChildConfigurationItems(implementationConfigurationNode);
			
		}	
		if (qName.equalsIgnoreCase("OrganizationContextProvider")) 
		{
			// Each provider is attached when it closes, so providers keep their document order
			// under the root.
			essentialOrgContextProvidersConfigurationNode.addToChildConfigurationItems(organizationContextProviderConfigurationNode);
		}	
		
		if (qName.equalsIgnoreCase("EssentialOrgContextProviders")) 
		{
			// Publishing happens only when the root element closes; until then the Configuration
			// has no node from this parse.
			essentialOrgContextProvidersConfiguration.setConfiguratioNode(essentialOrgContextProvidersConfigurationNode);
		}	
		
	}
	
	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);
		
		// The chunks are joined and the whole text is trimmed at the end tag, so indentation around
		// the implementation text is dropped and whitespace-only text becomes "". The value is
		// cleared at every start tag.
		tagValue = (tagValue == null ? "" : tagValue) + new String(ch, start, length);
		
	}

	/**
	 * Returns the Configuration made in the most recent startDocument, or null if no parse has
	 * started.
	 */
	public Configuration getConfiguration()
	{
		return essentialOrgContextProvidersConfiguration;
	}
}
