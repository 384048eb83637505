/* Stand-in for the host platform core (not available here): one element of a configuration tree. */
package com.garlevel.mcap.core.external.configuration.entities.concrete;

import org.apache.commons.jxpath.JXPathContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConfigurationNode {
	private String configNodeName;
	private List<ConfigurationAttribute> attributes = new ArrayList<>();
	private Set<ConfigurationNode> childConfigurationItems = new LinkedHashSet<>();
	private String textWithinNode;

	public String getConfigNodeName() {
		return configNodeName;
	}

	public void setConfigNodeName(String configNodeName) {
		this.configNodeName = configNodeName;
	}

	public List<ConfigurationAttribute> getAttributes() {
		return attributes;
	}

	public void addToAttributes(ConfigurationAttribute attribute) {
		attributes.add(attribute);
	}

	public Set<ConfigurationNode> getChildConfigurationItems() {
		return childConfigurationItems;
	}

	public void addToChildConfigurationItems(ConfigurationNode node) {
		childConfigurationItems.add(node);
	}

	public String getTextWithinNode() {
		return textWithinNode;
	}

	public void setTextWithinNode(String textWithinNode) {
		this.textWithinNode = textWithinNode;
	}

	/** JXPath over this node's bean graph: every match. */
	public List searchObjectGraph(String xPath) {
		return JXPathContext.newContext(this).selectNodes(xPath);
	}

	/** The node and its subtree as XML; text is written for leaf elements only. */
	public String toXml() {
		StringBuilder xml = new StringBuilder("<").append(configNodeName);
		for (ConfigurationAttribute attribute : attributes) {
			xml.append(' ').append(attribute.getAttributeName()).append("=\"")
					.append(escape(attribute.getAttributeValue())).append('"');
		}
		xml.append('>');
		if (childConfigurationItems.isEmpty()) {
			xml.append(escape(textWithinNode));
		}
		for (ConfigurationNode child : childConfigurationItems) {
			xml.append(child.toXml());
		}
		return xml.append("</").append(configNodeName).append('>').toString();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
