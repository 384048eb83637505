/* Stand-in for the host platform core (not available here): the base of a plug-in's factory, which loads an XML configuration. */
package com.garlevel.mcap.core.external.factory.entities.asbtracted;

import com.garlevel.mcap.core.external.apiengine.concrete.APIContextBuilder;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;

import java.util.ArrayList;
import java.util.Objects;

public abstract class Factory implements Configurable {
	private Configuration configuration;
	private String configurationCheckSum;

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public String getConfigurationCheckSum() {
		return configurationCheckSum;
	}

	public void setConfigurationCheckSum(String configurationCheckSum) {
		this.configurationCheckSum = configurationCheckSum;
	}

	public boolean checkIfConfigurationFileHasChanged() throws Exception {
		return !Objects.equals(configurationCheckSum, generateCheckSumForXML());
	}

	public ArrayList<Saveable> getSaveablesBuiltFromConfiguration() throws Exception {
		return new ArrayList<>();
	}

	public void buildContext(APIContextBuilder apiContextBuilder) throws Exception {
	}
}
