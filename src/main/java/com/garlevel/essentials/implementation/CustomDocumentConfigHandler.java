/*
 * SAX handler that collects document-type settings while a parser walks a configuration document.
 * The MCapCustomConfig element supplies orgId and apkId. Each DocumentTypeMapping start tag
 * creates a fresh info object, and the end tags of its child elements fill that object from the
 * most recent text. The mapping's own end tag stores the object under its upper-cased name and
 * appends that name to a list. The getters are meant to be read after parsing finishes.
 */
package com.garlevel.essentials.implementation;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the Custom Handler Class for the Document Configuration XML
 */
public class CustomDocumentConfigHandler extends DefaultHandler
{
	/**
	 * Holds only the text from the latest characters call and is never cleared at a start tag. An
	 * element with no text therefore takes whatever text came before it, such as whitespace
	 * between tags.
	 */
	private String tagValue = null;
	private int orgId = 0;
	private int apkId = 0;

	private MCapCustomDocumentInfo currentMCapCustomDocumentInfo = null;
	private String currentDocumentName = null;
	private HashMap<String, MCapCustomDocumentInfo> customDocInfoMap = new HashMap<String, MCapCustomDocumentInfo>();
	private ArrayList<String> docTypeArray= new ArrayList<String>();

	/**
	 * This method is called when SAX parser encounters the start tag of an XML element
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if(qName.equalsIgnoreCase("MCapCustomConfig"))
		{
			// A missing or non-numeric attribute makes parseInt throw a NumberFormatException,
			// which aborts the parse.
			this.orgId=Integer.parseInt(atts.getValue("orgId"));
			this.apkId=Integer.parseInt(atts.getValue("apkId"));
		}

		if (qName.equalsIgnoreCase("DocumentTypeMapping")) 
		{
			this.currentMCapCustomDocumentInfo = new MCapCustomDocumentInfo();
			this.currentDocumentName = atts.getValue("name");
			this.currentMCapCustomDocumentInfo.setDocumentType(this.currentDocumentName);
		}  
	}

	/**
	 * This method is called when SAX parser encounters the end tag of an XML element
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (qName.equalsIgnoreCase("DisplayName")) {
			// These setters assume the element sits inside a DocumentTypeMapping; outside one, the
			// current object is null and a NullPointerException results.
			this.currentMCapCustomDocumentInfo.setDisplayName(this.tagValue);
		}  

		if (qName.equalsIgnoreCase("EngineName")) {
			this.currentMCapCustomDocumentInfo.setEngineName(this.tagValue);
		}  

		if (qName.equalsIgnoreCase("VolumeIndex")) {
			this.currentMCapCustomDocumentInfo.setVolumeIndex(this.tagValue);
		} 

		if (qName.equalsIgnoreCase("ConvertTif")) {
			// parseBoolean gives true only for "true" in any letter case; any other text,
			// including surrounding whitespace, gives false.
			this.currentMCapCustomDocumentInfo.setConvertTif(Boolean.parseBoolean(this.tagValue));
		}
		
		if(qName.equalsIgnoreCase("TifMode"))
		{
			this.currentMCapCustomDocumentInfo.setTifMode(this.tagValue);
		}

		if (qName.equalsIgnoreCase("DocumentTypeMapping")) 
		{
			if (this.currentDocumentName  != null && this.currentMCapCustomDocumentInfo != null) {
				// A repeated name replaces the earlier map entry but is appended to the list
				// again, so the list can hold duplicates the map does not.
				this.customDocInfoMap.put(this.currentDocumentName.toUpperCase(), this.currentMCapCustomDocumentInfo);
				this.docTypeArray.add(this.currentDocumentName.toUpperCase());
				this.currentDocumentName = null;
				this.currentMCapCustomDocumentInfo = null;
			}
		}  
	}

	@Override
	public void characters(char[] buffer, int offset, int length)throws SAXException 
	{
		this.tagValue = new String(buffer, offset, length);
	}

	public HashMap<String, MCapCustomDocumentInfo> getCustomDocInfoMap() 
	{
		return customDocInfoMap;
	}

	public int getOrgId() 
	{
		return orgId;
	}

	public int getApkId()
	{
		return apkId;
	}

	public ArrayList<String> getDocTypeArray() 
	{
		return docTypeArray;
	}

}
