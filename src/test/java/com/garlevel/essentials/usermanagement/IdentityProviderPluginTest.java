/*
 * Exercises the three services that one identity-provider plugin load gives: a user sign-in and
 * device registration service, a document-server sign-in that opens and closes cabinet sessions,
 * and an identity-number check. The services are found once for the whole class. A file database
 * under target has its DEVICEREGISTRY table emptied once before the tests. Because a repeated app
 * id is refused, tests that register devices use names and app ids of their own. Tests that read
 * logs put an in-memory LogMe on the thread, and clear takes it off after each test together with
 * the thread's user.
 */
package com.garlevel.essentials.usermanagement;

import com.garlevel.essentials.implementation.AuthenticateUser;
import com.garlevel.essentials.implementation.ODAuthentication;
import com.garlevel.essentials.implementation.UdIdAuthenticateUser;
import com.garlevel.essentials.usermanagement.resources.concrete.AadharAuthenticationDetail;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Group;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IdentityProviderPluginTest {
	/**
	 * H2 runs the INIT script on each connection, so the schema from devices-schema.sql exists
	 * before the delete runs.
	 */
	private static final String DEVICES_URL = "jdbc:h2:./target/devices;INIT=RUNSCRIPT FROM 'classpath:devices-schema.sql'";
	private static AuthenticateUser authenticateUser;
	private static ODAuthentication documentServer;
	private static UdIdAuthenticateUser identityNumber;

	@BeforeAll
	static void load() throws Exception {
		List<Object> built = Host.load("com.garlevel.essentials.usermanagement.plugins.IdentityProviderPlugin");
		authenticateUser = Host.find(built, AuthenticateUser.class);
		documentServer = Host.find(built, ODAuthentication.class);
		identityNumber = Host.find(built, UdIdAuthenticateUser.class);
		// Rows kept in the file from an earlier run could otherwise turn a test's first saveDevice
		// into an app-id already generated failure.
		try (Connection connection = DriverManager.getConnection(DEVICES_URL, "sa", ""); Statement statement = connection.createStatement()) {
			statement.execute("DELETE FROM DEVICEREGISTRY");
		}
	}

	@AfterEach
	void clear() {
		// Takes off the user and the logger a test put on the thread, so neither reaches the next
		// test.
		ThreadUtils.setThreadVariable("user", null);
		LogMe.setThreadLogger(null);
	}

	private static User user(String name, String password) {
		User user = new User();
		user.setUserName(name);
		user.setPassword(password);
		return user;
	}

	/**
	 * Every field the registration checks is filled, so a test can spoil exactly one to reach one
	 * error. The udid is derived from the name, so tab-1 gives udid-tab-1.
	 */
	private static Device device(String name, String appId, String os) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setAppId(appId);
		device.setThirdPartyToken("push-token");
		device.setDeviceOS(os);
		device.setUdid("udid-" + name);
		return device;
	}

	/**
	 * Sign-in with the right password gives a token that isUserAuthenticated accepts, while a
	 * made-up token for the same name is refused. Logging out the thread's user clears the token;
	 * after that the user no longer counts as signed in and a second logout fails. A wrong
	 * password and an unknown name both give the same message.
	 */
	@Test
	void authenticateUserSignsInKnownUsersAndLogsOut() throws Exception {
		User supervisor = authenticateUser.authenticate(user("supervisor", "supervisor351"));
		assertNotNull(supervisor.getAuthenticationToken());
		assertTrue(authenticateUser.isUserAuthenticated(supervisor));
		User madeUp = user("supervisor", null);
		madeUp.setAuthenticationToken("1234");
		assertFalse(authenticateUser.isUserAuthenticated(madeUp));
		ThreadUtils.setThreadVariable("user", supervisor);
		assertNull(authenticateUser.logout().getAuthenticationToken());
		assertFalse(authenticateUser.isUserAuthenticated(supervisor));
		assertEquals("user is not authenticated", assertThrows(Exception.class, authenticateUser::logout).getMessage());
		assertEquals("user can't be authenticated", assertThrows(Exception.class, () -> authenticateUser.authenticate(user("supervisor", "wrong"))).getMessage());
		assertEquals("user can't be authenticated", assertThrows(Exception.class, () -> authenticateUser.authenticate(user("intruder", "supervisor351"))).getMessage());
	}

	/**
	 * This service keeps a new device inactive. authenticateDevice reports false for the
	 * registered tab-1 even though the device sent in claims true, and also false for a device
	 * never registered. A second save of app-1 fails.
	 */
	@Test
	void authenticateUserRegistersDevicesInactive() throws Exception {
		authenticateUser.saveDevice(device("tab-1", "app-1", "android"));
		assertEquals("app-id already generated", assertThrows(Exception.class, () -> authenticateUser.saveDevice(device("tab-1", "app-1", "android"))).getMessage());
		Device checked = device("tab-1", "app-1", "android");
		checked.setAuthenticated(true);
		assertFalse(authenticateUser.authenticateDevice(checked).getAuthenticated());
		Device unregistered = device("tab-7", "app-7", "android");
		unregistered.setAuthenticated(true);
		assertFalse(authenticateUser.authenticateDevice(unregistered).getAuthenticated());
	}

	/**
	 * Each device lacks or spoils one field. The two app-id messages differ: saveDevice with a
	 * null app id gives one with no full stop, and authenticateDevice with an empty one gives one
	 * ending in a full stop. The udid is checked here for an iOS device through the document
	 * server, and both services refuse symbian as an OS.
	 */
	@Test
	void deviceFieldsAndOsAreChecked() {
		assertEquals("device not valid", assertThrows(Exception.class, () -> authenticateUser.saveDevice(device(null, "a", "android"))).getMessage());
		assertEquals("app-id not specified", assertThrows(Exception.class, () -> authenticateUser.saveDevice(device("d", null, "android"))).getMessage());
		assertEquals("app-id not specified.", assertThrows(Exception.class, () -> authenticateUser.authenticateDevice(device("d", "", "android"))).getMessage());
		Device noToken = device("d", "a", "android");
		noToken.setThirdPartyToken(null);
		assertEquals("third-party-token not specified", assertThrows(Exception.class, () -> authenticateUser.saveDevice(noToken)).getMessage());
		assertEquals("device-os not specified", assertThrows(Exception.class, () -> authenticateUser.authenticateDevice(device("d", "a", null))).getMessage());
		Device noUdid = device("d", "a", "iOS");
		noUdid.setUdid("");
		assertEquals("device-udid not specified", assertThrows(Exception.class, () -> documentServer.saveDevice(noUdid)).getMessage());
		assertEquals("not valid device-os", assertThrows(Exception.class, () -> authenticateUser.saveDevice(device("d", "a", "symbian"))).getMessage());
		assertEquals("not valid device-os", assertThrows(Exception.class, () -> documentServer.authenticateDevice(device("d", "a", "symbian"))).getMessage());
	}

	/**
	 * The organization is put on the thread before asking. The configuration must be a GeoFence
	 * document with a radius of 500 metres.
	 */
	@Test
	void applicationConfigurationIsTheOrganizationsGeoFence() throws Exception {
		Organization organization = new Organization();
		organization.setOrgName("ICICI Bank");
		ThreadUtils.setThreadVariable("organization", HibernateUtil.getMatchingSaveable(organization));
		String geoFence = authenticateUser.getApplicationConfiguration().getConfigurationXmlText();
		assertTrue(geoFence.startsWith("<GeoFence>"));
		assertTrue(geoFence.contains("<RadiusInMeters>500</RadiusInMeters>"));
	}

	/**
	 * Each test service must log the names it receives. The in-memory lines are joined so that
	 * contains can search across all of them.
	 */
	@Test
	void testServicesLogWhatTheyAreSent() throws Exception {
		LogMe logger = new LogMe();
		logger.enableInMemoryLogging();
		LogMe.setThreadLogger(logger);
		Group group = new Group();
		group.setGroupName("tellers");
		assertEquals("alice", authenticateUser.testService1(user("alice", null)).getUserName());
		authenticateUser.testService2(device("tab-9", "a", "android"), group, user("bob", null));
		authenticateUser.testService3(device("tab-8", "a", "android"), group, user("carol", null), new StreamedResource("x"));
		String logged = String.join("\n", logger.getInMemoryLines());
		assertTrue(logged.contains("testService1 -> User Name : alice"));
		assertTrue(logged.contains("Coming User Name : bob") && logged.contains("Coming Device Name : tab-9"));
		assertTrue(logged.contains("Coming User Name : carol") && logged.contains("Coming Group Name : tellers"));
	}

	/**
	 * Sign-in gives a session id as the token, and the in-memory log must not hold it as the text
	 * of an XML element. Once logout clears it, a user still carrying the old session cannot log
	 * out again. A wrong password gives this service's own message, and getRole with null must
	 * list five roles.
	 */
	@Test
	void documentServerOpensAndClosesCabinetSessions() throws Exception {
		LogMe logger = new LogMe();
		logger.enableInMemoryLogging();
		LogMe.setThreadLogger(logger);
		User supervisor = documentServer.authenticate(user("supervisor", "supervisor351"));
		String session = supervisor.getAuthenticationToken();
		assertNotNull(session);
		assertFalse(String.join("\n", logger.getInMemoryLines()).contains(">" + session + "<"));
		ThreadUtils.setThreadVariable("user", supervisor);
		assertNull(documentServer.logout().getAuthenticationToken());
		User stale = user("supervisor", null);
		stale.setAuthenticationToken(session);
		ThreadUtils.setThreadVariable("user", stale);
		assertEquals("user may already be logged-out", assertThrows(Exception.class, documentServer::logout).getMessage());
		assertEquals("user name or password not valid",
				assertThrows(Exception.class, () -> documentServer.authenticate(user("supervisor", "wrong"))).getMessage());
		assertEquals(5, documentServer.getRole(null).size());
	}

	/**
	 * Unlike the user sign-in service, this one leaves a registered device active. It uses tab-2
	 * and app-2 so its rows never meet those of the other registration test in the shared table.
	 */
	@Test
	void documentServerRegistersDevicesActive() throws Exception {
		documentServer.saveDevice(device("tab-2", "app-2", "windows"));
		assertTrue(documentServer.authenticateDevice(device("tab-2", "app-2", "windows")).getAuthenticated());
		Device unregistered = device("tab-6", "app-6", "windows");
		unregistered.setAuthenticated(true);
		assertFalse(documentServer.authenticateDevice(unregistered).getAuthenticated());
		assertEquals("app-id already generated", assertThrows(Exception.class, () -> documentServer.saveDevice(device("tab-2", "app-2", "windows"))).getMessage());
	}

	/**
	 * The check succeeds for the name that goes with the number and fails once the name is
	 * changed.
	 */
	@Test
	void identityNumberCheckMatchesTheResident() throws Exception {
		AadharAuthenticationDetail resident = new AadharAuthenticationDetail();
		resident.setUid("999941057058");
		resident.setName("Shivshankar Choudhury");
		assertTrue(identityNumber.authenticateUIDAI(resident).isAuthenticated());
		resident.setName("Someone Else");
		assertFalse(identityNumber.authenticateUIDAI(resident).isAuthenticated());
	}
}
