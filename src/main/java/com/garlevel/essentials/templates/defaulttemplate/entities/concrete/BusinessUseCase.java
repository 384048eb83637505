package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essential.utils.BusinessUseCaseXMLHandler;
import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Group;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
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

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 
 * {@link BusinessUseCase} is the class which will function as the template for 
 * a meaningful sequence of related interactions between actors and a system, from 
 * the actors' point of view. 
 *
 *
 */
public class BusinessUseCase extends TemplateableResource {
	
	
	/**
	 * This parameter represents the name of the {@link BusinessUseCase}.
	 */
	private String bucName;
	
	/**
	 * This parameter represents the applicantId associated with the 
	 * {@link BusinessUseCase}.
	 * It represents the contextual id of the {@link BusinessUseCase}.
	 * Eg. If Loan Origination was the BUC instance in the case of a loan
	 * applicant, then the applcantId could be his PAN.
	 */
	private String applicantId;
	
	/**
	 * This set represents the trays associated with the {@link BusinessUseCase}.
	 */
	private Set<String> trays = new LinkedHashSet<String>();
	
	/**
	 * This set represents the set of tabs associated with the {@link BusinessUseCase}.
	 */
	private Set<Tab> tabs = new LinkedHashSet<Tab>();
	
	/**
	 * This set represents the set of forms included in the {@link BusinessUseCase}.
	 */
	private Set<Form> forms = new LinkedHashSet<Form>();
	
	
	/**
	 * This set represents the set of fields associated with the {@link BusinessUseCase}.
	 */
	private Set<Field> fields = new LinkedHashSet<Field>();
	
	/**
	 * This set represents the set of attachments associated with the {@link BusinessUseCase}.
	 */
	private Set<Attachment> attachments = new LinkedHashSet<Attachment>();
	
	/**
	 * This represents the user associated with the {@link BusinessUseCase}.
	 */
	private User user;
	
	/**
	 * This represents the geoLocation associated with the {@link BusinessUseCase}.
	 */
	private GeoLocation geoLocation;
	
	/**
	 * This set represents the set of indexField associated with the {@link BusinessUseCase}.
	 */
	private Set<Field> indexingField = new LinkedHashSet<Field>();
	
	/**
	 * This represents the status code for the {@link BusinessUseCase}.
	 */
	private Integer statusCode;
	
	/**
	 * This represents the status remark for the {@link BusinessUseCase}.
	 */
	private String statusRemark;

	/**
	 * This represents the last access time for this {@link BusinessUseCase}.
	 */
	private String lastAccessTime;
	
	/**
	 * This represents the processId of the {@link BusinessUseCase}.
	 */
	private String processId;
	
	/**
	 * This represents the {@link Organization} of this {@link BusinessUseCase}.
	 */
	private Organization organization;
	
	/**
	 * This represents the partial upload flag of the {@link BusinessUseCase}.
	 */
	private String partialUpload;
	
	/**
	 * This is a getter method for the statusCode.
	 * @return
	 */
	public Integer getStatusCode() {
		return statusCode;
	}

	/**
	 * This is a setter for the statusCode.
	 * @param statusCode
	 */
	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * This is a getter method for the statusRemark.
	 * @return
	 */
	public String getStatusRemark() {
		return statusRemark;
	}

	/**
	 * This is a setter for the statusRemark.
	 * @param statusRemark
	 */
	public void setStatusRemark(String statusRemark) {
		this.statusRemark = statusRemark;
	}

