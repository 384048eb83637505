/*
 * Builds a tree of ConfigurationNode objects from a form configuration XML document as a SAX
 * parser streams its events. startDocument creates the Configuration; startElement creates a node
 * for each recognised element and copies the attributes of some of them; endElement attaches each
 * finished node to its parent and stores the root node in the Configuration when FormConfig
 * closes. The parent nodes are kept in one field per element name. The stackValue /
 * enclosingStackValues pair records which FormConfig, Section, Field, Attachment or Rules element
 * is innermost, so elements that can sit at several levels reach the right parent.
 * getConfiguration returns the result once parsing is done.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FormConfigXMLHandler extends DefaultHandler {

	/**
	 * Result of the parse. It is null until startDocument runs, and its root node is set only when
	 * the FormConfig end tag is handled.
	 */
	private Configuration formConfigConfiguration = null;
	
	/**
	 * Root of the tree, opened by the FormConfig start tag. Section, FormHandler and Whitelabeling
	 * are always attached here; UserActions, Attachments and Permissions are attached here when
	 * stackValue is FormConfig.
	 */
	private ConfigurationNode formConfigConfigurationNode = null;
	
	/**
	 * Each of these fields holds the node for the most recently opened element of its name. A
	 * repeated sibling replaces the field with a fresh node on its start tag, but only after the
	 * earlier sibling's end tag has already attached it, so both siblings end up in the parent.
	 */
	private ConfigurationNode whiteLabelingConfigurationNode = null;
	
	private ConfigurationNode backgroundColorConfigurationNode = null;
	
	private ConfigurationNode foregroundColorConfigurationNode = null;
	
	private ConfigurationNode permissionsConfigurationNode = null;
	
	private ConfigurationNode permissionConfigurationNode = null;
	
	private ConfigurationNode unionConfigurationNode = null;
	
	/**
	 * AllowedUsers and AllowedGroups hang under the current Union; AllowedRoles and AllowedDevices
	 * hang under the current Intersection.
	 */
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
	 * FormHandler is always attached to the form root, whatever stackValue holds at its end tag.
	 */
	private ConfigurationNode formHandlerConfigurationNode = null;
	
	private ConfigurationNode sectionConfigurationNode = null;
	
	private ConfigurationNode fieldsConfigurationNode = null;
	
	private ConfigurationNode fieldConfigurationNode = null;
	
	private ConfigurationNode attachmentsConfigurationNode = null;
	
	private ConfigurationNode attachmentConfigurationNode = null;
	
	private ConfigurationNode captureSourceConfigurationNode = null;
	
	private ConfigurationNode rulesConfigurationNode = null;
	
	private ConfigurationNode ruleConfigurationNode = null;
	
	private ConfigurationNode imageProcessingConfigurationNode = null;
	
	private ConfigurationNode operationConfigurationNode = null;
	
	private ConfigurationNode tableConfigurationNode = null;
	
	private ConfigurationNode rowConfigurationNode = null;
	
	private ConfigurationNode cellConfigurationNode = null;
	
	private ConfigurationNode userActionsConfigurationNode = null;
	
	private ConfigurationNode userActionConfigurationNode = null;
	
	/**
	 * The configuration attribuite for the attributes that comes with the different nodes
	 */
	private ConfigurationAttribute configurationAttribute = null;
	
	/**
	 * The node/tag value of the current parsed node
	 */
	private String tagValue = null;
	
	/**
	 * The variable is used to track the various parent elements. Which will be useful while end node processing. 
	 */
	private String stackValue = null;
	
	/**
	 * The stackValue of each open FormConfig, Section, Field, Attachment or Rules element's
	 * enclosing element, restored when that element closes.
	 */
	private Stack<String> enclosingStackValues = new Stack<String>();
	
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new Configuration is made for every document, so a Configuration already returned from
		// an earlier parse is not changed by a later one.
		formConfigConfiguration = new Configuration();
	}
	
	/**
	 * Nothing is finalised here, because the result already received its root node when the
	 * FormConfig end tag was handled.
	 */
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	/**
	 * Each branch is a separate if rather than else-if. The element names compared are all
	 * distinct even ignoring case, so a start tag matches at most one branch, and an unrecognised
	 * element is skipped. Matching uses qName only, so a prefixed name such as "f:Field" matches
	 * nothing. Attributes are copied only for the elements whose branch has a loop; the others get
	 * a node with a name only.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(qName.equalsIgnoreCase("FormConfig")){
			// The stackValue in force before this element is saved so that the matching end tag
			// can restore it. For the outermost FormConfig this saves null.
			enclosingStackValues.push(stackValue);
			stackValue = "FormConfig";
			//Forming configuration node fo the current node
			formConfigConfigurationNode = new ConfigurationNode();
			formConfigConfigurationNode.setConfigNodeName(qName);
			// A new ConfigurationAttribute is made on every pass, so each node holds its own
			// attribute objects even though the field is reused. Attributes are added in the
			// parser's order, keyed by qualified name; an element with no attributes skips the
			// loop.
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				formConfigConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// Whitelabeling, BackgroundColor and ForeGroundColor copy no attributes, so any attributes
		// written on them in the XML are not kept.
		if(qName.equalsIgnoreCase("Whitelabeling")){
			whiteLabelingConfigurationNode = new ConfigurationNode();
			whiteLabelingConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("BackgroundColor")){
			backgroundColorConfigurationNode = new ConfigurationNode();
			backgroundColorConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("ForeGroundColor")){
			foregroundColorConfigurationNode = new ConfigurationNode();
			foregroundColorConfigurationNode.setConfigNodeName(qName);
		}
		
		// Permissions keeps its attributes. Its parent is chosen only at its end tag, from
		// stackValue.
		if(qName.equalsIgnoreCase("Permissions")){
			permissionsConfigurationNode = new ConfigurationNode();
			permissionsConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				permissionsConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// Permission is attached to the most recently opened Permissions when it closes. Its Union
		// and Intersection children are attached to it.
		if(qName.equalsIgnoreCase("Permission")){
			permissionConfigurationNode = new ConfigurationNode();
			permissionConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				permissionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("Union")){
			unionConfigurationNode = new ConfigurationNode();
			unionConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("AllowedUsers")){
			allowedUsersConfigurationNode = new ConfigurationNode();
			allowedUsersConfigurationNode.setConfigNodeName(qName);
		}
		
		// The four reference elements (UserReference, GroupReference, RoleReference and
		// DeviceReference) each copy their attributes and are attached to the matching Allowed...
		// node.
		if(qName.equalsIgnoreCase("UserReference")){
			userReferenceConfigurationNode = new ConfigurationNode();
			userReferenceConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				userReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("AllowedGroups")){
			allowedGroupsConfigurationNode = new ConfigurationNode();
			allowedGroupsConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("GroupReference")){
			groupReferenceConfigurationNode = new ConfigurationNode();
			groupReferenceConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				groupReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("Intersection")){
			intersectionConfigurationNode = new ConfigurationNode();
			intersectionConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("AllowedRoles")){
			allowedRolesConfigurationNode = new ConfigurationNode();
			allowedRolesConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("RoleReference")){
			roleReferenceConfigurationNode = new ConfigurationNode();
			roleReferenceConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				roleReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("AllowedDevices")){
			allowedDevicesConfigurationNode = new ConfigurationNode();
			allowedDevicesConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("DeviceReference")){
			deviceReferenceConfigurationNode = new ConfigurationNode();
			deviceReferenceConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				deviceReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("FormHandler")){
			formHandlerConfigurationNode = new ConfigurationNode();
			formHandlerConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				formHandlerConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// Section makes stackValue "Section" until it closes. A Fields element inside it then
		// finds "Section" at its end tag and is attached to this section.
		if(qName.equalsIgnoreCase("Section")){
			enclosingStackValues.push(stackValue);
			stackValue = "Section";
			//Forming configuration node fo the current node
			sectionConfigurationNode = new ConfigurationNode();
			sectionConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				sectionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// Fields does not change stackValue. Its parent is decided at its end tag by whichever of
		// Section or Attachment is innermost then.
		if(qName.equalsIgnoreCase("Fields")){
			fieldsConfigurationNode = new ConfigurationNode();
			fieldsConfigurationNode.setConfigNodeName(qName);
		}
		
		// Field pushes the enclosing value, for example "Section", and makes stackValue "Field".
		// Permissions, UserActions or Attachments closing inside it then attach to this field.
		if(qName.equalsIgnoreCase("Field")){
			enclosingStackValues.push(stackValue);
			stackValue = "Field";
			fieldConfigurationNode = new ConfigurationNode();
			fieldConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				fieldConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("Attachments")){
			attachmentsConfigurationNode = new ConfigurationNode();
			attachmentsConfigurationNode.setConfigNodeName(qName);
		}
		
		// Attachment makes stackValue "Attachment", so a Fields element inside it attaches to the
		// attachment rather than to a Section. By the time Fields closes, each inner Field has
		// already popped back to "Attachment".
		if(qName.equalsIgnoreCase("Attachment")){
			enclosingStackValues.push(stackValue);
			stackValue = "Attachment";
			attachmentConfigurationNode = new ConfigurationNode();
			attachmentConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				attachmentConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// CaptureSource keeps its attributes and is attached at its end tag to the most recently
		// opened Attachment.
		if(qName.equalsIgnoreCase("CaptureSource")){
			captureSourceConfigurationNode = new ConfigurationNode();
			captureSourceConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				captureSourceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("Rules")){
			// Rules also sets stackValue, until it closes.
			enclosingStackValues.push(stackValue);
			stackValue = "Rules";
			rulesConfigurationNode = new ConfigurationNode();
			rulesConfigurationNode.setConfigNodeName(qName);
		}
		
		// Rule is attached to the most recently opened Rules when it closes. Rule does not change
		// stackValue.
		if(qName.equalsIgnoreCase("Rule")){
			ruleConfigurationNode = new ConfigurationNode();
			ruleConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				ruleConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("ImageProcessing")){
			imageProcessingConfigurationNode = new ConfigurationNode();
			imageProcessingConfigurationNode.setConfigNodeName(qName);
		}
		
		// Operation keeps its attributes and is attached to the current ImageProcessing node.
		if(qName.equalsIgnoreCase("Operation")){
			operationConfigurationNode = new ConfigurationNode();
			operationConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				operationConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("Table")){
			tableConfigurationNode = new ConfigurationNode();
			tableConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("Row")){
			rowConfigurationNode = new ConfigurationNode();
			rowConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				rowConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		if(qName.equalsIgnoreCase("Cell")){
			cellConfigurationNode = new ConfigurationNode();
			cellConfigurationNode.setConfigNodeName(qName);
		}
		
		if(qName.equalsIgnoreCase("UserActions")){
			userActionsConfigurationNode = new ConfigurationNode();
			userActionsConfigurationNode.setConfigNodeName(qName);
		}
		
		// UserAction keeps its attributes. Its parent is the most recently opened UserActions
		// node.
		if(qName.equalsIgnoreCase("UserAction")){
			userActionConfigurationNode = new ConfigurationNode();
			userActionConfigurationNode.setConfigNodeName(qName);
			
			for (int index = 0; index < attributes.getLength(); index++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(index));
				configurationAttribute.setAttributeValue(attributes.getValue(index));
				userActionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
	}
	
	
	/**
	 * Each node is attached to its parent only when its own end tag arrives. The parent must
	 * already have been opened, and its field must still point at it. The parent is attached in
	 * turn at its own end tag and carries the children already added to it. stackValue is set on
	 * start tags and restored on end tags, so it names the innermost open FormConfig, Section,
	 * Field, Attachment or Rules element.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trace for
		// <FormConfig><Section><Fields><Field><Permissions/></Field></Fields></Section></FormConfig>.
		// At </Permissions> stackValue is "Field", so Permissions joins the field. </Field> pops
		// stackValue back to "Section". At </Fields> stackValue is therefore "Section", so Fields
		// joins the section. </Section> pops back to "FormConfig", and </FormConfig> pops back to
		// null. As on start tags, each end tag matches at most one branch.
		super.endElement(uri, localName, qName);
		
		// The parent of UserActions is chosen from stackValue. When stackValue is anything other
		// than FormConfig or Field, for example Section, neither branch runs and the node is not
		// attached.
		if(qName.equalsIgnoreCase("UserActions")){
			if(stackValue.equalsIgnoreCase("FormConfig")){
				formConfigConfigurationNode.addToChildConfigurationItems(userActionsConfigurationNode);
			}
			
			else if(stackValue.equalsIgnoreCase("Field")){
				fieldConfigurationNode.addToChildConfigurationItems(userActionsConfigurationNode);
			}
		}
		
		if(qName.equalsIgnoreCase("UserAction")){
			userActionsConfigurationNode.addToChildConfigurationItems(userActionConfigurationNode);
		}
			
		// Attachments placed directly in FormConfig see "FormConfig" here, because every inner
		// Attachment has pushed and popped its own value before this end tag. Under a Field they
		// see "Field".
		if(qName.equalsIgnoreCase("Attachments")){
			if(stackValue.equalsIgnoreCase("FormConfig")){
				formConfigConfigurationNode.addToChildConfigurationItems(attachmentsConfigurationNode);
			}
			
			else if(stackValue.equalsIgnoreCase("Field")){
				fieldConfigurationNode.addToChildConfigurationItems(attachmentsConfigurationNode);
			}
		}
		
		if(qName.equalsIgnoreCase("Attachment")){
			attachmentsConfigurationNode.addToChildConfigurationItems(attachmentConfigurationNode);
			// The pop comes after the attach. It restores the stackValue that was in force before
			// this Attachment opened, which is what the enclosing Attachments end tag then tests.
			stackValue = enclosingStackValues.pop();
		}
		
		if(qName.equalsIgnoreCase("Fields")){
			// Fields belongs to the enclosing Attachment or Section.
			if(stackValue.equalsIgnoreCase("Attachment")){
				attachmentConfigurationNode.addToChildConfigurationItems(fieldsConfigurationNode);
			}
			
			else if(stackValue.equalsIgnoreCase("Section")){
				sectionConfigurationNode.addToChildConfigurationItems(fieldsConfigurationNode);
			}
		}
		
		if(qName.equalsIgnoreCase("Field")){
			// The field is added to the most recently opened Fields node, and stackValue goes back
			// to that of the enclosing Section or Attachment.
			fieldsConfigurationNode.addToChildConfigurationItems(fieldConfigurationNode);
			stackValue = enclosingStackValues.pop();
		}
		
		// CaptureSource, Rules and ImageProcessing ignore stackValue. They always join whichever
		// Attachment was opened last.
		if(qName.equalsIgnoreCase("CaptureSource")){
			attachmentConfigurationNode.addToChildConfigurationItems(captureSourceConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("Rules")){
			attachmentConfigurationNode.addToChildConfigurationItems(rulesConfigurationNode);
			// Restores the value saved when Rules opened, normally "Attachment", so later siblings
			// inside the attachment see the attachment again.
			stackValue = enclosingStackValues.pop();
		}
		
		if(qName.equalsIgnoreCase("Rule")){
			rulesConfigurationNode.addToChildConfigurationItems(ruleConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("ImageProcessing")){
			attachmentConfigurationNode.addToChildConfigurationItems(imageProcessingConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("Operation")){
			imageProcessingConfigurationNode.addToChildConfigurationItems(operationConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("Section")){
			// A Section is always a child of the form root, however deeply it is written.
			formConfigConfigurationNode.addToChildConfigurationItems(sectionConfigurationNode);
			stackValue = enclosingStackValues.pop();
		}
		
		if(qName.equalsIgnoreCase("Permissions")){
			// Only stackValue decides the parent here: the enclosing Field or the form.
			if(stackValue.equalsIgnoreCase("Field")){
				fieldConfigurationNode.addToChildConfigurationItems(permissionsConfigurationNode);
			}
			
			else if(stackValue.equalsIgnoreCase("FormConfig")){
				formConfigConfigurationNode.addToChildConfigurationItems(permissionsConfigurationNode);
			}
		}
		
		if(qName.equalsIgnoreCase("Permission")){
			permissionsConfigurationNode.addToChildConfigurationItems(permissionConfigurationNode);
		}
		
		// Union and Intersection are both attached to the current Permission. Their Allowed...
		// children were attached to them earlier, at their own end tags.
		if(qName.equalsIgnoreCase("Union")){
			permissionConfigurationNode.addToChildConfigurationItems(unionConfigurationNode);
		}

		if(qName.equalsIgnoreCase("AllowedUsers")){
			unionConfigurationNode.addToChildConfigurationItems(allowedUsersConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("UserReference")){
			allowedUsersConfigurationNode.addToChildConfigurationItems(userReferenceConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("AllowedGroups")){
			unionConfigurationNode.addToChildConfigurationItems(allowedGroupsConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("GroupReference")){
			allowedGroupsConfigurationNode.addToChildConfigurationItems(groupReferenceConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("Intersection")){
			permissionConfigurationNode.addToChildConfigurationItems(intersectionConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("AllowedRoles")){
			intersectionConfigurationNode.addToChildConfigurationItems(allowedRolesConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("RoleReference")){
			allowedRolesConfigurationNode.addToChildConfigurationItems(roleReferenceConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("AllowedDevices")){
			intersectionConfigurationNode.addToChildConfigurationItems(allowedDevicesConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("DeviceReference")){
			allowedDevicesConfigurationNode.addToChildConfigurationItems(deviceReferenceConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("FormHandler")){
			formConfigConfigurationNode.addToChildConfigurationItems(formHandlerConfigurationNode);
		}
		
		// Whitelabeling joins the root directly. Its colour children were attached to it before
		// this end tag.
		if(qName.equalsIgnoreCase("Whitelabeling")){
			formConfigConfigurationNode.addToChildConfigurationItems(whiteLabelingConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("BackgroundColor")){
			whiteLabelingConfigurationNode.addToChildConfigurationItems(backgroundColorConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("ForeGroundColor")){
			whiteLabelingConfigurationNode.addToChildConfigurationItems(foregroundColorConfigurationNode);
		}
		
		if(qName.equalsIgnoreCase("FormConfig")){
			// Attaching the root is what makes the whole tree reachable from getConfiguration.
			// Every descendant was already linked at its own end tag.
			formConfigConfiguration.setConfiguratioNode(formConfigConfigurationNode);
			// For the outermost FormConfig this restores null, the value saved at its start tag.
			stackValue = enclosingStackValues.pop();
		}
		
		tagValue = null;
	}


	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		tagValue = new String(ch, start, length);
		
		
	}
	
	/**
	 * The same Configuration object is returned on each call. It is null before startDocument. It
	 * has no root node until a FormConfig end tag has been handled, so a document without
	 * FormConfig yields an empty Configuration.
	 */
	public Configuration getConfiguration(){
		return formConfigConfiguration;
	}
}
