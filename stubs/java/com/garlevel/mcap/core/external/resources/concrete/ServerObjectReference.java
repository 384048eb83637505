/* Stand-in for the host platform core (not available here): the server-side id of an object. */
package com.garlevel.mcap.core.external.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

public class ServerObjectReference extends Resource {
	private Long objectId;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}
}
