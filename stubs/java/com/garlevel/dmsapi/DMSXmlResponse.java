/* Stand-in for the document-management API (not available here): reads values out of an answer by tag name. */
package com.garlevel.dmsapi;

import java.util.Vector;

public class DMSXmlResponse {
	private final String xml;

	public DMSXmlResponse(String xml) {
		this.xml = xml;
	}

	/** What stands between the first <tag> and its </tag>, or null. */
	public String getVal(String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">", start);
		return start < 0 || end < 0 ? null : xml.substring(start + tag.length() + 2, end);
	}

	/** Each <item>...</item> inside the first <parent>...</parent>. */
	public DMSXmlList createList(String parent, String item) {
		Vector<String> items = new Vector<>();
		String rest = getVal(parent);
		while (rest != null && rest.contains("<" + item + ">")) {
			String value = new DMSXmlResponse(rest).getVal(item);
			String element = "<" + item + ">" + value + "</" + item + ">";
			items.add(element);
			rest = rest.substring(rest.indexOf(element) + element.length());
		}
		return new DMSXmlList(items);
	}
}
