package com.garlevel.essentials.authorization.interfaces;

import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.util.ArrayList;

/**
 * The Interface AuthorizationManagement.
 */
public interface AuthorizationManagement extends AbstractedFunctionality{
    
    /**
     * Checks if is user allowed to view.
     *
     * @param resource the resource
     * @param user the user
     * @return the boolean
     * @throws Exception the exception
     */
    public Boolean isUserAllowedToView(Resource resource,User user) throws Exception;
   
    /**
     * Checks if is user allowed to create.
     *
     * @param resource the resource
     * @param user the user
     * @return the boolean
     * @throws Exception the exception
     */
    public Boolean isUserAllowedToCreate(Resource resource,User user) throws Exception;
    
    /**
     * Checks if is user allowed to delete.
     *
     * @param resource the resource
     * @param user the user
     * @return the boolean
     * @throws Exception the exception
     */
    public Boolean isUserAllowedToDelete(Resource resource,User user) throws Exception;
    
    /**
     * Checks if is user allowed to update.
     *
     * @param resource the resource
     * @param user the user
     * @return the boolean
     * @throws Exception the exception
     */
    public Boolean isUserAllowedToUpdate(Resource resource,User user) throws Exception;
    
    /**
     * Gets the resources allowed to be viewed.
     *
     * @param user the user
     * @return the resources allowed to be viewed
     * @throws Exception the exception
     */
    public ArrayList<Resource> getResourcesAllowedToBeViewed(User user) throws Exception;
    
    /**
     * Gets the resources allowed to be created.
     *
     * @param user the user
     * @return the resources allowed to be created
     * @throws Exception the exception
     */
    public ArrayList<Resource> getResourcesAllowedToBeCreated(User user) throws Exception;
    
    /**
     * Gets the resources allowed to be deleted.
     *
     * @param user the user
     * @return the resources allowed to be deleted
     * @throws Exception the exception
     */
    public ArrayList<Resource> getResourcesAllowedToBeDeleted(User user) throws Exception;
    
    /**
     * Gets the resources allowed to be updated.
     *
     * @param user the user
     * @return the resources allowed to be updated
     * @throws Exception the exception
     */
    public ArrayList<Resource> getResourcesAllowedToBeUpdated(User user) throws Exception;
}
