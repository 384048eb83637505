/*
 * Plugin entry point for masters management. It reports solution version "3.2" and registers one
 * MastersManagementFactory as its configurable, so the platform can load that factory's XML
 * configuration. It returns null for event handlers and for abstracted functionalities.
 */
package com.garlevel.essentials.mastersmanagement.plugins;

import com.garlevel.essentials.mastersmanagement.factory.MastersManagementFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class MastersManagementPlugin implements SolutionInterface {

	@Override
	public String getSolutionVersion() throws Exception {
		return "3.2";
	}

	@Override
	public List<Configurable> getConfigurables() throws Exception {
		// Each call builds a new factory inside a new single-element list.
		MastersManagementFactory mastersFactory = new MastersManagementFactory();
		ArrayList<Configurable>list = new ArrayList<Configurable>();
		list.add(mastersFactory);
		return list;
	}

	@Override
	public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception {
		return null;
	}

	@Override
	public List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception {
		return null;
	}

}
