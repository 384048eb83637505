/*
 * Registers this module with the solution host. It reports version "3.2" and exposes one
 * Configurable, a SingleWindowFactory, which loads its configuration. It returns null for both
 * event handlers and abstracted functionalities.
 */
package com.garlevel.essentials.singlewindow.plugins;

import com.garlevel.essentials.singlewindow.factory.SingleWindowFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

/** 
 * Provides the basic Plugin of this solution
 */

public class SingleWindowPlugin implements SolutionInterface{

	@Override
	public String getSolutionVersion() throws Exception {
		return "3.2";
	}

	@Override
	public List<Configurable> getConfigurables() throws Exception {
		// A new factory and list are created on every call, so separate callers never share an
		// instance.
		SingleWindowFactory factory = new SingleWindowFactory();
		ArrayList<Configurable> configurables = new ArrayList<Configurable>();
		configurables.add(factory);
		return configurables ;
	}

	@Override
	public List<SolutionEventHandler> getSolutionEventHandlers()
			throws Exception {
		return null;
	}

	@Override
	public List<AbstractedFunctionality> getAbstractedFunctionalities()
			throws Exception {
		return null;
	}

}
