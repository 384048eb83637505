/*
 * The batch of object notifications passed into ObjectSynchronizerImpl.synchronizeObjects and also
 * returned from it. It is the only notification entity shown whose JSON conversion does real work,
 * delegating to JSONUtils for the whole object.
 */
package com.garlevel.essentials.object.synchronization.entities;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.JSONUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class ObjectStateSynchronizationNotifier extends Resource {

	/**
	 * The LinkedHashSet keeps insertion order, so notifications are processed in the order they
	 * were added. The synchronizer iterates this set directly, so it expects a non-null set.
	 */
	private Set<ObjectNotification> objectNotifications = new LinkedHashSet<ObjectNotification>();

	public Set<ObjectNotification> getObjectNotifications() {
		return objectNotifications;
	}

	public void setObjectNotifications(Set<ObjectNotification> objectNotifications) {
		this.objectNotifications = objectNotifications;
	}

	@Override
	public Set<String> getMandatoryAttributes() throws Exception {
		return null;
	}

	@Override
	public void setMandatoryAttributes(Set<String> mandatoryAttributes) throws Exception {
	}

	@Override
	public void resetMandatoryAttributes() throws Exception {
	}

	@Override
	public Set<String> getIncludedAttributes() throws Exception {
		return null;
	}

	@Override
	public void setIncludedAttributes(Set<String> includedAttributes) throws Exception {
	}

	@Override
	public void resetIncludedAttributes() throws Exception {
	}

	@Override
	public Set<String> getExcludedAttributes() throws Exception {
		return null;
	}

	@Override
	public void setExcludedAttributes(Set<String> excludedAttributes) throws Exception {
	}

	@Override
	public void resetExcludedAttributes() throws Exception {
	}

	@Override
	public String toJson() throws Exception {
		// Serializes the whole notifier, including its nested object notifications.
		return JSONUtils.toJSON(this);
	}

	@Override
	public void fromJson(String jsonString) throws Exception {
		// Fills this existing instance from the JSON text instead of returning a new object.
		JSONUtils.fromJSON(jsonString, this);
	}
	
	
}
