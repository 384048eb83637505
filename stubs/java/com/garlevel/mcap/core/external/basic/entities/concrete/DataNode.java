/* Stand-in for the host platform core (not available here): one node of a data set. */
package com.garlevel.mcap.core.external.basic.entities.concrete;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataNode {
	private String name;
	private String value;
	private DataNode parentNode;
	private Set<DataNode> childNodes = new LinkedHashSet<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@JsonIgnore
	public DataNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(DataNode parentNode) {
		this.parentNode = parentNode;
	}

	public Set<DataNode> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(Set<DataNode> childNodes) {
		this.childNodes = childNodes;
	}

	public void addChildNodes(Set<DataNode> nodes) {
		childNodes.addAll(nodes);
	}
}
