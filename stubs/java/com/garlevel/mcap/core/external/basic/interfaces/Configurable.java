/* Stand-in for the host platform core (not available here): something the host configures from XML. */
package com.garlevel.mcap.core.external.basic.interfaces;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;

import java.util.ArrayList;

public interface Configurable {
	Configuration loadConfigurationFromXML() throws Exception;

	Configuration loadConfigurationFromXML(String xmlString) throws Exception;

	String generateCheckSumForXML() throws Exception;

	String generateCheckSumForXML(String xmlString) throws Exception;

	boolean isConfigurationSaveable() throws Exception;

	boolean checkIfConfigurationFileHasChanged() throws Exception;

	int configurationRefreshInterval() throws Exception;

	boolean isPropogationToDevicesRequired() throws Exception;

	Configuration getConfiguration();

	void setConfiguration(Configuration configuration);

	String getConfigurationCheckSum();

	void setConfigurationCheckSum(String configurationCheckSum);

	Configurable buildConfigurable() throws Exception;

	ArrayList targetDestinations() throws Exception;

	ArrayList<Saveable> getSaveablesBuiltFromConfiguration() throws Exception;
}
