package com.garlevel.essentials.implementation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the Custom Handler Class for the SAX parser to parse fetch status 
 * post upload API response.
 */
public class CustomFetchStatusPostUploadXMLHandler extends DefaultHandler {
	private String tagValue = null;
	private FetchStatusPostUploadResponse fetchStatusPostUploadResponse = null;

	/**
	 * This method is called when SAX parser encounters the start tag of an XML element
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		this.tagValue = "";

		if (qName.equalsIgnoreCase("OFMCCheckStatus_Output")) {
			this.fetchStatusPostUploadResponse = new FetchStatusPostUploadResponse();
		} 

	}

	/**
	 * This method is called when SAX parser encounters the end tag of an XML element
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (qName.equalsIgnoreCase("MainCode")) {
			this.fetchStatusPostUploadResponse.setExtCode(Integer.parseInt(this.tagValue));
		} 

		if (qName.equalsIgnoreCase("Status")) {
			this.fetchStatusPostUploadResponse.setCode(Integer.parseInt(this.tagValue));
		} 

		if (qName.equalsIgnoreCase("StatusRemarks")) {
			this.fetchStatusPostUploadResponse.setMessage(this.tagValue);
		} 

		if (qName.equalsIgnoreCase("Subject")) {
			this.fetchStatusPostUploadResponse.appendToExtMessage(this.tagValue);
		} 

		if (qName.equalsIgnoreCase("Description")) {
			this.fetchStatusPostUploadResponse.appendToExtMessage(this.tagValue);
		} 
	}

	@Override
	public void characters(char[] buffer, int offset, int length)
			throws SAXException {
		this.tagValue = new String(buffer, offset, length);
	}

	public FetchStatusPostUploadResponse getFetchStatusPostUploadResponse() {
		return fetchStatusPostUploadResponse;
	}

}