	public String getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(String lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
	
	/**
	 * This is a getter method for the set of indexField.
	 * @return
	 */
	public Set<Field> getIndexingField() {
		return indexingField;
	}

	/**
	 * This is a setter for the indexField Set.
	 * @param indexingField
	 */
	public void setIndexingField(Set<Field> indexingField) {
		this.indexingField = indexingField;
	}

	/**
	 * This is a getter method for the geoLocation object.
	 * @return
	 */
	public GeoLocation getGeoLocation() {
		return geoLocation;
	}

	/**
	 * This is a setter for the geoLocation object of this 
	 * instance of {@link BusinessUseCase}.
     *
	 * @param currentGeoLocation
	 */
	public void setGeoLocation(GeoLocation currentGeoLocation) {
		this.geoLocation = currentGeoLocation;
	}
	
	/**
	 * This is a getter method for the applicantId.
	 * @return
	 */
	public String getApplicantId() {
		return applicantId;
	}

	/**
	 * This is a setter for the applicantId.
	 * @param applicantId
	 */
	public void setApplicantId(String applicantId) {
		this.applicantId = applicantId;
	}

	
	/**
	 * This is a getter method for the set of trays.
	 * @return
	 */
	public Set<String> getTrays() {
		return trays;
	}

	/**
	 * This is a setter for the trays Set.
	 * @param trays
	 */
	public void setTrays(Set<String> trays) {
		this.trays = trays;
	}
	
	/**
	 * This is a getter method for the set of tabs.
	 * @return
	 */
	public Set<Tab> getTabs() {
		return tabs;
	}

	/**
	 * This is a setter for the tabs Set.
	 * @param tabs
	 */
	public void setTabs(Set<Tab> tabs) {
		this.tabs = tabs;
	}
	
	/**
	 * This is a getter method for the set of forms.
	 * @return
	 */
	public Set<Form> getForms() {
		return forms;
	}

	/**
	 * This is a setter for the forms Set.
	 * @param forms
	 */
	public void setForms(Set<Form> forms) {
		this.forms = forms;
	}
	
	/**
	 * This is a getter method for the set of fields.
	 * @return
	 */
	public Set<Field> getFields() {
		return fields;
	}

	/**
	 * This is a setter for the fields Set.
	 * @param fields
	 */
	public void setFields(Set<Field> fields) {
		this.fields = fields;
	}
	
	/**
	 * This is a getter method for the set of attachments.
	 * @return
	 */
	public Set<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * This is a setter for the attachments Set.
	 * Adds to the existing set when there is one.
	 * @param attachments
	 */
	public void setAttachments(Set<Attachment> attachments) {
		// A null argument leaves the current set untouched, and a later call can never clear or
		// shrink the set. The field becomes null only if it was already null and null is passed.
		if(this.attachments != null) {
			if(attachments != null)
				this.attachments.addAll(attachments);
		} else {
			this.attachments = attachments;
		}
		
	}
	
	/**
	 * This is a setter method for bucName.
	 * @param bucName
	 */
	public void setBucName(String bucName) {
		this.bucName = bucName;
	}
	
	/**
	 * This is a getter method for bucName.
	 * @return
	 */
	public String getBucName() {
		return bucName;
	}

	/**
	 * This is a setter method for organization.
	 * @param organization
	 */
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}
	
	/**
	 * This is a getter method for organization.
	 * @return
	 */
	public Organization getOrganization() {
		return organization;
	}

	/**
	 * This is method specific to buc as it has to parse a buc
	 * specific xml . Hence the xml parsing graph is buc specific.
	 * Each instance needs to handle it appropriately.
	 * @param xmlFileName
	 */
	@Override
	public Configuration loadConfigurationFromXML(String xmlFileName) throws Exception{
		InputStream inputStream = null;
		Configuration businessUseCaseConfiguration = null;
		try{

			// getResourceAsStream gives null when the resource is not on the classpath. The parse
			// call then fails, the exception is printed, and null is returned instead of thrown.
			inputStream = this.getClass().getClassLoader().getResourceAsStream(xmlFileName);
			BusinessUseCaseXMLHandler businessUseCaseXMLHandler = new BusinessUseCaseXMLHandler();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(inputStream, businessUseCaseXMLHandler);
			businessUseCaseConfiguration  = businessUseCaseXMLHandler.getConfiguration() ; 


		}catch(final Exception exception){
			exception.printStackTrace();
		}finally{
			// Only close() can still throw from here. Parse and lookup failures are swallowed
			// above.
			if(inputStream != null){
				inputStream.close();
				inputStream = null;
			}
		}
		return businessUseCaseConfiguration;

	}

