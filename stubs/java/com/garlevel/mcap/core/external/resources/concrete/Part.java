/* Stand-in for the host platform core (not available here): one part of an object sent in parts. */
package com.garlevel.mcap.core.external.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

public class Part extends Resource {
	private String givenObjectID;
	private String originalObjectName;
	private String partData;
	private Integer partNumber;
	private Integer totalNumberOfParts;
	private String targetClass;
	private Long totalSize;
	private boolean partDelay;

	public String getGivenObjectID() {
		return givenObjectID;
	}

	public void setGivenObjectID(String givenObjectID) {
		this.givenObjectID = givenObjectID;
	}

	public String getOriginalObjectName() {
		return originalObjectName;
	}

	public void setOriginalObjectName(String originalObjectName) {
		this.originalObjectName = originalObjectName;
	}

	public String getPartData() {
		return partData;
	}

	public void setPartData(String partData) {
		this.partData = partData;
	}

	public Integer getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(Integer partNumber) {
		this.partNumber = partNumber;
	}

	public Integer getTotalNumberOfParts() {
		return totalNumberOfParts;
	}

	public void setTotalNumberOfParts(Integer totalNumberOfParts) {
		this.totalNumberOfParts = totalNumberOfParts;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public boolean isPartDelay() {
		return partDelay;
	}

	public void setPartDelay(boolean partDelay) {
		this.partDelay = partDelay;
	}
}
