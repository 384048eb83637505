/*
 * Holds one master data set as plain strings: a header text, a value text, a field delimiter that
 * defaults to a comma and a line separator that defaults to the platform's. It also carries a
 * name, a timestamp and an updated flag. The persistence and encryption hooks required by Saveable
 * have empty bodies, and the two search methods return null.
 */
package com.garlevel.essentials.mastersmanagement.concrete;

import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.util.List;

public class Master extends Resource implements Saveable {

	private String masterHeaders;

	private String masterValues;
	
	/**
	 * Starts as a comma, but a setter call can still replace it with null or an empty string; the
	 * getter then restores the comma.
	 */
	private String csvSplitBy = ",";
	
	private String lineSeprator;
    
	private boolean updated;
	
	private Long masterTimestamp;
	
	private String masterName;

	public String getLineSeprator() {
		// The default is filled in lazily and stored through the setter, so later reads return the
		// stored value. For example, on a Unix JVM an unset or empty separator becomes "\n" on
		// first read.
		if (this.lineSeprator == null || "".equalsIgnoreCase(this.lineSeprator)) {
			this.setLineSeprator(System.getProperty("line.separator"));
		}
		return lineSeprator;
	}

	public void setLineSeprator(String lineSeprator) {
		this.lineSeprator = lineSeprator;
	}

	public String getCsvSplitBy() {
		// A null or empty delimiter is written back as ",", so callers of this getter never
		// receive an empty delimiter.
		if (this.csvSplitBy == null || "".equalsIgnoreCase(this.csvSplitBy)) {
			this.setCsvSplitBy(",");
		}
		return csvSplitBy;
	}

	public void setCsvSplitBy(String csvSplitBy) {
		this.csvSplitBy = csvSplitBy;
	}
	
	public String getMasterHeaders() {
		return masterHeaders;
	}

	public void setMasterHeaders(String masterHeaders) {
		this.masterHeaders = masterHeaders;
	}

	public String getMasterValues() {
		return masterValues;
	}

	public void setMasterValues(String masterValues) {
		this.masterValues = masterValues;
	}

	@Override
	public void saveOrUpdate() throws Exception {
	}

	@Override
	public void delete() throws Exception {
	}

	/**
	 * Both search methods return null rather than an empty result, so callers must check for null
	 * before using the result.
	 */
	@Override
	public <T extends Saveable> List<T> search() throws Exception {
		return null;
	}

	@Override
	public <T extends Saveable> T searchByNaturalKeys() throws Exception {
		return null;
	}

	
	@Override
	public void encryptObject() throws Exception {
	}

	@Override
	public void decryptObject() throws Exception {
	}

	
	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public Long getMasterTimestamp() {
		return masterTimestamp;
	}

	public void setMasterTimestamp(Long masterTimestamp) {
		this.masterTimestamp = masterTimestamp;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}
	
}
