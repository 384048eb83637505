/*
 * Authenticates a person from demographic and PIN details through authenticateUIDAI; every other
 * method is a stub that returns null, false or its argument, or does nothing. authenticateUIDAI
 * reads settings from a classpath properties file and builds a signer, a client and an
 * Encrypter-backed AUA data creator from them. constructAuthRequest and createMeta turn the user
 * details and device metadata into device-collected data, which becomes an XML PID block.
 * createUsesElement adds the usage flags, and the request is sent. The reply's ret value sets the
 * authenticated flag on the same detail object, which is then returned.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.essentials.usermanagement.interfaces.IdentityProvider;
import com.garlevel.essentials.usermanagement.resources.concrete.AadharAuthenticationDetail;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Group;
import com.garlevel.mcap.core.external.basic.entities.concrete.Role;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.utils.ProxyAuthenticator;

import in.gov.uidai.auth.aua.helper.AuthRequestCreator;
import in.gov.uidai.auth.aua.helper.DigitalSigner;
import in.gov.uidai.auth.aua.httpclient.AuthClient;
import in.gov.uidai.auth.device.helper.AuthAUADataCreator;
import in.gov.uidai.auth.device.helper.Encrypter;
import in.gov.uidai.auth.device.helper.PidCreator;
import in.gov.uidai.auth.device.model.AuthDataFromDeviceToAUA;
import in.gov.uidai.auth.device.model.AuthResponseDetails;
import in.gov.uidai.auth.device.model.DeviceCollectedAuthData;
import in.gov.uidai.authentication.common.types._1.LocationType;
import in.gov.uidai.authentication.common.types._1.Meta;
import in.gov.uidai.authentication.uid_auth_request._1.Auth;
import in.gov.uidai.authentication.uid_auth_request._1.DataType;
import in.gov.uidai.authentication.uid_auth_request._1.Tkn;
import in.gov.uidai.authentication.uid_auth_request._1.Uses;
import in.gov.uidai.authentication.uid_auth_request._1.UsesFlag;
import in.gov.uidai.authentication.uid_auth_request_data._1.MatchingStrategy;
import in.gov.uidai.authentication.uid_auth_response._1.AuthRes;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no fields, so each call to authenticateUIDAI reloads the properties and rebuilds the
 * signer and client.
 */
public class UdIdAuthenticateUser implements IdentityProvider{

	public UdIdAuthenticateUser() {
	}

	/**
	 * The call context, configuration and identity getters return null, and the setters ignore
	 * their arguments.
	 */
	public APICallContext getAPICallContext() throws Exception {
		return null;
	}

	public void setAPICallContext(APICallContext apiCallContext) throws Exception {

	}

	public Configuration getConfiguration() throws Exception {
		return null;
	}

	public void setConfiguration(Configuration configuration) throws Exception {

	}

	public String getSolutionVersion() throws Exception {
		return null;
	}

	public String getAbstractionName() throws Exception {
		return null;
	}

	public String getIdentifier() throws Exception {
		return null;
	}

	/**
	 * The user, group, role and device management methods from here on are stubs: lookups return
	 * null, isUserAuthenticated returns false, and the save and delete methods do nothing.
	 */
	public User authenticate(User user) throws Exception {
		return null;
	}

	public Device authenticateDevice(Device device) throws Exception {
		return null;
	}

	public Configuration getApplicationConfiguration() throws Exception {
		return null;
	}

	public Boolean isUserAuthenticated(User user) throws Exception {
		return false;
	}

	public User logout() throws Exception {
		return null;
	}

	public void saveOrUpdateUser(User user) throws Exception {

	}

	public void deleteUser(User user) throws Exception {

	}

	public ArrayList<User> getUsers(User user) throws Exception {
		return null;
	}

	public ArrayList<Group> getGroups(Group group) throws Exception {
		return null;
	}

	public void saveOrUpdateGroup(Group group) throws Exception {

	}

	public void deleteGroup(Group group) throws Exception {

	}

	public ArrayList<Role> getRole(Role role) throws Exception {
		return null;
	}

	public void saveOrUpdateRole(Role role) throws Exception {

	}

	public void deleteRole(Role role) throws Exception {

	}

	public List<User> getUsers(Map<String,String> mapOfUser) throws Exception {
		return null;
	}

	public List<Device> getDevice(Map<String,String> paramsHashmap) throws Exception {
		return null;
	}

