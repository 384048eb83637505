/*
 * Implements the abstracted-functionality contract with every getter returning null and both
 * setters ignoring their argument. No call context or configuration is kept between calls.
 */
package com.garlevel.essentials.operationreporting.interfaces;

import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;

public class OperationalReporting implements AbstractedFunctionality{
    public APICallContext getAPICallContext() throws Exception {
        return null;
    }

    /**
     * The context is discarded, so a later getAPICallContext still returns null.
     */
    public void setAPICallContext(APICallContext apiCallContext) throws Exception {
    }

    public String getIdentifier() throws Exception {
        return null;
    }

    public String getSolutionVersion() throws Exception {
        return null;
    }

    public String getAbstractionName() throws Exception {
        return null;
    }

    public Configuration getConfiguration() throws Exception {
        return null;
    }

    public void setConfiguration(Configuration configuration) throws Exception {
    }
}
