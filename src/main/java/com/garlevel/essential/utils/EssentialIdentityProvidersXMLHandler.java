/*
 * Builds a Configuration tree from a SAX parse of an identity-provider XML document. startElement
 * creates a ConfigurationNode for each recognised element name, matched without regard to case,
 * and copies that element's attributes. endElement then attaches the finished node to the node
 * held for its expected parent, so a child is added when it closes, before its parent closes, and
 * siblings keep the order in which they close. One field per element kind holds the latest open
 * node of that kind, and the marker in stackValue chooses the parent for references that can
 * appear in several places. The tree goes into the Configuration only when the root element
 * closes, and getConfiguration reads it after parsing.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parse state lives in instance fields, so one instance serves one parse at a time.
 * startDocument replaces only the Configuration; the node fields keep their old values until the
 * next parse overwrites them.
 */
public class EssentialIdentityProvidersXMLHandler extends DefaultHandler
{
	/**
	 * Created in startDocument, and given its root node only when the root element closes; it is
	 * null before any parse starts.
	 */
	private Configuration essentialIdentityProvidersConfiguration = null;
	/**
	 * Each of these fields holds the most recent node opened for one element name. A second
	 * element with the same name replaces the field, which is safe because the earlier node was
	 * already attached when it closed. A node whose end tag never arrives is never attached.
	 */
	private ConfigurationNode essentialIdentityProvidersConfigurationNode = null;
	private ConfigurationNode identityProviderConfigurationNode = null;
	private ConfigurationNode implementationConfigurationNode = null;
	private ConfigurationNode configConfigurationNode = null;
	private ConfigurationNode usersConfigurationNode = null;
	private ConfigurationNode userConfigurationNode = null;
	private ConfigurationNode roleReferenceConfigurationNode = null;
	private ConfigurationNode deviceReferenceConfigurationNode = null;
	private ConfigurationNode userReferenceConfigurationNode = null;
	private ConfigurationNode groupsConfigurationNode = null;
	private ConfigurationNode groupConfigurationNode = null;
	private ConfigurationNode rolesConfigurationNode = null;
	private ConfigurationNode roleConfigurationNode = null;
	private ConfigurationNode devicesConfigurationNode = null;
	private ConfigurationNode deviceConfigurationNode = null;
	private ConfigurationNode keyConfigurationNode = null;
	
	/**
	 * A scratch reference, reused for each attribute. A new ConfigurationAttribute is made for
	 * every attribute copied, so no two nodes share one.
	 */
	private ConfigurationAttribute  configurationAttribute = null;
	
	/**
	 * Text read since the previous start or end tag; cleared at both.
	 */
	private String tagValue = null;
	
	/**
	 * Marker for the innermost User, Group, Role or UserReference context; Device also sets
	 * "Role". endElement reads it to choose where a RoleReference, DeviceReference or
	 * UserReference goes. Closing a User, Group, Role or Device sets it to null.
	 */
	private String stackValue = null;
	
	/**
	 * The Group or Role marker that was in stackValue when the open UserReference started.
	 */
	private String userReferenceParent = null;
	
	
	/**
	 * Called first in every parse. Making a fresh Configuration here keeps the results of separate
	 * parses with the same handler apart.
	 */
	@Override
	public void startDocument() throws SAXException 
	{
		super.startDocument();
		essentialIdentityProvidersConfiguration = new Configuration();
	}
	
