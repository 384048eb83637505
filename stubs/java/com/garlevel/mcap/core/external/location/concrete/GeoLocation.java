/* Stand-in for the host platform core (not available here): a geographic position. */
package com.garlevel.mcap.core.external.location.concrete;

public class GeoLocation {
	private Double latitude;
	private Double longitude;

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
