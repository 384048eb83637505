/* Stand-in for the host platform core (not available here): what a plug-in hands to the host. */
package com.garlevel.mcap.core.external.solutionhooks.interfaces;

import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;

import java.util.List;

public interface SolutionInterface {
	String getSolutionVersion() throws Exception;

	List<Configurable> getConfigurables() throws Exception;

	List<SolutionEventHandler> getSolutionEventHandlers() throws Exception;

	List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception;
}
