/*
 * Turns a business use case XML document, streamed through SAX callbacks, into a tree of
 * ConfigurationNode objects held by one Configuration. startElement creates a fresh node for each
 * recognised element name, matched ignoring case; it stores the name as written and, for some
 * elements, copies every attribute. characters keeps the element's text, and endElement sets leaf
 * text and links the finished node under the node currently held for a fixed parent element name.
 * The fields shared by these callbacks hold the most recently started node of each kind, so a
 * child can only be linked once an element of its parent kind has started. The buc node is placed
 * into the Configuration when buc closes, and getConfiguration returns the result after the parse.
 */
package com.garlevel.essential.utils;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationAttribute;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * The superclass callbacks do nothing, so the overridden ones alone build the result; startCDATA
 * and endCDATA are reported by a parser only when this handler is also registered as its lexical
 * handler.
 */
public class BusinessUseCaseXMLHandler extends DefaultHandler2
{
	/**
	 * Replaced by startDocument and given its root node only when a buc element closes, so it is
	 * null before any parse.
	 */
	private Configuration bucConfiguration;
	/**
	 * Read this after the parser returns, because the root node is attached only at the buc end
	 * tag.
	 */
	public Configuration getConfiguration() {
		return bucConfiguration;
	}
	/**
	 * Each node field holds the node for the latest start tag of its element name and is replaced
	 * at the next tag with that name. A node is linked at its own end tag, before any replacement,
	 * so several Tray or Field elements become separate children. The parent is chosen by element
	 * name, not by actual nesting: a Field always goes under the latest Fields node, wherever it
	 * sits in the document.
	 */
	private ConfigurationNode bucConfigurationNode;
	private ConfigurationNode permissionsConfigurationNode;
	private ConfigurationNode permissionConfigurationNode;
	private ConfigurationNode unionConfigurationNode;
	private ConfigurationNode allowedUsersConfigurationNode;
	private ConfigurationNode userReferenceConfigurationNode;
	private ConfigurationNode allowedGroupsConfigurationNode;
	private ConfigurationNode groupReferenceConfigurationNode;
	private ConfigurationNode intersectionConfigurationNode;
	private ConfigurationNode allowedRolesConfigurationNode;
	private ConfigurationNode roleReferenceConfigurationNode;
	private ConfigurationNode allowedDevicesConfigurationNode;
	private ConfigurationNode deviceReferenceConfigurationNode;
	private ConfigurationNode whiteLabelingConfigurationNode;
	private ConfigurationNode backgroundColorConfigurationNode;
	private ConfigurationNode foregroundColorConfigurationNode;
	private ConfigurationNode enableThumbnailConfigurationNode;
	private ConfigurationNode thumbnailIdentityConfigurationNode;
	private ConfigurationNode expectedSubmissionsConfigurationNode;
	private ConfigurationNode submissionConfigurationNode;
	private ConfigurationNode targetConfigurationNode;
	private ConfigurationNode geoLocationConfigurationNode;
	private ConfigurationNode isModeGPSConfigurationNode;
	private ConfigurationNode enableGeoLocationConfigurationNode;
	private ConfigurationNode geoLocationFieldConfigurationNode;
	private ConfigurationNode latitudeFieldConfigurationNode;
	private ConfigurationNode longitudeFieldConfigurationNode;
	private ConfigurationNode tagOnMapsConfigurationNode;
	private ConfigurationNode geoFenceConfigurationNode;
	private ConfigurationNode centerConfigurationNode;
	private ConfigurationNode radiusConfigurationNode;
	private ConfigurationNode attachmentsConfigurationNode;
	private ConfigurationNode attachmentConfigurationNode;
	private ConfigurationNode documentTypeConfigurationNode;
	private ConfigurationNode captureSourceConfigurationNode;
	private ConfigurationNode voiceProcessingConfigurationNode;
	private ConfigurationNode videoProcessingConfigurationNode;
	private ConfigurationNode traysConfigurationNode;
	private ConfigurationNode trayConfigurationNode;
	private ConfigurationNode trayIconConfigurationNode;
	private ConfigurationNode trayHeaderFieldConfigurationNode;
	private ConfigurationNode ruleConfigurationNode;
	private ConfigurationNode sortingConfigConfigurationNode;
	private ConfigurationNode sortingFieldsConfigurationNode;
	private ConfigurationNode sortOrderConfigurationNode;
	private ConfigurationNode modeConfigurationNode;
	private ConfigurationNode formsConfigurationNode;
	private ConfigurationNode formConfigurationNode;
	private ConfigurationNode fieldsConfigurationNode;
	private ConfigurationNode fieldConfigurationNode;
	private ConfigurationNode scriptConfigurationNode;
	private ConfigurationNode userActionsConfigurationNode;
	private ConfigurationNode userActionConfigurationNode;
	
