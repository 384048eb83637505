/* Stand-in for the document-management API (not available here): sends a request to the server at the address and port; here the
 * server is the in-process DocumentServer kept for that address and port. */
package com.garlevel.dmsapi;

public class DMSCallBroker {
	public static String execute(String inputXml, String address, int port, String encoding, int debug, boolean unused) throws Exception {
		return DocumentServer.at(address, port).handle(inputXml);
	}

	public static String execute(String inputXml, String address, int port, int debug) throws Exception {
		return DocumentServer.at(address, port).handle(inputXml);
	}
}
