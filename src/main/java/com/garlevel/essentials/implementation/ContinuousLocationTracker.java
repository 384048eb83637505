/*
 * Location tracker that identifies itself as "LocationTracker", "continuous", version "3.2". On
 * every updateLocation call it stores the given location on both the user and the device. Its
 * configuration and call-context accessors hold no state: the getters return null and the setters
 * discard their argument.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.locationtracking.interfaces.LocationTracker;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.location.concrete.GeoLocation;

public class ContinuousLocationTracker implements LocationTracker {

	public APICallContext getAPICallContext() throws Exception {
		return null;
	}
	

	public void setAPICallContext(APICallContext apiCallContext) throws Exception {
		
	}
	

	public Configuration getConfiguration() throws Exception {
		return null;
	}
	

	public void setConfiguration(Configuration configuration) throws Exception {
		
	}
	

	public String getSolutionVersion() throws Exception {
		return "3.2";
	}
	

	public String getAbstractionName() throws Exception {
		return "LocationTracker";
	}
	

	public String getIdentifier() throws Exception {
		return "continuous";
	}
	

	@Override
	public void updateLocation(User user, Device device,GeoLocation location) {

		// always update the location of user and device to the current location
		user.setGeoLocation(location);
		// Both objects receive the same GeoLocation reference, so a later change to that object is
		// seen through the user and the device alike.
		device.setGeoLocation(location);

	}

}