    /**
     * Trimmed text from the latest characters call; endElement reads it as the text of leaf
     * elements and clears it at every end tag.
     */
    private String tagValue;
    /**
     * Non-null only between a Script start tag and its end tag, which is how characters knows to
     * collect script text.
     */
    private StringBuilder stringBuilder;
    /**
     * Read only by the CDATA callbacks, which skip it while it is null.
     */
    private ConfigurationNode stackNode;
    /**
     * Scratch reference: a new ConfigurationAttribute is created for each attribute, so no two
     * nodes share one attribute object.
     */
    private ConfigurationAttribute configurationAttribute;

	/**
	 * Every field starts null; bucConfiguration stays null until startDocument runs, so
	 * getConfiguration called before a parse returns null.
	 */
	public BusinessUseCaseXMLHandler()
	{
		bucConfiguration = null;
		bucConfigurationNode = null;
		permissionsConfigurationNode = null;
		permissionConfigurationNode = null;
		unionConfigurationNode = null;
		allowedUsersConfigurationNode = null;
		userReferenceConfigurationNode = null;
		allowedGroupsConfigurationNode = null;
		groupReferenceConfigurationNode = null;
		intersectionConfigurationNode = null;
		allowedRolesConfigurationNode = null;
		roleReferenceConfigurationNode = null;
		allowedDevicesConfigurationNode = null;
		deviceReferenceConfigurationNode = null;
		whiteLabelingConfigurationNode = null;
		backgroundColorConfigurationNode = null;
		foregroundColorConfigurationNode = null;
		enableThumbnailConfigurationNode = null;
		thumbnailIdentityConfigurationNode = null;
		expectedSubmissionsConfigurationNode = null;
		submissionConfigurationNode = null;
		targetConfigurationNode = null;
		geoLocationConfigurationNode = null;
		isModeGPSConfigurationNode = null;
		enableGeoLocationConfigurationNode = null;
		geoLocationFieldConfigurationNode = null;
		latitudeFieldConfigurationNode = null;
		longitudeFieldConfigurationNode = null;
		tagOnMapsConfigurationNode = null;
		geoFenceConfigurationNode = null;
		centerConfigurationNode = null;
		radiusConfigurationNode = null;
		attachmentsConfigurationNode = null;
		attachmentConfigurationNode = null;
		documentTypeConfigurationNode = null;
		captureSourceConfigurationNode = null;
		voiceProcessingConfigurationNode = null;
		videoProcessingConfigurationNode = null;
		traysConfigurationNode = null;
		trayConfigurationNode = null;
		trayIconConfigurationNode = null;
		trayHeaderFieldConfigurationNode = null;
		ruleConfigurationNode = null;
		sortingConfigConfigurationNode = null;
		sortingFieldsConfigurationNode = null;
		sortOrderConfigurationNode = null;
		modeConfigurationNode = null;
		formsConfigurationNode = null;
		formConfigurationNode = null;
		fieldsConfigurationNode = null;
		fieldConfigurationNode = null;
		scriptConfigurationNode = null;
		userActionsConfigurationNode = null;
		userActionConfigurationNode = null;
		tagValue = null;
		stringBuilder = null;
		stackNode=null;
		configurationAttribute=null;
		
	}