	/**
	 * Each matching block makes a fresh node named with qName as written, so the stored name keeps
	 * its original case even though matching ignores case. The blocks are separate if statements,
	 * and no two of them test the same name.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		// Dropping earlier text means a text-holding element such as Implementation or Key records
		// only characters read after its own start tag.
		tagValue = null;
		// Attributes are copied by qualified name, in the order the parser reports them.
		if (qName.equalsIgnoreCase("EssentialIdentityProviders")) 
		{
			essentialIdentityProvidersConfigurationNode = new ConfigurationNode();
			essentialIdentityProvidersConfigurationNode.setConfigNodeName(qName);
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				essentialIdentityProvidersConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("IdentityProvider")) 
		{
			identityProviderConfigurationNode = new ConfigurationNode();
			identityProviderConfigurationNode.setConfigNodeName(qName);
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				identityProviderConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// Implementation and Config do not copy their attributes. Implementation gets its text
		// when its end tag arrives.
		if (qName.equalsIgnoreCase("Implementation")) 
		{
			implementationConfigurationNode = new ConfigurationNode();
			implementationConfigurationNode.setConfigNodeName(qName);
		}
		
		
		if (qName.equalsIgnoreCase("Config")) 
		{
			configConfigurationNode = new ConfigurationNode();
			configConfigurationNode.setConfigNodeName(qName);
		}
		
		if (qName.equalsIgnoreCase("Users")) 
		{
			usersConfigurationNode = new ConfigurationNode();
			usersConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				usersConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// Entering a User replaces any Group or Role marker that was set.
		if (qName.equalsIgnoreCase("User")) 
		{
			stackValue = "User";
			userConfigurationNode = new ConfigurationNode();
			userConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				userConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// The RoleReference is not attached here; endElement picks its parent from stackValue when
		// the element closes.
		if (qName.equalsIgnoreCase("RoleReference")) 
		{
			roleReferenceConfigurationNode = new ConfigurationNode();
			roleReferenceConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				roleReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		
		if (qName.equalsIgnoreCase("DeviceReference")) 
		{
			deviceReferenceConfigurationNode = new ConfigurationNode();
			deviceReferenceConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				deviceReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if (qName.equalsIgnoreCase("UserReference")) 
		{
			// Replaces the enclosing Group or Role marker until this element closes. A
			// RoleReference or DeviceReference nested here then attaches to this UserReference.
			userReferenceParent = stackValue;
			stackValue = "UserReference";
			userReferenceConfigurationNode = new ConfigurationNode();
			userReferenceConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				userReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		
		if (qName.equalsIgnoreCase("Groups")) 
		{
			groupsConfigurationNode = new ConfigurationNode();
			groupsConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				groupsConfigurationNode.addToAttributes(configurationAttribute);
			}
			
		}	
		
		// A Group sets the marker that sends nested RoleReference and UserReference elements to
		// this group.
		if (qName.equalsIgnoreCase("Group")) 
		{
			stackValue = "Group";
			groupConfigurationNode = new ConfigurationNode();
			groupConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				groupConfigurationNode.addToAttributes(configurationAttribute);
			}
			
		}	
		
		
		
		if (qName.equalsIgnoreCase("Roles")) 
		{
			rolesConfigurationNode = new ConfigurationNode();
			rolesConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				rolesConfigurationNode.addToAttributes(configurationAttribute);
			}
			
		}	
		
		// A Role sets the marker that sends a nested UserReference to this role when that
		// reference closes.
		if (qName.equalsIgnoreCase("Role")) 
		{
			
			stackValue = "Role";
			roleConfigurationNode = new ConfigurationNode();
			roleConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				roleConfigurationNode.addToAttributes(configurationAttribute);
			}
			
		}	
		
		
		if (qName.equalsIgnoreCase("Devices")) 
		{
			devicesConfigurationNode = new ConfigurationNode();
			devicesConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				devicesConfigurationNode.addToAttributes(configurationAttribute);
			}
			
		}	
		
		
		
		if (qName.equalsIgnoreCase("Device")) 
		{
			stackValue = "Role";
			deviceConfigurationNode = new ConfigurationNode();
			deviceConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				deviceConfigurationNode.addToAttributes(configurationAttribute);
			}
			
		}	
		
		// A Key keeps its attributes here and gets its text at its end tag.
		if (qName.equalsIgnoreCase("Key")) 
		{
			keyConfigurationNode = new ConfigurationNode();
			keyConfigurationNode.setConfigNodeName(qName);
			
			for(int i = 0; i<attributes.getLength(); i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				
				keyConfigurationNode.addToAttributes(configurationAttribute);
			}
			
		}	
		
	}

	/**
	 * The parser passes slices of its own buffer. The String made below copies the slice, so the
	 * text survives after the parser reuses the buffer.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);
		// A text split across several calls is joined.
		tagValue  = (tagValue == null ? "" : tagValue) + new String(ch, start, length);
	}

	/**
	 * Attaches each finished node to its parent. Every attach assumes the expected parent element
	 * was opened earlier in this parse.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
		
		if (qName.equalsIgnoreCase("Implementation")) 
		{
			// The text is stored exactly as read, with any surrounding whitespace. An empty
			// Implementation stores null.
			implementationConfigurationNode.setTextWithinNode(tagValue);
			identityProviderConfigurationNode.addToChildConfigurationItems(implementationConfigurationNode);
			
		}	
		
		// The marker decides the parent: User sends the reference to the current user,
		// UserReference to the open reference, and Group to the current group. Example: in
		// <Group><RoleReference/></Group> the reference joins the group. In
		// <Group><UserReference><RoleReference/>, the marker is "UserReference", so it joins the
		// UserReference.
		if (qName.equalsIgnoreCase("RoleReference")) 
		{
			if(stackValue.equalsIgnoreCase("User"))
			{
				userConfigurationNode.addToChildConfigurationItems(roleReferenceConfigurationNode);
			}
			else if(stackValue.equalsIgnoreCase("UserReference"))
			{
				userReferenceConfigurationNode.addToChildConfigurationItems(roleReferenceConfigurationNode);
			}
			else if(stackValue.equalsIgnoreCase("Group"))
			{
				groupConfigurationNode.addToChildConfigurationItems(roleReferenceConfigurationNode);
			}
		}	
		
		// Only the User and UserReference markers attach a DeviceReference. Under any other marker
		// it is not added to any node.
		if (qName.equalsIgnoreCase("DeviceReference")) 
		{
			if(stackValue.equalsIgnoreCase("User"))
			{
				userConfigurationNode.addToChildConfigurationItems(deviceReferenceConfigurationNode);
			}
			else if(stackValue.equalsIgnoreCase("UserReference"))
			{
				userReferenceConfigurationNode.addToChildConfigurationItems(deviceReferenceConfigurationNode);
			}
			
		}	
		
		// The marker is cleared, not restored, so no context is left after a User closes.
		if (qName.equalsIgnoreCase("User")) 
		{
			usersConfigurationNode.addToChildConfigurationItems(userConfigurationNode);
			stackValue = null;
		}	
		
		// The enclosing Group or Role marker is restored; it sends the reference to that node. Any
		// other value sends it to the Users node.
		if (qName.equalsIgnoreCase("UserReference")) 
		{
			// Example: in <Role><UserReference/></Role> the saved marker is "Role", so the
			// reference joins the role. A UserReference inside a User saved "User", which is
			// neither Group nor Role, so it joins the Users node.
			stackValue = userReferenceParent;
			if("Group".equalsIgnoreCase(stackValue))
			{
				groupConfigurationNode.addToChildConfigurationItems(userReferenceConfigurationNode);
			}
			else if("Role".equalsIgnoreCase(stackValue))
			{
				roleConfigurationNode.addToChildConfigurationItems(userReferenceConfigurationNode);
			}
			else
			{
				usersConfigurationNode.addToChildConfigurationItems(userReferenceConfigurationNode);
			}
			
		}	
		
		// Users, Groups, Roles, Devices and Key all become children of Config, in the order they
		// close.
		if (qName.equalsIgnoreCase("Users")) 
		{
			configConfigurationNode.addToChildConfigurationItems(usersConfigurationNode);
		}	
		
		if (qName.equalsIgnoreCase("Group")) 
		{
			groupsConfigurationNode.addToChildConfigurationItems(groupConfigurationNode);
			
			// Clearing the marker ends the group context for siblings that follow.
			stackValue = null;
		}	
		
		
		if (qName.equalsIgnoreCase("Groups")) 
		{
			configConfigurationNode.addToChildConfigurationItems(groupsConfigurationNode);
		}	
		
		
		if (qName.equalsIgnoreCase("Role")) 
		{
			rolesConfigurationNode.addToChildConfigurationItems(roleConfigurationNode);
			
			stackValue = null;
		}	
		
		
		if (qName.equalsIgnoreCase("Roles")) 
		{
			configConfigurationNode.addToChildConfigurationItems(rolesConfigurationNode);
		}
		
		if (qName.equalsIgnoreCase("Device")) 
		{
			devicesConfigurationNode.addToChildConfigurationItems(deviceConfigurationNode);
			
			stackValue = null;
		}	
		
		if (qName.equalsIgnoreCase("Devices")) 
		{
			configConfigurationNode.addToChildConfigurationItems(devicesConfigurationNode);
		}
		
		if (qName.equalsIgnoreCase("Key")) 
		{
			// Key text is stored as read, with no trimming.
			keyConfigurationNode.setTextWithinNode(tagValue);
			configConfigurationNode.addToChildConfigurationItems(keyConfigurationNode);
		
		}	
		
		
		if (qName.equalsIgnoreCase("Config")) 
		{
			// Config is attached to its IdentityProvider after all of Config's own children were
			// added.
			identityProviderConfigurationNode.addToChildConfigurationItems(configConfigurationNode);
		}	
		
		if (qName.equalsIgnoreCase("IdentityProvider")) 
		{
			essentialIdentityProvidersConfigurationNode.addToChildConfigurationItems(identityProviderConfigurationNode);
		}	
		
		if (qName.equalsIgnoreCase("EssentialIdentityProviders")) 
		{
			// The tree is published only here. If the root element has a different name, the
			// Configuration gets no node from this handler.
			essentialIdentityProvidersConfiguration.setConfiguratioNode(essentialIdentityProvidersConfigurationNode);
		}	
		
		// Because the value is cleared here, a text-holding element keeps only the text after its
		// last child's end tag and never that child's own text.
		tagValue = null;
}
	
	/**
	 * Does no finishing work; the tree was already published when the root closed.
	 */
	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	/**
	 * Returns the Configuration this handler filled, so call it after the parse returns. The next
	 * parse with this handler replaces it.
	 */
	public Configuration getConfiguration()
	{
		return essentialIdentityProvidersConfiguration;
	}
}
