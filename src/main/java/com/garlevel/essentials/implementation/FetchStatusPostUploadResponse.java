package com.garlevel.essentials.implementation;

import java.util.LinkedHashMap;

/**
 * Status result after a post-upload. code starts at 1111 and extCode at -1 until set; message is
 * replaced on each set, while extMessage is appended to.
 */
public class FetchStatusPostUploadResponse {
	/**
	 * @uml.property  name="code" defaultValue="1111"
	 */
	private int code = 1111;
	
	/**
	 * @uml.property  name="message"
	 */
	private String message = null;
	
	/**
	 * @uml.property  name="extCode" defaultValue="-1"
	 */
	private int extCode = -1;
	
	/**
	 * @uml.property  name="extMessage"
	 */
	private String extMessage = null;
	
	/**
	 * @uml.property  name="parametersValueMap" multiplicity="(0 -1)"
	 * @uml.associationEnd  qualifier="f p0:java.lang.String java.lang.String"
	 */
	private LinkedHashMap<String, String> parametersValueMap = new LinkedHashMap<String, String>();

	/**
	 * Gets the code.
	 * 
	 * @return Returns the code.
	 * @uml.property  name="code"
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Sets the code.
	 * 
	 * @param code The code to set.
	 * @uml.property  name="code"
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Gets the message.
	 * 
	 * @return Returns the message.
	 * @uml.property  name="message"
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message.
	 * 
	 * @param message The message to set.
	 * @uml.property  name="message"
	 */
	public void setMessage(String message) {
		this.message = message;
	}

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
		// Null or empty earlier text adds no ": ": null then "a" gives "a", then "b" gives "a: b".
		// A null argument appends the text "null".
		this.extMessage = (this.extMessage!=null && !this.extMessage.equals("")? this.extMessage + ": ":"") + extMessage;
	}

	/**
	 * Sets the parameters value map.
	 * 
	 * @param parametersValueMap The parametersValueMap to set.
	 * @uml.property  name="parametersValueMap"
	 */
	public void setParametersValueMap(LinkedHashMap<String, String> parametersValueMap) {
		// Replaces the map object itself; a null map makes later adds throw NullPointerException.
		this.parametersValueMap = parametersValueMap;
	}

	/**
	 * Gets the parameters value map.
	 * 
	 * @return Returns the parametersValueMap.
	 * @uml.property  name="parametersValueMap"
	 */
	public LinkedHashMap<String, String> getParametersValueMap() {
		// Returns the live map, not a copy, so caller changes show here.
		return parametersValueMap;
	}
	
	/**
	 * Adds an entry to the parameters value map.
	 * 
	 * @param key the key
	 * @param value the value
	 */
	public void addToParametersValueMap(String key, String value) {
		// Insertion order is kept; a repeated key updates its value without moving.
		this.parametersValueMap.put(key, value);
	}
}
