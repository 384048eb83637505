/*
 * Plugs the static object reconstruction solution into the host platform. It reports a fixed
 * version and offers one configurable, a new StaticObjectReconstructionFactory, but no event
 * handlers or abstracted functionalities.
 */
package com.garlevel.essentials.staticobjectreconstruction.plugins;

import com.garlevel.essentials.staticobjectreconstruction.factory.StaticObjectReconstructionFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class StaticObjectReconstructionPlugin implements SolutionInterface {

	@Override
	public String getSolutionVersion() throws Exception {
		return "3.2";
	}

	@Override
	public List<Configurable> getConfigurables() throws Exception {
		// A new factory is built on each call, so each caller gets its own instance.
		StaticObjectReconstructionFactory factory = new StaticObjectReconstructionFactory();
		ArrayList<Configurable> configurables = new ArrayList<>();
		configurables.add(factory);
		return configurables;
	}

	@Override
	public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception {
		// This returns null, not an empty list, as does the next method, so a caller that loops
		// over the result must check for null first.
		return null;
	}

	@Override
	public List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception {
		return null;
	}

}
