/* Stand-in for the host platform core (not available here): the record of an object sent in parts and what it was rebuilt into. */
package com.garlevel.mcap.core.external.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.resources.abstracted.StoredResource;

public class MultiPart extends StoredResource {
	private String givenObjectId;
	private String originalObjectName;
	private Resource reconstructedResourceReference;
	private Long totalSize;

	public String getGivenObjectId() {
		return givenObjectId;
	}

	public void setGivenObjectId(String givenObjectId) {
		this.givenObjectId = givenObjectId;
	}

	public String getOriginalObjectName() {
		return originalObjectName;
	}

	public void setOriginalObjectName(String originalObjectName) {
		this.originalObjectName = originalObjectName;
	}

	public Resource getReconstructedResourceReference() {
		return reconstructedResourceReference;
	}

	public void setReconstructedResourceReference(Resource reconstructedResourceReference) {
		this.reconstructedResourceReference = reconstructedResourceReference;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}
}
