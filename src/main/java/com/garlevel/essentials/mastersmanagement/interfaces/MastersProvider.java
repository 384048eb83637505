package com.garlevel.essentials.mastersmanagement.interfaces;

import com.garlevel.essentials.mastersmanagement.concrete.Master;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

public interface MastersProvider extends AbstractedFunctionality {

	/*
	 * Returns the list of the masters. Implementation specific of location used to extract
	 */
	public StreamedResource getMasters()throws Exception;
	
	/*
	 * Returns the Actual data of the master for a given master
	 */
	public Master getMasterData(Master masterMetaObject)throws Exception;
	
	/*
	 * Checks whether the given master has changed.
	 */
	public Master checkUpdateForMaster(Master masterMetaObject)throws Exception;
	
}
