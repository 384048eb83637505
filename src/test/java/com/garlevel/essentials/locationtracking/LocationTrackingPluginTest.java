/*
 * Checks that the location-tracking plugin, loaded through Host by its class name, stores one
 * GeoLocation on both the user and the device passed to updateLocation.
 */
package com.garlevel.essentials.locationtracking;

import com.garlevel.essentials.locationtracking.interfaces.LocationTracker;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.location.concrete.GeoLocation;
import com.garlevel.mcap.core.external.start.Host;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class LocationTrackingPluginTest {

	@Test
	void updateLocationSetsTheLocationOnUserAndDevice() throws Exception {
		LocationTracker tracker = Host.find(Host.load("com.garlevel.essentials.locationtracking.plugins.LocationTrackingPlugin"), LocationTracker.class);
		User user = new User();
		Device device = new Device();
		GeoLocation location = new GeoLocation();
		tracker.updateLocation(user, device, location);
		// assertSame demands the very instance passed in, not an equal copy, on each of the two
		// objects.
		assertSame(location, user.getGeoLocation());
		assertSame(location, device.getGeoLocation());
	}
}
