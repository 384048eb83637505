/*
 * Turns the SAX events of one business use case template into a tree of ConfigurationNode objects
 * held by a Configuration. The parser drives the calls in order. startDocument makes an empty
 * Configuration, and startElement makes a node for each known element name, copying attributes for
 * some kinds. characters gathers text, and endElement trims that text, stores it on leaf kinds and
 * links the finished node to its parent. The tree reaches the Configuration only when the
 * BucConfig end tag is seen, so getConfiguration is meant to be read after the parse finishes.
 * Names are matched ignoring case, and an unknown element makes no node, though its children are
 * still handled.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a Configuration tree rooted at a BucConfig element. Each element kind
 * has one field holding the node most recently opened for that kind. A node is linked to its
 * parent only when its end tag is seen, and the parent is whichever node of the expected kind was
 * opened last. The tree shape therefore comes from the fixed parent rules in endElement and from
 * document order; only the BucConfig, Tray, Attachment, Tab and Rules elements are tracked on a
 * stack.
 */
public class BusinessUseCaseTemplateXMLHandler extends DefaultHandler{

	/**
	 * The result returned by getConfiguration. It is created fresh in startDocument and given its
	 * root node only when BucConfig closes.
	 */
	private Configuration		bucConfigConfiguration 							= null;
	/**
	 * Root node. Trays, TabConfig, GeoLocation, Synchronizer, SearchConfig, ExpectedSubmissions,
	 * Whitelabeling, BUCHandler, ServerScript, ShoppingCartItemConfig, UserActions and the
	 * thumbnail and preview leaves go straight under it, in the order their end tags appear. It
	 * also takes Fields, Permissions and Attachments when stackValue is "BucConfig".
	 */
	private ConfigurationNode	bucConfigConfigurationNode						= null;
	/**
	 * The fields from here through deviceReferenceConfigurationNode form the permission subtree.
	 * Permissions holds Permission, which holds Union and Intersection. Union holds AllowedUsers
	 * and AllowedGroups, Intersection holds AllowedRoles and AllowedDevices, and each of those
	 * holds its matching Reference kind.
	 */
	private ConfigurationNode	permissionsConfigurationNode					= null;
	private ConfigurationNode	permissionConfigurationNode						= null;
	private ConfigurationNode	unionConfigurationNode							= null;
	private ConfigurationNode	allowedUsersConfigurationNode					= null;
	private ConfigurationNode	userReferenceConfigurationNode					= null;
	private ConfigurationNode	allowedGroupsConfigurationNode					= null;
	private ConfigurationNode	groupReferenceConfigurationNode					= null;
	private ConfigurationNode	intersectionConfigurationNode					= null;
	private ConfigurationNode	allowedRolesConfigurationNode					= null;
	private ConfigurationNode 	roleReferenceConfigurationNode 	 				= null;
	private ConfigurationNode 	allowedDevicesConfigurationNode 				= null;
	private ConfigurationNode 	deviceReferenceConfigurationNode 				= null;
	/**
	 * Whitelabeling holds BackgroundColor and ForeGroundColor, whose trimmed text is stored as
	 * their node text.
	 */
	private ConfigurationNode	whiteLabelingConfigurationNode					= null;
	private ConfigurationNode	backgroundColorConfigurationNode				= null;
	private ConfigurationNode	foregroundColorConfigurationNode				= null;
	private ConfigurationNode	bucHandlerConfigurationNode						= null;
	private ConfigurationNode	enableThumbnailConfigurationNode				= null;
	private ConfigurationNode	thumbnailIdentityConfigurationNode				= null;
	private ConfigurationNode	showFormPreviewConfigurationNode				= null;
	/**
	 * ExpectedSubmissions holds Submission, which holds Target. Submission and Target copy their
	 * attributes; ExpectedSubmissions does not.
	 */
	private ConfigurationNode	expectedSubmissionsConfigurationNode			= null;
	private ConfigurationNode	submissionConfigurationNode						= null;
	private ConfigurationNode	targetConfigurationNode							= null;
	/**
	 * Synchronizer holds ClientSync and ServerSync. ClientSync holds Frequency and
	 * UseThisForSearch, which carry text, and Hook, which carries only attributes.
	 */
	private ConfigurationNode	synchronizerConfigurationNode					= null;
	private ConfigurationNode	clientSyncConfigurationNode						= null;
	private ConfigurationNode	frequencyConfigurationNode						= null;
	private ConfigurationNode	useThisForSearchConfigurationNode				= null;
	private ConfigurationNode	hookConfigurationNode							= null;
	private ConfigurationNode	serverSyncConfigurationNode						= null;
	private ConfigurationNode	searchConfigConfigurationNode					= null;
	/**
	 * Trays holds Tray. Tray holds Trayicon, TrayHeaderField, SortingConfig and InstanceActions,
	 * plus Permissions and Rule when stackValue is "Tray". SortingConfig holds the text leaves
	 * SortingFields, SortOrder and Mode.
	 */
	private ConfigurationNode	traysConfigurationNode							= null;
	private ConfigurationNode	trayConfigurationNode							= null;
	private ConfigurationNode	trayIconConfigurationNode						= null;
	private ConfigurationNode	trayHeaderFieldConfigurationNode				= null;
	private ConfigurationNode	ruleConfigurationNode							= null;
	private ConfigurationNode	sortingConfigConfigurationNode					= null;
	private ConfigurationNode	sortingFieldsConfigurationNode					= null;
	private ConfigurationNode	sortOrderConfigurationNode						= null;
	private ConfigurationNode	modeConfigurationNode							= null;
	private ConfigurationNode	instanceActionsConfigurationNode				= null;
	private ConfigurationNode	instanceActionConfigurationNode					= null;
	/**
	 * GeoLocation holds the text leaves IsModeGPS, EnableGeoLocation, GeoLocationField,
	 * LatitudeField and LongitudeField, plus TagOnMaps and GeoFence. GeoFence holds Center and
	 * Radius.
	 */
	private ConfigurationNode	geoLocationConfigurationNode					= null;
	private ConfigurationNode	isModeGPSConfigurationNode						= null;
	private ConfigurationNode	enableGeoLocationConfigurationNode				= null;
	private ConfigurationNode	geoLocationFieldConfigurationNode				= null;
	private ConfigurationNode	latitudeFieldConfigurationNode					= null;
	private ConfigurationNode	longitudeFieldConfigurationNode					= null;
	private ConfigurationNode	tagOnMapsConfigurationNode						= null;
	private ConfigurationNode	geoFenceConfigurationNode						= null;
	private ConfigurationNode	centerConfigurationNode							= null;
	private ConfigurationNode	radiusConfigurationNode							= null;
	/**
	 * Attachments holds Attachment. Attachment holds CaptureSource, Rules, ImageProcessing (which
	 * holds Operation), VoiceProcessing, VideoProcessing, and Fields when stackValue is
	 * "Attachment".
	 */
	private ConfigurationNode	attachmentsConfigurationNode					= null;
	private ConfigurationNode	attachmentConfigurationNode						= null;
	private ConfigurationNode	captureSourceConfigurationNode					= null;
	private ConfigurationNode	voiceProcessingConfigurationNode				= null;
	private ConfigurationNode	videoProcessingConfigurationNode				= null;
	/**
	 * TabConfig holds Tab. Tab holds Forms, which holds Form, plus Permissions and Attachments
	 * when stackValue is "Tab".
	 */
	private ConfigurationNode	tabConfigConfigurationNode						= null;
	private ConfigurationNode	tabConfigurationNode							= null;
	private ConfigurationNode	formsConfigurationNode							= null;
	private ConfigurationNode	formConfigurationNode							= null;
	/**
	 * Fields holds Field. A Field always goes under the most recently opened Fields, wherever that
	 * Fields node itself was attached.
	 */
	private ConfigurationNode	fieldsConfigurationNode							= null;
	private ConfigurationNode	fieldConfigurationNode							= null;
	/**
	 * Rules holds Rule only while Rules is the innermost tracked element.
	 */
	private ConfigurationNode	rulesConfigurationNode							= null;
	private ConfigurationNode	imageProcessingConfigurationNode				= null;
	private ConfigurationNode	operationConfigurationNode						= null;
	/**
	 * ShoppingCartItemConfig holds Items, Items holds Item, and Item holds Price.
	 */
	private ConfigurationNode	shoppingCartItemConfigConfigurationNode			= null;
	private ConfigurationNode	itemsConfigurationNode							= null;
	private ConfigurationNode	itemConfigurationNode							= null;
	private ConfigurationNode	priceConfigurationNode							= null;
	private ConfigurationNode	serverScriptConfigurationNode					= null;
	/**
	 * UserActions holds UserAction, whose trimmed text becomes its node text.
	 */
	private ConfigurationNode	userActionsConfigurationNode					= null;
	private ConfigurationNode	userActionConfigurationNode						= null;
	
