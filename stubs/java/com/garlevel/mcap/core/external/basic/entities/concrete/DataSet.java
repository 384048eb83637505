/* Stand-in for the host platform core (not available here): a named set of data nodes kept on devices. */
package com.garlevel.mcap.core.external.basic.entities.concrete;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataSet {
	private String name;
	private String datasetId;
	private Long timeStamp;
	private int numberOfDataNodes;
	private String state;
	private boolean updated;
	private Set<DataNode> childNodes = new LinkedHashSet<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getNumberOfDataNodes() {
		return numberOfDataNodes;
	}

	public void setNumberOfDataNodes(int numberOfDataNodes) {
		this.numberOfDataNodes = numberOfDataNodes;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public Set<DataNode> getChildNodes() {
		return childNodes;
	}

	public void addChildNodes(Set<DataNode> nodes) {
		childNodes.addAll(nodes);
	}
}