	/**
	 * Runs at the start of each parse and replaces the Configuration, so a handler reused for a
	 * second document returns a new object. The node fields are not reset, but each is replaced
	 * when its element next starts.
	 */
	public void startDocument()
	throws SAXException
	{
		super.startDocument();
		bucConfiguration = new Configuration();
	}
	/**
	 * qName is compared with each known name ignoring case, so Tray, TRAY and tray are handled
	 * alike, while a name carrying a namespace prefix matches none. The checks are separate ifs,
	 * not else-ifs, but no two known names are equal ignoring case, so at most one branch runs per
	 * tag. Unknown elements create no node, though their text still passes through characters.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if(qName.equalsIgnoreCase("buc"))
		{
			bucConfigurationNode = new ConfigurationNode();
			// The stored name is qName as written, so a tag spelled BUC keeps that spelling in the
			// node even though it matched buc.
			bucConfigurationNode.setConfigNodeName(qName);
			// Attributes are copied in index order as name and string value. For example, a buc
			// tag with a="1" b="2" gets two entries, a=1 then b=2.
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				bucConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("Permissions"))
		{
			permissionsConfigurationNode = new ConfigurationNode();
			
			permissionsConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				permissionsConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("Permission"))
		{
			permissionConfigurationNode = new ConfigurationNode();
			
			permissionConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				permissionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Union, like the other grouping elements here without a loop, keeps only its name; any
		// attributes on it are not copied.
		if(qName.equalsIgnoreCase("Union"))
		{
			unionConfigurationNode = new ConfigurationNode();
			
			unionConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("AllowedUsers"))
		{
			allowedUsersConfigurationNode = new ConfigurationNode();
			
			allowedUsersConfigurationNode.setConfigNodeName(qName);
		}
		// Reference elements copy their attributes; they take no text, so at their end tag they
		// are only linked under the latest AllowedUsers node.
		if(qName.equalsIgnoreCase("UserReference"))
		{
			userReferenceConfigurationNode = new ConfigurationNode();
			
			userReferenceConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				userReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("AllowedGroups"))
		{
			allowedGroupsConfigurationNode = new ConfigurationNode();
			
			allowedGroupsConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("GroupReference"))
		{
			groupReferenceConfigurationNode = new ConfigurationNode();
			
			groupReferenceConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				groupReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("Intersection"))
		{
			intersectionConfigurationNode = new ConfigurationNode();
			
			intersectionConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("AllowedRoles"))
		{
			allowedRolesConfigurationNode = new ConfigurationNode();
			
			allowedRolesConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("RoleReference"))
		{
			roleReferenceConfigurationNode = new ConfigurationNode();
			
			roleReferenceConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				roleReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("AllowedDevices"))
		{
			allowedDevicesConfigurationNode = new ConfigurationNode();
			
			allowedDevicesConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("DeviceReference"))
		{
			deviceReferenceConfigurationNode = new ConfigurationNode();
			
			deviceReferenceConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				deviceReferenceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Matching ignores case, so a tag written WhiteLabeling or WHITELABELING starts this node
		// as well.
		if(qName.equalsIgnoreCase("Whitelabeling"))
		{
			whiteLabelingConfigurationNode = new ConfigurationNode();
			
			whiteLabelingConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("BackgroundColor"))
		{
			backgroundColorConfigurationNode = new ConfigurationNode();
			
			backgroundColorConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("ForeGroundColor"))
		{
			foregroundColorConfigurationNode = new ConfigurationNode();
			
			foregroundColorConfigurationNode.setConfigNodeName(qName);
		}
		// EnableThumbNail and ThumbNailIdentity keep only a name here; their text is added at the
		// end tag.
		if(qName.equalsIgnoreCase("EnableThumbNail"))
		{
			enableThumbnailConfigurationNode = new ConfigurationNode();
			
			enableThumbnailConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("ThumbNailIdentity"))
		{
			thumbnailIdentityConfigurationNode = new ConfigurationNode();
			
			thumbnailIdentityConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("ExpectedSubmissions"))
		{
			expectedSubmissionsConfigurationNode = new ConfigurationNode();
			
			expectedSubmissionsConfigurationNode.setConfigNodeName(qName);
		}
		// Submission and Target both copy their attributes; each Target is later linked under the
		// latest Submission.
		if(qName.equalsIgnoreCase("Submission"))
		{
			submissionConfigurationNode = new ConfigurationNode();
			
			submissionConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				submissionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("Target"))
		{
			targetConfigurationNode = new ConfigurationNode();
			
			targetConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				targetConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		
		// The GeoLocation group starts here: its flag and field-name children get text at their
		// end tags, while TagOnMaps, Center and Radius carry attributes only.
		if(qName.equalsIgnoreCase("GeoLocation"))
		{
			geoLocationConfigurationNode = new ConfigurationNode();
			
			geoLocationConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("IsModeGPS"))
		{
			isModeGPSConfigurationNode = new ConfigurationNode();
			
			isModeGPSConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("EnableGeoLocation"))
		{
			enableGeoLocationConfigurationNode = new ConfigurationNode();
			
			enableGeoLocationConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("GeoLocationField"))
		{
			geoLocationFieldConfigurationNode = new ConfigurationNode();
			
			geoLocationFieldConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("LatitudeField"))
		{
			latitudeFieldConfigurationNode = new ConfigurationNode();
			
			latitudeFieldConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("LongitudeField"))
		{
			longitudeFieldConfigurationNode = new ConfigurationNode();
			
			longitudeFieldConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("TagOnMaps"))
		{
			tagOnMapsConfigurationNode = new ConfigurationNode();
			
			tagOnMapsConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				tagOnMapsConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("GeoFence"))
		{
			geoFenceConfigurationNode = new ConfigurationNode();
			
			geoFenceConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("Center"))
		{
			centerConfigurationNode = new ConfigurationNode();
			
			centerConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				centerConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("Radius"))
		{
			radiusConfigurationNode = new ConfigurationNode();
			
			radiusConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				radiusConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// Attachments keeps only its name; each Attachment below copies its attributes and later
		// collects its own child nodes.
		if(qName.equalsIgnoreCase("Attachments"))
		{
			attachmentsConfigurationNode = new ConfigurationNode();
			
			attachmentsConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("Attachment"))
		{
			attachmentConfigurationNode = new ConfigurationNode();
			
			attachmentConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				attachmentConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("DocumentType"))
		{
			documentTypeConfigurationNode = new ConfigurationNode();
			
			documentTypeConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				documentTypeConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("CaptureSource"))
		{
			captureSourceConfigurationNode = new ConfigurationNode();
			
			captureSourceConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				captureSourceConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("VoiceProcessing"))
		{
			voiceProcessingConfigurationNode = new ConfigurationNode();
			
			voiceProcessingConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("VideoProcessing"))
		{
			videoProcessingConfigurationNode = new ConfigurationNode();
			
			videoProcessingConfigurationNode.setConfigNodeName(qName);
		}
		// Trays keeps only its name; each Tray copies its attributes and gathers icon, header
		// field, rule and sorting nodes.
		if(qName.equalsIgnoreCase("Trays"))
		{
			traysConfigurationNode = new ConfigurationNode();
			
			traysConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("Tray"))
		{
			trayConfigurationNode = new ConfigurationNode();
			
			trayConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				trayConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("TrayIcon"))
		{
			trayIconConfigurationNode = new ConfigurationNode();
			
			trayIconConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				trayIconConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("TrayHeaderField"))
		{
			trayHeaderFieldConfigurationNode = new ConfigurationNode();
			
			trayHeaderFieldConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				trayHeaderFieldConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("Rule"))
		{
			ruleConfigurationNode = new ConfigurationNode();
			
			ruleConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				ruleConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// SortingConfig and its three children keep no attributes; the children get their text at
		// their end tags.
		if(qName.equalsIgnoreCase("SortingConfig"))
		{
			sortingConfigConfigurationNode = new ConfigurationNode();
			
			sortingConfigConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("SortingFields"))
		{
			sortingFieldsConfigurationNode = new ConfigurationNode();
			
			sortingFieldsConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("SortOrder"))
		{
			sortOrderConfigurationNode = new ConfigurationNode();
			
			sortOrderConfigurationNode.setConfigNodeName(qName);
		}
		// A Mode element anywhere in the document starts this node, and its end tag needs a
		// SortingConfig to have started earlier.
		if(qName.equalsIgnoreCase("Mode"))
		{
			modeConfigurationNode = new ConfigurationNode();
			
			modeConfigurationNode.setConfigNodeName(qName);
		}
		// Forms and Fields are separate groups: each Field is linked under the latest Fields node,
		// not under a Form.
		if(qName.equalsIgnoreCase("Forms"))
		{
			formsConfigurationNode = new ConfigurationNode();
			
			formsConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("Form"))
		{
			formConfigurationNode = new ConfigurationNode();
			
			formConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				formConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("Fields"))
		{
			fieldsConfigurationNode = new ConfigurationNode();
			
			fieldsConfigurationNode.setConfigNodeName(qName);
		}
		if(qName.equalsIgnoreCase("Field"))
		{
			fieldConfigurationNode = new ConfigurationNode();
			
			fieldConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				fieldConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		if(qName.equalsIgnoreCase("UserActions"))
		{
			userActionsConfigurationNode = new ConfigurationNode();
			
			userActionsConfigurationNode.setConfigNodeName(qName);
		}
		// UserAction copies its attributes here and gets its text at its end tag.
		if(qName.equalsIgnoreCase("UserAction"))
		{
			userActionConfigurationNode = new ConfigurationNode();
			
			userActionConfigurationNode.setConfigNodeName(qName);
			
			for(int i=0;i<attributes.getLength();i++)
			{
				configurationAttribute = new ConfigurationAttribute();
				configurationAttribute.setAttributeName(attributes.getQName(i));
				configurationAttribute.setAttributeValue(attributes.getValue(i));
				userActionConfigurationNode.addToAttributes(configurationAttribute);
			}
		}
		// A fresh builder starts collecting here; every characters call up to the Script end tag
		// is appended to it, including text inside any elements nested in Script.
		if(qName.equalsIgnoreCase("Script"))
		{
			scriptConfigurationNode = new ConfigurationNode();
			
			scriptConfigurationNode.setConfigNodeName(qName);
			
			stringBuilder = new StringBuilder();
		}
	}

	/**
	 * Prints a marker line to standard output at the start of each CDATA section. The section's
	 * content still arrives through characters, so script text inside CDATA is escaped like any
	 * other text.
	 */
	public void startCDATA()
	throws SAXException
	{
		System.out.println("here");
		if(stackNode != null) stackNode.getConfigNodeName();
		super.startCDATA();
	}

