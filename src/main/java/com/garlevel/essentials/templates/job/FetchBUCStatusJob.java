/*
 * Polls a workflow server for the state of each business use case whose status remark is
 * "submitted", and closes or rejects the ones that have reached a configured activity. The job
 * configuration XML supplies, per BUC name, an OFMapping with Server keys (address, port, cabinet)
 * and Process keys (definition id, accept and rejection activity names). For each BUC it sends a
 * WMSearchWorkItems request built with the linked user's authentication token through
 * DMSCallBroker, then reads MainCode, ActivityName and QueueId from the reply. A matching activity
 * sets status code 2, saves the BUC and queues an asynchronous APIResponse for that user. A
 * failure on one BUC is printed and the loop moves on to the next.
 */
package com.garlevel.essentials.templates.job;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.APIResponse;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.DeviceQueue;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.jobhook.AbstractJob;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import com.garlevel.omni.jts.cmgr.XMLParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FetchBUCStatusJob extends AbstractJob {

	/**
	 * Fetches the status of BUC
	 * 
	 * @param configuration
	 *            job configuration holding the OF mappings
	 * @throws Exception
	 */
	private void fetchBUCStatus(Configuration configuration) throws Exception {
		// The blank entity, with its properties nulled, is the query example for search(); only
		// the status remark set below is filled in before searching.
		BusinessUseCase bucToSearch = new BusinessUseCase();
		HibernateUtil.nullifyObjectProperties(bucToSearch);

		// The organization is found by matching a name-only example and may be null, which the
		// log-level check below guards. It is also stored as a thread variable and attached to
		// every response this run creates.
		Organization organization = new Organization();
		organization.setOrgName("ICICI Bank");
		organization = (Organization) HibernateUtil.getMatchingSaveable(organization);

		ThreadUtils.setThreadVariable("organization", organization);

		// Installs an in-memory logger for this thread; if installing it fails, the error is
		// logged and the job still runs.
		LogMe logMe = new LogMe();
		logMe.enableInMemoryLogging();
		try {
			LogMe.setThreadLogger(logMe);
		} catch (Exception e) {
			LogMe.logMe(4, e);
		}

		if (organization != null) {
			logMe.setCurrentLevel(organization.getOrganizationLogLevel());
		}

		bucToSearch.setStatusRemark("submitted");
		List<TemplateableResource> listOfBUCs = bucToSearch.search();
		LogMe.logMe(1, "number of BUC=>" + listOfBUCs.size());

		
		String xPath = null;
		for (Iterator<TemplateableResource> itr = listOfBUCs.iterator(); itr.hasNext();) {
			try {
				BusinessUseCase initiatedBUC = (BusinessUseCase) itr.next();
				LogMe.logMe(1, "initiatedBUC=>" + initiatedBUC.toJson());
				xPath = "./*/OFMapping[@bucName='" + initiatedBUC.getBucName() + "']";
				Node ofConfigNode = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText())
						.item(0);
				Node serverInfoNode;
				Node processInfoNode;
				String processDefId;

				// Server and Process are children of the matched mapping, and each holds Key
				// elements picked out by their name attribute and trimmed.
				xPath = "./Server";
				serverInfoNode = configuration.searchObjectGraph(xPath, (Element) ofConfigNode).item(0);
				xPath = "./Key[@name = 'serverAddress']";
				String jtsAddress = configuration.searchObjectGraph(xPath, (Element) serverInfoNode).item(0)
						.getTextContent().trim();
				xPath = "./Key[@name = 'serverPort']";
				String jtsPort = configuration.searchObjectGraph(xPath, (Element) serverInfoNode).item(0)
						.getTextContent().trim();
				xPath = "./Key[@name = 'cabinetName']";
				String cabinetName = configuration.searchObjectGraph(xPath, (Element) serverInfoNode).item(0)
						.getTextContent().trim();

				xPath = "./Process";
				processInfoNode = configuration.searchObjectGraph(xPath, (Element) ofConfigNode).item(0);
				xPath = "./Key[@name = 'processDefId']";
				processDefId = configuration.searchObjectGraph(xPath, (Element) processInfoNode).item(0)
						.getTextContent().trim();
				xPath = "./Key[@name = 'activityNameForRejection']";
				String activityNameForRejection = configuration.searchObjectGraph(xPath, (Element) processInfoNode)
						.item(0).getTextContent().trim();
				xPath = "./Key[@name = 'activityNameForAccept']";
				String activityNameForAccept = configuration.searchObjectGraph(xPath, (Element) processInfoNode).item(0)
						.getTextContent().trim();

				LogMe.logMe(2, "activityNameForAccept=>" + activityNameForAccept);

				// A missing or empty process id leads to the exception below, which the per-item
				// catch prints before the loop goes on.
				if (initiatedBUC.getProcessId() != null && !initiatedBUC.getProcessId().isEmpty()) {
					String processId = initiatedBUC.getProcessId();

					if (initiatedBUC.getUser() == null) {
						throw new Exception("no user associated with buc(" + initiatedBUC.getApplicantId() + ")");
					}

					User associatedUser = initiatedBUC.getUser();
					LogMe.logMe(1, "getting session id for user : " + associatedUser.toJson());
					String sessionId = associatedUser.getAuthenticationToken();

					// A user with no token is skipped with a log line rather than an exception, so
					// the BUC keeps its status.
					if (sessionId == null) {
						LogMe.logMe(1,
								"no session exists for user associated with buc(" + initiatedBUC.getApplicantId() + ")");
						continue;
					}

					// The request sent carries the real token; the copy written to the log is
					// rebuilt with "****" in its place.
					String inputXML = generateXMLTofetchBucStatus(cabinetName, sessionId, processId, processDefId);
					// the session id is masked in the logged request
					LogMe.logMe(1, "inputXML to fetch buc status : "
							+ generateXMLTofetchBucStatus(cabinetName, "****", processId, processDefId));

					// The port text is parsed as a short, so a value above 32767 such as "40000"
					// throws NumberFormatException, which fails only this BUC.
					String outputXML = makeCall(jtsAddress, Short.valueOf(jtsPort), inputXML);
					if (outputXML != null && !outputXML.trim().isEmpty()) {
						LogMe.logMe(1, "ouputXML to fetch buc status : " + outputXML);

						XMLParser parseOutXml = new XMLParser();
						parseOutXml.setInputXML(outputXML);
						// Only MainCode "0" is acted on; any other code leaves the BUC unchanged,
						// with the reply already logged above.
						if (parseOutXml.getValueOf("MainCode").trim().equals("0")) {

							String processState = parseOutXml.getValueOf("ActivityName");
							int queueID = Integer.parseInt(parseOutXml.getValueOf("QueueId"));
							LogMe.logMe(1,
									"status of buc(" + initiatedBUC.getApplicantId() + ") : " + processState);
							// A QueueId of 0 skips the BUC before any activity comparison.
							if (queueID == 0)
								continue;
							else if (processState.equalsIgnoreCase(activityNameForAccept)) {
								LogMe.logMe(2, " Inside activityNameForAccept");
								// The BUC is saved with its new status before being packed into
								// the response, so the response carries the closed state.
								initiatedBUC.setStatusCode(2);
								initiatedBUC.setStatusRemark("closed");
								initiatedBUC.saveOrUpdate();
								
								LogMe.logMe(1, "buc-id=>"+initiatedBUC.getId());
								
								APIResponse apiResponse = new APIResponse();
								Set<Resource> packedResources = new HashSet<>();
								packedResources.add(initiatedBUC);
								apiResponse.setPackedResources(packedResources);
								apiResponse.setTargetUser(initiatedBUC.getUser());
								apiResponse.setOrganization(organization);
								apiResponse.setMode("MODE_ASYNCHRONOUS_RESPONSE");
								// The correlation id is the current time in milliseconds, so two
								// responses created in the same millisecond share one id.
								apiResponse.setCorrelationId(String.valueOf(System.currentTimeMillis()));
								apiResponse.setResponseState("RESPONSE_CREATED");

								apiResponse.saveOrUpdate();
								LogMe.logMe(1, "bucStatusResponse=>"+apiResponse.toJson());
								DeviceQueue.addToQueue(apiResponse);
							} else if (processState.equalsIgnoreCase(activityNameForRejection)) {
								LogMe.logMe(2, " Inside activityNameForRejection");
								initiatedBUC.setStatusCode(2);
								initiatedBUC.setStatusRemark("rejected");
								initiatedBUC.saveOrUpdate();
								LogMe.logMe(1, "buc-id=>"+initiatedBUC.getId());
								APIResponse apiResponse = new APIResponse();
								Set<Resource> packedResources = new HashSet<>();
								packedResources.add(initiatedBUC);
								apiResponse.setPackedResources(packedResources);
								apiResponse.setTargetUser(initiatedBUC.getUser());
								apiResponse.setOrganization(organization);
								apiResponse.setMode("MODE_ASYNCHRONOUS_RESPONSE");
								apiResponse.setCorrelationId(String.valueOf(System.currentTimeMillis()));
								apiResponse.setResponseState("RESPONSE_CREATED");
								apiResponse.saveOrUpdate();
								LogMe.logMe(1, "bucStatusResponse=>"+apiResponse.toJson());
								DeviceQueue.addToQueue(apiResponse);
							}
						}
					} else {
						throw new Exception("no outputXML generated for buc(" + initiatedBUC.getApplicantId() + ")");
					}
				} else {
					throw new Exception("no process-id attached to buc(" + initiatedBUC.getApplicantId() + ")");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}

	/**
	 * Makes call to the OF server
	 * 
	 * @param jtsAddress
	 *            JTS socket address
	 * @param jtsPort
	 *            JTS port number
	 * @param inputXML
	 *            inputXML to be submitted to the OF server
	 * @return outputXML fetched from the OF server
	 * @throws Exception
	 */
	protected String makeCall(String jtsAddress, short jtsPort, String inputXML) throws Exception {
		// Any exception or error from the broker is printed, logged and replaced by a generic "OF
		// setup incomplete" exception. A null result is passed back, and the caller treats it as a
		// failure.
		String output = null;
		try {
			int debug = 0;
			output = DMSCallBroker.execute(inputXML, jtsAddress, jtsPort, debug);
		} catch (Exception e) {
			e.printStackTrace();
			LogMe.logMe(4, "error=> " + e);
			throw new Exception("OF setup incomplete");
		}

		catch (Error e) {
			e.printStackTrace();
			LogMe.logMe(4, "error=> " + e);
			throw new Exception("OF setup incomplete");
		}

		return output;
	}

	/**
	 * Generates inputXML to fetch BUC status
	 * 
	 * @param cabinetName
	 *            name of the cabinet on the OF server
	 * @param sessionId
	 *            session id of user of the corresponding buc
	 * @param processId
	 *            processId of the corresponding buc
	 * @param processDefId
	 *            processDefId of the corresponding buc
	 * @return Input XML in string format
	 */
	private String generateXMLTofetchBucStatus(String cabinetName, String sessionId, String processId,
			String processDefId) {
		// Builds the request by string concatenation, appending each value as given inside its
		// element; the process id and definition id form the filter.
		StringBuilder wmSearchWorkItemsInputXml = new StringBuilder();

		wmSearchWorkItemsInputXml.append("<?xml version=\"1.0\"?>");
		wmSearchWorkItemsInputXml.append("<WMSearchWorkItems_Input>");
		wmSearchWorkItemsInputXml.append("<Option>WMSearchWorkItems</Option>");
		wmSearchWorkItemsInputXml.append("<EngineName>").append(cabinetName).append("</EngineName>");
		wmSearchWorkItemsInputXml.append("<SessionId>").append(sessionId).append("</SessionId>");
		wmSearchWorkItemsInputXml.append("<Filter>");
		wmSearchWorkItemsInputXml.append("<ProcessInstanceName>").append(processId).append("</ProcessInstanceName>");
		wmSearchWorkItemsInputXml.append("<ProcessDefinitionID>").append(processDefId)
				.append("</ProcessDefinitionID>");
		wmSearchWorkItemsInputXml.append("</Filter>");
		wmSearchWorkItemsInputXml.append("</WMSearchWorkItems_Input>");

		return wmSearchWorkItemsInputXml.toString();
	}

	/**
	 * Implementation of executionProcess method of corresponding superclass
	 */
	@Override
	public void executionProcess(Configuration configuration) throws Exception {
		// The configuration is passed on unchanged and holds the OFMapping entries that
		// fetchBUCStatus reads.
		fetchBUCStatus(configuration);

	}

}
