/*
 * Authorization-management Factory whose members return fixed values and hold no state: null from
 * every object- or string-returning method, false from the boolean checks, 0 from the refresh
 * interval, and nothing from the setters and buildContext. No resource is read and no field is
 * kept, so setConfiguration followed by getConfiguration still yields null, and the checksum
 * methods give nothing to compare.
 */
package com.garlevel.essentials.authorization.factory;

import com.garlevel.essentials.authorization.interfaces.AuthorizationManagement;
import com.garlevel.mcap.core.external.apiengine.concrete.APIContextBuilder;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;

import java.util.ArrayList;

public class AuthorizationManagementFactory extends Factory {

	/**
	 * Returns null for any structuredAttributes string, so a caller gets no
	 * AuthorizationManagement and must check for null before asking any permission question.
	 */
	public static AuthorizationManagement instantiate(String structuredAttributes) throws Exception {
		return null;
	}

	@Override
	public Configuration getConfiguration() {
		return null;
	}

	@Override
	public void setConfiguration(Configuration configuration) {
	}

	@Override
	public String getConfigurationCheckSum() {
		return null;
	}

	@Override
	public void setConfigurationCheckSum(String checkSum) {
	}
	
	@Override
	public Configuration loadConfigurationFromXML() throws Exception{
		return null;
	}
	
	@Override
	public Configuration loadConfigurationFromXML(String configurationString) throws Exception{
		return null;
	}
	
	@Override
	public String generateCheckSumForXML() throws Exception{
		return null;
	}
	
	@Override
	public String generateCheckSumForXML(String configurationString) throws Exception{
		return null;
	}

	@Override
	public boolean isConfigurationSaveable() throws Exception {
		return false;
	}

	/**
	 * Reporting false means this factory never signals that its configuration source changed.
	 */
	@Override
	public boolean checkIfConfigurationFileHasChanged() throws Exception {
		return false;
	}

	@Override
	public int configurationRefreshInterval() throws Exception {
		return 0;
	}

	@Override
	public boolean isPropogationToDevicesRequired() throws Exception {
		return false;
	}

	@Override
	public Configurable buildConfigurable() throws Exception {
		return null;
	}

	@Override
	public ArrayList targetDestinations() throws Exception {
		return null;
	}

	@Override
	public ArrayList<Saveable> getSaveablesBuiltFromConfiguration() throws Exception {
		return null;
	}

	@Override
	public void buildContext(APIContextBuilder contextBuilder) throws Exception {
	}

}
