/* Stand-in for the workflow client library (not available here): sends a request to the workflow
 * server at the address and port; here the in-process DocumentServer kept for them. */
package com.garlevel.omni.wf.util.app;

import com.garlevel.dmsapi.DocumentServer;

public class NGEjbClient {
	private static final NGEjbClient SHARED = new NGEjbClient();

	public static NGEjbClient getSharedInstance() {
		return SHARED;
	}

	public String makeCall(String address, String port, String appServerType, String inputXml) throws Exception {
		return DocumentServer.at(address, Integer.parseInt(port)).handle(inputXml);
	}
}
