/*
 * Contract for payment back ends. Both methods take a PaymentDetail (amount and currency) plus
 * card information and return a PaymentGatewayResponse, one synchronously and one asynchronously,
 * and either may throw any Exception.
 */
package com.garlevel.essentials.payments.interfaces;

import com.garlevel.essentials.payments.transactions.resources.concrete.CardInformation;
import com.garlevel.essentials.payments.transactions.resources.concrete.PaymentDetail;
import com.garlevel.essentials.payments.transactions.resources.concrete.PaymentGatewayResponse;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;

public interface PaymentGateway extends AbstractedFunctionality {
    public PaymentGatewayResponse authorizeAndCaptureSynchronous(PaymentDetail paymentDetail, CardInformation cardInfo) throws Exception;
    public PaymentGatewayResponse authorizeAndCaptureAsynchronous(PaymentDetail paymentDetail, CardInformation cardInfo) throws Exception;
}
