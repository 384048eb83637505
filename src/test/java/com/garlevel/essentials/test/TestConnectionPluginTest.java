/*
 * Loads the test-connection plugin and calls its testConnection operation through Host.call with
 * the argument text []. It expects a streamed result whose bytes read Connection Successful.
 */
package com.garlevel.essentials.test;

import com.garlevel.essentials.test.interfaces.TestConnection;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.start.Host;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TestConnectionPluginTest {

	@Test
	void testConnectionAnswersThroughThePlugin() throws Exception {
		TestConnection testConnection = Host.find(Host.load("com.garlevel.essentials.test.plugins.TestConnectionPlugin"), TestConnection.class);
		StreamedResource result = (StreamedResource) Host.call(testConnection, "testConnection", "[]");
		assertEquals("Connection Successful", new String(result.getStream()));
	}
}
