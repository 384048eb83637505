/*
 * Carries the change notice for one persisted object: its id as text, its class name, a
 * client-given id, a key and a set of attribute notifications. ObjectSynchronizerImpl uses the
 * class name to load the class reflectively and parses the id as a Long. Its Resource hooks for
 * attribute sets and JSON do nothing or return null.
 */
package com.garlevel.essentials.object.synchronization.entities;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.util.Set;

public class ObjectNotification extends Resource {

	/**
	 * Kept as text; the synchronizer turns a non-numeric value such as "4x" into a null id instead
	 * of failing.
	 */
	private String objectId = null;
	/**
	 * This must be a fully qualified name that the synchronizer's class loader can resolve, or the
	 * batch stops with ClassNotFoundException.
	 */
	private String objectClassName = null;
	private String objectClientGivenId = null;
	private String key = null; 
	/**
	 * Null by default; the synchronizer treats a null set the same as having no attribute changes.
	 */
	private Set<AttributeNotification> attributeNotifications = null;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}

	public String getObjectClientGivenId() {
		return objectClientGivenId;
	}

	public void setObjectClientGivenId(String objectClientGivenId) {
		this.objectClientGivenId = objectClientGivenId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Set<AttributeNotification> getAttributeNotifications() {
		return attributeNotifications;
	}

	public void setAttributeNotifications(Set<AttributeNotification> attributeNotifications) {
		this.attributeNotifications = attributeNotifications;
	}

	/**
	 * As in AttributeNotification, these getters return null rather than empty sets.
	 */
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

	/**
	 * Returns null and fromJson ignores its input; these objects are serialized only as part of
	 * the enclosing notifier.
	 */
	@Override
	public String toJson() throws Exception {
		return null;
	}

	@Override
	public void fromJson(String jsonString) throws Exception {
	}
	
	
}
