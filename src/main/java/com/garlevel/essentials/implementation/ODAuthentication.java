/*
 * Logs users in and out of a document cabinet and checks or registers devices against a database
 * table, all driven by settings read from the injected Configuration. The Configuration has to be
 * set before authenticate, logout, authenticateDevice or saveDevice is called, because each of
 * them reads its keys from it on every call. authenticate reads the server address, port and
 * cabinet name, then opens a session through a private helper and stores the returned session id
 * as the user's authentication token. logout closes that session for the user held on the current
 * thread. The device methods validate the device fields, then query or insert rows keyed by appId
 * and deviceName.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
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
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * This class provide the implementation for authentication of users.
 * 
 *
 */
public class ODAuthentication implements IdentityProvider{

	/**
	 * Held only so getAPICallContext can return it; no other method in this class reads it.
	 */
	private APICallContext apiCallContext;  
	/**
	 * Source of every connection and database setting. The methods that use it look up keys on
	 * each call rather than caching them, so a replaced configuration takes effect on the next
	 * call.
	 */
	private Configuration configuration; 
	
	
	public APICallContext getAPICallContext() throws Exception {
		return apiCallContext;
	}

	public void setAPICallContext(APICallContext apiCallContext)
			throws Exception {
		this.apiCallContext = apiCallContext;
	}

	
	public Configuration getConfiguration() throws Exception {
		return configuration;
	}

	
	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration = configuration;
	}


	
	/**
	 * These three identity getters return null, so callers get no version, name or identifier from
	 * this provider.
	 */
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
	 * Returns null rather than an empty list; callers must check for null before iterating.
	 */
	@Override
	public List<User> getUsers(Map<String, String> queryParameters)
			throws Exception {
		return null;
	}
	
	@Override
	public User authenticate(User user) throws Exception {
		
		String jtsAddress = null;
		String jtsPort = null;
		String cabinetName = null;

		// Any exception while reading the three keys lands in the catch below. The catch logs the
		// cause and throws a generic message, so the real reason appears only in the log.
		try {
			String xPath = null;

			xPath = "./*/Key[@name = 'jtsAddress']";
			jtsAddress = configuration
					.searchObjectGraph(xPath,
							configuration.getConfigurationXmlText())
					.item(0)
					.getTextContent().trim();

			xPath = "./*/Key[@name = 'jtsPort']";
			jtsPort = configuration
					.searchObjectGraph(xPath,
							configuration.getConfigurationXmlText())
					.item(0)
					.getTextContent().trim();
			xPath = "./*/Key[@name = 'cabinetName']";
			cabinetName = configuration
					.searchObjectGraph(xPath,
							configuration.getConfigurationXmlText())
					.item(0)
					.getTextContent().trim();

			if (jtsAddress == null || jtsPort == null || cabinetName == null) {

				throw new Exception("empty entries while reading configuartion");

			}

		} catch (Exception e) {
			e.printStackTrace();
			LogMe.logMe(4, e);
			throw new Exception("error in reading configuration");
		}
		
		// The port is parsed outside the try block. A non-numeric jtsPort value therefore escapes
		// as a NumberFormatException instead of the generic configuration error.
		Long time = System.nanoTime();
		String userDbId = getSessionFromOmnidocs(jtsAddress,
				Integer.parseInt(jtsPort), cabinetName, user);
		// The elapsed nanoseconds are divided by 1,000,000 to log milliseconds; for example,
		// 250,000,000 ns is logged as 250.
		LogMe.logMe(2, "time-od-login=>"+user.getUserName()+" : "+(System.nanoTime()-time)/1000000);
		
		/*
		 * set the userDbId in the user object
		 */
		user.setAuthenticationToken(userDbId);
		

		// Returns the same User instance it was given, now carrying the session id as its token.
		return user;
	}
	/**
	 * 
	 * This method implement the device verification.
	 * 
	 * @param device
	 * @return device
	 * @throws Exception
	 */
	@Override
	public Device authenticateDevice(Device device) throws Exception {

		
		String dbUrl = null;
		String dbName = null;
		String tableName = null;

		String driverName = null;
		String dbUserName = null;
		String dbPassword = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = null;
		ResultSet rs = null;

		try {

			LogMe.logMe(1, "INSIDE authenticateDevice");

			// A null or empty device name skips every check and reaches the else branch, which
			// throws "device not valid". The remaining fields are then checked in a fixed order:
			// app id, token, OS, udid, then the OS value. The first failing check decides the
			// message.
			if (device.getDeviceName() != null && !device.getDeviceName().isEmpty()) {

				if (device.getAppId() == null || device.getAppId().isEmpty()) {
					throw new Exception("app-id not specified.");
				}

				if (device.getThirdPartyToken() == null || device.getThirdPartyToken().isEmpty()) {
					throw new Exception("third-party-token not specified");
				}

				if (device.getDeviceOS() == null || device.getDeviceOS().isEmpty()) {
					
					throw new Exception("device-os not specified");
					
				}

				if (device.getUdid() == null || device.getUdid().isEmpty()) {
					
					throw new Exception("device-udid not specified");
					
				}

				// The OS comparison ignores case, so "ANDROID" and "ios" are accepted, while any
				// other value, such as "linux", is rejected.
				if (device.getDeviceOS().equalsIgnoreCase("android") || device.getDeviceOS().equalsIgnoreCase("iOS") || device.getDeviceOS().equalsIgnoreCase("windows")) {
					
					
				} else {
					
					throw new Exception("not valid device-os");
					
				}
				
				LogMe.logMe(1,"device resent => "+device.toJson());
				
				// The six values read by these key lookups are replaced by the lookups that start
				// further down. These reads still have to succeed, because any exception they
				// raise aborts the method.
				String xPath = "./*/Key[@name = 'dbUrl']";
				dbUrl = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();

				xPath = "./*/Key[@name = 'dbName']";
				dbName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();

				xPath = "./*/Key[@name = 'dbDriverName']";
				driverName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();
				xPath = "./*/Key[@name = 'tableName']";
				tableName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();
				xPath = "./*/Key[@name = 'dbUserName']";
				dbUserName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();
				xPath = "./*/Key[@name = 'dbPassword']";
				dbPassword = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();

				// This lookup form returns a list, and its first element is cast to String. These
				// results are the values actually used for the connection and the query.
				dbUrl = (String) configuration
						.searchObjectGraph(
								"//childConfigurationItems[@attributes[@attributeValue='dbUrl']]/textWithinNode")
						.get(0);
				dbName = (String) configuration
						.searchObjectGraph(
								"//childConfigurationItems[@attributes[@attributeValue='dbName']]/textWithinNode")
						.get(0);
				driverName = (String) configuration
						.searchObjectGraph(
								"//childConfigurationItems[@attributes[@attributeValue='dbDriverName']]/textWithinNode")
						.get(0);

				tableName = (String) configuration
						.searchObjectGraph(
								"//childConfigurationItems[@attributes[@attributeValue='tableName']]/textWithinNode")
						.get(0);
				dbUserName = (String) configuration
						.searchObjectGraph(
								"//childConfigurationItems[@attributes[@attributeValue='dbUserName']]/textWithinNode")
						.get(0);
				dbPassword = (String) configuration
						.searchObjectGraph(
								"//childConfigurationItems[@attributes[@attributeValue='dbPassword']]/textWithinNode")
						.get(0);

				// A non-empty dbName becomes a qualifier prefix. For example, "hr" with table
				// "devices" yields "hr.devices"; an empty dbName leaves the table name bare.
				if (!dbName.equalsIgnoreCase("")) {
					dbName = dbName + ".";
				}
				// estblish a DB connection
				Class.forName(driverName);
				conn = DriverManager.getConnection(dbUrl, dbUserName,
						dbPassword);
				// Retrieve the activation status of the device for the app-id
				sql = "select activationStatus from " + dbName + tableName
						+ " where appId=? and deviceName=?";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, device.getAppId());
				stmt.setString(2, device.getDeviceName());
				rs = stmt.executeQuery();

				// If several rows match, the last one decides. If none match, the device is not
				// authenticated.
				device.setAuthenticated(false);
				while (rs.next()) {

					// JDBC getInt returns 0 for a SQL NULL, so a row with no status counts as not
					// activated.
					if (rs.getInt("activationStatus") == 1) {

						//assign the value of activation status to the returned device
						device.setAuthenticated(true);

					}else{
						device.setAuthenticated(false);
					}

				}

				// Close result set and DB connection
				rs.close();
				stmt.close();
				conn.close();


			} else {

				throw new Exception("device not valid");
			}
			// The device is returned with its authenticated flag set; no other field is changed
			// here.
			return device;

		} catch (Exception e) {
			// Unlike authenticate, this rethrows the original exception instead of wrapping it, so
			// callers see the specific validation or JDBC message.
			LogMe.logMe(4, e);
			e.printStackTrace();
			throw e;
		} finally {
			
			// The finally block repeats the closes for the case where an exception skipped the
			// normal ones. The isClosed checks avoid closing resources that are already closed on
			// the success path.
			if(rs!=null && rs.isClosed()==false)
			rs.close();
		
			if(stmt!=null)
			stmt.close();
		
			if(conn!=null && conn.isClosed()==false)
			conn.close();
		}

	}
	
	@Override
	public Configuration getApplicationConfiguration() throws Exception {
		return null;
	}

	@Override
	public Boolean isUserAuthenticated(User user) throws Exception {
		// Returns a null Boolean; a caller that unboxes it to boolean gets a NullPointerException.
		return null;
	}

	@Override
	public User logout() throws Exception {
		// The user comes from the thread variable "user", not from a parameter, so it must have
		// been stored on the current thread beforehand. If it is absent, the call fails with a
		// NullPointerException once the session close is attempted.
		User user = (User) ThreadUtils.getThreadVariable("user");

		String jtsAddress = null;
		String jtsPort = null;
		String cabinetName = null;

		try {
			String xPath = null;

			xPath = "./*/Key[@name = 'jtsAddress']";
			jtsAddress = configuration
					.searchObjectGraph(xPath,
							configuration.getConfigurationXmlText())
					.item(0)
					.getTextContent().trim();

			xPath = "./*/Key[@name = 'jtsPort']";
			jtsPort = configuration
					.searchObjectGraph(xPath,
							configuration.getConfigurationXmlText())
					.item(0)
					.getTextContent().trim();
			xPath = "./*/Key[@name = 'cabinetName']";
			cabinetName = configuration
					.searchObjectGraph(xPath,
							configuration.getConfigurationXmlText())
					.item(0)
					.getTextContent().trim();

			if (jtsAddress == null || jtsPort == null || cabinetName == null) {

				throw new Exception("null entries while reading configuartion");

			}

		} catch (Exception e) {
			e.printStackTrace();
			LogMe.logMe(4, e);
			throw new Exception("error in reading configuration");
		}

		Long time = System.nanoTime();
		// The helper either returns true or throws. The token is therefore cleared only after a
		// successful disconnect, and on any failure the exception propagates with the token left
		// in place.
		if (closeSessionWithOmnidocs(jtsAddress, Integer.parseInt(jtsPort),
				cabinetName, user) == true) {
			user.setAuthenticationToken(null);
		}
		LogMe.logMe(2, "time-od-logout=>"+user.getUserName()+" : "+(System.nanoTime()-time)/1000000);

		return user;
	}
	
	/**
	 * This and the other save, delete, register and assign methods in this class have empty
	 * bodies; they neither read nor change any state.
	 */
	@Override
	public void saveOrUpdateUser(User user) throws Exception {
		
	}

	@Override
	public void deleteUser(User user) throws Exception { 

	}

	@Override
	public List<User> getUsers(User criteriaUser) throws Exception {
		return null;
	}

	@Override
	public List<Group> getGroups(Group criteriaGroup) throws Exception {
		return null;
	}

	@Override
	public void saveOrUpdateGroup(Group group) throws Exception {

	}

	@Override
	public void deleteGroup(Group group) throws Exception { 

	}

	@Override
	public List<Role> getRole(Role criteriaRole) throws Exception {

		// Ignores criteriaRole and always builds five roles named "role0" through "role4".
		List<Role> roles = new ArrayList<Role>();
		for (int i = 0; i < 5; i++) {
			Role role = new Role();
			role.setRoleName("role" + i);

			roles.add(role);
		}
		return roles;
	}

	@Override
	public void saveOrUpdateRole(Role role) throws Exception {

	}

	@Override
	public void deleteRole(Role role) throws Exception {

	}

	@Override
	public List<Device> getDevice(Map<String, String> queryParams)
			throws Exception {
		// Returns null rather than an empty list.
		return null; }


	/**
	 * This method save the newly fetch device to the database
	 */
	@Override
	public void saveDevice(Device device) throws Exception {

		
		String dbUrl = null;
		String dbName = null;
		String tableName = null;

		String driverName = null;
		String dbUserName = null;
		String dbPassword = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = null;
		ResultSet rs = null;

		try {

			// Applies the same field validation, in the same order, as authenticateDevice. Here
			// the database settings are read only through the key lookups, with no second lookup
			// replacing them.
			if (device.getDeviceName() != null
					&& !device.getDeviceName().isEmpty()) {

				if (device.getAppId() == null || device.getAppId().isEmpty()) {
					throw new Exception("app-id not specified");
				}

				if (device.getThirdPartyToken() == null
						|| device.getThirdPartyToken().isEmpty()) {
					throw new Exception("third-party-token not specified");
				}

				if (device.getDeviceOS() == null || device.getDeviceOS().isEmpty()) {
					throw new Exception("device-os not specified");
				}

				if (device.getUdid() == null || device.getUdid().isEmpty()) {
					throw new Exception("device-udid not specified");
				}

				if (device.getDeviceOS().equalsIgnoreCase("android")
						|| device.getDeviceOS().equalsIgnoreCase("iOS")
						|| device.getDeviceOS().equalsIgnoreCase("windows")) {
				} else {
					throw new Exception("not valid device-os");
				}

				String xPath = "./*/Key[@name = 'dbUrl']";
				dbUrl = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();

				xPath = "./*/Key[@name = 'dbName']";
				dbName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();

				xPath = "./*/Key[@name = 'dbDriverName']";
				driverName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();
				xPath = "./*/Key[@name = 'tableName']";
				tableName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();
				xPath = "./*/Key[@name = 'dbUserName']";
				dbUserName = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();
				xPath = "./*/Key[@name = 'dbPassword']";
				dbPassword = configuration
						.searchObjectGraph(xPath,
								configuration.getConfigurationXmlText())
						.item(0)
						.getTextContent().trim();

				if (!dbName.equalsIgnoreCase("")) {
					dbName = dbName + ".";
				}
				Class.forName(driverName);
				conn = DriverManager.getConnection(dbUrl, dbUserName,
						dbPassword);
				// Auto-commit is turned off, so the insert below becomes permanent only at the
				// explicit commit.
				conn.setAutoCommit(false);
				// Retrieve the app-ids already registered for this device
				sql = "select appId from " + dbName + tableName
						+ " where " +  "devicename=?";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, device.getDeviceName());
				
				rs = stmt.executeQuery();
				// Rows are scanned until one has an appId equal to the device's, ignoring case, or
				// the rows run out. Running out means the insert path. For example, with existing
				// rows "a1" and "a2", a request for "a3" inserts a row with activationStatus 1,
				// while a request for "A2" stops at the second row and throws.
				do {
					
					if (!rs.next()) {

						/* Register the new device. */
						sql = "insert into "
								+ dbName
								+ tableName
								+ "(appId,deviceName,activationStatus) values (?,?,1)";

						PreparedStatement insertStmt = conn.prepareStatement(sql);
						insertStmt.setString(1, device.getAppId());
						insertStmt.setString(2, device.getDeviceName());
						insertStmt.executeUpdate();
						insertStmt.close();
						conn.commit();
						// Close result set and DB connection
						stmt.close();
						conn.close();
						rs.close();
						return;
					} 
					
				} while (!rs.getString("appId").equalsIgnoreCase(device.getAppId()));
				// Reached only when an existing row for this device name already holds the
				// requested appId.
				throw new Exception("app-id already generated");
				
			} else {
				throw new Exception("device not valid");
			}
			
		

		} catch (Exception e) {
			LogMe.logMe(4, e);
			e.printStackTrace();
			throw e;
		} finally {

			// Covers the exception paths. The connection is closed only if it is still open.
			if(stmt!=null)
			stmt.close();
			
			if(conn!=null && conn.isClosed()==false)
			conn.close();
			
			if(rs!=null)
			rs.close();
		}

	}

	@Override
	public void saveOrUpdateDevice(Device device) throws Exception {

	}

	@Override
	public void registerDeviceWithUser(Device device, User user)
			throws Exception { 

	}

	@Override
	public void registerUserWithGroup(Group group, User user) throws Exception { 

	}

	@Override
	public void assignRolesToUsers(List<Role> roles, List<User> users)
			throws Exception { 

	}

	/**
	 * Returns null, so no fingerprint attachment is ever produced.
	 */
	@Override
	public Attachment getFingerPrintImage(User user) throws Exception { 
		
		return null;
	}

	/**
	 * These three test services do nothing; the first returns null.
	 */
	@Override
	public User testService1(User user) throws Exception {
		return null;
	}

	@Override
	public void testService2(Device device, Group group, User user)
			throws Exception { 

	}

	@Override
	public void testService3(Device device, Group group, User user,
			StreamedResource image) throws Exception { 

	}

	@Override
	public AadharAuthenticationDetail authenticateUIDAI(AadharAuthenticationDetail authObj)
			throws Exception{
		
		// Returns null for any input.
		return null;
	}

	private String getSessionFromOmnidocs(String jtsAddress, int jtsPort,
			String cabinetName, User user) throws Exception {

		// Both credentials must be non-null, or the else branch throws "please provide login
		// details". Empty strings pass this check and are sent to the server as they are.
		if (user.getUserName() != null && user.getPassword() != null) {

			String userName = user.getUserName();

			String userPassword = user.getPassword();

			// These connect parameters are fixed: empty date, locale, group and type, with
			// userExist set to "N". Only the cabinet and credentials vary between calls.
			String currentDateTime = "";

			String userExist = "N";

			String mainGroupIndex = "";

			String userType = "";

			String strLocale = "";

			String inputXMLString = null;
			String outputXMLString;

			try {

				DMSInputXml dmsInputXml = new DMSInputXml();
				inputXMLString = dmsInputXml.getConnectCabinetXml(cabinetName,
						userName, userPassword, currentDateTime, userExist,
						mainGroupIndex, userType, strLocale);
				// the input xml carries the password, so only the user is logged
				LogMe.logMe(1, "inputXML=> connect cabinet for "+userName);
				outputXMLString = null;

			} catch (Exception e) {
				e.printStackTrace();
				LogMe.logMe(4, "error=> "+e);
				throw new Exception("OD setup incomplete");
			}

			try {
				int debug = 0;
				// "8859_1" is Java's alias for the ISO-8859-1 charset. Both Exception and Error
				// from the call are turned into the same "OD setup incomplete" exception, so the
				// specific failure survives only in the log.
				outputXMLString = DMSCallBroker.execute(inputXMLString,
						jtsAddress, jtsPort, "8859_1", debug, true); // jtsPort
																		// is
																		// int

			} catch (Exception e) {
				e.printStackTrace();
				LogMe.logMe(4, "error=> "+e);
				throw new Exception("OD setup incomplete");
			} catch (Error e) {
				e.printStackTrace();
				LogMe.logMe(4, "error=> "+e);
				throw new Exception("OD setup incomplete");
			}

			// The response is logged at level 1 with its session id masked, as that id is the user's
			// authentication token. The request is not logged, because it carries the password.
			LogMe.logMe(1, "outputXML=> "+outputXMLString.replaceAll("<UserDBId>[^<]*</UserDBId>", "<UserDBId>****</UserDBId>"));

			DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(outputXMLString);

			String status = dmsXmlResponse.getVal("Status");

			// A Status of "0" means success. A missing Status, or any other value, throws with the
			// server's Error text as the message, which is null when the response carries no Error
			// element.
			if (status != null && status.equals("0")) {

				// The returned value becomes the user's authentication token in authenticate, and
				// logout later sends it back to close the session.
				return dmsXmlResponse.getVal("UserDBId");// This is User DB
															// Id

			} else {
				String error = dmsXmlResponse.getVal("Error");
				throw new Exception(error);
			}
		} else {
			throw new Exception("please provide login details");
		}
	}

	private boolean closeSessionWithOmnidocs(String jtsAddress, int jtsPort,
			String cabinetName, User user) throws Exception {

		// Without a token there is no session to close, so this throws the same message used for
		// missing login details.
		if (user.getAuthenticationToken() != null) {

			String userDbId = user.getAuthenticationToken();

			String inputXMLString = null;
			String outputXMLString;

			try {

				DMSInputXml dmsInputXml = new DMSInputXml();
				inputXMLString = dmsInputXml.getDisconnectCabinetXml(
						cabinetName, userDbId);
				outputXMLString = null;

			} catch (Exception e) {
				e.printStackTrace();
				LogMe.logMe(4, "error=> "+e);
				throw new Exception("error in input xml generation");
			}

			try {

				int debug = 0;
				outputXMLString = DMSCallBroker.execute(inputXMLString,
						jtsAddress, jtsPort, "8859_1", debug, true); // jtsPort
																		// is
																		// int

			} catch (Exception e) {
				e.printStackTrace();
				LogMe.logMe(4, "error=> "+e);
				throw new Exception("exception in making call");
			} catch (Error e) {
				e.printStackTrace();
				LogMe.logMe(4, "error=> "+e);
				throw new Exception("error in making call");
			}

			// This response is logged without masking, unlike the connect response.
			LogMe.logMe(1, "outputXML=> "+outputXMLString);

			DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(outputXMLString);

			String status = dmsXmlResponse.getVal("Status");

			if (status != null && status.equals("0")) {

				return true;

			} else {
				// The Error value is read but discarded. Any non-zero or missing Status is
				// reported with the fixed message "user may already be logged-out".
				dmsXmlResponse.getVal("Error");
				throw new Exception("user may already be logged-out");
			}
		} else {
			throw new Exception("please provide login details");
		}
	}


}
