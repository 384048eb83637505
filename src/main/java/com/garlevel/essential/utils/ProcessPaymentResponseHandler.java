/*
 * Reads a payment gateway's XML reply into a PaymentGatewayResponse created in the constructor. A
 * success element after a response opening tag sets the main code to 0 when its text is true in
 * any letter case and to -1 otherwise, so "1" gives -1. Each gateway_transaction_id is added as
 * the transaction_id detail. Text is joined across chunks and cleared at each tag.
 */
package com.garlevel.essential.utils;

import com.garlevel.essentials.payments.transactions.resources.concrete.PaymentGatewayResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProcessPaymentResponseHandler extends DefaultHandler
{
    private String tagValue;
    /**
     * Set by response and cleared by the first success that has text, so later success elements
     * are ignored; an empty success leaves it set.
     */
    private boolean awaitingSuccess = false;
    private PaymentGatewayResponse paymentGatewayResponse;
    public ProcessPaymentResponseHandler()
    {
        super();
        this.paymentGatewayResponse = new PaymentGatewayResponse();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        this.tagValue = null;
        if(qName.equalsIgnoreCase("response"))
        {
            this.awaitingSuccess = true;
        }
        
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if(qName.equalsIgnoreCase("success") && this.awaitingSuccess)
        {
            if(this.tagValue != null)
            {
                this.paymentGatewayResponse.setMainCode(Boolean.parseBoolean(this.tagValue) ? 0 : -1);
                this.awaitingSuccess = false;
            }
        }
        else if(qName.equalsIgnoreCase("gateway_transaction_id"))
        {
            this.paymentGatewayResponse.addToTransactionDetail("transaction_id", this.tagValue);
        }
        this.tagValue = null;
    }
    @Override
    public void characters(char[] buffer, int offset, int length) throws SAXException
    {
        // Joins the chunks when text arrives in pieces.
        this.tagValue = (this.tagValue == null ? "" : this.tagValue) + new String(buffer, offset, length);
    }
    
    public PaymentGatewayResponse getPaymentGatewayResponse()
    {
        return this.paymentGatewayResponse;
    }
}