	@Override
	public String generateCheckSumForXML(String xmlFileName) throws Exception {
		String checkSum = null;
		InputStream inputStream = null;
		try{

			// A missing resource or a failed digest yields a null checksum rather than an
			// exception.
			inputStream = this.getClass().getClassLoader().getResourceAsStream(xmlFileName);

			checkSum = GenericUtils.generateSHA1Checksum(inputStream);

		}catch(final Exception exception){
			exception.printStackTrace();
		}finally{
			if(inputStream != null){
				inputStream.close();
				inputStream = null;
			}

		}
		return checkSum;
	}

	
	/**
	 * This method will check the canView permission of the user. If it is granted
	 * the permissions node is removed from the configuration, otherwise the
	 * configuration is cleared.
	 */
	@Override
	public Configurable buildConfigurable() throws Exception {
		
		// A null configuration or user is rejected before any tree search, so the permission
		// checks below can dereference both.
		if(getConfiguration() == null){
			throw new Exception("buc-configuration is null");
		}
		
		if(getUser() == null){
			throw new Exception("no user associated with BUC");
		}
		
		User user = getUser();
		
		ConfigurationNode bucNode = getConfiguration().getConfiguratioNode();
		
		//get the permissionsNode from the bucNode. there should be only 1 permissionsNode.
		String xPath = "/childConfigurationItems[@configNodeName='Permissions']";
		
		List<ConfigurationNode> permissionsConfigurationNodes = bucNode.searchObjectGraph(xPath);
		
		// A single Permissions node is required. Zero nodes means the use case is not
		// access-controlled and is returned unchanged, while two or more nodes throw.
		if(permissionsConfigurationNodes.size() > 1 ){
			throw new Exception("more than one permissions configuartionNode");
		}

		//you will enter only if the buc instance has permission configurationNodes. 
		//in buc's which dont require permissions, we will not get into this if block.
		if(permissionsConfigurationNodes.size() == 1){
			
			ConfigurationNode permissionsConfigurationNode = permissionsConfigurationNodes.get(0);
			
			//get the canView permission configurationNode .
			xPath = "/childConfigurationItems[@configNodeName='Permission' and @attributes[@attributeName='name' and @attributeValue='canView']]";
			List<ConfigurationNode> permissions = permissionsConfigurationNode.searchObjectGraph(xPath);
			
			if(permissions.size() == 1){
				
				// Access starts out granted. If the UserReference search is empty, groups, roles
				// and devices are never consulted and the configuration is kept.
				Boolean permissionValue = true;
				
				ConfigurationNode permission = permissions.get(0);
				
				HashMap<String,String> searchReferenceMap = null;
				
				xPath = "//childConfigurationItems[@configNodeName='UserReference']/@attributes[@attributeName='search']/attributeValue";
				
				// Each canView permission must yield a UserReference search entry. An empty result
				// list makes get(0) throw, and the exception leaves this method. The
				// GroupReference and RoleReference lookups below have the same precondition.
				String userSearchReference = (String) permission.searchObjectGraph(xPath).get(0);
				
				
				//check the user permissions
				if(userSearchReference != null && !userSearchReference.isEmpty()){
					searchReferenceMap = GenericUtils.parsePermissionSearchReference(userSearchReference);
					permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, user);
				}
				
				//check the group permission
				if(!permissionValue){
					
					xPath = "//childConfigurationItems[@configNodeName='GroupReference']/@attributes[@attributeName='search']/attributeValue";
					
					String groupSearchReference = (String) permission.searchObjectGraph(xPath).get(0);

					if(groupSearchReference != null && !groupSearchReference.isEmpty()){
						searchReferenceMap = GenericUtils.parsePermissionSearchReference(groupSearchReference);
						
						// Stops at the first group that satisfies the search reference. The later
						// groups are not examined.
						Iterator<Group> groupItr = user.getGroups().iterator();
						
						while(!permissionValue && groupItr.hasNext()){
							Group group = groupItr.next();
							permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, group);
						}
						
					}
				}
				
				
				//check the role permission
				if(!permissionValue){
					
					xPath = "//childConfigurationItems[@configNodeName='RoleReference']/@attributes[@attributeName='search']/attributeValue";
					
					String roleSearchReference = (String) permission.searchObjectGraph(xPath).get(0);

					if(roleSearchReference != null && !roleSearchReference.isEmpty()){
						searchReferenceMap = GenericUtils.parsePermissionSearchReference(roleSearchReference);
						
						// Stops at the first matching role, the same way as the group loop.
						Iterator<Role> roleItr = user.getRoles().iterator();
						
						while(!permissionValue && roleItr.hasNext()){
							
							Role role = roleItr.next();
						
							permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, role);
						}
								
					}
				
					//check the device permission
					if(permissionValue){
						
						xPath = "//childConfigurationItems[@configNodeName='DeviceReference']/@attributes[@attributeName='search']/attributeValue";
						
						String deviceSearchReference = (String) permission.searchObjectGraph(xPath).get(0);

						if(deviceSearchReference != null && !deviceSearchReference.isEmpty()){
							searchReferenceMap = GenericUtils.parsePermissionSearchReference(deviceSearchReference);
							// roles and devices intersect, so the role's grant holds only with a matching device
							permissionValue = false;
							
							Iterator<Device> deviceItr = user.getDevices().iterator();
							
							while(!permissionValue && deviceItr.hasNext()){
								
								Device device = deviceItr.next();
								
								permissionValue = GenericUtils.verifySearchReferenceMap(searchReferenceMap, device);
							}
									
						}
					}
				}
				