	/**
	 * Fills in and returns the given detail object rather than a new one; any failure is printed,
	 * logged at level 4 and rethrown.
	 */
	public AadharAuthenticationDetail authenticateUIDAI(AadharAuthenticationDetail userDetails) throws Exception {
		AuthRes authResponse = null;
		InputStream is = null;
		Properties properties = null;
		try {
			is = this.getClass().getClassLoader().getResourceAsStream("authclient.properties");
			properties = new Properties();

			// getResourceAsStream yields null when the file is not on the classpath, which makes
			// load throw a NullPointerException. Likewise, any missing key that is read through
			// toString or toCharArray below throws.
			properties.load(is);
			String authServerUrl = (String) properties.get("authServerUrl");
			String publicKeyFilePath = (String) properties.get("publicKeyFileDSIG");
			String keystoreFilePath = (String) properties.get("signKeyStore");
			String signaturePassword = (String) properties.get("signaturePassword");
			String signatureAlias = (String) properties.get("signatureAlias");
			String asaLicenseKey = (String) properties.get("asaLicenseKey");
			String sa = (String) properties.get("sa");
			String licenseKey = (String) properties.get("licenseKey");

			DigitalSigner digSigner = new DigitalSigner(keystoreFilePath, signaturePassword.toCharArray(),
					signatureAlias);

			AuthClient authClient = new AuthClient((new URL(authServerUrl).toURI()));

			// The signer built from the keystore path, password and alias is attached to the
			// client before any request is sent.
			authClient.setDigitalSignator(digSigner);
			authClient.setAsaLicenseKey(asaLicenseKey);
			// The Encrypter is built from the path configured under publicKeyFileDSIG.
			AuthAUADataCreator auaDataCreator = new AuthAUADataCreator(new Encrypter(publicKeyFilePath), true);
			AuthDataFromDeviceToAUA auaData = null;

			// choose between protobuf and XML encoding of the PID block
			boolean useProto = false;

			DeviceCollectedAuthData authData = constructAuthRequest(userDetails, properties);
			// useProto is fixed to false, so the PID block is built as XML and tagged DataType.X;
			// setting it to true switches to the protobuf PID tagged DataType.P. Both branches
			// pass the literal "public" and the metadata from createMeta.
			if (useProto) {
				auaData = auaDataCreator.prepareAUAData(authData.getUid(), "public", authData.getDeviceMetaData(),
						PidCreator.createProtoPid(authData), DataType.P);
			} else {
				auaData = auaDataCreator.prepareAUAData(authData.getUid(), "public", authData.getDeviceMetaData(),

						PidCreator.createXmlPid(authData), DataType.X);
			}

			Tkn tkn = null;
			Uses uses = createUsesElement(properties);
			// No token is supplied. The request combines sa, the licence key, the usage flags, the
			// prepared data and the same device metadata.
			Auth authRequest = AuthRequestCreator.createAuthRequest("public", sa, licenseKey, uses, tkn, auaData,
					authData.getDeviceMetaData());
			// Proxy authentication is set up just before the network call.
			ProxyAuthenticator.authenticate();

			AuthResponseDetails respDetails = (AuthResponseDetails) authClient.authenticate(authRequest);
			authResponse = respDetails.getAuthRes();
			// A ret of Y marks the user authenticated, while N or any other value sets it false;
			// for example, a reply with ret N returns the details with authenticated false.
			String status = authResponse.getRet().toString();
			if (authResponse != null && status.equalsIgnoreCase("Y")) {
				userDetails.setAuthenticated(true);

			} else if (authResponse != null && status.equalsIgnoreCase("N")) {
				userDetails.setAuthenticated(false);

			} else {
				userDetails.setAuthenticated(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogMe.logMe(4, e);
			throw e;
		} finally {
			// Closes the properties stream on both success and failure. A close failure is printed
			// and thrown from the finally block, replacing any exception already propagating.
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return userDetails;
	}

	/**
	 * Copies the demographic, address and PIN fields one to one. Name matching is fixed to
	 * strategy E with match value 100 and local-name value 90, a null full address becomes an
	 * empty string, and the device metadata comes from the properties.
	 */
	private DeviceCollectedAuthData constructAuthRequest(AadharAuthenticationDetail user, Properties properties)
			throws Exception {

		DeviceCollectedAuthData deviceCollectedAuthData = new DeviceCollectedAuthData();
		deviceCollectedAuthData.setLanguage(user.getLanguage());
		deviceCollectedAuthData.setUid(user.getUid());
		deviceCollectedAuthData.setName(user.getName());
		deviceCollectedAuthData.setNameMatchStrategy(MatchingStrategy.E);
		deviceCollectedAuthData.setNameMatchValue(100);
		deviceCollectedAuthData.setLocalNameMatchValue(90);
		deviceCollectedAuthData.setGender(user.getGender());
		deviceCollectedAuthData.setDob(user.getDob());
		deviceCollectedAuthData.setDobType(user.getDobType());
		deviceCollectedAuthData.setPhoneNo(user.getPhoneNo());
		deviceCollectedAuthData.setEmail(user.getEmail());
		deviceCollectedAuthData.setAge(user.getAge());
		deviceCollectedAuthData.setPinCode(user.getPinCode());
		deviceCollectedAuthData.setCareOf(user.getCareOf());
		deviceCollectedAuthData.setBuilding(user.getBuilding());
		deviceCollectedAuthData.setStreet(user.getStreet());
		deviceCollectedAuthData.setLandmark(user.getLandmark());
		deviceCollectedAuthData.setLocality(user.getLocality());
		deviceCollectedAuthData.setVillage(user.getVillage());
		deviceCollectedAuthData.setPoName(user.getPoName());
		deviceCollectedAuthData.setSubdistrict(user.getSubdistrict());
		deviceCollectedAuthData.setDistrict(user.getDistrict());
		deviceCollectedAuthData.setState(user.getState());
		if (user.getFullAddress() == null)
			deviceCollectedAuthData.setFullAddress("");
		else
			deviceCollectedAuthData.setFullAddress(user.getFullAddress());
		deviceCollectedAuthData.setLocalFullAddress(user.getLocalFullAddress());
		deviceCollectedAuthData.setStaticPin(user.getStaticPin());
		deviceCollectedAuthData.setDynamicPin(user.getDynamicPin());

		Meta m = createMeta(properties);
		deviceCollectedAuthData.setDeviceMetaData(m);

		return deviceCollectedAuthData;
	}

	/**
	 * Builds device metadata from the fdc, idc, publicIP, lot, pincode and udc properties, storing
	 * pincode as the location value. lot must spell a LocationType constant exactly or valueOf
	 * throws IllegalArgumentException, and a missing key throws NullPointerException.
	 */
	private Meta createMeta(Properties properties) throws Exception {

		Meta m = new Meta();
		m.setFdc(properties.get("fdc").toString());
		m.setIdc(properties.get("idc").toString());
		m.setPip(properties.get("publicIP").toString());
		m.setLot(LocationType.valueOf(properties.get("lot").toString()));
		m.setLov(properties.get("pincode").toString());
		m.setUdc(properties.get("udc").toString());
		return m;
	}

	private Uses createUsesElement(Properties properties) throws Exception {

		Uses u = new Uses();
		// Each flag parses its property with Boolean.valueOf, which is true only for "true" in any
		// case, so usesPi=TRUE gives Y while yes or 1 gives N.
		u.setPi(UsesFlag.valueOf(Boolean.valueOf(properties.get("usesPi").toString()) ? "Y" : "N"));
		u.setPa(UsesFlag.valueOf(Boolean.valueOf(properties.get("usesPa").toString()) ? "Y" : "N"));
		u.setPin(UsesFlag.valueOf(Boolean.valueOf(properties.get("usesPin").toString()) ? "Y" : "N"));
		u.setOtp(UsesFlag.valueOf(Boolean.valueOf(properties.get("usesOtp").toString()) ? "Y" : "N"));
		u.setBio(UsesFlag.valueOf(Boolean.valueOf(properties.get("usesBio").toString()) ? "Y" : "N"));
		u.setPfa(UsesFlag.valueOf(Boolean.valueOf(properties.get("usesPfa").toString()) ? "Y" : "N"));
		// Joins the enabled biometric types with commas in the order FMR, FIR, IIR; with only FIR
		// and IIR enabled it becomes FIR,IIR.
		String bioTypeString = "";
		if (Boolean.valueOf(properties.get("usesBioFMR").toString())) {
			bioTypeString = bioTypeString + "FMR";
		}

		if (Boolean.valueOf(properties.get("usesBioFIR").toString())) {
			if (StringUtils.isNotBlank(bioTypeString))
				bioTypeString = bioTypeString + ",";
			bioTypeString = bioTypeString + "FIR";
		}
		if (Boolean.valueOf(properties.get("usesBioIIR").toString())) {
			if (StringUtils.isNotBlank(bioTypeString))
				bioTypeString = bioTypeString + ",";
			bioTypeString = bioTypeString + "IIR";
		}
		return u;
	}

	/**
	 * This and the other void device, group, user and role methods below have empty bodies and no
	 * effect.
	 */
	public void saveDevice(Device device) throws Exception {
		
	}

	public void testService3(Device device, Group group, User user, StreamedResource stream)throws Exception {
		
	}

	public void saveOrUpdateDevice(Device device) throws Exception {
		
	}
	
	public void registerDeviceWithUser(Device device,User user) throws Exception{
		
	}
	
	/**
	 * Returns the given user unchanged.
	 */
	public User testService1(User user) throws Exception {
		return user;
	}

	public void testService2(Device device,Group group,User user) throws Exception {
	
		
	}

	public void registerUserWithGroup(Group group, User user) throws Exception {
		
	}

	public void assignRolesToUsers(List<Role> roles, List<User> users) throws Exception {
		
	}

	/**
	 * Produces no image and returns null for any user.
	 */
	public Attachment getFingerPrintImage(User user) throws Exception {
		return null;
	}
}
