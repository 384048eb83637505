/*
 * Turns a SAX parse of an upload reply into an ExtPostUploadResponse: the OFMCUpload_Output start
 * tag creates the response, characters keeps the latest text, and each matching end tag copies
 * that text into it, with tag names compared case-insensitively.
 */
package com.garlevel.essentials.implementation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CustomPostUploadXMLHandler extends DefaultHandler {
	private String tagValue = null;
	private ExtPostUploadResponse extPostUploadResponse = null;
	

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (qName.equalsIgnoreCase("OFMCUpload_Output")) {
			extPostUploadResponse = new ExtPostUploadResponse();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (qName.equalsIgnoreCase("MainCode")) {
			// MainCode must be a decimal integer, otherwise parseInt throws NumberFormatException
			// and the parse stops.
			extPostUploadResponse.setExtCode(Integer.parseInt(tagValue));
		}

		if (qName.equalsIgnoreCase("Subject")) {
			// Subject and Description both append to the one message, in document order.
			extPostUploadResponse.appendToExtMessage(tagValue);
		}
		
		if (qName.equalsIgnoreCase("Description")) {
			extPostUploadResponse.appendToExtMessage(tagValue);
		}
		

		if (qName.equalsIgnoreCase("ProcessInstanceId")) {
			extPostUploadResponse.setProcessInstanceId(tagValue);
		}
		
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// Each callback replaces the value, so an end tag sees only the latest chunk of text.
		tagValue = new String(ch, start, length);
	}
	
	public ExtPostUploadResponse getExtPostUploadResponse() {
		return extPostUploadResponse;
	}

}