	/**
	 * Prints a marker line to standard output at the end of each CDATA section before delegating.
	 */
	public void endCDATA()
	throws SAXException
	{
		System.out.println("end");
		if(stackNode != null) stackNode.getConfigNodeName();
		super.endCDATA();
	}

	/**
	 * A parser may split one run of text into several calls. tagValue keeps only the trimmed text
	 * of the latest call, while inside a Script every call is appended to the builder.
	 */
	public void characters(char ch[], int start, int length)
	throws SAXException
	{
		super.characters(ch, start, length);
		// Trimming drops surrounding whitespace and line breaks: a chunk "\n   red  \n" sets
		// tagValue to "red".
		tagValue = new String(ch, start, length).trim();
		
		// Inside a Script element the text is collected untrimmed, so chunks split at whitespace
		// keep it, with markup characters escaped and tabs flattened
		if(stringBuilder!=null)
		{
			// The ampersand must be replaced first. Otherwise the "&lt;" produced by a later
			// replacement would itself become "&amp;lt;". For example, a<b&c becomes a&lt;b&amp;c.
			String escapedTagValue = new String(ch, start, length).replaceAll("&","&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&#034;").replaceAll("\'", "&#039;");
			// Each tab becomes one space. Line breaks are kept, so a line comment ends at its line.
			String refinedTagValue = escapedTagValue.replaceAll("[\\t]"," ");
			// For example, the chunk "\tif(a>1)\n" is appended as " if(a&gt;1)\n". Trimming
			// happens only once, at the Script end tag, so whitespace between chunks survives.
			stringBuilder.append(refinedTagValue);
		}

	}

