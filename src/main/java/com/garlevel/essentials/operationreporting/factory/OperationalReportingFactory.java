/*
 * Factory for the operational reporting area in which every member returns a fixed default and
 * keeps no state. Loaders, checksums, the configurable, the target list and the saveable list all
 * return null, flags return false and the refresh interval is 0. Callers must therefore handle
 * null from each of these.
 */
package com.garlevel.essentials.operationreporting.factory;

import com.garlevel.mcap.core.external.apiengine.concrete.APIContextBuilder;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;

import java.util.ArrayList;

public class OperationalReportingFactory extends Factory {

    public Configuration getConfiguration() {
        return null;
    }

    /**
     * The argument is dropped because no field holds it, so getConfiguration still returns null
     * afterwards.
     */
    public void setConfiguration(Configuration configuration) {
    }

    public String getConfigurationCheckSum() {
        return null;
    }

    public void setConfigurationCheckSum(String configurationCheckSum) {
    }

    public Configuration loadConfigurationFromXML( ) throws Exception {
        return null;
    }

    public Configuration loadConfigurationFromXML(String fileLocation) throws Exception {
        return null;
    }

    public String generateCheckSumForXML() throws Exception {
        return null;
    }

    public String generateCheckSumForXML(String fileLocation) throws Exception {
        return null;
    }

    public boolean isConfigurationSaveable() throws Exception{
        return false;
    }

    /**
     * Always reports that the file is unchanged, however often it is polled.
     */
    public boolean checkIfConfigurationFileHasChanged() throws Exception {
        return false;
    }

    public int configurationRefreshInterval() throws Exception {
        return 0;
    }

    public boolean isPropogationToDevicesRequired() throws Exception {
        return false;
    }

    public Configurable buildConfigurable() throws Exception {
        return null;
    }

    /**
     * The return type is a raw ArrayList, but the method returns null, not an empty list.
     */
    public ArrayList targetDestinations() throws Exception {
        return null;
    }

    public ArrayList<Saveable> getSaveablesBuiltFromConfiguration() throws Exception {
        return null;
    }

    /**
     * Adds nothing to the given builder, so the builder's state is the same after this call as
     * before.
     */
    public void buildContext(APIContextBuilder apiContextBuilder) throws Exception {
    }
}
