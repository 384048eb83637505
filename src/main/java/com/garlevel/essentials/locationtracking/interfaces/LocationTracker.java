/*
 * Declares a location-tracking functionality with a single operation that takes a user, the device
 * involved and a geographic location to update.
 */
package com.garlevel.essentials.locationtracking.interfaces;

import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.location.concrete.GeoLocation;

public interface LocationTracker extends AbstractedFunctionality{

	
	public void updateLocation(User user, Device device, GeoLocation location);
	
}
