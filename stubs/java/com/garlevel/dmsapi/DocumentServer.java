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

	public static class WorkItem {
		public final String processInstanceId;
		public final String processDefinitionId;
		public String activityName;
		public int queueId = 1;
		/** The data fields and document indexes it was sent. */
		public final Map<String, String> values = new LinkedHashMap<>();
		public final Map<String, String> documents = new LinkedHashMap<>();

		WorkItem(String processInstanceId, String processDefinitionId, String activityName) {
			this.processInstanceId = processInstanceId;
			this.processDefinitionId = processDefinitionId;
			this.activityName = activityName;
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
		/** Process name to its settings. */
		final Map<String, Element> processes = new HashMap<>();
		final Map<String, WorkItem> workItems = new LinkedHashMap<>();
	}

	public static synchronized DocumentServer at(String address, int port) throws Exception {
		DocumentServer server = SERVERS.get(address + ":" + port);
		if (server == null) {
			server = new DocumentServer();
			SERVERS.put(address + ":" + port, server);
		}
		return server;
	}

	/** The server the archive library stores on: the archiveAddress and archivePort of the settings. */
	public static DocumentServer archive() throws Exception {
		Element settings = settings();
		return at(settings.getAttribute("archiveAddress"), Integer.parseInt(settings.getAttribute("archivePort")));
	}

	private static Element settings() throws Exception {
		try (InputStream in = DocumentServer.class.getClassLoader().getResourceAsStream("document-server.xml")) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
	}

	private DocumentServer() throws Exception {
		NodeList cabinetElements = settings().getElementsByTagName("Cabinet");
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
			for (Element process : children(element, "Process")) {
				cabinet.processes.put(process.getAttribute("name"), process);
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

	/** A work item of a cabinet, or null. */
	public synchronized WorkItem workItem(String cabinet, String processInstanceId) {
		return cabinets.get(cabinet).workItems.get(processInstanceId);
	}

	/** Moves a work item to another activity, as a person working on the server would. */
	public synchronized void moveWorkItem(String cabinet, String processInstanceId, String activityName) {
		cabinets.get(cabinet).workItems.get(processInstanceId).activityName = activityName;
	}

	/** Moves a work item of the server at that address and port; the start calls this for a person working on the server. */
	public static void moveWorkItem(String address, int port, String cabinet, String processInstanceId, String activityName)
			throws Exception {
		at(address, port).moveWorkItem(cabinet, processInstanceId, activityName);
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
		if (option.equals("OFMCUpload")) {
			return upload(inputXml);
		}
		String cabinetName = in.getVal("CabinetName") != null ? in.getVal("CabinetName") : in.getVal("EngineName");
		Cabinet cabinet = cabinets.get(cabinetName);
		if (cabinet == null) {
			return error(option, "-50001", "no cabinet " + cabinetName);
		}
		if (option.equals("NGOConnectCabinet")) {
			if (!in.getVal("UserPassword").equals(cabinet.users.get(in.getVal("UserName")))) {
				return error(option, "-50079", "user name or password not valid");
			}
			String session = String.valueOf(nextIndex.getAndIncrement());
			cabinet.sessions.put(session, in.getVal("UserName"));
			return answer(option, "UserDBId", session);
		}
		String session = in.getVal("UserDBId") != null ? in.getVal("UserDBId") : in.getVal("SessionId");
		if (!cabinet.sessions.containsKey(session)) {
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
		case "WMSearchWorkItems":
			WorkItem item = cabinet.workItems.get(in.getVal("ProcessInstanceName"));
			if (item == null || !item.processDefinitionId.equals(in.getVal("ProcessDefinitionID"))) {
				return workflowAnswer(option, 18, "no work item " + in.getVal("ProcessInstanceName"));
			}
			return workflowAnswer(option, 0, null, "ActivityName", item.activityName, "QueueId", String.valueOf(item.queueId));
		default:
			return error(option, "-50000", "call not supported: " + option);
		}
	}

	/** Starts a work item of the process named by the form, for a user with a password of a cabinet. */
	private String upload(String inputXml) {
		String option = "OFMCUpload";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element input = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(inputXml))).getDocumentElement();
			String user = input.getElementsByTagName("Name").item(0).getTextContent();
			String password = input.getElementsByTagName("Password").item(0).getTextContent();
			String form = input.getElementsByTagName("FORMNAME").item(0).getTextContent();
			for (Cabinet cabinet : cabinets.values()) {
				Element process = cabinet.processes.get(form);
				if (password.equals(cabinet.users.get(user)) && process != null) {
					WorkItem item = new WorkItem(form + "-" + nextIndex.getAndIncrement(), process.getAttribute("id"),
							process.getAttribute("firstActivity"));
					copyChildren((Element) input.getElementsByTagName("DataFields").item(0), item.values);
					copyChildren((Element) input.getElementsByTagName("Documents").item(0), item.documents);
					cabinet.workItems.put(item.processInstanceId, item);
					System.err.println("work item " + item.processInstanceId + " started at activity " + item.activityName);
					return workflowAnswer(option, 0, null, "ProcessInstanceId", item.processInstanceId);
				}
			}
			return workflowAnswer(option, 11, "user not valid or no process for " + form);
		} catch (Exception e) {
			return workflowAnswer(option, 400, "request not understood: " + e.getMessage());
		}
	}

	private static void copyChildren(Element parent, Map<String, String> into) {
		for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				into.put(child.getNodeName(), child.getTextContent());
			}
		}
	}

	static String workflowAnswer(String option, int mainCode, String description, String... namesAndValues) {
		String[] all = new String[namesAndValues.length + 4];
		all[0] = "MainCode";
		all[1] = String.valueOf(mainCode);
		all[2] = "Description";
		all[3] = description;
		System.arraycopy(namesAndValues, 0, all, 4, namesAndValues.length);
		return DMSInputXml.request(option, all).replace(option + "_Input>", option + "_Output>");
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
