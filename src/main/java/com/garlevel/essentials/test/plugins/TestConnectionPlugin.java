/*
 * Registers the connection-test capability. The only non-null answer this plugin gives is the
 * functionality list, which holds one new URLConnectionTest typed as TestConnection. Version,
 * configurables and event handlers are all returned as null.
 */
package com.garlevel.essentials.test.plugins;

import com.garlevel.essentials.implementation.URLConnectionTest;
import com.garlevel.essentials.test.interfaces.TestConnection;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class TestConnectionPlugin implements SolutionInterface {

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
		
		List<AbstractedFunctionality> arrayList=new ArrayList<>();
		
		// Declaring the variable as TestConnection makes the compiler check that what goes into
		// the list implements that contract. A new instance is made on each call.
		TestConnection urlConnectionTest=new URLConnectionTest();
		arrayList.add(urlConnectionTest);
		
		return arrayList;
	}

}
