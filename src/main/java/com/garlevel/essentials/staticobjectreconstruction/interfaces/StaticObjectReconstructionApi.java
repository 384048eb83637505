/*
 * Declares the object-reconstruction calls: submitting a Part, checking a MultiPart for finished
 * reconstruction, and getting the ServerObjectReference for a MultiPart. The first two calls
 * return a StreamedResource.
 */
package com.garlevel.essentials.staticobjectreconstruction.interfaces;

import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.resources.concrete.MultiPart;
import com.garlevel.mcap.core.external.resources.concrete.Part;
import com.garlevel.mcap.core.external.resources.concrete.ServerObjectReference;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

/**
 * Declares the API calls
 *
 */
public interface StaticObjectReconstructionApi extends AbstractedFunctionality{

public StreamedResource submitPart(Part part) throws Exception;

public StreamedResource isReconstructionComplete(MultiPart multiPart) throws Exception;

public ServerObjectReference getServerObjectReference(MultiPart multiPart) throws Exception;
}
