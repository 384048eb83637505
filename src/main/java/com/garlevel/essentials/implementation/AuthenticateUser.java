/*
 * Implements an identity provider whose user login checks a name against a comma-separated list
 * and a single shared password, both read from configuration XML. A successful login gets a random
 * UUID token, which is kept in a static in-memory set; logout removes it and isUserAuthenticated
 * checks for it. Device checks and device registration validate the device fields, then use JDBC
 * with connection settings read from the same configuration to read or insert rows in a device
 * table. setConfiguration has to be called before authenticate, authenticateDevice or saveDevice,
 * since all three read that field. Many of the other interface methods return null or do nothing.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.essentials.usermanagement.interfaces.IdentityProvider;
import com.garlevel.essentials.usermanagement.resources.concrete.AadharAuthenticationDetail;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Group;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.Role;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import com.garlevel.omni.wf.util.app.NGEjbClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthenticateUser implements IdentityProvider {

	/**
	 * Read by authenticate, authenticateDevice and saveDevice; until setConfiguration fills it,
	 * those calls fail with a NullPointerException.
	 */
	private Configuration configuration;
	private APICallContext apiCallContext;
	/**
	 * Filled lazily by makeCall from NGEjbClient.getSharedInstance and reused on later calls by
	 * the same instance.
	 */
	private NGEjbClient ngEjbClient;
	/** The tokens that authenticate has issued and logout has not yet withdrawn. */
	private static final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

	/** Role assignment is not supported; this method does nothing.
	 * @param roles
	 * @param users
	 */
	@Override
	public void assignRolesToUsers(List<Role> roles, List<User> users) throws Exception {
		return;

	}

	/** Validates the user's credentials against the configured user names and password.
	 *  After successful authentication the authenticationToken is set to a new random token.
	 * @param user
	 * @return
	 * @throws Exception
	 */
	@Override
	public User authenticate(User user) throws Exception {

		LogMe.logMe(1, "INSIDE authenticate");

		User toReturn = null;

		try {
			LogMe.logMe(1, "sent user => " + user.toJson());

			// Only the whole value is trimmed, not each name after the split, so a configured
			// "alice, bob" yields " bob", which does not match "bob".
			String userNames = this.configuration.searchObjectGraph("./*/key[@name = 'userNames']",
					this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			String password = this.configuration.searchObjectGraph("./*/key[@name = 'password']",
					this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();
			// Both comparisons are case-sensitive. A null password on the incoming user throws a
			// NullPointerException, which the catch below turns into the generic failure.
			if (!Arrays.asList(userNames.split(",")).contains(user.getUserName()) || 
					!user.getPassword().equals(password)) {
				throw new Exception("user not valid");
			}
			else {
				toReturn = user;
				// Each successful call makes a fresh token, so logging in twice puts two tokens in
				// the set. The first one stays valid, because logout removes only the token the
				// user object currently holds.
				toReturn.setAuthenticationToken(UUID.randomUUID().toString());
				// Recording the token is what lets isUserAuthenticated accept it later; setting it
				// on the user alone would not.
				issuedTokens.add(toReturn.getAuthenticationToken());
				LogMe.logMe(1, "user resent => " + toReturn.getUserName());
				return toReturn;
			}
		}
		catch (Exception e) {
			LogMe.logMe(4, e);
			// Every failure ends here with the same message: wrong credentials, missing
			// configuration, or a null field. The underlying cause is visible only in the level-4
			// log.
			throw new Exception("user can't be authenticated");
		}            

	}

	/** This method is implemented to log the current active user out.
	 * @throws Exception
	 */
	@Override
	public User logout() throws Exception {
		// Works on whatever user is stored under the thread variable "user". If that lookup gives
		// null, the next line throws a NullPointerException.
		User user = (User)ThreadUtils.getThreadVariable("user");
		if (user.getAuthenticationToken() == null) {
			throw new Exception("user is not authenticated");
		}
		// Removing the token from the shared set is what makes isUserAuthenticated reject any copy
		// of it; clearing the field on this object only affects this object.
		issuedTokens.remove(user.getAuthenticationToken());
		user.setAuthenticationToken(null);
		return user;
	}

	/**
	 * Checks that name, app id, third-party token, OS and UDID are non-empty, in that order, and
	 * throws on the first one missing. The OS must be android, iOS or windows, in any letter case.
	 * It then looks up activationStatus for the matching appId and deviceName, and returns the
	 * same device object with its authenticated flag set.
	 */
	@Override
	public Device authenticateDevice(Device device) throws Exception {

		/* Declaring variables.
		 */
		String dbUrl = null;
		String dbName = null;
		String tableName = null;
		String driverName = null;
		String dbUserName = null;
		String dbPassword = null;
		Connection conn = null;
		Statement stmt = null;
		String sql = null;
		ResultSet rs = null;
		String xPath = "";

		try {

			LogMe.logMe(1, "INSIDE authenticateDevice");		

			/* Validating device info.
			 */
			if ((device.getDeviceName() == null) || device.getDeviceName().isEmpty()) {

				throw new Exception("device not valid");
			}

			else {

				if ((device.getAppId() == null) || device.getAppId().isEmpty()) {

					throw new Exception("app-id not specified.");
				}

				else {

					if ((device.getThirdPartyToken() == null) || device.getThirdPartyToken().isEmpty()) {

						throw new Exception("third-party-token not specified");
					}

					else {						

						if ((device.getDeviceOS() == null) || device.getDeviceOS().isEmpty()) {

							throw new Exception("device-os not specified");
						}

						else {
							if ((device.getUdid() == null) || device.getUdid().isEmpty()) {

								throw new Exception("device-udid not specified");
							}

							else {

								if (!(device.getDeviceOS().equalsIgnoreCase("android") || device.getDeviceOS().equalsIgnoreCase("iOS")
										|| device.getDeviceOS().equalsIgnoreCase("windows"))) {

									throw new Exception("not valid device-os");
								}

								else {
									LogMe.logMe(1, "device resent => " + device.toJson());

									/* Read the database settings from the configuration.
									 */
									xPath = "./*/key[@name = 'dbUrl']";
									dbUrl = this.configuration.searchObjectGraph(xPath,
											this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();

									xPath = "./*/key[@name = 'dbName']";
									dbName = this.configuration.searchObjectGraph(xPath,
											this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();

									xPath = "./*/key[@name = 'dbDriverName']";
									driverName = this.configuration.searchObjectGraph(xPath,
											this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();

									xPath = "./*/key[@name = 'tableName']";
									tableName = this.configuration.searchObjectGraph(xPath,
											this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();

									xPath = "./*/key[@name = 'dbUserName']";
									dbUserName = this.configuration.searchObjectGraph(xPath,
											this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();

									xPath = "./*/key[@name = 'dbPassword']";
									dbPassword = this.configuration.searchObjectGraph(xPath,
											this.configuration.getConfigurationXmlText()).item(0).getTextContent().trim();

									// Builds an optional schema prefix: dbName "devices" with
									// tableName "reg" gives "devices.reg", while an empty dbName
									// gives just "reg". These names go into the SQL text; only
									// appId and deviceName are bound as parameters.
									if (!dbName.equalsIgnoreCase("")) {										
										dbName = dbName + ".";
									}

									// Loads the configured JDBC driver class so that DriverManager
									// can find it when opening the connection.
									Class.forName(driverName);
									conn = DriverManager.getConnection(dbUrl, dbUserName, dbPassword);

									sql = "select activationStatus from " + dbName + tableName + " where appId=? and deviceName=?";
									PreparedStatement selectStmt = conn.prepareStatement(sql);
									// Keeping the statement in stmt lets the finally block close
									// it even when the query throws.
									stmt = selectStmt;
									selectStmt.setString(1, device.getAppId());
									selectStmt.setString(2, device.getDeviceName());
									rs = selectStmt.executeQuery();

									// a device that is not registered is not authenticated
									device.setAuthenticated(false);
									// Each row overwrites the flag, so the last row returned
									// decides. For example, rows with status 1 then 0 end as
									// false. With no rows the false set just above remains.
									while (rs.next()) {
										if (rs.getInt("activationStatus") == 1) { //DEVICE IS ACTIVE
											device.setAuthenticated(true);
										}
										else { //DEVICE NOT ACTIVE
											device.setAuthenticated(false);
										}										
									}
									// The finally block closes these again. A JDBC close on an
									// already closed object has no effect, and the result set and
									// connection are also checked with isClosed first.
									rs.close();
									stmt.close();
									conn.close();
									return device;
								}
							}
						}							
					}
				}			
			}
		}		
		catch (Exception e) {
			LogMe.logMe(4, e);
			e.printStackTrace();
			// The original exception is rethrown unchanged, unlike authenticate, which replaces it
			// with a generic one.
			throw e;
		}

		finally {

			if (rs != null && !rs.isClosed()) {

				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null && !conn.isClosed()) {

				conn.close();
			}
		}
	}

	/**
	 * Does not use this.configuration. It loads a configuration through a new Organization, takes
	 * the first GeoFence element two levels below the root, and returns its XML text, trimmed, as
	 * a new Configuration.
	 */
	@Override
	public Configuration getApplicationConfiguration() throws Exception {

		Configuration geoFenceConfiguration = new Configuration();

		Organization organization = new Organization();
		Configuration configuration = organization.loadConfigurationFromXML();

		String xPath = "./*/*/GeoFence";

		String geoFenceString = GenericUtils.nodeToString(configuration.searchObjectGraph(xPath, 
				configuration.getConfigurationXmlText()).item(0));

		geoFenceConfiguration.setConfigurationXmlText(geoFenceString.trim());

		return geoFenceConfiguration;

	}

	/** Builds the OFMCValidateUser input XML used for user authentication.
	 * @param userName
	 * @param password
	 * @param participantType
	 * @param orgId
	 * @param apkId
	 * @param imeiNo
	 * @return
	 */
	private String generateXMLForAuthentication(String userName,String password,String participantType,int orgId,int apkId,String imeiNo){

		// Builds the request by plain concatenation. The user name is written three times, as
		// Name, PreCustomTag and PostCustomTag, and UserExist and UserType are fixed as N and U.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<?xml version=\"1.0\"?>");
		strBuff.append("<OFMCValidateUser_Input>");
		strBuff.append("<Option>OFMCValidateUser</Option>");
		strBuff.append("<Name>");
		strBuff.append(userName);
		strBuff.append("</Name>");
		strBuff.append("<Password>");
		strBuff.append(password);
		strBuff.append("</Password>");
		strBuff.append("<OrgId>");
		strBuff.append(orgId);						//org id is kept dynamic
		strBuff.append("</OrgId>");
		strBuff.append("<ApkId>");
		strBuff.append(apkId);						//apk id is kept dynamic
		strBuff.append("</ApkId>");
		strBuff.append("<UserExist>N</UserExist>");
		strBuff.append("<UserType>U</UserType>");
		strBuff.append("<ParticipantType>");
		strBuff.append(participantType);
		strBuff.append("</ParticipantType>");
		strBuff.append("<ApplicationInfo></ApplicationInfo>");
		strBuff.append("<PreCustomValidationRequired>Y</PreCustomValidationRequired>");
		strBuff.append("<PreCustomTag>");
		strBuff.append(userName);
		strBuff.append("</PreCustomTag>");
		strBuff.append("<ImeiNo>");
		strBuff.append(imeiNo);
		strBuff.append("</ImeiNo>");
		strBuff.append("<PostCustomValidationRequired>Y</PostCustomValidationRequired>");
		strBuff.append("<PostCustomTag>");
		strBuff.append(userName);
		strBuff.append("</PostCustomTag>");
		strBuff.append("</OFMCValidateUser_Input>");
		// the password is masked in the log output
		LogMe.logMe(1, "AuthenticateUser Input XML>>>"+strBuff.toString().replace("<Password>" + password + "</Password>", "<Password>****</Password>"));
		// Only the logged copy has the password masked; the returned text still carries it in
		// plain form.
		return strBuff.toString();
	}

	/** Method to Initiate EJB Call
	 * @param ip
	 * @param port
	 * @param appServerType
	 * @param inputXML
	 * @return
	 */
	protected String makeCall(String ip, String port,String appServerType, String inputXML){

		// Returns null when no shared client can be obtained or when the call throws. The
		// exception is logged and swallowed, so callers see only the null.
		String output=null;
		try {
			if(ngEjbClient == null){
				ngEjbClient = NGEjbClient.getSharedInstance();
			}
			if(ngEjbClient != null){
				output = ngEjbClient.makeCall(ip, port, appServerType, inputXML);
			}

		} catch (Exception ex) {
			try{
				LogMe.logMe(4, ex);
				ex.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
		return output;
	}

	/**
	 * Like the other query methods here, returns null rather than an empty list, so a caller that
	 * iterates without a null check gets a NullPointerException.
	 */
	@Override
	public ArrayList<Device> getDevice(Map<String, String> queryParams) throws Exception {
		return null;
	}

	@Override
	public Attachment getFingerPrintImage(User user) throws Exception {
		return null;
	}

	@Override
	public ArrayList<User> getUsers(Map<String, String> queryParameters) throws Exception {
		return null ;
	}

	@Override
	public void registerDeviceWithUser(Device device, User user) throws Exception {
		return ;
	}

	@Override
	public void registerUserWithGroup(Group group, User user) throws Exception {
		return ;
	}

	/**
	 * Applies the same field and OS checks as authenticateDevice. It then refuses a device whose
	 * name already has the same app id, and otherwise inserts a row with activationStatus 0.
	 * authenticateDevice treats such a device as not authenticated until that status becomes 1.
	 */
	@Override
	public void saveDevice(Device device) throws Exception {

		/* Declaring variables.
		 */
		String dbUrl = null;
		String dbName = null;
		String tableName = null;
		String driverName = null;
		String dbUserName = null;
		String dbPassword = null;
		Connection conn = null;
		Statement stmt = null;
		String sql = null;
		ResultSet rs = null;
		String xPath = "";

		try { 

			/* Validating device info.
			 */
			if ((device.getDeviceName() == null) || device.getDeviceName().isEmpty()) {

				throw new Exception("device not valid");
			}

			else {

				if ((device.getAppId() == null) || device.getAppId().isEmpty()) {

					throw new Exception ("app-id not specified");
				}

				else {

					if ((device.getThirdPartyToken() == null) || device.getThirdPartyToken().isEmpty()) {

						throw new Exception ("third-party-token not specified");
					}

					else {

						if ((device.getDeviceOS() == null) || device.getDeviceOS().isEmpty()) {

							throw new Exception("device-os not specified");
						}

						else {

							if ((device.getUdid() == null) || device.getUdid().isEmpty()) {

								throw new Exception("device-udid not specified");
							}

							else {

								if (!(device.getDeviceOS().equalsIgnoreCase("android") || device.getDeviceOS().equalsIgnoreCase("iOS") || device.getDeviceOS().equalsIgnoreCase("windows"))) {

									throw new Exception("not valid device-os");
								}

								else {

									/* Read the database settings from the configuration.
									 */
									xPath = "./*/key[@name = 'dbUrl']";
									dbUrl = this.configuration.searchObjectGraph(xPath, this.configuration.getConfigurationXmlText()).item(0).
											getTextContent().trim();

									xPath = "./*/key[@name = 'dbName']";
									dbName = this.configuration.searchObjectGraph(xPath, this.configuration.getConfigurationXmlText()).item(0).
											getTextContent().trim();

									xPath = "./*/key[@name = 'dbDriverName']";
									driverName = this.configuration.searchObjectGraph(xPath, this.configuration.getConfigurationXmlText()).item(0).
											getTextContent().trim();

									xPath = "./*/key[@name = 'tableName']";
									tableName = this.configuration.searchObjectGraph(xPath, this.configuration.getConfigurationXmlText()).item(0).
											getTextContent().trim();

									xPath = "./*/key[@name = 'dbUserName']";
									dbUserName = this.configuration.searchObjectGraph(xPath, this.configuration.getConfigurationXmlText()).item(0).
											getTextContent().trim();

									xPath = "./*/key[@name = 'dbPassword']";
									dbPassword = this.configuration.searchObjectGraph(xPath, this.configuration.getConfigurationXmlText()).item(0).
											getTextContent().trim();

									if (!dbName.equalsIgnoreCase("")) {
										dbName = dbName + "."; 
									}

									Class.forName(driverName);									
									conn = DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
									// With auto-commit off, the insert below takes effect only
									// when commit is called.
									conn.setAutoCommit(false);
									sql = "select appId from " + dbName + tableName + " where devicename=?";
									PreparedStatement selectStmt = conn.prepareStatement(sql);
									stmt = selectStmt;
									selectStmt.setString(1, device.getDeviceName());
									rs = selectStmt.executeQuery();

									while (rs.next()) {

										// The comparison ignores case, so a stored "App1" blocks a
										// new "app1". The exception leaves the method before the
										// insert, so nothing is written.
										if (rs.getString("appId").equalsIgnoreCase(device.getAppId())) {

											throw new Exception("app-id already generated");											
										}
									}
									// A new row always starts with activationStatus 0.
									sql = "insert into " + dbName + tableName + "(appId,deviceName,activationStatus) values (?,?,0)";
									PreparedStatement insertStmt = conn.prepareStatement(sql);
									insertStmt.setString(1, device.getAppId());
									insertStmt.setString(2, device.getDeviceName());
									insertStmt.executeUpdate();
									insertStmt.close();
									// Commits only after the duplicate check and the insert have
									// both succeeded.
									conn.commit();

									stmt.close();
									conn.close();
									rs.close();
								}
							}
						}
					}						
				}					
			}
		}

		catch (Exception e) {
			LogMe.logMe(4, e);
			e.printStackTrace();
			throw e;
		}

		finally {

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null && !conn.isClosed()) {
				conn.close();
			}

			if (rs != null) {

				rs.close();
			}				
		}		
	}

	/**
	 * This and the next three save-or-update methods do nothing.
	 */
	@Override
	public void saveOrUpdateDevice(Device device) throws Exception {


	}

	@Override
	public void saveOrUpdateGroup(Group group) throws Exception {

	}

	@Override
	public void saveOrUpdateRole(Role role) throws Exception {

	}

	@Override
	public void saveOrUpdateUser(User user) throws Exception {

	}

	public APICallContext getAPICallContext() throws Exception {
		return this.apiCallContext;
	}

	public void setAPICallContext(APICallContext apiCallContext)
			throws Exception {
		this.apiCallContext=apiCallContext;
	}

	/**
	 * Unlike ContinuousLocationTracker, which returns fixed strings for this identifier trio, this
	 * class returns null for all three.
	 */
	public String getIdentifier() throws Exception {
		return null ;
	}

	public String getSolutionVersion() throws Exception {
		return null;
	}

	public String getAbstractionName() throws Exception {
		return null;
	}

	@Override
	public void deleteUser(User user) throws Exception {
		return ;

	}

	@Override
	public ArrayList<User> getUsers(User criteriaUser) throws Exception {
		return null;
	}

	@Override
	public ArrayList<Group> getGroups(Group criteriaGroup) throws Exception {
		return null;
	}

	@Override
	public void deleteGroup(Group group) throws Exception {
		return ;

	}

	@Override
	public ArrayList<Role> getRole(Role criteriaRole) throws Exception {
		return null;
	}

	@Override
	public void deleteRole(Role role) throws Exception {
		return ;

	}

	/**
	 * Returns true only for a non-null token that is still in the set. The set is static and held
	 * in memory only, so tokens are shared by every instance and are lost when the class is
	 * reloaded or the process restarts.
	 */
	@Override
	public Boolean isUserAuthenticated(User user) throws Exception {
		String authenticateToken = user.getAuthenticationToken();
		if(authenticateToken != null && issuedTokens.contains(authenticateToken)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Logs the user name and returns the same object unchanged.
	 */
	@Override
	public User testService1(User user) throws Exception {

		LogMe.logMe(1,"testService1 -> User Name : " + user.getUserName());
		return user;		
	}

	/**
	 * Writes one message at each of levels 4, 2 and 1, then the three names. A null argument
	 * throws a NullPointerException.
	 */
	@Override
	public void testService2(Device device, Group group, User user)
			throws Exception {
		LogMe.logMe(4,"ERROR");
		LogMe.logMe(2,"INFO");
		LogMe.logMe(1,"DEBUG");
		LogMe.logMe(1,"Coming User Name : "+user.getUserName());
		LogMe.logMe(1,"Coming Group Name : "+group.getGroupName());
		LogMe.logMe(1,"Coming Device Name : "+device.getDeviceName());
	}

	/**
	 * The stream argument is not read; only the three names are logged.
	 */
	@Override
	public void testService3(Device device, Group group, User user,StreamedResource stream) throws Exception {
		LogMe.logMe(1,"Coming User Name : "+user.getUserName());
		LogMe.logMe(1,"Coming Group Name : "+group.getGroupName());
		LogMe.logMe(1,"Coming Device Name : "+device.getDeviceName());
	}

	@Override
	public AadharAuthenticationDetail authenticateUIDAI(
			AadharAuthenticationDetail detail)
			throws Exception {
		return null;
	}


	public Configuration getConfiguration() throws Exception {
		return this.configuration;
	}

	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration=configuration;
	}

}
