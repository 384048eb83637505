/*
 * Detects changed template files for business use cases in resource mode "RR" and their forms, and
 * refreshes the stored configurations from them. A changed form or BUC is reloaded from an XML
 * file named name_solutionVersion.xml, rebuilt, given a new checksum and saved. When the BUC's own
 * template changes, its set of forms is rebuilt from the forms listed in the new configuration.
 * Each BUC with any change gets an asynchronous APIResponse queued for its user. Any exception is
 * printed and rethrown, which ends the run for the remaining templates.
 */
package com.garlevel.essentials.templates.job;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Form;
import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.APIResponse;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.DeviceQueue;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.jobhook.AbstractJob;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpdateBUCTemplateJob extends AbstractJob {
	public static void senseUpdateInBUCTemplate(Configuration configuration) throws Exception {
		try {
			Organization organization = new Organization();
			organization.setOrgName("ICICI Bank");
			organization = (Organization) HibernateUtil.getMatchingSaveable(organization);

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

			BusinessUseCase bucTemplateToSearch = new BusinessUseCase();
			HibernateUtil.nullifyObjectProperties(bucTemplateToSearch);
			// Only resources in mode "RR" are searched.
			bucTemplateToSearch.setResourceMode("RR");
			List<TemplateableResource> listOfBUCTemplates = bucTemplateToSearch.search();
			LogMe.logMe(1, "listOfBUCTemplates => size(" + listOfBUCTemplates.size() + ")");

			for (TemplateableResource r : listOfBUCTemplates) {
				// Set by either a changed form or a changed BUC template; it decides whether a
				// response is queued.
				boolean isTemplateChanged = false;
				BusinessUseCase buc = (BusinessUseCase) r;
				Set<Form> forms = buc.getForms();

				for (Form form : forms) {
					if (form.checkIfConfigurationFileHasChanged()) {
						// The template file name joins the form name and solution version, so form
						// "kyc" at version "2" reads "kyc_2.xml".
						String formTemplate = form.getFormName() + "_" + form.getSolutionVersion() + ".xml";
						LogMe.logMe(1, "Form Template changed for => " + formTemplate);
						form.setConfiguration(form.loadConfigurationFromXML(formTemplate));
						// The rebuilt object is assigned only to the loop variable and is saved
						// directly, not put back into the set.
						form = (Form) form.buildConfigurable();
						form.setConfigurationCheckSum(form.generateCheckSumForXML(formTemplate));
						form.saveOrUpdate();
						isTemplateChanged = true;
					}
				}
				// The BUC is saved on every pass, whether or not anything changed.
				buc.saveOrUpdate();
				if (buc.checkIfConfigurationFileHasChanged()) {

					LogMe.logMe(1, "BUC Template changed");
					String bucTemplate = buc.getBucName() + "_" + buc.getSolutionVersion() + ".xml";
					buc.setConfiguration(buc.loadConfigurationFromXML(bucTemplate));
					// If the configuration fails to load, the rebuild is skipped, but the BUC is
					// still saved and counted as changed.
					if (buc.getConfiguration() != null) {
						buc = (BusinessUseCase) buc.buildConfigurable();
						buc.setConfigurationCheckSum(buc.generateCheckSumForXML(bucTemplate));
						String xPath = "childConfigurationItems[@configNodeName='forms']/childConfigurationItems[@configNodeName='form']";
						List<ConfigurationNode> supportedForms = buc.getConfiguration().getConfiguratioNode()
								.searchObjectGraph(xPath);
						// A new set replaces the old forms only when the configuration lists at
						// least one form; otherwise the existing set is kept and set again below.
						if (supportedForms.size() > 0)
							forms = new HashSet<>();
						else
							LogMe.logMe(1, "seedBUC => no supported Forms");

						for (ConfigurationNode supportedForm : supportedForms) {
							xPath = "@attributes[@attributeName='name']/attributeValue";
							// The form name is the first value of the node's "name" attribute.
							String formName = (String) supportedForm.searchObjectGraph(xPath).get(0);

							String formTemplate = formName + "_" + buc.getSolutionVersion() + ".xml";
							LogMe.logMe(1, "seedBUC(supportedForm) => " + formTemplate);

							Form form = new Form();
							Configuration formConfiguration = form.loadConfigurationFromXML(formTemplate);

							// A listed form whose XML does not load is left out of the new set.
							if (formConfiguration != null) {
								form.setConfiguration(formConfiguration);
								form.setConfigurationCheckSum(form.generateCheckSumForXML(formTemplate));
								form.setResourceMode("RR");
								form.setFormName(formName);
								form.setBusinessUseCase(buc);

								form = (Form) form.buildConfigurable();
								form.setSolutionVersion(buc.getSolutionVersion());
								form.saveOrUpdate();
								forms.add(form);
							}
						}
					buc.setForms(forms);
					}
					buc.saveOrUpdate();
					isTemplateChanged = true;
				}

				if (isTemplateChanged) {
					APIResponse apiResponse = new APIResponse();

					// The device found by name is only logged and is not attached to the response.
					LogMe.logMe(1, "organization name => " + (organization == null ? null : organization.getOrgName()));
					Device device = new Device();
					device.setDeviceName("PhoneGap");
					Device deviceToProcess = (Device) HibernateUtil.getMatchingSaveable(device);
					LogMe.logMe(1, "device udid => " + (deviceToProcess == null ? null : deviceToProcess.getUdid()));
					if (buc.getUser() != null) {
						apiResponse.setOrganization(organization);
						apiResponse.addToPackedResources(buc);
						apiResponse.setTargetUser(buc.getUser());
						apiResponse.setMode("MODE_ASYNCHRONOUS_RESPONSE");
						apiResponse.setCorrelationId(String.valueOf(System.currentTimeMillis()));
						apiResponse.setResponseState("RESPONSE_CREATED");

						apiResponse.saveOrUpdate();
						DeviceQueue.addToQueue(apiResponse);
					} else {
						// Thrown for a changed BUC with no user; the outer catch rethrows it, so
						// the templates after this one are not processed.
						throw new Exception("no user found for corresponding buc");
					}
				} else {
					LogMe.logMe(1, "no change found");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	@Override
	public void executionProcess(Configuration configuration) throws Exception {
		senseUpdateInBUCTemplate(configuration);

	}

}
