/*
 * Plugin entry point that offers location tracking to the hosting platform. It reports no version,
 * configurables or event handlers, since each of those getters returns null. Its only contribution
 * is a list holding one ContinuousLocationTracker, exposed through the LocationTracker interface.
 */
package com.garlevel.essentials.locationtracking.plugins;

import com.garlevel.essentials.implementation.ContinuousLocationTracker;
import com.garlevel.essentials.locationtracking.interfaces.LocationTracker;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class LocationTrackingPlugin implements SolutionInterface {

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
		// A new tracker and a new list are built on every call, so separate callers never share an
		// instance through this method.
		LocationTracker locationTracker = new ContinuousLocationTracker();
		functionalities.add(locationTracker);
		return functionalities;
	}

}
