package com.garlevel.essential.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the gateway token out of the answer to adding a payment gateway: the first token element
 * inside the gateway element.
 */
public class AddPaymentGatewayResponseHandler extends DefaultHandler
{
    private String tagValue;
    /**
     * True from an opening gateway tag until its token is read.
     */
    private boolean awaitingToken = false;
    private String token;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if(qName.equalsIgnoreCase("gateway"))
        {
            this.awaitingToken = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if(qName.equalsIgnoreCase("token") && this.awaitingToken && this.tagValue != null)
        {
            this.token = this.tagValue.trim();
            this.awaitingToken = false;
        }
        this.tagValue = null;
    }

    @Override
    public void characters(char[] buffer, int offset, int length) throws SAXException
    {
        this.tagValue = new String(buffer, offset, length);
    }

    public String getToken()
    {
        return this.token;
    }
}