				// On success the Permissions node is detached from the tree, so the returned
				// configuration no longer carries its access rules. On failure the whole
				// configuration is dropped and callers see null.
				if(permissionValue){
					bucNode.getChildConfigurationItems().remove(permissionsConfigurationNode);
				}else{
					setConfiguration(null);
				}
			} else if(permissions.size() > 1){
				throw new Exception("more than one permission for - canView");
			}
		}
		return this;
	}

	@Override
	public Configuration loadConfigurationFromXML() throws Exception {

		Configuration businessUseCaseConfiguration = null;
		InputStream inputStream = null;
		try{

			// Reads the template named after this use case and its version, for example
			// "AccountOpening_3.2.xml".
			inputStream = this.getClass().getClassLoader().getResourceAsStream(this.getBucName() + "_" + this.getSolutionVersion() + ".xml");
			BusinessUseCaseXMLHandler businessUseCaseXMLHandler = new BusinessUseCaseXMLHandler();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(inputStream, businessUseCaseXMLHandler);
			businessUseCaseConfiguration  = businessUseCaseXMLHandler.getConfiguration() ; 


		}catch(final Exception exception){
			LogMe.logMe(4,exception);
			exception.printStackTrace();
		}finally{
			if(inputStream != null){
				inputStream.close();
				inputStream = null;
			}
		}
		return businessUseCaseConfiguration;
		
	}
	
	@Override
	public boolean isConfigurationSaveable() throws Exception {
		return true;
	}

	@Override
	public boolean checkIfConfigurationFileHasChanged() throws Exception {
		try{

			// The file name is built from the name and solution version. For example, bucName
			// "AccountOpening" and version "3.1" give "AccountOpening_3.1.xml".
			String templateName = this.getBucName() + "_" + this.getSolutionVersion() +".xml";

			String checkSumOnReload = this.generateCheckSumForXML(templateName);
			
			// A null checksum from a missing file throws here, is caught below, and is reported as
			// unchanged (false).
			if(!checkSumOnReload.equals(this.getConfigurationCheckSum())){
				return true;
			}


		}catch(final Exception exception){
			exception.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This method will be used to check whether a changed 
	 * {@link TemplateableResource} needs to be propagated to its
	 * associated devices.
	 */
	@Override
	public boolean isPropogationToDevicesRequired() throws Exception {
		return true;
	}

	/**
	 * This will be a getter method for the user of this {@link BusinessUseCase}.
	 * @return
	 */
	public User getUser() {
		return user;
	}

	/**
	 * This will be a setter method for the user of this {@link BusinessUseCase}.
	 * @param user
	 */
	public void setUser(User user) {
		this.user = user;
	}
	
	//Encrypts the string fields of this object and its nested objects
	@Override
	public void encryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if(this.getBucName()!=null)
		{
			// Encryption replaces bucName, which is part of hashCode and equals. An instance held
			// in a hash-based set or map cannot be found there again until it is decrypted. There
			// is no guard against encrypting twice, so encryptObject and decryptObject must be
			// called in pairs.
			this.bucName = new String(EncryptionUtils.encrypt(getBucName()));
		}
		if(this.getStatusRemark()!=null)
		{
			this.statusRemark = new String(EncryptionUtils.encrypt(getStatusRemark()));
		}
		if(this.getTrays()!=null)
		{
			// The replacement set is a plain HashSet, so the insertion order kept by the original
			// LinkedHashSet is lost after encryption.
			Set<String> encryptedTrays = new HashSet<String>();
			for(String tray : trays)
			{
				String encryptedTray = new String(EncryptionUtils.encrypt(tray));
				encryptedTrays.add(encryptedTray);
			}
			this.setTrays(encryptedTrays);
		}
		if(this.getTabs()!=null)
		{
			for(Tab tab : tabs)
				tab.encryptObject();
		}
		if(this.getForms()!=null)
		{
			for(Form form : forms)
				form.encryptObject();
		}
		if(this.getFields()!=null)
		{
			for(Field field : fields)
				field.encryptObject();
		}
		if(this.getAttachments()!=null)
		{
			for(Attachment attachment : attachments)
				attachment.encryptObject();
		}
		if(this.getUser()!=null)
		{
			this.user.encryptObject();
		}
		if(this.getIndexingField()!=null)
		{
			for(Field indexingfield : indexingField)
				indexingfield.encryptObject();
		}
	}
	
	//Decrypts the string fields of this object and its nested objects
	@Override
	public void decryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if(this.getBucName()!=null)
		{
			this.bucName = new String(EncryptionUtils.decrypt(getBucName()));
		}
		if(this.getStatusRemark()!=null)
		{
			this.statusRemark = new String(EncryptionUtils.decrypt(getStatusRemark()));
		}
		if(this.getTrays()!=null)
		{
			// As in encryptObject, the rebuilt tray set is a HashSet and the original order is not
			// restored.
			Set<String> decryptedTrays = new HashSet<String>();
			for(String tray : trays)
			{
				String decryptedTray = new String(EncryptionUtils.decrypt(tray));
				decryptedTrays.add(decryptedTray);
			}
			this.setTrays(decryptedTrays);
		}
		if(this.getTabs()!=null)
		{
			for(Tab tab : tabs)
				tab.decryptObject();
		}
		if(this.getForms()!=null)
		{
			for(Form form : forms)
				form.decryptObject();
		}
		if(this.getFields()!=null)
		{
			for(Field field : fields)
				field.decryptObject();
		}
		if(this.getAttachments()!=null)
		{
			for(Attachment attachment : attachments)
				attachment.decryptObject();
		}
		if(this.getUser()!=null)
		{
			this.user.decryptObject();
		}
		if(this.getIndexingField()!=null)
		{
			for(Field indexingfield : indexingField)
				indexingfield.decryptObject();
		}
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((applicantId == null) ? 0 : applicantId.hashCode());
		result = prime * result + ((bucName == null) ? 0 : bucName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a BusinessUseCase
		// even when the keys match.
		if (getClass() != obj.getClass())
			return false;
		BusinessUseCase other = (BusinessUseCase) obj;
		if (applicantId == null) {
			if (other.applicantId != null)
				return false;
		} else if (!applicantId.equals(other.applicantId))
			return false;
		if (bucName == null) {
			if (other.bucName != null)
				return false;
		} else if (!bucName.equals(other.bucName))
			return false;
		return true;
	}

	/**
	 * This is a getter method for processId.
	 * @return
	 */
	public String getProcessId() {
		return processId;
	}

	/**
	 * This is a setter for processId.
	 * @param processId
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * This is a getter method for partialUpload.
	 * @return
	 */
	public String getPartialUpload() {
		return partialUpload;
	}

	/**
	 * This is a setter for partialUpload.
	 * @param partialUpload
	 */
	public void setPartialUpload(String partialUpload) {
		this.partialUpload = partialUpload;
	}

	/**
	 * This is a searchByNaturalKeys method for {@link BusinessUseCase}. 
	 * The naturalkeys map will store all the key value pair which be used to search.
	 * key will be the column name and object is the actual value.
	 * @return
	 */
	@Override
	public BusinessUseCase searchByNaturalKeys() throws Exception{
		// The keys are the same two values that equals compares. A null applicantId or bucName is
		// passed through as a null value in the map.
		Map<String, Object> naturalKeysMap = new HashMap<String, Object>();
		naturalKeysMap.put("applicantId",this.getApplicantId());
		naturalKeysMap.put("bucName", this.getBucName());
		return (BusinessUseCase) HibernateUtil.searchByNaturalKeys(this,naturalKeysMap);
	}

	@Override
	public void saveOrUpdate() throws Exception {
		// Forms and attachments are saved before this object. Unlike attachments, forms are not
		// null-checked, so a null forms set throws here.
		Set<Form> forms = this.getForms();
		for(Form form : forms)
		{
			form.saveOrUpdate();
		}	
		if(getAttachments() != null)
		{
			Set<Attachment> attachments = this.getAttachments();
			for(Attachment attachment : attachments)
			{
				attachment.saveOrUpdate();
			}	
		}
		HibernateUtil.saveOrUpdate(this);
	}

}
