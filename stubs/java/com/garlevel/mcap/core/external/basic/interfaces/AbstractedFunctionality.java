/* Stand-in for the host platform core (not available here): a functionality a plug-in implements. */
package com.garlevel.mcap.core.external.basic.interfaces;

import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;

public interface AbstractedFunctionality {
	APICallContext getAPICallContext() throws Exception;

	void setAPICallContext(APICallContext apiCallContext) throws Exception;

	String getAbstractionName() throws Exception;

	String getIdentifier() throws Exception;

	String getSolutionVersion() throws Exception;

	Configuration getConfiguration() throws Exception;

	void setConfiguration(Configuration configuration) throws Exception;
}
