/* Stand-in for the document-management API (not available here): the document-management and workflow server itself, in
 * process, one per address and port. It starts with the cabinets, users, folders and data classes of
 * stubs/resources/document-server.xml and keeps the sessions, folders, documents and stored images
 * that requests make. */
package com.garlevel.dmsapi;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class DocumentServer {
	private static final Map<String, DocumentServer> SERVERS = new HashMap<>();

	private final AtomicInteger nextIndex = new AtomicInteger(1001);
	private final Map<String, Cabinet> cabinets = new HashMap<>();

	public static class Folder {
		public final int index;
		public final int parentIndex;
		public final String name;

		Folder(int index, int parentIndex, String name) {
			this.index = index;
			this.parentIndex = parentIndex;
			this.name = name;
		}
	}

	public static class StoredDocument {
		public final int index;
		public final String folderIndex;
		public final String name;
		public final String imageIndex;
		/** Data-class field index to value. */
		public final Map<String, String> dataClassValues = new LinkedHashMap<>();

		StoredDocument(int index, String folderIndex, String name, String imageIndex) {
			this.index = index;
			this.folderIndex = folderIndex;
			this.name = name;
			this.imageIndex = imageIndex;
		}
	}

	static class Cabinet {
		final Map<String, String> users = new HashMap<>();
		final Map<String, String> sessions = new HashMap<>();
		final List<Folder> folders = new ArrayList<>();
		final List<StoredDocument> documents = new ArrayList<>();
		/** Data-class index to its XML from the settings. */
		final Map<String, Element> dataClasses = new LinkedHashMap<>();
		final Map<Integer, byte[]> images = new HashMap<>();
	}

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
			NodeList cabinetElements = factory.newDocumentBuilder().parse(in).getElementsByTagName("Cabinet");
			for (int i = 0; i < cabinetElements.getLength(); i++) {
				Element element = (Element) cabinetElements.item(i);
				Cabinet cabinet = new Cabinet();
				cabinets.put(element.getAttribute("name"), cabinet);
				for (Element user : children(element, "User")) {
					cabinet.users.put(user.getAttribute("name"), user.getAttribute("password"));
				}
				for (Element folder : children(element, "Folder")) {
					cabinet.folders.add(new Folder(Integer.parseInt(folder.getAttribute("index")), 0, folder.getAttribute("name")));
				}
				for (Element dataClass : children(element, "DataClass")) {
					cabinet.dataClasses.put(dataClass.getAttribute("index"), dataClass);
				}
			}
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> found = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			found.add((Element) nodes.item(i));
		}
		return found;
	}

	/** The folders of a cabinet. */
	public synchronized List<Folder> folders(String cabinet) {
		return new ArrayList<>(cabinets.get(cabinet).folders);
	}

	/** The documents of a cabinet. */
	public synchronized List<StoredDocument> documents(String cabinet) {
		return new ArrayList<>(cabinets.get(cabinet).documents);
	}

	/** The bytes of a stored image. */
	public synchronized byte[] image(String cabinet, int imageIndex) {
		return cabinets.get(cabinet).images.get(imageIndex);
	}

	/** Stores an image's bytes and gives its index. */
	public synchronized int storeImage(String cabinetName, byte[] bytes) throws Exception {
		Cabinet cabinet = cabinets.get(cabinetName);
		if (cabinet == null) {
			throw new Exception("no cabinet " + cabinetName);
		}
		int index = nextIndex.getAndIncrement();
		cabinet.images.put(index, bytes);
		return index;
	}

	/** Answers one request. */
	public synchronized String handle(String inputXml) {
		DMSXmlResponse in = new DMSXmlResponse(inputXml);
		String option = in.getVal("Option");
		Cabinet cabinet = cabinets.get(in.getVal("CabinetName"));
		if (cabinet == null) {
			return error(option, "-50001", "no cabinet " + in.getVal("CabinetName"));
		}
		if (option.equals("NGOConnectCabinet")) {
			if (!in.getVal("UserPassword").equals(cabinet.users.get(in.getVal("UserName")))) {
				return error(option, "-50079", "user name or password not valid");
			}
			String session = String.valueOf(nextIndex.getAndIncrement());
			cabinet.sessions.put(session, in.getVal("UserName"));
			return answer(option, "UserDBId", session);
		}
		if (!cabinet.sessions.containsKey(in.getVal("UserDBId"))) {
			return error(option, "-50146", "no such session");
		}
		switch (option) {
		case "NGODisconnectCabinet":
			cabinet.sessions.remove(in.getVal("UserDBId"));
			return answer(option);
		case "NGOGetFolderIdForName":
			for (Folder folder : cabinet.folders) {
				if (String.valueOf(folder.parentIndex).equals(in.getVal("ParentFolderIndex")) && folder.name.equals(in.getVal("FolderName"))) {
					return answer(option, "FolderIndex", String.valueOf(folder.index));
				}
			}
			return error(option, "-50015", "no folder " + in.getVal("FolderName"));
		case "NGOAddFolder":
			Folder folder = new Folder(nextIndex.getAndIncrement(), Integer.parseInt(in.getVal("ParentFolderIndex")), in.getVal("FolderName"));
			cabinet.folders.add(folder);
			return answer(option, "FolderIndex", String.valueOf(folder.index));
		case "NGOAddDocument":
			return addDocument(option, cabinet, in);
		case "NGOGetDataDefListExt":
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, Element> dataClass : cabinet.dataClasses.entrySet()) {
				list.append("<DataDefinition><DataDefIndex>").append(dataClass.getKey()).append("</DataDefIndex><DataDefName>")
						.append(dataClass.getValue().getAttribute("name")).append("</DataDefName></DataDefinition>");
			}
			return answer(option, "DataDefinitions", list.toString());
		case "NGOGetDataDefProperty":
			Element dataClass = cabinet.dataClasses.get(in.getVal("DataDefIndex"));
			if (dataClass == null) {
				return error(option, "-50050", "no data class " + in.getVal("DataDefIndex"));
			}
			StringBuilder fields = new StringBuilder();
			for (Element field : children(dataClass, "Field")) {
				fields.append("<Field><IndexId>").append(field.getAttribute("index")).append("</IndexId><IndexName>")
						.append(field.getAttribute("name")).append("</IndexName><IndexType>").append(field.getAttribute("type"))
						.append("</IndexType></Field>");
			}
			return answer(option, "Fields", fields.toString());
		default:
			return error(option, "-50000", "call not supported: " + option);
		}
	}

	private String addDocument(String option, Cabinet cabinet, DMSXmlResponse in) {
		String folderIndex = in.getVal("ParentFolderIndex");
		if (cabinet.folders.stream().noneMatch(folder -> String.valueOf(folder.index).equals(folderIndex))) {
			return error(option, "-50015", "no folder " + folderIndex);
		}
		StoredDocument document = new StoredDocument(nextIndex.getAndIncrement(), folderIndex, in.getVal("DocumentName"), in.getVal("ISIndex"));
		String dataClassValues = in.getVal("DataDefName");
		if (dataClassValues != null && !dataClassValues.isEmpty()) {
			Vector<String> fields = new DMSXmlResponse("<Fields>" + dataClassValues + "</Fields>").createList("Fields", "Field").getVectorList();
			for (String field : fields) {
				DMSXmlResponse value = new DMSXmlResponse(field);
				document.dataClassValues.put(value.getVal("IndexId"), value.getVal("IndexValue"));
			}
		}
		cabinet.documents.add(document);
		return answer(option, "DocumentIndex", String.valueOf(document.index));
	}

	static String answer(String option, String... namesAndValues) {
		return DMSInputXml.request(option, namesAndValues).replace(option + "_Input>", option + "_Output>")
				.replace("</Option>", "</Option><Status>0</Status>");
	}

	static String error(String option, String status, String message) {
		return DMSInputXml.request(option, "Status", status, "Error", message).replace(option + "_Input>", option + "_Output>");
	}
}
