/* Stand-in for the host platform core (not available here): an asynchronous response queued for a user or device. */
package com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete;

import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.resources.abstracted.StoredResource;

import java.util.LinkedHashSet;
import java.util.Set;

public class APIResponse extends StoredResource {
	private Organization organization;
	private Set<Resource> packedResources = new LinkedHashSet<>();
	private Device targetDevice;
	private User targetUser;
	private String mode;
	private String correlationId;
	private String responseState;

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Set<Resource> getPackedResources() {
		return packedResources;
	}

	public void setPackedResources(Set<Resource> packedResources) {
		this.packedResources = packedResources;
	}

	public void addToPackedResources(Resource resource) {
		packedResources.add(resource);
	}

	public Device getTargetDevice() {
		return targetDevice;
	}

	public void setTargetDevice(Device targetDevice) {
		this.targetDevice = targetDevice;
	}

	public User getTargetUser() {
		return targetUser;
	}

	public void setTargetUser(User targetUser) {
		this.targetUser = targetUser;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public String getResponseState() {
		return responseState;
	}

	public void setResponseState(String responseState) {
		this.responseState = responseState;
	}
}
