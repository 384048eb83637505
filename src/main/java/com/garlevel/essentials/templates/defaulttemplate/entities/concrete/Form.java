/*
 * Holds a persisted form and turns its configured permissions into script variables for the
 * current user. The form's configuration is read from an XML classpath resource, and that resource
 * is checksummed to tell whether it has changed. buildConfigurable reads the business use case's
 * user and the stored configuration, writes one variable per permission into the Model node, then
 * drops the Permissions node. encryptObject and decryptObject rewrite formId and formName in place
 * and pass the call on to the tab, business use case, sections, fields and attachments. The output
 * model is kept both as a string and as a Clob, and the string takes precedence whenever it is
 * set.
 */
package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essential.utils.FormXMLHandler;
import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Group;
import com.garlevel.mcap.core.external.basic.entities.concrete.Role;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.location.concrete.GeoLocation;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Form extends TemplateableResource {

	/**
	 * Linked sets keep insertion order, so encryption, decryption and saving visit sections,
	 * fields and attachments in the order they were added.
	 */
	private Set<Section> sections = new LinkedHashSet<Section>();
	private Tab tab;
	private Set<Field> fields = new LinkedHashSet<Field>();
	private Set<Attachment> attachments = new LinkedHashSet<Attachment>();
	private String formId;
	private String formName;
	private GeoLocation geoLocation;
	private String inputModel;
	private String outputModel;
	private String lastAccessTime;
	private BusinessUseCase businessUseCase;
	/**
	 * Clob copy of the output model; the constructor excludes it from the resource's attributes,
	 * and the getters and setters below keep it in step with outputModel.
	 */
	private Clob outputModelClob;

	public Form() {
		super();
		try {
			// If the exclusion fails, the error is logged and printed, and construction still
			// completes.
			addToExcludedAttributes("outputModelClob");
		} catch (Exception e) {
			LogMe.logMe(2, "couldn't outputModelClob as excluded attributes");
			e.printStackTrace();
			
		}
	}

	public Set<Field> getFields() {
		return fields;
	}

	public void setFields(Set<Field> fields) {
		this.fields = fields;
	}

	public GeoLocation getGeoLocation() {
		return geoLocation;
	}

	public void setGeoLocation(GeoLocation geoLocation) {
		this.geoLocation = geoLocation;
	}

	public Set<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(Set<Attachment> attachments) {
		this.attachments = attachments;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public void setTab(Tab tab) {
		this.tab = tab;
	}

	public Tab getTab() {
		return tab;
	}

	public void setBusinessUseCase(BusinessUseCase businessUseCase) {
		this.businessUseCase = businessUseCase;
	}

	public BusinessUseCase getBusinessUseCase() {
		return businessUseCase;
	}

	public void setSections(Set<Section> sections) {
		this.sections = sections;
	}

	public Set<Section> getSections() {
		return sections;
	}

	@Override
	public Configuration loadConfigurationFromXML(String xmlString) throws Exception {
		InputStream inputStream = null;
		Configuration configuration = null;
		try {

			// The argument is used as a classpath resource name, not as XML content; a missing
			// resource gives a null stream, which makes the parse fail inside the try.
			inputStream = this.getClass().getClassLoader().getResourceAsStream(xmlString);
			FormXMLHandler formXMLHandler = new FormXMLHandler();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(inputStream, formXMLHandler);
			configuration = formXMLHandler.getConfiguration();

		} catch (Exception e) {
			// Any loading or parsing failure is printed and the method returns null instead of
			// throwing; only a failing close can escape.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
		return configuration;
	}

	@Override
	public String generateCheckSumForXML(String xmlString) throws Exception {
		String toReturn = null;
		InputStream inputStream = null;
		try {
			inputStream = this.getClass().getClassLoader().getResourceAsStream(xmlString);
			// Returns null when the resource can't be read, since the exception is printed and
			// swallowed.
			toReturn = GenericUtils.generateSHA1Checksum(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
		return toReturn;
	}

	/**
	 * Requires a business use case with a user and a loaded configuration. Each Permission is
	 * decided in turn: user reference, then each of the user's groups, then each role, and the
	 * first match stops the search. A missing or empty search string skips that check.
	 */
	@Override
	public Configurable buildConfigurable() throws Exception {
		/**
		 * Building the Model Node
		 */
		User user = this.getBusinessUseCase().getUser();
		ConfigurationNode formNode = this.getConfiguration().getConfiguratioNode();
		String xPath = "/childConfigurationItems[@configNodeName='Model']";
		// Takes the first Model child of the form node; the permission variables are later
		// prepended to its text.
		ConfigurationNode modelNode = (ConfigurationNode) formNode.searchObjectGraph(xPath).get(0);

		xPath = "/childConfigurationItems[@configNodeName='Permissions']/childConfigurationItems[@configNodeName='Permission']";
		List<ConfigurationNode> permissions = formNode.searchObjectGraph(xPath);
		StringBuilder appender = new StringBuilder();
		for (ConfigurationNode permission : permissions) {
			xPath = "@attributes[@attributeName='id']/attributeValue";
			// The id becomes the script variable name and is written into the model unchanged.
			String permissionId = (String) permission.searchObjectGraph(xPath).get(0);
			Boolean permissionValue = false;
			HashMap<String, String> searchReferenceMap = null;
			/**
			 * Verifying user references for permissions
			 */
			xPath = "//childConfigurationItems[@configNodeName='UserReference']/@attributes[@attributeName='search']/attributeValue";
			String userSearchReference = (String) permission.searchObjectGraph(xPath).get(0);
			// A missing or empty user search string leaves the value false and falls through to
			// the group check.
			if (userSearchReference != null && userSearchReference.isEmpty() == false) {
				searchReferenceMap = GenericUtils.parsePermissionSearchReference(userSearchReference);
				permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, user);
			}
			/**
			 * Verifying group references for permissions
			 */
			if (permissionValue == false) {
				xPath = "//childConfigurationItems[@configNodeName='GroupReference']/@attributes[@attributeName='search']/attributeValue";
				String groupSearchReference = (String) permission.searchObjectGraph(xPath).get(0);
				if (groupSearchReference != null && groupSearchReference.isEmpty() == false) {
					searchReferenceMap = GenericUtils.parsePermissionSearchReference(groupSearchReference);
					Iterator<Group> groupItr = user.getGroups().iterator();
					// Stops at the first matching group; with no groups the value stays false.
					while (permissionValue == false && groupItr.hasNext()) {
						Group group = groupItr.next();
						permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, group);
					}
				}
			}

			/**
			 * Verifying role references for permissions
			 */
			if (permissionValue == false) {
				xPath = "//childConfigurationItems[@configNodeName='RoleReference']/@attributes[@attributeName='search']/attributeValue";
				String roleSearchReference = (String) permission.searchObjectGraph(xPath).get(0);
				if (roleSearchReference != null && roleSearchReference.isEmpty() == false) {
					searchReferenceMap = GenericUtils.parsePermissionSearchReference(roleSearchReference);
					Iterator<Role> roleItr = user.getRoles().iterator();
					while (permissionValue == false && roleItr.hasNext()) {
						Role role = roleItr.next();
						permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, role);
					}

				}
				// Reached only when the user and group checks failed and a role matched, so the
				// device check narrows only grants that came from roles.
				if (permissionValue) {
					/**
					 * Verifying device references for permissions
					 */
					xPath = "//childConfigurationItems[@configNodeName='DeviceReference']/@attributes[@attributeName='search']/attributeValue";
					String deviceSearchReference = (String) permission.searchObjectGraph(xPath).get(0);
					if (deviceSearchReference != null && deviceSearchReference.isEmpty() == false) {
						searchReferenceMap = GenericUtils.parsePermissionSearchReference(deviceSearchReference);
						// roles and devices intersect, so the role's grant holds only with a matching device
						permissionValue = false;
						// The grant now holds only if at least one of the user's devices matches;
						// a user with no devices loses it.
						Iterator<Device> deviceItr = user.getDevices().iterator();
						while (permissionValue == false && deviceItr.hasNext()) {
							Device device = deviceItr.next();
							permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, device);
						}

					}
				}
			}
			/** Appending Permission to model */
			appender.append("var");
			// Each permission adds text such as "var canEdit=true; ", with the Boolean printed as
			// true or false.
			appender.append(" ");
			appender.append(permissionId);
			appender.append("=");
			appender.append(permissionValue);
			appender.append(";");
			appender.append(" ");
		}
		// Prepending puts the declarations ahead of the model's own text; for permissions a
		// (granted) and b (denied) the text starts "var a=true; var b=false; ".
		modelNode.setTextWithinNode(new String(appender) + modelNode.getTextWithinNode());
		xPath = "/childConfigurationItems[@configNodeName='Permissions']";
		ConfigurationNode permissionsConfigurationNode = (ConfigurationNode) formNode.searchObjectGraph(xPath).get(0);
		// After this the configuration holds only the computed variables and no longer the
		// reference rules.
		formNode.getChildConfigurationItems().remove(permissionsConfigurationNode);
		return this;
	}

	@Override
	public boolean isConfigurationSaveable() throws Exception {
		return true;
	}

	@Override
	public boolean checkIfConfigurationFileHasChanged() throws Exception {
		try {
			// The resource name is the form name, an underscore, the solution version and ".xml";
			// form Survey at version 3 reads Survey_3.xml, and its SHA-1 is compared with the
			// stored checksum.
			String templateName = getFormName() + "_" + getSolutionVersion() + ".xml";
			String checkSumOnReload = generateCheckSumForXML(templateName);
			// A null checksum from an unreadable resource makes this call throw, and the catch
			// turns that into false, meaning unchanged.
			if (checkSumOnReload.equals(getConfigurationCheckSum())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean isPropogationToDevicesRequired() throws Exception {
		return true;
	}

	@Override
	public void encryptObject() throws Exception {
		// The key lookup runs first, before any value is encrypted.
		GenericUtils.getEncryptionKey();
		if (this.getFormId() != null) {
			this.formId = new String(EncryptionUtils.encrypt(this.getFormId()));
		}
		if (this.getFormName() != null) {
			this.formName = new String(EncryptionUtils.encrypt(this.getFormName()));
		}
		if (this.getTab() != null) {
			this.tab.encryptObject();
		}
		if (this.getBusinessUseCase() != null) {
			this.businessUseCase.encryptObject();
		}
		if (this.getSections() != null) {
			for (Section section : this.sections) {
				section.encryptObject();
			}
		}
		if (this.getFields() != null) {
			for (Field field : this.fields) {
				field.encryptObject();
			}
		}
		if (this.getAttachments() != null) {
			for (Attachment attachment : this.attachments) {
				attachment.encryptObject();
			}
		}
	}

	@Override
	public void decryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getFormId() != null) {
			this.formId = new String(EncryptionUtils.decrypt(this.getFormId()));
		}
		if (this.getFormName() != null) {
			this.formName = new String(EncryptionUtils.decrypt(this.getFormName()));
		}
		if (this.getTab() != null) {
			this.tab.decryptObject();
		}
		if (this.getBusinessUseCase() != null) {
			this.businessUseCase.decryptObject();
		}
		if (this.getSections() != null) {
			for (Section section : this.sections) {
				section.decryptObject();
			}
		}
		if (this.getFields() != null) {
			for (Field field : this.fields) {
				field.decryptObject();
			}
		}
		if (this.getAttachments() != null) {
			for (Attachment attachment : this.attachments) {
				attachment.decryptObject();
			}
		}
	}

	public String getInputModel() {
		return inputModel;
	}

	public void setInputModel(String inputModel) {
		this.inputModel = inputModel;
	}

	/**
	 * When only the Clob is set, its text is read once and cached in outputModel; later calls
	 * return the cached string.
	 */
	public String getOutputModel() throws SQLException {
		if(outputModel==null && outputModelClob!=null){
			Reader reader = outputModelClob.getCharacterStream();
			return this.outputModel = getStringFromReader(reader);
		}else{
			return outputModel;
		}
	}
	
	/**
	 * Joins all lines with their terminators dropped and trims the result, so "a\nb\n" becomes
	 * "ab"; a read error is printed and the text read so far is returned.
	 */
	private static String getStringFromReader(Reader reader) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(reader);
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString().trim();

	}
	/**
	 * Keeps the string and a SerialClob copy together; a null argument fails at toCharArray with a
	 * NullPointerException after outputModel has already been set to null.
	 */
	public void setOutputModel(String outputModel) throws SerialException, SQLException {
		this.outputModel = outputModel;
		Clob clob = new SerialClob(outputModel.toCharArray());
		setOutputModelClob(clob);
	}
	
	/**
	 * A set outputModel wins: each call builds a new SerialClob from it, so the stored Clob is
	 * returned only while the string is null.
	 */
	public Clob getOutputModelClob() throws SerialException, SQLException {
		if(outputModel != null ){
			Clob  clob = new SerialClob(outputModel.toCharArray());
			return clob;
		}else{
			return outputModelClob;
		}
	}

	public void setOutputModelClob(Clob outputModelClob) {
		this.outputModelClob = outputModelClob;
	}

	public String getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(String lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	/**
	 * Hash and equality use only formId, formName, inputModel and outputModel; configuration,
	 * children, tab and the Clob are ignored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((formId == null) ? 0 : formId.hashCode());
		result = prime * result + ((formName == null) ? 0 : formName.hashCode());
		result = prime * result + ((inputModel == null) ? 0 : inputModel.hashCode());
		result = prime * result + ((outputModel == null) ? 0 : outputModel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Form other = (Form) obj;
		if (formId == null) {
			if (other.formId != null)
				return false;
		} else if (!formId.equals(other.formId))
			return false;
		if (formName == null) {
			if (other.formName != null)
				return false;
		} else if (!formName.equals(other.formName))
			return false;
		if (inputModel == null) {
			if (other.inputModel != null)
				return false;
		} else if (!inputModel.equals(other.inputModel))
			return false;
		if (outputModel == null) {
			if (other.outputModel != null)
				return false;
		} else if (!outputModel.equals(other.outputModel))
			return false;
		return true;
	}
	
	/**
	 * A null or blank form name throws before anything is saved. Sections and then attachments are
	 * saved before the form itself; fields, tab and business use case are not saved here.
	 */
	@Override
	public void saveOrUpdate() throws Exception {

		if (this.getFormName() != null && this.getFormName().trim().isEmpty() == false) {
			if (this.getSections() != null) {
				for (Section section : this.getSections()) {
					section.saveOrUpdate();
				}
			}
			if (this.getAttachments() != null) {
				for (Attachment attachment : this.getAttachments()) {
					attachment.saveOrUpdate();
				}
			}
			HibernateUtil.saveOrUpdate(this);
		} else {
			throw new Exception("no form name specified");
		}
	}
}
