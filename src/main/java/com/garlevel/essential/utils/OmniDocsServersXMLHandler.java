/*
 * Builds a Configuration tree from a SAX stream describing OmniDocs servers. OmniDocsServers is
 * the root, with omniDocsInterfaces nodes under it, Implementation and Config nodes under each
 * interface, and Key nodes under Config. startElement creates a node per recognized tag in one
 * field per kind and clears the text buffer; characters appends text; endElement attaches the
 * closing node to its parent's field and clears the buffer again. Only Implementation keeps its
 * text, and attributes are copied only for OmniDocsServers, omniDocsInterfaces and Key.
 * getConfiguration holds the root only after OmniDocsServers closes.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OmniDocsServersXMLHandler extends DefaultHandler
{
    /**
     * Replaced in startDocument, so each parse starts a new Configuration.
     */
    private Configuration OmniDocsServersConfiguration = null;

    /**
     * Each field holds the latest opened node of its kind, and endElement adds a closing node to
     * the field of its fixed parent kind, so the parent tag must be opened first; a Key, for
     * example, is added to the latest Config.
     */
    private ConfigurationNode OmniDocsServersConfigurationNode = null;
    private ConfigurationNode omniDocsConfigurationNode = null;
    private ConfigurationNode implementationConfigurationNode = null;
    private ConfigurationNode configConfigurationNode = null;
    private ConfigurationNode keyConfigurationNode = null;

    private ConfigurationAttribute configurationAttribute = null;

    /**
     * Holds the text read since the latest opening tag, joined across characters() chunks, and is
     * cleared at every closing tag.
     */
    private String tagValue = null;

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        this.OmniDocsServersConfiguration = new Configuration();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // Clearing here makes the text read in endElement start after the most recent opening tag,
        // so <Implementation> text </Implementation> gives " text ", with its spaces kept.
        this.tagValue = null;

        if(qName.equalsIgnoreCase("OmniDocsServers"))
        {
            this.OmniDocsServersConfigurationNode = new ConfigurationNode();
            this.OmniDocsServersConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.OmniDocsServersConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("omniDocsInterfaces"))
        {
            this.omniDocsConfigurationNode = new ConfigurationNode();
            this.omniDocsConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.omniDocsConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("Implementation"))
        {
            this.implementationConfigurationNode = new ConfigurationNode();
            this.implementationConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("Config"))
        {
            this.configConfigurationNode = new ConfigurationNode();
            this.configConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("Key"))
        {
            this.keyConfigurationNode = new ConfigurationNode();
            this.keyConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.keyConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        this.tagValue = (this.tagValue == null ? "" : this.tagValue) + new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if(qName.equalsIgnoreCase("Implementation"))
        {
            // An empty Implementation element gets null text, since characters never ran after its
            // opening tag.
            this.implementationConfigurationNode.setTextWithinNode(this.tagValue);
            this.omniDocsConfigurationNode.addToChildConfigurationItems(this.implementationConfigurationNode);
        }

        // Any text inside Key is dropped; only its attributes are kept.
        if(qName.equalsIgnoreCase("Key"))
        {
            this.configConfigurationNode.addToChildConfigurationItems(this.keyConfigurationNode);
        }

        if(qName.equalsIgnoreCase("Config"))
        {
            this.omniDocsConfigurationNode.addToChildConfigurationItems(this.configConfigurationNode);
        }

        if(qName.equalsIgnoreCase("omniDocsInterfaces"))
        {
            this.OmniDocsServersConfigurationNode.addToChildConfigurationItems(this.omniDocsConfigurationNode);
        }

        if(qName.equalsIgnoreCase("OmniDocsServers"))
        {
            this.OmniDocsServersConfiguration.setConfiguratioNode(this.OmniDocsServersConfigurationNode);
        }
        // Cleared after the checks above have read it, so whitespace between a closing tag and the
        // next tag starts a fresh value.
        this.tagValue = null;
    }

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
    }

    /**
     * Returns null before the first parse starts.
     */
    public Configuration getConfiguration()
    {
        return this.OmniDocsServersConfiguration;
    }

}
