/* Stand-in for the host platform core (not available here): a geographic position. */
package com.garlevel.mcap.core.external.location.concrete;

public class GeoLocation {
}
