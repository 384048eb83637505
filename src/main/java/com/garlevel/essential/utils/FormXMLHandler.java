/*
 * Builds a Configuration tree from a form XML document as a SAX parser streams it through these
 * callbacks. startElement creates a ConfigurationNode for each recognized tag and stores it in one
 * field per tag kind. The node is named after the tag and carries the tag's attributes where that
 * kind keeps them. endElement then attaches the closing node to the field of its fixed parent
 * kind, so the tree is assembled bottom-up as tags close. Text is captured only inside Markup and
 * Model: characters escapes it and appends it to a shared StringBuilder that is non-null only
 * between those tags' opening and closing. Call getConfiguration after parsing, since the root
 * Form node is set on the Configuration only when Form closes.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class FormXMLHandler extends DefaultHandler2
{
    /**
     * Created anew in startDocument, so each parse with this handler starts a new Configuration;
     * it has no root node until the Form tag closes.
     */
    private Configuration formConfiguration = null;

    
    /**
     * Each field holds the latest opened node of its kind. A repeated sibling, such as a second
     * Permission, replaces its field only after the first was attached to its parent at its own
     * closing tag, so repeats are all kept in the tree.
     */
    private ConfigurationNode formConfigurationNode = null;
    private ConfigurationNode markupConfigurationNode = null;
    private ConfigurationNode modelConfigurationNode = null;
    private ConfigurationNode permissionsConfigurationNode = null;
    private ConfigurationNode permissionConfigurationNode = null;
    private ConfigurationNode unionConfigurationNode = null;
    private ConfigurationNode allowedUsersConfigurationNode = null;
    private ConfigurationNode userReferenceConfigurationNode = null;
    private ConfigurationNode allowedGroupsConfigurationNode = null;
    private ConfigurationNode groupReferenceConfigurationNode = null;
    private ConfigurationNode intersectionConfigurationNode = null;
    private ConfigurationNode allowedRolesConfigurationNode = null;
    private ConfigurationNode roleReferenceConfigurationNode = null;
    private ConfigurationNode allowedDevicesConfigurationNode = null;
    private ConfigurationNode deviceReferenceConfigurationNode = null;

    /**
     * Holds only the latest characters() chunk, since each call replaces it; it feeds the log line
     * and the escaping below and is read nowhere else.
     */
    private String tagValue = null;
    /**
     * Acts as the capture switch: non-null only from a Markup or Model opening tag to its closing
     * tag, so text anywhere else in the form is dropped.
     */
    private StringBuilder stringBuilder = null;

    /**
     * Scratch object reassigned for every attribute copied; each one is added to its node before
     * the next replaces it.
     */
    private ConfigurationAttribute configurationAttribute = null;

    /**
     * Runs once per parse before any element callback; the node fields are not cleared here, so
     * they keep values from an earlier parse until their tags open again.
     */
    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        this.formConfiguration = new Configuration();
    }

    /**
     * startCDATA and endCDATA are LexicalHandler callbacks from DefaultHandler2 and run only when
     * this handler is also set as the parser's lexical handler; they only print a marker to
     * standard output, and the CDATA text itself still arrives through characters.
     */
    @Override
    public void startCDATA() throws SAXException
    {
        System.out.println("CDATA start here");
        super.startCDATA();
    }

    @Override
    public void endCDATA() throws SAXException
    {
        System.out.println("CDATA end here");
        super.endCDATA();
    }

    /**
     * Chunks inside Markup or Model are escaped and appended in arrival order, so text split
     * across calls is joined in the builder. Text of nested child elements is captured too,
     * because the builder stays set until Markup or Model closes, but their tags are not, so
     * <Markup><b>x</b></Markup> yields x.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        this.tagValue = new String(ch, start, length);
        // Skipped outside Markup and Model, for example for whitespace between Permission tags.
        if(this.stringBuilder != null)
        {
            LogMe.logMe(1, "tag:" + this.tagValue);
            // "&" is replaced first so that the ampersands added by the later replacements are not
            // escaped again. For example, a<b becomes a&lt;b. The pattern "\\\\" matches a single
            // backslash.
            String escapedTagValue = this.tagValue.replaceAll("&", "&amp;")
                    .replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("\"", "&#034;")
                    .replaceAll("'", "&#039;")
                    .replaceAll("\\\\", "&#92;");
            // Each run of spaces and tabs becomes one space, so "a\t b" becomes "a b"; line breaks
            // are kept, so a line comment in a model ends at its line. A run split across two
            // chunks can still leave two spaces.
            String refinedTagValue = escapedTagValue.replaceAll("[^\\S\\r\\n]+", " ");
            this.stringBuilder.append(refinedTagValue);
        }
    }

    /**
     * Tag names are matched case-insensitively and each check is a separate if, but the names are
     * all distinct, so at most one branch runs per tag and unmatched tags are ignored. Node names
     * keep the tag's spelling as written in the document.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if(qName.equalsIgnoreCase("Form"))
        {
            this.formConfigurationNode = new ConfigurationNode();

            this.formConfigurationNode.setConfigNodeName(qName);
            // Copies every attribute by qualified name, so a prefixed name keeps its prefix. The
            // same loop recurs for Permissions, Permission and each Reference tag, while Markup,
            // Model, Union, Intersection and the Allowed tags drop their attributes.
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.formConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("Markup"))
        {
            this.markupConfigurationNode = new ConfigurationNode();
            this.markupConfigurationNode.setConfigNodeName(qName);
            // A new builder discards any text collected before and starts capture for this Markup;
            // the Model branch below does the same.
            this.stringBuilder = new StringBuilder();
        }

        if(qName.equalsIgnoreCase("Model"))
        {
            this.modelConfigurationNode = new ConfigurationNode();
            this.modelConfigurationNode.setConfigNodeName(qName);
            this.stringBuilder = new StringBuilder();
        }

        if(qName.equalsIgnoreCase("Permissions"))
        {
            this.permissionsConfigurationNode = new ConfigurationNode();
            this.permissionsConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.permissionsConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("Permission"))
        {
            this.permissionConfigurationNode = new ConfigurationNode();
            this.permissionConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.permissionConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("Union"))
        {
            this.unionConfigurationNode = new ConfigurationNode();
            this.unionConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("AllowedUsers"))
        {
            this.allowedUsersConfigurationNode = new ConfigurationNode();
            this.allowedUsersConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("UserReference"))
        {
            this.userReferenceConfigurationNode = new ConfigurationNode();
            this.userReferenceConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.userReferenceConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("AllowedGroups"))
        {
            this.allowedGroupsConfigurationNode = new ConfigurationNode();
            this.allowedGroupsConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("GroupReference"))
        {
            this.groupReferenceConfigurationNode = new ConfigurationNode();
            this.groupReferenceConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.groupReferenceConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("Intersection"))
        {
            this.intersectionConfigurationNode = new ConfigurationNode();
            this.intersectionConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("AllowedRoles"))
        {
            this.allowedRolesConfigurationNode = new ConfigurationNode();
            this.allowedRolesConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("RoleReference"))
        {
            this.roleReferenceConfigurationNode = new ConfigurationNode();
            this.roleReferenceConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.roleReferenceConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }

        if(qName.equalsIgnoreCase("AllowedDevices"))
        {
            this.allowedDevicesConfigurationNode = new ConfigurationNode();
            this.allowedDevicesConfigurationNode.setConfigNodeName(qName);
        }

        if(qName.equalsIgnoreCase("DeviceReference"))
        {
            this.deviceReferenceConfigurationNode = new ConfigurationNode();
            this.deviceReferenceConfigurationNode.setConfigNodeName(qName);
            for(int i = 0; i < attributes.getLength(); i++)
            {
                this.configurationAttribute = new ConfigurationAttribute();
                this.configurationAttribute.setAttributeName(attributes.getQName(i));
                this.configurationAttribute.setAttributeValue(attributes.getValue(i));
                this.deviceReferenceConfigurationNode.addToAttributes(this.configurationAttribute);
            }
        }
    }

    /**
     * Attaches each node to the node of its fixed parent kind, not to whatever element actually
     * encloses it: a RoleReference goes to the latest AllowedRoles opened, wherever it sits. The
     * parent must already be open, so the expected layout is Form over Markup, Model and
     * Permissions; Permissions over Permission; Permission over Union and Intersection; Union over
     * AllowedUsers and AllowedGroups; Intersection over AllowedRoles and AllowedDevices; each
     * Allowed tag over its matching Reference tags.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if(qName.equalsIgnoreCase("Markup"))
        {
            // Copies the collected text before clearing the builder; setting it to null stops
            // characters from appending anything after Markup closes.
            this.markupConfigurationNode.setTextWithinNode(new String(this.stringBuilder));
            this.formConfigurationNode.addToChildConfigurationItems(this.markupConfigurationNode);
            this.stringBuilder = null;
        }
        if(qName.equalsIgnoreCase("Model"))
        {
            this.modelConfigurationNode.setTextWithinNode(new String(this.stringBuilder));
            this.formConfigurationNode.addToChildConfigurationItems(this.modelConfigurationNode);
            this.stringBuilder = null;
        }

        // Closing tags are checked innermost kind first, though each tag matches only one branch,
        // so the order of these checks does not change the result.
        if(qName.equalsIgnoreCase("RoleReference"))
        {
            this.allowedRolesConfigurationNode.addToChildConfigurationItems(this.roleReferenceConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("AllowedRoles"))
        {
            this.intersectionConfigurationNode.addToChildConfigurationItems(this.allowedRolesConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("DeviceReference"))
        {
            this.allowedDevicesConfigurationNode.addToChildConfigurationItems(this.deviceReferenceConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("AllowedDevices"))
        {
            this.intersectionConfigurationNode.addToChildConfigurationItems(this.allowedDevicesConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("Intersection"))
        {
            this.permissionConfigurationNode.addToChildConfigurationItems(this.intersectionConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("GroupReference"))
        {
            this.allowedGroupsConfigurationNode.addToChildConfigurationItems(this.groupReferenceConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("AllowedGroups"))
        {
            this.unionConfigurationNode.addToChildConfigurationItems(this.allowedGroupsConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("UserReference"))
        {
            this.allowedUsersConfigurationNode.addToChildConfigurationItems(this.userReferenceConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("AllowedUsers"))
        {
            this.unionConfigurationNode.addToChildConfigurationItems(this.allowedUsersConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("Union"))
        {
            this.permissionConfigurationNode.addToChildConfigurationItems(this.unionConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("Permission"))
        {
            this.permissionsConfigurationNode.addToChildConfigurationItems(this.permissionConfigurationNode);
        }
        
        if(qName.equalsIgnoreCase("Permissions"))
        {
            this.formConfigurationNode.addToChildConfigurationItems(this.permissionsConfigurationNode);
        }
        
        // Hands the finished tree to the Configuration; before this point getConfiguration returns
        // a Configuration without this root.
        if(qName.equalsIgnoreCase("Form"))
        {
            this.formConfiguration.setConfiguratioNode(this.formConfigurationNode);
        }
    }

    /**
     * Only delegates to the default handler; nothing is reset, so the node fields and builder keep
     * their last values.
     */
    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
    }

    /**
     * Returns null if called before any parse has started; the same object is returned on each
     * call until the next parse replaces it.
     */
    public Configuration getConfiguration()
    {
        return this.formConfiguration;
    }

}
