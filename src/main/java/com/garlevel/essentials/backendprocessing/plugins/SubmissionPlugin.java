/*
 * Registers the submission feature with the solution host: a SubmissionInterfaceFactory is its
 * only configurable, it reports version "3.2", and it supplies no event handlers and no abstracted
 * functionalities.
 */
package com.garlevel.essentials.backendprocessing.plugins;

import com.garlevel.essentials.backendprocessing.factory.SubmissionInterfaceFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class SubmissionPlugin implements SolutionInterface
{

	@Override
	public List<Configurable> getConfigurables() throws Exception 
	{
		// A new factory and a new list are built on each call, so repeated calls return distinct
		// instances.
		SubmissionInterfaceFactory factory = new SubmissionInterfaceFactory();
		ArrayList<Configurable> configurables = new ArrayList<Configurable>();
		configurables.add(factory);
		return configurables;
	}

	@Override
	public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception 
	{
		// Returns null rather than an empty list, so a caller iterating the result needs a null
		// check.
		return null;
	}

	@Override
	public String getSolutionVersion() throws Exception 
	{
		return "3.2";
	}

	@Override
	public List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception
	{
		return null;
	}

}
