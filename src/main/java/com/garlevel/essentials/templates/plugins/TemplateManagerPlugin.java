/*
 * Plugs the template manager into the solution hooks. It reports version "3.2" and exposes a
 * single configurable, a newly built TemplateManagerFactory. It offers no event handlers and no
 * abstracted functionalities, since both of those getters return null.
 */
package com.garlevel.essentials.templates.plugins;

import com.garlevel.essentials.templates.factory.concrete.TemplateManagerFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class TemplateManagerPlugin implements SolutionInterface {

	@Override
	public String getSolutionVersion() throws Exception {
		return "3.2";
	}

	@Override
	public List<Configurable> getConfigurables() throws Exception {
		// A new factory is built on each call, so every caller gets its own instance rather than a
		// shared one.
		TemplateManagerFactory templateManagerFactory = new TemplateManagerFactory();
		ArrayList<Configurable> configurableList= new ArrayList<Configurable>();
		configurableList.add(templateManagerFactory);
		return configurableList;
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
