package com.garlevel.essentials.backendprocessing.interfaces;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

import java.util.List;
import java.util.Map;

/**
 * Defines methods for submitting resources to and retrieving instances from the backend.
 *
 */
public interface SubmissionManager extends AbstractedFunctionality{

	/**
	 * Submit resource at backend store and return the newly saved resource.
	 *
	 * @param objectToSubmit the object to submit at backend
	 * @return the submitted resource
	 * @throws Exception the exception
	 */
	public StreamedResource submitResource(BusinessUseCase objectToSubmit) throws Exception;
	/**
	 * Gets the instances from backend storage for the passed object.
	 *
	 * @param objectToGetInstancesFrom the object to get instances from
	 * @return the instances
	 * @throws Exception the exception
	 */
	public List<Resource> getInstances(BusinessUseCase objectToGetInstancesFrom) throws Exception;

        /**
         * Lock instances at back end.
         * @param instancesToLock the instances to lock
         * @throws Exception the exception
         */
        public void lockInstancesAtBackEnd(List<Resource> instancesToLock) throws Exception;
    
        /**
         * Gets the permitted instances.
         *
         * @param userForWhichPermittedInstancesNeeded the user for which permitted instances needed
         * @param parameters the parameters
         * @return the permitted instances
         * @throws Exception the exception
         */
        public List<Resource> getPermittedInstances(User userForWhichPermittedInstancesNeeded, Map<String,String> parameters) throws Exception;	
}
