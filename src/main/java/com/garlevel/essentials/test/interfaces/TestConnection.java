/*
 * Declares the abstracted-functionality contract for probing a connection, with the result
 * returned as a StreamedResource.
 */
package com.garlevel.essentials.test.interfaces;

import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

public interface TestConnection extends AbstractedFunctionality {

	public StreamedResource testConnection() throws Exception;
	
}
