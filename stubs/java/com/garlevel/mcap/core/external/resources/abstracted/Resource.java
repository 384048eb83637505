/* Stand-in for the host platform core (not available here): the base of every entity. */
package com.garlevel.mcap.core.external.resources.abstracted;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garlevel.mcap.core.external.utils.JSONUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class Resource {
	private Long id;
	private String solutionVersion;
	private String resourceMode;
	private String versionId;
	private String instanceId;
	private Set<String> mandatoryAttributes = new LinkedHashSet<>();
	private Set<String> includedAttributes = new LinkedHashSet<>();
	private Set<String> excludedAttributes = new LinkedHashSet<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSolutionVersion() {
		return solutionVersion;
	}

	public void setSolutionVersion(String solutionVersion) {
		this.solutionVersion = solutionVersion;
	}

	public String getResourceMode() {
		return resourceMode;
	}

	public void setResourceMode(String resourceMode) {
		this.resourceMode = resourceMode;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	@JsonIgnore
	public Set<String> getMandatoryAttributes() throws Exception {
		return mandatoryAttributes;
	}

	@JsonIgnore
	public void setMandatoryAttributes(Set<String> mandatoryAttributes) throws Exception {
		this.mandatoryAttributes = mandatoryAttributes;
	}

	public void resetMandatoryAttributes() throws Exception {
		mandatoryAttributes = new LinkedHashSet<>();
	}

	@JsonIgnore
	public Set<String> getIncludedAttributes() throws Exception {
		return includedAttributes;
	}

	@JsonIgnore
	public void setIncludedAttributes(Set<String> includedAttributes) throws Exception {
		this.includedAttributes = includedAttributes;
	}

	public void resetIncludedAttributes() throws Exception {
		includedAttributes = new LinkedHashSet<>();
	}

	@JsonIgnore
	public Set<String> getExcludedAttributes() throws Exception {
		return excludedAttributes;
	}

	@JsonIgnore
	public void setExcludedAttributes(Set<String> excludedAttributes) throws Exception {
		this.excludedAttributes = excludedAttributes;
	}

	public void resetExcludedAttributes() throws Exception {
		excludedAttributes = new LinkedHashSet<>();
	}

	public void addToExcludedAttributes(String attributeName) throws Exception {
		excludedAttributes.add(attributeName);
	}

	/** JSON of this resource's properties, less its excluded attributes. */
	public String toJson() throws Exception {
		return JSONUtils.toJSON(this);
	}

	public void fromJson(String jsonString) throws Exception {
		JSONUtils.fromJSON(jsonString, this);
	}
}
