package com.garlevel.essentials.singlewindow.interfaces;

import com.garlevel.essentials.singlewindow.concrete.SingleWindow;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;

/**
 * Contract for storing SingleWindow values and reading them back for a BusinessUseCase. Both
 * operations may throw.
 */
public interface SingleWindowInterface extends AbstractedFunctionality{

	/**
	 * Saves the values associated to a bucId.
	 * @param singleWindow
	 * @throws Exception
	 */
	public SingleWindow setValues(SingleWindow singleWindow) throws Exception;
	
	/**
	 * Gets the values associated to a bucId.
	 * @param bucId
	 * @throws Exception
	 */
	public SingleWindow getValues(BusinessUseCase bucId) throws Exception;
}
