/*
 * Builds business use cases and their forms from XML templates named after each entry plus
 * "_3.2.xml". It also stores, queues and decorates those resources. getTemplates and seedBUC walk
 * a top-level configuration's use-case names, load each use case's template and then each listed
 * form's template, linking every form to its use case. seedBUC and getWhiteLabelingConfiguration
 * read the shared configuration field and replace it, so setConfiguration must be called before
 * either. The other methods send a use case to a device queue, parse and check search references,
 * persist resources, base64-encode classpath files and fill fixed account details.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.AccountDetails;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Form;
import com.garlevel.essentials.templates.factory.concrete.TemplateManagerFactory;
import com.garlevel.essentials.templates.interfaces.TemplateManager;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.APIResponse;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.DeviceQueue;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.NodeList;

public class DefaultTemplateManager implements TemplateManager {
	/**
	 * Set only by setConfiguration, then overwritten with its converted form by seedBUC and
	 * getWhiteLabelingConfiguration.
	 */
	private Configuration configuration ;	
	
	/**
	 * Returns null; no context is kept, and setAPICallContext discards its argument.
	 */
	public APICallContext getAPICallContext()throws Exception {
		return null;
	}
	
	public void setAPICallContext(APICallContext apiCallContext)throws Exception {		
	}
	
	/**
	 * Gathers use cases and forms into one HashSet, so the returned list has no fixed order and
	 * mixes both kinds. For a use-case name such as Loan the template read is Loan_3.2.xml, and
	 * each form template is named the same way. Each form gets a reference to the use case built
	 * in the same pass.
	 */
	@Override
	public List<Resource> getTemplates(String searchPattern) throws Exception {
		Set<Resource> packedResources = new HashSet<Resource>();
		//*************** BUC
		Configuration bucConfiguration = new Configuration();
		BusinessUseCase buc=new BusinessUseCase();
		Form form=new Form();
		HashSet<Form> forms=new HashSet<Form>();
		String templateName=null;		
		// Replaces the configuration created above; names are searched only in this factory-loaded
		// one.
		bucConfiguration=new TemplateManagerFactory().loadConfigurationFromXML();
		buc.setConfiguration(bucConfiguration);		
		String xPath = "//BusinessUseCase/@name";		
		NodeList bucClassNames =bucConfiguration.searchObjectGraph(xPath,bucConfiguration.getConfigurationXmlText());
		for(int i=0;i<bucClassNames.getLength();i++)
		{			
			// A fresh BusinessUseCase per name makes each form's setBusinessUseCase point at its
			// own use case.
			buc=new BusinessUseCase();
			templateName=bucClassNames.item(i).getNodeValue() + "_" + "3.2" + ".xml";			
			bucConfiguration=buc.loadConfigurationFromXML(templateName);			
			buc.setConfiguration(bucConfiguration);
			buc.setBucName(bucClassNames.item(i).getNodeValue());
			xPath="//form/@name";
			NodeList formArray =bucConfiguration.searchObjectGraph(xPath,bucConfiguration.getConfigurationXmlText());
			System.out.println("Forms>>>" + formArray.getLength());
			for(int k=0;k<formArray.getLength();k++)
			{	
				form=new Form();
				form.setFormName(formArray.item(k).getNodeValue());
				templateName=formArray.item(k).getNodeValue() + "_" + "3.2" + ".xml";
				Configuration formConfig = form.loadConfigurationFromXML(templateName);
				form.setBusinessUseCase(buc );
				form.setConfiguration(formConfig);			
				forms.add(form);	
				packedResources.add(form);				
			}
			// The use case is added after its forms; the HashSet drops any resource equal to one
			// already added.
			packedResources.add(buc);
		}
		return new ArrayList<Resource>(packedResources);
	}
	
	/**
	 * Builds one BusinessUseCase per SupportedBusinessUseCases entry, each with its forms. Returns
	 * null, not an empty list, when no entry exists; a step that throws is logged and passed on.
	 */
	@Override
	public List<BusinessUseCase> seedBUC()throws Exception {
		List<BusinessUseCase> toReturn = null;
		try{	
			User user=(User)ThreadUtils.getThreadVariable("user");						
			// The field is replaced by the result of this call; it fails if setConfiguration was
			// never called, and that failure is passed on like any other.
			configuration=configuration.configurationXMLToConfiguration();			
			// Selects the BusinessUseCase children of the SupportedBusinessUseCases node. This
			// uses the configuration's object-graph search, which returns ConfigurationNode
			// objects rather than the DOM NodeList used in getTemplates.
			String xPath = "configuratioNode/childConfigurationItems[@configNodeName='SupportedBusinessUseCases']/childConfigurationItems[@configNodeName='BusinessUseCase']";
			List<ConfigurationNode> supportedBUCs = configuration.searchObjectGraph(xPath);
			if(supportedBUCs.size()>0){
				toReturn = new ArrayList<BusinessUseCase>();
			}
			else{
				LogMe.logMe(1, "seedBUC => no supported BUC");
			}
			for(ConfigurationNode supportedBUC : supportedBUCs){
					xPath = "@attributes[@attributeName='name']/attributeValue";
					String supportedBUCName = (String)supportedBUC.searchObjectGraph(xPath).get(0);
					String supportedBUCTemplate = supportedBUCName + "_" + "3.2" + ".xml";
					LogMe.logMe(1, "seedBUC(supportedBUC) => " + supportedBUCTemplate);
					BusinessUseCase buc = new BusinessUseCase();
					buc.setUser(user);
					buc.setConfiguration(buc.loadConfigurationFromXML(supportedBUCTemplate));
					// buildConfigurable returns the object to continue with, so the reference is
					// replaced and every later setter acts on that result.
					buc = (BusinessUseCase)buc.buildConfigurable();
					Configuration bucConfiguration = buc.getConfiguration();					
					// A use case whose built configuration is null is skipped and never reaches
					// the result list.
					if(bucConfiguration!=null){
						buc.setConfiguration(bucConfiguration);
						buc.setConfigurationCheckSum(buc.generateCheckSumForXML(supportedBUCTemplate));
						buc.setResourceMode("RR");
						buc.setBucName(supportedBUCName);
						// Stays null when no form entries are listed, so setForms then receives
						// null rather than an empty set.
						Set<Form> forms = null;						
						xPath = "childConfigurationItems[@configNodeName='forms']/childConfigurationItems[@configNodeName='form']";						
						List<ConfigurationNode> supportedForms = bucConfiguration.getConfiguratioNode().searchObjectGraph(xPath);
						if(supportedForms.size()>0){
							forms = new HashSet<Form>();
						}
						else{
							LogMe.logMe(1, "seedBUC => no supported Forms");
						}
						for(ConfigurationNode supportedForm : supportedForms){
							xPath = "@attributes[@attributeName='name']/attributeValue";
							String supportedFormName = (String)supportedForm.searchObjectGraph(xPath).get(0);
							String supportedFormTemplate = supportedFormName + "_" + "3.2" + ".xml";
							LogMe.logMe(1, "seedBUC(supportedForm) => " + supportedFormTemplate);															
							Form form = new Form();
							Configuration formConfiguration = form.loadConfigurationFromXML(supportedFormTemplate);
							// A form whose template gives no configuration is left out without a
							// log entry.
							if(formConfiguration!=null){
								form.setConfiguration(formConfiguration);							
								form.setConfigurationCheckSum(form.generateCheckSumForXML(supportedFormTemplate));
								form.setResourceMode("RR");
								form.setFormName(supportedFormName);						
								form.setBusinessUseCase(buc);
								// The form is built only after its use-case link is set, and the
								// version is set on the built result.
								form = (Form)form.buildConfigurable();
								form.setSolutionVersion("3.2");
								forms.add(form);								
							}
						}
						buc.setForms(forms);
						buc.setSolutionVersion("3.2");
						toReturn.add(buc);
					}
			}					
		}catch(Exception e){
			// Because the exception is rethrown, a failure on any entry discards the use cases
			// built so far.
			e.printStackTrace();
			LogMe.logMe(4, e);
			throw e;
		}
		return toReturn;		
	}	
	
	@Override
	public List<Configuration> seedBUC1(User user) throws Exception {
		// Always returns null; the user argument is not read.
		return null;
	}
	
	/**
	 * Splits on ';' into key:value pairs, so "branch:BK Road;accountType:Saving A/C" gives two
	 * entries. Only the text between the first and second ':' becomes the value, and a repeated
	 * key keeps its last value. A token without ':' throws ArrayIndexOutOfBoundsException, and a
	 * null argument makes the StringTokenizer constructor throw.
	 */
	public HashMap<String, String> parsePermissionSearchReference(String searchReference) {
		StringTokenizer tokenizer = new StringTokenizer(searchReference, ";");
		HashMap<String, String> searchReferenceMap = new HashMap<String, String>();
		
		while(tokenizer.hasMoreElements()) {
			String token = (String)tokenizer.nextElement();
			String[] searchData = token.split(":");
			searchReferenceMap.put(searchData[0], searchData[1]);
		}
		
		return searchReferenceMap;
	}
	
	/**
	 * Builds a getter name from each key (accountNumber becomes getAccountNumber), calls it
	 * reflectively and compares the String.valueOf text, so a null property matches only "null".
	 * Returns false at the first mismatch and true for an empty map. A key with no public
	 * no-argument getter throws NoSuchMethodException, and an empty key throws on substring.
	 */
	public Boolean verifySearchReferenceMap(HashMap<String, String> map, Resource resource) throws Exception {
		// each key names a property whose getter value must equal the mapped value
		for(Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator(); itr.hasNext(); ) {
			Map.Entry<String, String> entry = itr.next();
			String methodName = "get" + entry.getKey().substring(0, 1).toUpperCase() + entry.getKey().substring(1);
			Method method = resource.getClass().getMethod(methodName, null);
			String value = String.valueOf(method.invoke(resource, null));
			
			if(!value.equals(entry.getValue()))
				return false;
		}
		return true;
	}
	
	/**
	 * Sets status 2 and remark rejected on the use case and makes it the only packed resource of a
	 * new asynchronous response. The response targets the first device named PhoneGap and the
	 * organization matched by name; it is saved and then queued. Any failure, including no device
	 * or no user on the use case, is logged and yields null instead of an exception.
	 */
	@Override 
	public BusinessUseCase invokeTemplate(BusinessUseCase buc) throws Exception {
		BusinessUseCase toReturn = null;
		try{				
			Organization organization = new Organization();
			organization.setOrgName("ICICI Bank");
			// Replaces the probe organization with the stored record matching its name.
			organization = (Organization)HibernateUtil.getMatchingSaveable(organization);										
			APIResponse apiResponse = new APIResponse();		
			LogMe.logMe(1, "organization name => " + organization.getOrgName());
			buc.setStatusCode(2);
			buc.setStatusRemark("rejected");
			Device targetDevice = new Device();			
			// Nulls the new device's properties, leaving the name set next as the only populated
			// field before search.
			HibernateUtil.nullifyObjectProperties(targetDevice);
			targetDevice.setDeviceName("PhoneGap");			
			List<Device> devices = targetDevice.search();
			if(devices.size()<=0){
				throw new Exception("no device found");
			}
			targetDevice = devices.get(0);
			if(buc.getUser()==null){
				throw new Exception("no user found for corresponding buc");
			}
			Set<Resource> packedResources = new HashSet<Resource>();
			packedResources.add(buc);				
			apiResponse.setOrganization(organization);
			apiResponse.setPackedResources(packedResources);
			apiResponse.setTargetDevice(targetDevice);		
			apiResponse.setMode("MODE_ASYNCHRONOUS_RESPONSE");
			// The correlation id is the current time in milliseconds as text, so two calls in the
			// same millisecond share it.
			apiResponse.setCorrelationId(String.valueOf(System.currentTimeMillis()));
			apiResponse.setResponseState("RESPONSE_CREATED");
			apiResponse.saveOrUpdate();
			DeviceQueue.addToQueue(apiResponse);
			toReturn = buc;
		}
		catch(Exception e){
			e.printStackTrace();
			LogMe.logMe(4, e);
		}		
		return toReturn;		
	}
	
	/**
	 * The resource must also implement Saveable, or the cast throws ClassCastException.
	 */
	@Override
	public void storeTemplate(Resource resource) throws Exception {
		((Saveable) resource).saveOrUpdate();
	}
	
	/**
	 * Stores in list order; a failure stops the loop, and resources before it stay saved.
	 */
	@Override
	public void storeAllTemplates(List<Resource> resources) throws Exception {
		for (Resource resource : resources) {
			storeTemplate(resource);
		}
	}
	
	/**
	 * Returns null, as do getSolutionVersion and getAbstractionName.
	 */
	public String getIdentifier() throws Exception {
		return null;
	}
	
	public String getSolutionVersion() throws Exception {
		return null;
	}
	
	public String getAbstractionName() throws Exception {
		return null;
	}
	
	/**
	 * Converts the shared configuration and takes the first Whitelabeling child. Each of its
	 * LogoImage, LogoThumbnail and BackgroundImage children holds a classpath path, and that text
	 * is replaced with the file's base64. The modified node becomes the root of a new
	 * configuration, and any failure is logged and rethrown.
	 */
	@Override
	public Configuration getWhiteLabelingConfiguration() throws Exception {
		Configuration toReturn = null;
		ConfigurationNode whiteLabelNode = null;
		try{			
			configuration=configuration.configurationXMLToConfiguration();						
			String xPath = "configuratioNode/childConfigurationItems[configNodeName='Whitelabeling']";						
			whiteLabelNode = (ConfigurationNode)configuration.searchObjectGraph(xPath).get(0);			
			if(whiteLabelNode!=null){								
				toReturn = new Configuration();
				xPath = "/childConfigurationItems[configNodeName='LogoImage']";
				ConfigurationNode logoImageNode = (ConfigurationNode)whiteLabelNode.searchObjectGraph(xPath).get(0);				
				String logoImageInBase64 = readImageInBase64(logoImageNode.getTextWithinNode());
				logoImageNode.setTextWithinNode(logoImageInBase64);				
				xPath = "/childConfigurationItems[configNodeName='LogoThumbnail']";
				ConfigurationNode logoThumbnailNode = (ConfigurationNode)whiteLabelNode.searchObjectGraph(xPath).get(0);
				String logoThumbnailInBase64 = readImageInBase64(logoThumbnailNode.getTextWithinNode());
				logoThumbnailNode.setTextWithinNode(logoThumbnailInBase64);								
				xPath = "/childConfigurationItems[configNodeName='BackgroundImage']";
				ConfigurationNode backgroundImageNode = (ConfigurationNode)whiteLabelNode.searchObjectGraph(xPath).get(0);
				String backgroundImageInBase64 = readImageInBase64(backgroundImageNode.getTextWithinNode());
				backgroundImageNode.setTextWithinNode(backgroundImageInBase64);				
				toReturn.setConfiguratioNode(whiteLabelNode);				
			}
		}catch(Exception e){
			e.printStackTrace();
			LogMe.logMe(4, e);
			throw e;
		}
		return toReturn;
	}
	
	/**
	 * Reads the classpath file named by image and returns its bytes as a base64 string.
	 */
	private String readImageInBase64(String image)throws Exception{
		byte[] imageByteArray = readFile(image);
		return Base64.encodeBase64String(imageByteArray);
	}
	
	/**
	 * Resolves file through this class's class loader. A name not on the classpath gives a null
	 * stream, so the read fails and the exception is logged and rethrown. The finally block closes
	 * the stream whether or not reading succeeds.
	 */
	private byte[] readFile(String file)throws Exception{
		byte[] toReturn = null;		
		InputStream inputStream  = null;
		try{
			inputStream = this.getClass().getClassLoader().getResourceAsStream(file);
			toReturn = getBytesFromInputStream(inputStream);
		}catch (Exception e){
			e.printStackTrace();
			LogMe.logMe(4, e);
			throw e;
		}finally{
			if(inputStream!=null){
				inputStream.close();
				inputStream = null;
			}
		}		
		return toReturn;
	}

	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1; 2500 bytes may arrive
	 * as 1024, 1024 and 452. The stream is not closed here, because readFile does that.
	 */
	private byte[] getBytesFromInputStream(InputStream inputStream)throws IOException{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read = 0;
		while((read=inputStream.read(buffer, 0, buffer.length))!=-1){
			baos.write(buffer,0,read);
		}
		baos.flush();
		return baos.toByteArray();
	}
	
	/**
	 * Accepts only account numbers 147001 to 147004. Each loads the stored record, overwrites
	 * type, branch, opening date and name with fixed values, saves it and logs its JSON. Any other
	 * number, or a null account number, throws, and the exception is logged and rethrown.
	 */
	@Override
	public AccountDetails fetchAccountDetail(AccountDetails accountDetails) throws Exception {
		try{
			if(accountDetails.getAccountNumber().equals("147001")) {
				accountDetails = (AccountDetails)HibernateUtil.load(accountDetails);
				accountDetails.setAccountType("Saving A/C");
				accountDetails.setBranch("CP, Delhi");
				accountDetails.setDateOfAccountOpening("12/11/2003");
				accountDetails.setName("Account-1");
				accountDetails.saveOrUpdate();
				LogMe.logMe(1, "account-details=>" + accountDetails.toJson());
			}
			else if(accountDetails.getAccountNumber().equals("147002")) {
				accountDetails = (AccountDetails)HibernateUtil.load(accountDetails);
				accountDetails.setAccountType("Current A/C");
				accountDetails.setBranch("SEC-18, Noida");
				accountDetails.setDateOfAccountOpening("10/11/2004");
				accountDetails.setName("Account-9");
				accountDetails.saveOrUpdate();
				LogMe.logMe(1, "account-details=>" + accountDetails.toJson());
			}
			else if(accountDetails.getAccountNumber().equals("147003")) {
				accountDetails = (AccountDetails)HibernateUtil.load(accountDetails);
				accountDetails.setAccountType("Current A/C");
				accountDetails.setBranch("BK Road");
				accountDetails.setDateOfAccountOpening("08/09/1991");
				accountDetails.setName("Account-3");
				accountDetails.saveOrUpdate();
				LogMe.logMe(1, "account-details=>" + accountDetails.toJson());
			}
			else if(accountDetails.getAccountNumber().equals("147004")) {
				accountDetails = (AccountDetails)HibernateUtil.load(accountDetails);
				accountDetails.setAccountType("Saving A/C");
				accountDetails.setBranch("MG ROAD");
				accountDetails.setDateOfAccountOpening("07/05/2000");
				accountDetails.setName("Account-7");
				accountDetails.saveOrUpdate();
				LogMe.logMe(1, "account-details=>" + accountDetails.toJson());
			}
			else {
				throw new Exception("not valid account number");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			LogMe.logMe(4, e);
			throw e;
		}
		return accountDetails;
	}
	
	public Configuration getConfiguration() throws Exception {
		return configuration;
	}
	
	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration = configuration;
	}
}