	/**
	 * Nothing beyond the superclass happens here; the tree is already complete once buc has
	 * closed.
	 */
	public void endDocument()
	throws SAXException
	{
		super.endDocument();
	}

	/**
	 * Each end tag links its node under the field for a fixed parent name, so that parent kind
	 * must have started earlier in the document. If it never has, the field is null, the call
	 * throws NullPointerException and the parse stops. Leaf elements first copy tagValue in as
	 * their text. A parent closes after its children have been linked, so each group is filled
	 * before it is attached, and siblings appear in the order of their end tags.
	 */
	public void endElement(String uri, String localName, String qName)
	throws SAXException
	{
		super.endElement(uri, localName, qName);
		// The collected script is trimmed once here; for example, "\n  x = 1;\n" becomes "x = 1;".
		// The Script node is linked directly under the buc node, however deeply it is nested.
		if(qName.equalsIgnoreCase("Script"))
		{
			scriptConfigurationNode.setTextWithinNode(new String(stringBuilder).trim());
			
			bucConfigurationNode.addToChildConfigurationItems(scriptConfigurationNode);
			
			// Clearing the builder ends collection. Without it, every later piece of document text
			// would still be escaped and appended to a builder that is no longer linked to any
			// node.
			stringBuilder=null;
		}
		if(qName.equalsIgnoreCase("UserActions"))
		{
			bucConfigurationNode.addToChildConfigurationItems(userActionsConfigurationNode);
		}

		// The text is set before linking; because tagValue holds only trimmed text, an action
		// written across indented lines keeps no surrounding whitespace.
		if(qName.equalsIgnoreCase("UserAction"))
		{
			userActionConfigurationNode.setTextWithinNode(tagValue);
			
			userActionsConfigurationNode.addToChildConfigurationItems(userActionConfigurationNode);
		}
		// Fields and Forms are both linked straight under buc; Field nodes collect under Fields,
		// and Form nodes under Forms.
		if(qName.equalsIgnoreCase("Fields"))
		{
			bucConfigurationNode.addToChildConfigurationItems(fieldsConfigurationNode);
		}

		if(qName.equalsIgnoreCase("Field"))
		{
			fieldsConfigurationNode.addToChildConfigurationItems(fieldConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Form"))
		{
			formsConfigurationNode.addToChildConfigurationItems(formConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Forms"))
		{
			bucConfigurationNode.addToChildConfigurationItems(formsConfigurationNode);
		}
		// TrayIcon, TrayHeaderField, Rule and SortingConfig all go under the latest Tray node.
		if(qName.equalsIgnoreCase("TrayIcon"))
		{
			trayConfigurationNode.addToChildConfigurationItems(trayIconConfigurationNode);
		}
		if(qName.equalsIgnoreCase("TrayHeaderField"))
		{
			trayConfigurationNode.addToChildConfigurationItems(trayHeaderFieldConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Rule"))
		{
			trayConfigurationNode.addToChildConfigurationItems(ruleConfigurationNode);
		}
		// Mode, SortOrder and SortingFields take their text before joining SortingConfig; for
		// example, <SortOrder> desc </SortOrder> stores "desc".
		if(qName.equalsIgnoreCase("Mode"))
		{
			modeConfigurationNode.setTextWithinNode(tagValue);
			sortingConfigConfigurationNode.addToChildConfigurationItems(modeConfigurationNode);
		}
		if(qName.equalsIgnoreCase("SortOrder"))
		{
			sortOrderConfigurationNode.setTextWithinNode(tagValue);
			sortingConfigConfigurationNode.addToChildConfigurationItems(sortOrderConfigurationNode);
		}
		if(qName.equalsIgnoreCase("SortingFields"))
		{
			sortingFieldsConfigurationNode.setTextWithinNode(tagValue);
			sortingConfigConfigurationNode.addToChildConfigurationItems(sortingFieldsConfigurationNode);
		}
		if(qName.equalsIgnoreCase("SortingConfig"))
		{
			trayConfigurationNode.addToChildConfigurationItems(sortingConfigConfigurationNode);
		}
		// By the time a Tray closes its children are already linked; the Tray then joins Trays,
		// and Trays joins buc.
		if(qName.equalsIgnoreCase("Tray"))
		{
			traysConfigurationNode.addToChildConfigurationItems(trayConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Trays"))
		{
			bucConfigurationNode.addToChildConfigurationItems(traysConfigurationNode);
		}
		// CaptureSource, VoiceProcessing, VideoProcessing and DocumentType join the latest
		// Attachment, which joins Attachments at its own end tag.
		if(qName.equalsIgnoreCase("CaptureSource"))
		{
			attachmentConfigurationNode.addToChildConfigurationItems(captureSourceConfigurationNode);
		}
		if(qName.equalsIgnoreCase("VoiceProcessing"))
		{
			attachmentConfigurationNode.addToChildConfigurationItems(voiceProcessingConfigurationNode);
		}
		if(qName.equalsIgnoreCase("VideoProcessing"))
		{
			attachmentConfigurationNode.addToChildConfigurationItems(videoProcessingConfigurationNode);
		}
		if(qName.equalsIgnoreCase("DocumentType"))
		{
			attachmentConfigurationNode.addToChildConfigurationItems(documentTypeConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Attachment"))
		{
			attachmentsConfigurationNode.addToChildConfigurationItems(attachmentConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Attachments"))
		{
			bucConfigurationNode.addToChildConfigurationItems(attachmentsConfigurationNode);
		}
		// The GeoLocation leaves take their trimmed text and join the latest GeoLocation node.
		if(qName.equalsIgnoreCase("IsModeGPS"))
		{
			isModeGPSConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(isModeGPSConfigurationNode);
		}
		if(qName.equalsIgnoreCase("EnableGeoLocation"))
		{
			enableGeoLocationConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(enableGeoLocationConfigurationNode);
		}
		if(qName.equalsIgnoreCase("GeoLocationField"))
		{
			geoLocationFieldConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(geoLocationFieldConfigurationNode);
		}
		if(qName.equalsIgnoreCase("LatitudeField"))
		{
			latitudeFieldConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(latitudeFieldConfigurationNode);
		}
		if(qName.equalsIgnoreCase("LongitudeField"))
		{
			longitudeFieldConfigurationNode.setTextWithinNode(tagValue);
			geoLocationConfigurationNode.addToChildConfigurationItems(longitudeFieldConfigurationNode);
		}
		if(qName.equalsIgnoreCase("TagOnMaps"))
		{
			geoLocationConfigurationNode.addToChildConfigurationItems(tagOnMapsConfigurationNode);
		}
		// Center and Radius join GeoFence, which joins GeoLocation when it closes.
		if(qName.equalsIgnoreCase("Center"))
		{
			geoFenceConfigurationNode.addToChildConfigurationItems(centerConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Radius"))
		{
			geoFenceConfigurationNode.addToChildConfigurationItems(radiusConfigurationNode);
		}
		if(qName.equalsIgnoreCase("GeoFence"))
		{
			geoLocationConfigurationNode.addToChildConfigurationItems(geoFenceConfigurationNode);
		}
		if(qName.equalsIgnoreCase("GeoLocation"))
		{
			bucConfigurationNode.addToChildConfigurationItems(geoLocationConfigurationNode);
		}
		
		// The chain runs Target to Submission to ExpectedSubmissions to buc, one link per end tag.
		if(qName.equalsIgnoreCase("Target"))
		{
			submissionConfigurationNode.addToChildConfigurationItems(targetConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Submission"))
		{
			expectedSubmissionsConfigurationNode.addToChildConfigurationItems(submissionConfigurationNode);
		}
		if(qName.equalsIgnoreCase("ExpectedSubmissions"))
		{
			bucConfigurationNode.addToChildConfigurationItems(expectedSubmissionsConfigurationNode);
		}
		// ThumbNailIdentity and EnableThumbNail take their text and join buc directly, with no
		// group node between.
		if(qName.equalsIgnoreCase("ThumbNailIdentity"))
		{
			thumbnailIdentityConfigurationNode.setTextWithinNode(tagValue);
			bucConfigurationNode.addToChildConfigurationItems(thumbnailIdentityConfigurationNode);
		}
		if(qName.equalsIgnoreCase("EnableThumbNail"))
		{
			enableThumbnailConfigurationNode.setTextWithinNode(tagValue);
			bucConfigurationNode.addToChildConfigurationItems(enableThumbnailConfigurationNode);
		}
		// BackgroundColor and ForeGroundColor take their text and join the latest Whitelabeling
		// node, which joins buc when it closes.
		if(qName.equalsIgnoreCase("BackgroundColor"))
		{
			backgroundColorConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(backgroundColorConfigurationNode);
		}
		if(qName.equalsIgnoreCase("ForeGroundColor"))
		{
			foregroundColorConfigurationNode.setTextWithinNode(tagValue);
			whiteLabelingConfigurationNode.addToChildConfigurationItems(foregroundColorConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Whitelabeling"))
		{
			bucConfigurationNode.addToChildConfigurationItems(whiteLabelingConfigurationNode);
		}
		// The permission tree is linked from the leaves up: role and device references go into
		// their lists and then into Intersection; group and user references go into their lists
		// and then into Union. Both Intersection and Union go into Permission, then Permissions,
		// then buc.
		if(qName.equalsIgnoreCase("RoleReference"))
		{
			allowedRolesConfigurationNode.addToChildConfigurationItems(roleReferenceConfigurationNode);
		}
		if(qName.equalsIgnoreCase("AllowedRoles"))
		{
			intersectionConfigurationNode.addToChildConfigurationItems(allowedRolesConfigurationNode);
		}
		if(qName.equalsIgnoreCase("DeviceReference"))
		{
			allowedDevicesConfigurationNode.addToChildConfigurationItems(deviceReferenceConfigurationNode);
		}
		if(qName.equalsIgnoreCase("AllowedDevices"))
		{
			intersectionConfigurationNode.addToChildConfigurationItems(allowedDevicesConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Intersection"))
		{
			permissionConfigurationNode.addToChildConfigurationItems(intersectionConfigurationNode);
		}
		if(qName.equalsIgnoreCase("GroupReference"))
		{
			allowedGroupsConfigurationNode.addToChildConfigurationItems(groupReferenceConfigurationNode);
		}
		if(qName.equalsIgnoreCase("AllowedGroups"))
		{
			unionConfigurationNode.addToChildConfigurationItems(allowedGroupsConfigurationNode);
		}
		if(qName.equalsIgnoreCase("UserReference"))
		{
			allowedUsersConfigurationNode.addToChildConfigurationItems(userReferenceConfigurationNode);
		}
		if(qName.equalsIgnoreCase("AllowedUsers"))
		{
			unionConfigurationNode.addToChildConfigurationItems(allowedUsersConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Union"))
		{
			permissionConfigurationNode.addToChildConfigurationItems(unionConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Permission"))
		{
			permissionsConfigurationNode.addToChildConfigurationItems(permissionConfigurationNode);
		}
		if(qName.equalsIgnoreCase("Permissions"))
		{
			bucConfigurationNode.addToChildConfigurationItems(permissionsConfigurationNode);
		}
		// The root reaches the Configuration only here, after every group inside buc has closed
		// and been linked.
		if(qName.equalsIgnoreCase("buc"))
		{
			bucConfiguration.setConfiguratioNode(bucConfigurationNode);
		}

		// Cleared after every end tag, matched or not, so text does not outlive its element. For
		// example, in <Mode>asc</Mode><SortOrder/> the SortOrder node gets null, not asc.
		tagValue = null;
	}

}
