/* Stand-in for the host platform core (not available here): one attribute of a configuration node. */
package com.garlevel.mcap.core.external.configuration.entities.concrete;

public class ConfigurationAttribute {
	private String attributeName;
	private String attributeValue;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
}
