/*
 * Plugs object synchronization into the host as a solution whose only contribution is an
 * abstracted functionality: each call to getAbstractedFunctionalities builds a new
 * ObjectSynchronizerImpl and returns it, typed as ObjectSynchronizer, as the sole entry of a fresh
 * list. Version, configurables and event handlers are all reported as null rather than as empty
 * values.
 */
package com.garlevel.essentials.object.synchronization.plugins;

import com.garlevel.essentials.object.synchronization.concrete.ObjectSynchronizerImpl;
import com.garlevel.essentials.object.synchronization.interfaces.ObjectSynchronizer;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class ObjectSynchronizationPlugin implements SolutionInterface {

	@Override
	public String getSolutionVersion() throws Exception {
		return null;
	}

	@Override
	public List<Configurable> getConfigurables() throws Exception {
		return null;
	}

	@Override
	public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception {
		return null;
	}

	@Override
	public List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception {
		List<AbstractedFunctionality> functionalities = new ArrayList<AbstractedFunctionality>();
		ObjectSynchronizer objectSynchronizer = new ObjectSynchronizerImpl();
		functionalities.add(objectSynchronizer);
		return functionalities;
	}

}
