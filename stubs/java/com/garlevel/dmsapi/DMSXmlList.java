/* Stand-in for the document-management API (not available here): the items of a list in an answer, each as its XML text. */
package com.garlevel.dmsapi;

import java.util.Vector;

public class DMSXmlList {
	private final Vector<String> items;

	public DMSXmlList(Vector<String> items) {
		this.items = items;
	}

	public Vector getVectorList() {
		return items;
	}
}
