/*
 * Describes a change to one attribute as strings: a type, the previous and current values, a
 * record time and an attribute path key. It extends Resource, but every attribute-set hook either
 * does nothing or returns null, and JSON conversion is not implemented here. Instances travel
 * inside ObjectNotification's attribute set.
 */
package com.garlevel.essentials.object.synchronization.entities;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.util.Set;

public class AttributeNotification extends Resource {

	/**
	 * Every field starts as null and stays null until its setter is called.
	 */
	private String type = null;
	private String lastValue = null;
	private String currentValue = null;
	private String timeOfRecord = null;
	private String attributePathKey = null;
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLastValue() {
		return lastValue;
	}
	public void setLastValue(String lastValue) {
		this.lastValue = lastValue;
	}
	public String getCurrentValue() {
		return currentValue;
	}
	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}
	public String getTimeOfRecord() {
		return timeOfRecord;
	}
	public void setTimeOfRecord(String timeOfRecord) {
		this.timeOfRecord = timeOfRecord;
	}
	public String getAttributePathKey() {
		return attributePathKey;
	}
	public void setAttributePathKey(String attributePathKey) {
		this.attributePathKey = attributePathKey;
	}
	/**
	 * The attribute-set getters return null, not empty sets, so callers must check for null.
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
	 * Unlike ObjectStateSynchronizationNotifier, this toJson returns null and fromJson ignores its
	 * input, so the class holds no JSON form of its own.
	 */
	@Override
	public String toJson() throws Exception {
		return null;
	}
	@Override
	public void fromJson(String jsonString) throws Exception {
	}
	
	
}
