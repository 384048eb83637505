/*
 * Declares the identity-provider contract as an abstracted functionality. It covers user lookup,
 * authentication and logout, and create, update and delete for users, groups, roles and devices.
 * It also links devices to users, users to groups and roles to users, and adds fingerprint-image
 * retrieval, UIDAI authentication and three test services. Implementations supply all the
 * behaviour, while the interface fixes only the signatures, each of which may throw Exception.
 */
package com.garlevel.essentials.usermanagement.interfaces;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.essentials.usermanagement.resources.concrete.AadharAuthenticationDetail;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Group;
import com.garlevel.mcap.core.external.basic.entities.concrete.Role;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

import java.util.List;
import java.util.Map;

public interface IdentityProvider extends AbstractedFunctionality 
{
	/**
	 * There are two getUsers overloads: this one filters by string key-value criteria, and the
	 * other takes a User as the search template.
	 */
	public List<User> getUsers(Map<String, String> searchCriteria) throws Exception;
	public User authenticate(User user)throws Exception;
	public Device authenticateDevice(Device usedDevice) throws Exception;
	public Configuration getApplicationConfiguration() throws Exception;
	public Boolean isUserAuthenticated(User loggedInUser) throws Exception;

	public User logout() throws Exception;
	public void saveOrUpdateUser(User user) throws Exception;
	public void deleteUser(User user) throws Exception;
	public List<User> getUsers(User searchCriteria) throws Exception;

	public List<Group> getGroups(Group searchCriteria) throws Exception;
	public void saveOrUpdateGroup(Group group) throws Exception;
	public void deleteGroup(Group group) throws Exception;
	
	public List<Role> getRole(Role role)throws Exception;
	public void saveOrUpdateRole(Role role) throws Exception;
	public void deleteRole(Role role) throws Exception;
	
	/**
	 * Devices, unlike users, can be searched only by map criteria, and saveDevice and
	 * saveOrUpdateDevice are declared as separate operations.
	 */
	public List<Device> getDevice(Map<String,String> searchCriteria)throws Exception;
	public void saveDevice(Device device)throws Exception;
	public void saveOrUpdateDevice(Device device)throws Exception;

	public void registerDeviceWithUser(Device device, User user) throws Exception;
	public void registerUserWithGroup(Group group, User user) throws Exception;
	/**
	 * Both parameters are lists, so a single call can assign many roles to many users.
	 */
	public void assignRolesToUsers(List<Role> roles, List<User> userList) throws Exception;

	//Get Attachment for fingerprint input
    public Attachment getFingerPrintImage(User user)throws Exception;
   
    public User testService1(User user)throws Exception;
    public void testService2(Device device, Group group, User user)throws Exception;
    public void testService3(Device device, Group group, User user, StreamedResource streamedResource)throws Exception;
    /**
     * The same AadharAuthenticationDetail type is both taken in and returned, so the request and
     * the result share one shape.
     */
    public AadharAuthenticationDetail authenticateUIDAI(AadharAuthenticationDetail authenticationError)throws Exception;

	
}
