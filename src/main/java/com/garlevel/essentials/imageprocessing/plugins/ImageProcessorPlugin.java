/*
 * Plugs image processing into the host as a solution: asked for configurables, it builds a new
 * ImageProcessorFactory and returns it as the single entry of a fresh list. It reports a fixed
 * version string and gives null, not empty lists, for event handlers and abstracted
 * functionalities.
 */
package com.garlevel.essentials.imageprocessing.plugins;

import com.garlevel.essentials.imageprocessing.factory.ImageProcessorFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the image processor factory as this solution's only configurable.
 */
public class ImageProcessorPlugin implements SolutionInterface
{

	@Override
	public List<Configurable> getConfigurables() throws Exception 
	{
		// A new factory is built on every call; nothing is kept between calls.
		ImageProcessorFactory factory = new ImageProcessorFactory();
		ArrayList<Configurable> configurables = new ArrayList<Configurable>();
		configurables.add(factory);
		return configurables;
	}

	@Override
	public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception 
	{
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
