/*
 * Plain holder for one custom document entry: document type, display name, engine name and volume
 * index as strings, plus a convertTif flag and a tifMode string. Every field starts as null or
 * false and changes only through its setter, with no checks on the values given.
 */
package com.garlevel.essentials.implementation;

public class MCapCustomDocumentInfo {

	private String documentType = null;
	private String displayName = null;
	private String engineName = null;
	private String volumeIndex = null;

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEngineName() {
		return engineName;
	}

	public String getVolumeIndex() {
		return volumeIndex;
	}

	public void setVolumeIndex(String volumeIndex) {
		this.volumeIndex = volumeIndex;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	/**
	 * convertTif and tifMode are set independently, and setting a mode does not change the flag.
	 */
	private boolean convertTif = false;
	private String tifMode = null;

	public boolean isConvertTif() {
		return convertTif;
	}

	public void setConvertTif(boolean convertTif) {
		this.convertTif = convertTif;
	}

	public String getTifMode() {
		return tifMode;
	}

	public void setTifMode(String tifMode) {
		this.tifMode = tifMode;
	}

}
