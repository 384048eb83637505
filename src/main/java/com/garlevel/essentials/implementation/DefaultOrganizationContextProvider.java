/*
 * Supplies per-organization settings for the current request. Both getters read the Organization
 * stored as the thread variable "organization", which must be set earlier on the same thread.
 * getGeoFenceConfiguration wraps the first GeoFence configuration node in a new Configuration, and
 * getSecretKeyConfiguration returns the organization's data encryption key as bytes; both log any
 * failure and rethrow it unchanged. sendLogs only writes the client's log text to the log.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.organizationcontext.interfaces.OrganizationContextProvider;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.util.List;

public class DefaultOrganizationContextProvider implements
		OrganizationContextProvider {

	private APICallContext apiCallContext;
	private Configuration configuration;

	public APICallContext getAPICallContext() throws Exception {
		return apiCallContext;
	}

	public void setAPICallContext(APICallContext request) throws Exception {
		this.apiCallContext = request;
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

	@Override
	public Configuration getGeoFenceConfiguration() throws Exception {
		Configuration toReturn = null;
		Organization organization = null;
		try {
			LogMe.logMe(1, "inside getGeoFenceConfiguration Call");
			// The cast fails with ClassCastException if the thread variable holds another type.
			organization = (Organization) ThreadUtils.getThreadVariable("organization");
			// Matches GeoFence items at any depth of the organization's configuration; only the
			// first match is used.
			String xPath = "//childConfigurationItems[@configNodeName='GeoFence']";
			Configuration organizationConfiguration = organization.getConfiguration().configurationXMLToConfiguration();
			List<?> geoFenceNodes = organizationConfiguration.searchObjectGraph(xPath);
			ConfigurationNode geoFenceNode = geoFenceNodes.isEmpty() ? null : (ConfigurationNode) geoFenceNodes.get(0);
			if (geoFenceNode == null) {
				LogMe.logMe(1, "no geoFence configuration Found");
				// A missing node is logged and thrown, so callers never receive a null
				// configuration.
				throw new Exception("no geoFence configuration Found");
			}
			toReturn = new Configuration();
			toReturn.setConfiguratioNode(geoFenceNode);
			LogMe.logMe(1, "done getGeoFenceConfiguration Call");
			return toReturn;
		} catch (Exception e) {
			LogMe.logMe(4, e);
			throw e;
		}

	}

	@Override
	public StreamedResource getSecretKeyConfiguration() throws Exception {
		StreamedResource toReturn = null;
		Organization organization = null;
		try {
			LogMe.logMe(1, "inside getSecretKey Call");
			organization = (Organization) ThreadUtils.getThreadVariable("organization");
			String dataEncryptionKey = organization.getDataEncryptionKey();
			// An empty key counts as missing, so a zero-length key is never returned.
			if (dataEncryptionKey == null || dataEncryptionKey.isEmpty()) {
				LogMe.logMe(4, "no DataEncryptionKey fileName found");
				throw new Exception("no DataEncryptionKey found");
			}
			toReturn = new StreamedResource();
			// getBytes uses the platform default charset, so the returned bytes depend on the
			// JVM's encoding.
			toReturn.setStream(dataEncryptionKey.getBytes());
			LogMe.logMe(1, "done getSecretKey Call");
		} catch (Exception e) {
			LogMe.logMe(4, e);
			throw e;
		}
		return toReturn;
	}

	public Configuration getConfiguration() throws Exception {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration = configuration;
	}

	@Override
	public void sendLogs(StreamedResource logs) throws Exception {
		// The stream bytes are decoded with the platform default charset, and logs is expected to
		// be non-null.
		String logText = new String(logs.getStream());
		LogMe.logMe(1, "logs from client => " + logText);
	}
}
