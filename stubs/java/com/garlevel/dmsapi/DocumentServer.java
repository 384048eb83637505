/* Stand-in for the document-management API (not available here): the document-management and workflow server itself, in
 * process, one per address and port. It starts with the cabinets and users of
 * stubs/resources/document-server.xml and keeps the sessions it opens. */
package com.garlevel.dmsapi;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DocumentServer {
	private static final Map<String, DocumentServer> SERVERS = new HashMap<>();
	private static final AtomicLong NEXT_SESSION = new AtomicLong(7001);

	/** Per cabinet: user name to password. */
	final Map<String, Map<String, String>> users = new HashMap<>();
	/** Per cabinet: open session id to user name. */
	final Map<String, Map<String, String>> sessions = new HashMap<>();

	public static synchronized DocumentServer at(String address, int port) throws Exception {
		DocumentServer server = SERVERS.get(address + ":" + port);
		if (server == null) {
			server = new DocumentServer();
			SERVERS.put(address + ":" + port, server);
		}
		return server;
	}

	private DocumentServer() throws Exception {
		try (InputStream in = DocumentServer.class.getClassLoader().getResourceAsStream("document-server.xml")) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList cabinets = factory.newDocumentBuilder().parse(in).getElementsByTagName("Cabinet");
			for (int i = 0; i < cabinets.getLength(); i++) {
				Element cabinet = (Element) cabinets.item(i);
				String name = cabinet.getAttribute("name");
				users.put(name, new HashMap<>());
				sessions.put(name, new HashMap<>());
				NodeList cabinetUsers = cabinet.getElementsByTagName("User");
				for (int j = 0; j < cabinetUsers.getLength(); j++) {
					Element user = (Element) cabinetUsers.item(j);
					users.get(name).put(user.getAttribute("name"), user.getAttribute("password"));
				}
			}
		}
	}

	/** Answers one request. */
	public synchronized String handle(String inputXml) {
		DMSXmlResponse in = new DMSXmlResponse(inputXml);
		String option = in.getVal("Option");
		String cabinet = in.getVal("CabinetName");
		if (!users.containsKey(cabinet)) {
			return error(option, "-50001", "no cabinet " + cabinet);
		}
		switch (option) {
		case "NGOConnectCabinet":
			if (!in.getVal("UserPassword").equals(users.get(cabinet).get(in.getVal("UserName")))) {
				return error(option, "-50079", "user name or password not valid");
			}
			String session = String.valueOf(NEXT_SESSION.getAndIncrement());
			sessions.get(cabinet).put(session, in.getVal("UserName"));
			return answer(option, "UserDBId", session);
		case "NGODisconnectCabinet":
			if (sessions.get(cabinet).remove(in.getVal("UserDBId")) == null) {
				return error(option, "-50146", "no such session");
			}
			return answer(option);
		default:
			return error(option, "-50000", "call not supported: " + option);
		}
	}

	static String answer(String option, String... namesAndValues) {
		return DMSInputXml.request(option, namesAndValues).replace(option + "_Input>", option + "_Output>")
				.replace("</Option>", "</Option><Status>0</Status>");
	}

	static String error(String option, String status, String message) {
		return DMSInputXml.request(option, "Status", status, "Error", message).replace(option + "_Input>", option + "_Output>");
	}
}
