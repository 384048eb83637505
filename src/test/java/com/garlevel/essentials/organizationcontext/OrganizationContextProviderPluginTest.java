/*
 * Tests the organization-context provider, which works from the organization held in the
 * "organization" thread variable. Before each test that organization is resolved through
 * HibernateUtil.getMatchingSaveable and put on the thread. After each test the variable and the
 * thread logger are cleared, so later tests on the same thread do not inherit them. The checks
 * cover the geo-fence configuration, the secret key and log forwarding, plus failure when the
 * organization has no key or none is set.
 */
package com.garlevel.essentials.organizationcontext;

import com.garlevel.essentials.organizationcontext.interfaces.OrganizationContextProvider;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrganizationContextProviderPluginTest {
	private OrganizationContextProvider provider;
	private Organization organization;

	@BeforeEach
	void load() throws Exception {
		provider = Host.find(Host.load("com.garlevel.essentials.organizationcontext.plugins.OrganizationContextProviderPlugin"),
				OrganizationContextProvider.class);
		organization = new Organization();
		organization.setOrgName("ICICI Bank");
		// The matching stored organization replaces the bare one, so it carries the configuration
		// and the key that the assertions read.
		organization = (Organization) HibernateUtil.getMatchingSaveable(organization);
		ThreadUtils.setThreadVariable("organization", organization);
	}

	@AfterEach
	void clear() {
		ThreadUtils.setThreadVariable("organization", null);
		LogMe.setThreadLogger(null);
	}

	@Test
	void geoFenceConfigurationIsTheOrganizationsGeoFenceNode() throws Exception {
		Configuration geoFence = provider.getGeoFenceConfiguration();
		assertEquals("GeoFence", geoFence.getConfiguratioNode().getConfigNodeName());
		// The search path goes from the root node to its child whose configNodeName is
		// RadiusInMeters, and get(0) takes the first match.
		assertEquals("500", ((ConfigurationNode) geoFence.searchObjectGraph(
				"configuratioNode/childConfigurationItems[@configNodeName='RadiusInMeters']").get(0)).getTextWithinNode());
	}

	@Test
	void secretKeyIsTheOrganizationsDataEncryptionKey() throws Exception {
		// The secret-key resource holds exactly the bytes of the organization's key string.
		assertEquals(organization.getDataEncryptionKey(), new String(provider.getSecretKeyConfiguration().getStream()));
	}

	@Test
	void sendLogsLogsWhatItIsSent() throws Exception {
		LogMe logger = new LogMe();
		// In-memory logging lets the test read the logged lines back; the logger is set for this
		// thread only and is removed in clear.
		logger.enableInMemoryLogging();
		LogMe.setThreadLogger(logger);
		provider.sendLogs(new StreamedResource("client went offline"));
		// The received text is expected to be logged after the prefix "logs from client => ".
		assertTrue(logger.getInMemoryLines().stream().anyMatch(line -> line.contains("logs from client => client went offline")));
	}

	@Test
	void organizationWithoutKeyOrNoOrganizationFails() {
		// An organization without a DataEncryptionKey fails with a message; with no organization
		// at all, both getters throw NullPointerException.
		ThreadUtils.setThreadVariable("organization", new Organization());
		assertEquals("no DataEncryptionKey found", assertThrows(Exception.class, provider::getSecretKeyConfiguration).getMessage());
		ThreadUtils.setThreadVariable("organization", null);
		assertThrows(NullPointerException.class, provider::getSecretKeyConfiguration);
		assertThrows(NullPointerException.class, provider::getGeoFenceConfiguration);
	}
}
