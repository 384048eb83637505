/*
 * Answers a connection check with a fixed "Connection Successful" stream and reports fixed
 * identity values: version 3.2, abstraction name TestConnection and identifier test. It keeps no
 * state, ignores configuration and call context, and its getters for those return null.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.test.interfaces.TestConnection;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

public class URLConnectionTest implements TestConnection {

	public URLConnectionTest() {
	}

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
		return "3.2";
	}

	public String getAbstractionName() throws Exception {
		return "TestConnection";
	}

	public String getIdentifier() throws Exception {
		return "test";
	}

	/**
	 * Builds a fresh resource on each call without contacting any external system, so success only
	 * shows that the call reached this class.
	 */
	public StreamedResource testConnection() throws Exception {
		StreamedResource streamedResource = new StreamedResource();
		streamedResource.setStream("Connection Successful".getBytes());
		return streamedResource;
	}

}