	/**
	 * Text of the current element, joined across characters calls. It is reset to null at every
	 * start and end tag.
	 */
	private String tagValue 													= null;
	/**
	 * Name of the innermost open BucConfig, Tray, Attachment, Tab or Rules element. It decides the
	 * parent of Fields, Permissions, Attachments and Rule, and is restored when that element
	 * closes. It is null until the first of these elements opens, so Fields, Permissions,
	 * Attachments and Rule must come inside one of them.
	 */
	private String stackValue													= null;
	/**
	 * The stackValue of each open tracked element's enclosing element.
	 */
	private Stack<String> enclosingStackValues										= new Stack<String>();
	
	/**
	 * Scratch reference reused by every attribute loop in startElement. Each pass assigns a new
	 * object, so no two nodes share an attribute instance.
	 */
	private ConfigurationAttribute configurationAttribute						= null;
	
	/**
	 * Runs at the start of each parse and replaces the result with an empty Configuration. The
	 * per-kind node fields keep their old values until each is replaced when its start tag is next
	 * seen.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		bucConfigConfiguration = new Configuration();
	}
	
	/**
	 * Creates a fresh node for the matched element name. For kinds with an attribute loop, it
	 * copies each attribute's qualified name and value. Nothing is linked here; linking waits for
	 * endElement, when the node's whole subtree has been built. The five tracked kinds also save
	 * the current stackValue and make themselves current. The node name is stored as written in
	 * the document, so a tag spelled "TRAYICON" keeps that spelling even though it matches the
	 * "Trayicon" branch.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clears text left from the previous element, so whitespace between tags is not carried
		// into this element's value.
		tagValue = null;
		if(qName.equalsIgnoreCase("BucConfig")){
			// Saving the old value lets endElement restore it. When BucConfig is the first tracked
			// element this pushes null, and the pop at its end tag returns stackValue to null.
			enclosingStackValues.push(stackValue);
			stackValue = "BucConfig";
			bucConfigConfigurationNode = new ConfigurationNode();
			bucConfigConfigurationNode.setConfigNodeName(qName);
			// Attributes become ConfigurationAttribute entries in the order the Attributes object
			// lists them. For example, an element with two attributes gets the entry for index 0
			// first, then index 1.
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				bucConfigConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Only the node is made here. Whether it goes under a Tab, a Tray or the root is decided
		// at its end tag from stackValue.
		if(qName.equalsIgnoreCase("Permissions")){
			permissionsConfigurationNode = new ConfigurationNode();
			permissionsConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				permissionsConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Each Permission replaces this field, so every Union and Intersection that closes
		// afterwards attaches to it until the next Permission opens.
		if(qName.equalsIgnoreCase("Permission")){
			permissionConfigurationNode = new ConfigurationNode();
			permissionConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				permissionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Union")){
			unionConfigurationNode = new ConfigurationNode();
			unionConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("AllowedUsers")){
			allowedUsersConfigurationNode = new ConfigurationNode();
			allowedUsersConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("UserReference")){
			userReferenceConfigurationNode = new ConfigurationNode();
			userReferenceConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				userReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("AllowedGroups")){
			allowedGroupsConfigurationNode = new ConfigurationNode();
			allowedGroupsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("GroupReference")){
			groupReferenceConfigurationNode = new ConfigurationNode();
			groupReferenceConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				groupReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Intersection sits beside Union under the same Permission. Each has its own field, so
		// both can appear within one Permission.
		if(qName.equalsIgnoreCase("Intersection")){
			intersectionConfigurationNode = new ConfigurationNode();
			intersectionConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("AllowedRoles")){
			allowedRolesConfigurationNode = new ConfigurationNode();
			allowedRolesConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("RoleReference")){
			roleReferenceConfigurationNode = new ConfigurationNode();
			roleReferenceConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				roleReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("AllowedDevices")){
			allowedDevicesConfigurationNode = new ConfigurationNode();
			allowedDevicesConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("DeviceReference")){
			deviceReferenceConfigurationNode = new ConfigurationNode();
			deviceReferenceConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				deviceReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Text directly inside Whitelabeling is not stored; only its two color leaves keep text.
		if(qName.equalsIgnoreCase("Whitelabeling")){
			whiteLabelingConfigurationNode = new ConfigurationNode();
			whiteLabelingConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("BackgroundColor")){
			backgroundColorConfigurationNode = new ConfigurationNode();
			backgroundColorConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("ForeGroundColor")){
			foregroundColorConfigurationNode = new ConfigurationNode();
			foregroundColorConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("BUCHandler")){
			bucHandlerConfigurationNode = new ConfigurationNode();
			bucHandlerConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				bucHandlerConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("EnableThumbNail")){
			enableThumbnailConfigurationNode = new ConfigurationNode();
			enableThumbnailConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("ThumbNailIdentity")){
			thumbnailIdentityConfigurationNode = new ConfigurationNode();
			thumbnailIdentityConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("ShowFormPreview")){
			showFormPreviewConfigurationNode = new ConfigurationNode();
			showFormPreviewConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("ExpectedSubmissions")){
			expectedSubmissionsConfigurationNode = new ConfigurationNode();
			expectedSubmissionsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Submission")){
			submissionConfigurationNode = new ConfigurationNode();
			submissionConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				submissionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Target")){
			targetConfigurationNode = new ConfigurationNode();
			targetConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				targetConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Synchronizer")){
			synchronizerConfigurationNode = new ConfigurationNode();
			synchronizerConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("ClientSync")){
			clientSyncConfigurationNode = new ConfigurationNode();
			clientSyncConfigurationNode.setConfigNodeName(qName);

			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				clientSyncConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Frequency")){
			frequencyConfigurationNode = new ConfigurationNode();
			frequencyConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				frequencyConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("UseThisForSearch")){
			useThisForSearchConfigurationNode = new ConfigurationNode();
			useThisForSearchConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Hook")){
			hookConfigurationNode = new ConfigurationNode();
			hookConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				hookConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("ServerSync")){
			serverSyncConfigurationNode = new ConfigurationNode();
			serverSyncConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				serverSyncConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("SearchConfig")){
			searchConfigConfigurationNode = new ConfigurationNode();
			searchConfigConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				searchConfigConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Trays")){
			traysConfigurationNode = new ConfigurationNode();
			traysConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Tray")){
			// Until it closes, Permissions and Rule that close are attached to this tray, unless
			// another of the stackValue elements opens inside it.
			enclosingStackValues.push(stackValue);
			stackValue = "Tray";
			trayConfigurationNode = new ConfigurationNode();
			trayConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				trayConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Trayicon")){
			trayIconConfigurationNode = new ConfigurationNode();
			trayIconConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				trayIconConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("TrayHeaderField")){
			trayHeaderFieldConfigurationNode = new ConfigurationNode();
			trayHeaderFieldConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				trayHeaderFieldConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Rule")){
			ruleConfigurationNode = new ConfigurationNode();
			ruleConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				ruleConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("SortingConfig")){
			sortingConfigConfigurationNode = new ConfigurationNode();
			sortingConfigConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("SortingFields")){
			sortingFieldsConfigurationNode = new ConfigurationNode();
			sortingFieldsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("SortOrder")){
			sortOrderConfigurationNode = new ConfigurationNode();
			sortOrderConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Mode")){
			modeConfigurationNode = new ConfigurationNode();
			modeConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("InstanceActions")){
			instanceActionsConfigurationNode = new ConfigurationNode();
			instanceActionsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("InstanceAction")){
			instanceActionConfigurationNode = new ConfigurationNode();
			instanceActionConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				instanceActionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("GeoLocation")){
			geoLocationConfigurationNode = new ConfigurationNode();
			geoLocationConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("IsModeGPS")){
			isModeGPSConfigurationNode = new ConfigurationNode();
			isModeGPSConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("EnableGeoLocation")){
			enableGeoLocationConfigurationNode = new ConfigurationNode();
			enableGeoLocationConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("GeoLocationField")){
			geoLocationFieldConfigurationNode = new ConfigurationNode();
			geoLocationFieldConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("LatitudeField")){
			latitudeFieldConfigurationNode = new ConfigurationNode();
			latitudeFieldConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("LongitudeField")){
			longitudeFieldConfigurationNode = new ConfigurationNode();
			longitudeFieldConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("TagOnMaps")){
			tagOnMapsConfigurationNode = new ConfigurationNode();
			tagOnMapsConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				tagOnMapsConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("GeoFence")){
			geoFenceConfigurationNode = new ConfigurationNode();
			geoFenceConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Center")){
			centerConfigurationNode = new ConfigurationNode();
			centerConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				centerConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Radius")){
			radiusConfigurationNode = new ConfigurationNode();
			radiusConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				radiusConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Attachments")){
			attachmentsConfigurationNode = new ConfigurationNode();
			attachmentsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Attachment")){
			// Switches the parent of a Fields inside it to this attachment, until it closes.
			enclosingStackValues.push(stackValue);
			stackValue = "Attachment";
			attachmentConfigurationNode = new ConfigurationNode();
			attachmentConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				attachmentConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("CaptureSource")){
			captureSourceConfigurationNode = new ConfigurationNode();
			captureSourceConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				captureSourceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("VoiceProcessing")){
			voiceProcessingConfigurationNode = new ConfigurationNode();
			voiceProcessingConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("VideoProcessing")){
			videoProcessingConfigurationNode = new ConfigurationNode();
			videoProcessingConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("TabConfig")){
			tabConfigConfigurationNode = new ConfigurationNode();
			tabConfigConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Tab")){
			// Permissions and Attachments that close inside it go under this tab.
			enclosingStackValues.push(stackValue);
			stackValue = "Tab";
			tabConfigurationNode = new ConfigurationNode();
			tabConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				tabConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Forms")){
			formsConfigurationNode = new ConfigurationNode();
			formsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Form")){
			formConfigurationNode = new ConfigurationNode();
			formConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				formConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Fields")){
			fieldsConfigurationNode = new ConfigurationNode();
			fieldsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Field")){
			fieldConfigurationNode = new ConfigurationNode();
			fieldConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				fieldConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Rules")){
			// A Rule that closes inside it goes under this Rules node.
			enclosingStackValues.push(stackValue);
			stackValue = "Rules";
			rulesConfigurationNode = new ConfigurationNode();
			rulesConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("ImageProcessing")){
			imageProcessingConfigurationNode = new ConfigurationNode();
			imageProcessingConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Operation")){
			operationConfigurationNode = new ConfigurationNode();
			operationConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				operationConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("ShoppingCartItemConfig")){
			// Unlike Attachments or Fields, this kind has a single fixed parent, the root.
			shoppingCartItemConfigConfigurationNode = new ConfigurationNode();
			shoppingCartItemConfigConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Items")){
			itemsConfigurationNode = new ConfigurationNode();
			itemsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("Item")){
			// Each Item replaces this field, so every Price that closes afterwards attaches to it.
			itemConfigurationNode = new ConfigurationNode();
			itemConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				itemConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("Price")){
			priceConfigurationNode = new ConfigurationNode();
			priceConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				priceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}if(qName.equalsIgnoreCase("ServerScript")){
			serverScriptConfigurationNode = new ConfigurationNode();
			serverScriptConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("UserActions")){
			userActionsConfigurationNode = new ConfigurationNode();
			userActionsConfigurationNode.setConfigNodeName(qName);
		}if(qName.equalsIgnoreCase("UserAction")){
			// UserAction nodes get their trimmed text at the end tag and are added under the
			// latest UserActions.
			userActionConfigurationNode = new ConfigurationNode();
			userActionConfigurationNode.setConfigNodeName(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				operationConfigurationNode.addToAttributes(configurationAttribute);
			}
		}else{
			return;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Nothing is stored on a node here; the gathered text is used only at the element's end
		// tag.
		super.characters(ch, start, length);
		
		// A parser may deliver one text run in several calls, so the pieces are joined.
		tagValue = (tagValue == null ? "" : tagValue) + new String(ch, start, length);
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		// Only delegates. The finished tree was already placed in bucConfigConfiguration when
		// BucConfig closed.
		super.endDocument();
	}
	
	/**
	 * Links each finished node to a parent. For most kinds the parent is the field of the fixed
	 * parent kind; for Fields, Permissions, Attachments and Rule it is chosen from stackValue.
	 * Branch order does not matter, because each qName matches exactly one branch. Tracked kinds
	 * pop their saved stackValue after attaching, so a well-formed document pairs each push in
	 * startElement with one pop here. If the parent field is still null, as for a Field with no
	 * Fields opened before it, the add call throws a NullPointerException.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Trims the gathered text, so newlines and spaces around 30 leave just "30". An element
		// with no text keeps null here, not an empty string.
		if(tagValue != null) tagValue = tagValue.trim();
		
		if(qName.equalsIgnoreCase("UserActions")){
			// UserActions, like most kinds, attaches under a fixed parent kind: here the root.
			bucConfigConfigurationNode.addToChildConfigurationItems(userActionsConfigurationNode);
		}if(qName.equalsIgnoreCase("UserAction")){
			userActionConfigurationNode.setTextWithinNode(tagValue);
			userActionsConfigurationNode.addToChildConfigurationItems(userActionConfigurationNode);
		}if(qName.equalsIgnoreCase("ServerScript")){
			bucConfigConfigurationNode.addToChildConfigurationItems(serverScriptConfigurationNode);
		}if(qName.equalsIgnoreCase("ShoppingCartItemConfig")){
			bucConfigConfigurationNode.addToChildConfigurationItems(shoppingCartItemConfigConfigurationNode);
		}if(qName.equalsIgnoreCase("Items")){
			// Items goes under the most recently opened ShoppingCartItemConfig, which itself is
			// added to the root only when it closes after its children.
			shoppingCartItemConfigConfigurationNode.addToChildConfigurationItems(itemsConfigurationNode);
		}if(qName.equalsIgnoreCase("Item")){
			itemsConfigurationNode.addToChildConfigurationItems(itemConfigurationNode);
		}if(qName.equalsIgnoreCase("Price")){
			itemConfigurationNode.addToChildConfigurationItems(priceConfigurationNode);
		}if(qName.equalsIgnoreCase("Fields")){
			// Fields goes under the root or the enclosing attachment, chosen by stackValue. For any
			// other value, such as "Tab" or "Tray", the node is built but added nowhere.
			if(stackValue.equalsIgnoreCase("BucConfig")){
				bucConfigConfigurationNode.addToChildConfigurationItems(fieldsConfigurationNode);
			}else if(stackValue.equalsIgnoreCase("Attachment")){
				attachmentConfigurationNode.addToChildConfigurationItems(fieldsConfigurationNode);
			}
		}if(qName.equalsIgnoreCase("Field")){
			fieldsConfigurationNode.addToChildConfigurationItems(fieldConfigurationNode);
		}if(qName.equalsIgnoreCase("TabConfig")){
			bucConfigConfigurationNode.addToChildConfigurationItems(tabConfigConfigurationNode);
		}if(qName.equalsIgnoreCase("Tab")){
			// The Tab attaches first and then pops. After the pop, stackValue holds the enclosing
			// element's value, usually "BucConfig".
			tabConfigConfigurationNode.addToChildConfigurationItems(tabConfigurationNode);
			stackValue = enclosingStackValues.pop();
		}if(qName.equalsIgnoreCase("Permissions")){
			// The parent is the enclosing Tab, Tray or BucConfig.
			if(stackValue.equalsIgnoreCase("Tab")){
				tabConfigurationNode.addToChildConfigurationItems(permissionsConfigurationNode);
			}else if(stackValue.equalsIgnoreCase("Tray")){
				trayConfigurationNode.addToChildConfigurationItems(permissionsConfigurationNode);
			}else if(stackValue.equalsIgnoreCase("BucConfig")){
				bucConfigConfigurationNode.addToChildConfigurationItems(permissionsConfigurationNode);
			}
		}if(qName.equalsIgnoreCase("Permission")){
			// A Permission goes under the latest Permissions, which has not closed yet in a nested
			// document, so the child is in place before its parent is linked.
			permissionsConfigurationNode.addToChildConfigurationItems(permissionConfigurationNode);
		}if(qName.equalsIgnoreCase("Union")){
			// Union and Intersection both attach to the latest Permission, in the order their end
			// tags appear.
			permissionConfigurationNode.addToChildConfigurationItems(unionConfigurationNode);
		}if(qName.equalsIgnoreCase("AllowedUsers")){
			unionConfigurationNode.addToChildConfigurationItems(allowedUsersConfigurationNode);
		}if(qName.equalsIgnoreCase("UserReference")){
			allowedUsersConfigurationNode.addToChildConfigurationItems(userReferenceConfigurationNode);
		}if(qName.equalsIgnoreCase("AllowedGroups")){
			unionConfigurationNode.addToChildConfigurationItems(allowedGroupsConfigurationNode);
		}if(qName.equalsIgnoreCase("GroupReference")){
			allowedGroupsConfigurationNode.addToChildConfigurationItems(groupReferenceConfigurationNode);
		}if(qName.equalsIgnoreCase("Intersection")){
			permissionConfigurationNode.addToChildConfigurationItems(intersectionConfigurationNode);
		}if(qName.equalsIgnoreCase("AllowedRoles")){
			intersectionConfigurationNode.addToChildConfigurationItems(allowedRolesConfigurationNode);
		}if(qName.equalsIgnoreCase("RoleReference")){
			allowedRolesConfigurationNode.addToChildConfigurationItems(roleReferenceConfigurationNode);
		}if(qName.equalsIgnoreCase("AllowedDevices")){
			intersectionConfigurationNode.addToChildConfigurationItems(allowedDevicesConfigurationNode);
		}if(qName.equalsIgnoreCase("DeviceReference")){
			allowedDevicesConfigurationNode.addToChildConfigurationItems(deviceReferenceConfigurationNode);
		}if(qName.equalsIgnoreCase("Forms")){
			// Forms is added to whichever Tab opened last, not by stackValue.
			tabConfigurationNode.addToChildConfigurationItems(formsConfigurationNode);
		}if(qName.equalsIgnoreCase("Form")){
			formsConfigurationNode.addToChildConfigurationItems(formConfigurationNode);
		}if(qName.equalsIgnoreCase("Attachments")){
			// Attachments goes under the root or the enclosing tab.
			if(stackValue.equalsIgnoreCase("BucConfig")){
				bucConfigConfigurationNode.addToChildConfigurationItems(attachmentsConfigurationNode);
			}else if(stackValue.equalsIgnoreCase("Tab")){
				tabConfigurationNode.addToChildConfigurationItems(attachmentsConfigurationNode);
			}
		}if(qName.equalsIgnoreCase("Attachment")){
			// The Attachment is attached before the pop; the pop restores the value it saved, such
			// as "Tab" or "BucConfig".
			attachmentsConfigurationNode.addToChildConfigurationItems(attachmentConfigurationNode);
			stackValue = enclosingStackValues.pop();
		}if(qName.equalsIgnoreCase("CaptureSource")){
			// CaptureSource goes under the latest Attachment.
			attachmentConfigurationNode.addToChildConfigurationItems(captureSourceConfigurationNode);
		}if(qName.equalsIgnoreCase("Rules")){
			// Rules always goes under the latest Attachment, whatever element actually encloses
			// it. The pop then restores the value Rules saved, typically "Attachment".
			attachmentConfigurationNode.addToChildConfigurationItems(rulesConfigurationNode);
			stackValue = enclosingStackValues.pop();
		}if(qName.equalsIgnoreCase("Rule")){
			// Rule is shared by Rules and Tray, so the enclosing one, in stackValue, is the
			// parent. Under any other value the rule is dropped.
			if(stackValue.equalsIgnoreCase("Rules")){
				rulesConfigurationNode.addToChildConfigurationItems(ruleConfigurationNode);
			}else if(stackValue.equalsIgnoreCase("Tray")){
				trayConfigurationNode.addToChildConfigurationItems(ruleConfigurationNode);
			}
		}if(qName.equalsIgnoreCase("ImageProcessing")){
			// ImageProcessing joins the latest Attachment. Its Operation children were already
			// added to it as they closed.
			attachmentConfigurationNode.addToChildConfigurationItems(imageProcessingConfigurationNode);
		}if(qName.equalsIgnoreCase("Operation")){
			imageProcessingConfigurationNode.addToChildConfigurationItems(operationConfigurationNode);
		}if(qName.equalsIgnoreCase("VoiceProcessing")){
			attachmentConfigurationNode.addToChildConfigurationItems(voiceProcessingConfigurationNode);
		}if(qName.equalsIgnoreCase("VideoProcessing")){
			attachmentConfigurationNode.addToChildConfigurationItems(videoProcessingConfigurationNode);
		}if(qName.equalsIgnoreCase("GeoLocation")){
			// GeoLocation always goes under the root.
			bucConfigConfigurationNode.addToChildConfigurationItems(geoLocationConfigurationNode);
		}if(qName.equalsIgnoreCase("IsModeGPS")){
			// Leaf kinds like this one store the trimmed text before being linked; a missing text
			// stays null.
			isModeGPSConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(isModeGPSConfigurationNode);
		}if(qName.equalsIgnoreCase("EnableGeoLocation")){
			enableGeoLocationConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(enableGeoLocationConfigurationNode);
		}if(qName.equalsIgnoreCase("GeoLocationField")){
			geoLocationFieldConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(geoLocationFieldConfigurationNode);
		}if(qName.equalsIgnoreCase("LatitudeField")){
			latitudeFieldConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(latitudeFieldConfigurationNode);
		}if(qName.equalsIgnoreCase("LongitudeField")){
			longitudeFieldConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(longitudeFieldConfigurationNode);
		}if(qName.equalsIgnoreCase("TagOnMaps")){
			// TagOnMaps keeps only its attributes; its text is not stored.
			geoLocationConfigurationNode.addToChildConfigurationItems(tagOnMapsConfigurationNode);
		}if(qName.equalsIgnoreCase("GeoFence")){
			geoLocationConfigurationNode.addToChildConfigurationItems(geoFenceConfigurationNode);
		}if(qName.equalsIgnoreCase("Center")){
			geoFenceConfigurationNode.addToChildConfigurationItems(centerConfigurationNode);
		}if(qName.equalsIgnoreCase("Radius")){
			geoFenceConfigurationNode.addToChildConfigurationItems(radiusConfigurationNode);
		}if(qName.equalsIgnoreCase("Trays")){
			// Trays goes under the root after all its Tray children have been added to it.
			bucConfigConfigurationNode.addToChildConfigurationItems(traysConfigurationNode);
		}if(qName.equalsIgnoreCase("Tray")){
			// The tray joins the latest Trays, and then the pop ends its hold on Permissions and
			// Rule.
			traysConfigurationNode.addToChildConfigurationItems(trayConfigurationNode);
			stackValue = enclosingStackValues.pop();
		}if(qName.equalsIgnoreCase("Trayicon")){
			// Trayicon, TrayHeaderField, SortingConfig and InstanceActions all go to the most
			// recently opened Tray.
			trayConfigurationNode.addToChildConfigurationItems(trayIconConfigurationNode);
		}if(qName.equalsIgnoreCase("TrayHeaderField")){
			trayConfigurationNode.addToChildConfigurationItems(trayHeaderFieldConfigurationNode);
		}if(qName.equalsIgnoreCase("SortingConfig")){
			trayConfigurationNode.addToChildConfigurationItems(sortingConfigConfigurationNode);
		}if(qName.equalsIgnoreCase("SortingFields")){
			// SortingFields, SortOrder and Mode store their text and join the latest
			// SortingConfig.
			sortingFieldsConfigurationNode.setTextWithinNode(tagValue);
			sortingConfigConfigurationNode.addToChildConfigurationItems(sortingFieldsConfigurationNode);
		}if(qName.equalsIgnoreCase("SortOrder")){
			sortOrderConfigurationNode.setTextWithinNode(tagValue);
			sortingConfigConfigurationNode.addToChildConfigurationItems(sortOrderConfigurationNode);
		}if(qName.equalsIgnoreCase("Mode")){
			modeConfigurationNode.setTextWithinNode(tagValue);
			sortingConfigConfigurationNode.addToChildConfigurationItems(modeConfigurationNode);
		}if(qName.equalsIgnoreCase("InstanceActions")){
			// InstanceActions joins the latest Tray; its InstanceAction children were added as
			// they closed.
			trayConfigurationNode.addToChildConfigurationItems(instanceActionsConfigurationNode);
		}if(qName.equalsIgnoreCase("InstanceAction")){
			instanceActionsConfigurationNode.addToChildConfigurationItems(instanceActionConfigurationNode);
		}if(qName.equalsIgnoreCase("SearchConfig")){
			// SearchConfig keeps only attributes and goes straight under the root.
			bucConfigConfigurationNode.addToChildConfigurationItems(searchConfigConfigurationNode);
		}if(qName.equalsIgnoreCase("Synchronizer")){
			bucConfigConfigurationNode.addToChildConfigurationItems(synchronizerConfigurationNode);
		}if(qName.equalsIgnoreCase("ClientSync")){
			synchronizerConfigurationNode.addToChildConfigurationItems(clientSyncConfigurationNode);
		}if(qName.equalsIgnoreCase("Frequency")){
			// Frequency and UseThisForSearch store their trimmed text and join the latest
			// ClientSync.
			frequencyConfigurationNode.setTextWithinNode(tagValue);
			clientSyncConfigurationNode.addToChildConfigurationItems(frequencyConfigurationNode);
		}if(qName.equalsIgnoreCase("UseThisForSearch")){
			useThisForSearchConfigurationNode.setTextWithinNode(tagValue);
			clientSyncConfigurationNode.addToChildConfigurationItems(useThisForSearchConfigurationNode);
		}if(qName.equalsIgnoreCase("Hook")){
			// Hook keeps only attributes and joins the latest ClientSync.
			clientSyncConfigurationNode.addToChildConfigurationItems(hookConfigurationNode);
		}if(qName.equalsIgnoreCase("ServerSync")){
			synchronizerConfigurationNode.addToChildConfigurationItems(serverSyncConfigurationNode);
		}if(qName.equalsIgnoreCase("ExpectedSubmissions")){
			// ExpectedSubmissions goes under the root, with its Submission and Target nodes
			// already linked beneath it.
			bucConfigConfigurationNode.addToChildConfigurationItems(expectedSubmissionsConfigurationNode);
		}if(qName.equalsIgnoreCase("Submission")){
			expectedSubmissionsConfigurationNode.addToChildConfigurationItems(submissionConfigurationNode);
		}if(qName.equalsIgnoreCase("Target")){
			submissionConfigurationNode.addToChildConfigurationItems(targetConfigurationNode);
		}if(qName.equalsIgnoreCase("ShowFormPreview")){
			// The three root-level text leaves, ShowFormPreview, ThumbNailIdentity and
			// EnableThumbNail, store their text and join the root directly.
			showFormPreviewConfigurationNode.setTextWithinNode(tagValue);
			bucConfigConfigurationNode.addToChildConfigurationItems(showFormPreviewConfigurationNode);
		}if(qName.equalsIgnoreCase("ThumbNailIdentity")){
			thumbnailIdentityConfigurationNode.setTextWithinNode(tagValue);
			bucConfigConfigurationNode.addToChildConfigurationItems(thumbnailIdentityConfigurationNode);
		}if(qName.equalsIgnoreCase("EnableThumbNail")){
			enableThumbnailConfigurationNode.setTextWithinNode(tagValue);
			bucConfigConfigurationNode.addToChildConfigurationItems(enableThumbnailConfigurationNode);
		}if(qName.equalsIgnoreCase("BUCHandler")){
			// BUCHandler joins the root with only its attributes.
			bucConfigConfigurationNode.addToChildConfigurationItems(bucHandlerConfigurationNode);
		}if(qName.equalsIgnoreCase("Whitelabeling")){
			bucConfigConfigurationNode.addToChildConfigurationItems(whiteLabelingConfigurationNode);
		}if(qName.equalsIgnoreCase("BackgroundColor")){
			// Both color leaves store their trimmed text and join the latest Whitelabeling.
			backgroundColorConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(backgroundColorConfigurationNode);
		}if(qName.equalsIgnoreCase("ForeGroundColor")){
			foregroundColorConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(foregroundColorConfigurationNode);
		}if(qName.equalsIgnoreCase("BucConfig")){
			// The root is given to the Configuration only here. A parse that fails before this end
			// tag leaves the Configuration without a root node from this run.
			bucConfigConfiguration.setConfiguratioNode(bucConfigConfigurationNode);
			// Restores the value saved when BucConfig opened, normally null, leaving the stack as
			// it was before BucConfig.
			stackValue = enclosingStackValues.pop();
		}
		
		// Clears text after each end tag, so at a parent's end tagValue holds only the text after
		// its last child. The kinds that store text have no children, so their whole text is kept.
		tagValue = null;
	}
	
	/**
	 * Returns the Configuration from the latest startDocument; before any parse it is null.
	 */
	public Configuration getConfiguration(){
		return bucConfigConfiguration;
	}
}
