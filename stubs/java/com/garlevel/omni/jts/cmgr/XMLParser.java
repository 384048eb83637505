/* Stand-in for the workflow client library (not available here): reads values out of an answer by
 * tag name. */
package com.garlevel.omni.jts.cmgr;

import com.garlevel.dmsapi.DMSXmlResponse;

public class XMLParser {
	private String inputXml;

	public void setInputXML(String inputXml) {
		this.inputXml = inputXml;
	}

	/** The text of the first element of that name, or "". */
	public String getValueOf(String tag) {
		String value = new DMSXmlResponse(inputXml).getVal(tag);
		return value == null ? "" : value;
	}
}
