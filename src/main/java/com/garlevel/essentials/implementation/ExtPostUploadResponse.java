package com.garlevel.essentials.implementation;

import java.util.LinkedHashMap;

/**
 * Result of an external post-upload call: a code, an appended message, a process instance id and
 * ordered parameters. extCode stays -1 until set.
 */
public class ExtPostUploadResponse {
	/**
	 * @uml.property  name="extCode" defaultValue="-1"
	 */
	private int extCode = -1;
	
	/**
	 * @uml.property  name="extMessage"
	 */
	private String extMessage = null;
	
	/**
	 * @uml.property  name="processInstanceId"
	 */
	private String processInstanceId = null;
	
	/**
	 * @uml.property  name="parametersValueMap" multiplicity="(0 -1)"
	 * @uml.associationEnd  qualifier="f p0:java.lang.String java.lang.String"
	 */
	private LinkedHashMap<String, String> parametersValueMap = new LinkedHashMap<String, String>();

	/**
	 * Gets the ext code.
	 * 
	 * @return Returns the extCode.
	 * @uml.property  name="extCode"
	 */
	public int getExtCode() {
		return extCode;
	}

	/**
	 * Sets the ext code.
	 * 
	 * @param extCode The extCode to set.
	 * @uml.property  name="extCode"
	 */
	public void setExtCode(int extCode) {
		this.extCode = extCode;
	}

	/**
	 * Gets the ext message.
	 * 
	 * @return Returns the extMessage.
	 * @uml.property  name="extMessage"
	 */
	public String getExtMessage() {
		return extMessage;
	}

	/**
	 * Appends to the ext message, separated by ": " from any earlier text.
	 * 
	 * @param extMessage
	 *            The text to append.
	 */
	public void appendToExtMessage(String extMessage) {
		// Null or empty earlier text adds no separator: null then "a" gives "a", then "b" gives
		// "a: b". A null argument is appended as the text "null".
		this.extMessage = (this.extMessage!=null && !this.extMessage.equals("")? this.extMessage + ": ":"") + extMessage;
	}
	
	/**
	 * Sets the parameters value map.
	 * 
	 * @param parametersValueMap The parametersValueMap to set.
	 * @uml.property  name="parametersValueMap"
	 */
	public void setParametersValueMap(LinkedHashMap<String, String> parametersValueMap) {
		// Replaces the map object itself; passing null makes addToParametersValueMap throw
		// NullPointerException.
		this.parametersValueMap = parametersValueMap;
	}
	
	/**
	 * Adds an entry to the parameters value map.
	 * 
	 * @param key the key
	 * @param value the value
	 */
	public void addToParametersValueMap(String key, String value) {
		// LinkedHashMap keeps first-insertion order; a repeated key keeps its position and takes
		// the new value.
		this.parametersValueMap.put(key, value);
	}

	/**
	 * Gets the parameters value map.
	 * 
	 * @return Returns the parametersValueMap.
	 * @uml.property  name="parametersValueMap"
	 */
	public LinkedHashMap<String, String> getParametersValueMap() {
		// Returns the live map, so changes made by the caller show here.
		return parametersValueMap;
	}

	/**
	 * Gets the process instance id.
	 * 
	 * @return Returns the processInstanceId.
	 * @uml.property  name="processInstanceId"
	 */
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	/**
	 * Sets the process instance id.
	 * 
	 * @param processInstanceId The processInstanceId to set.
	 * @uml.property  name="processInstanceId"
	 */
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
}
