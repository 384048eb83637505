/*
 * Registers identity-provider support by exposing one configurable, a new IdentityProviderFactory,
 * which carries the XML-backed configuration. It reports version "3.2" and returns null for event
 * handlers and abstracted functionalities, so no IdentityProvider implementation is supplied
 * through this plugin.
 */
package com.garlevel.essentials.usermanagement.plugins;

import com.garlevel.essentials.usermanagement.factory.IdentityProviderFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class IdentityProviderPlugin implements SolutionInterface {

	
	@Override
	public List<Configurable> getConfigurables() throws Exception {
		// Building a new factory on each call means callers share no configuration state through
		// this plugin.
		IdentityProviderFactory identityProviderFactory = new IdentityProviderFactory();
		ArrayList<Configurable> configurableList= new ArrayList<Configurable>();
		configurableList.add(identityProviderFactory);
		
		return configurableList;
	}

	@Override
	public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception {
		
		return null;
	}

	@Override
	public String getSolutionVersion() throws Exception {
		
		return "3.2";
	}

	@Override
	public List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception {
				
		return null;
	}

}
