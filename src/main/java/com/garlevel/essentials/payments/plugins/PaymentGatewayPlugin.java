/*
 * Plugs the payment gateway factory into SolutionInterface. getConfigurables builds a new
 * PaymentGatewayFactory and list on each call and returns a list holding just that factory. The
 * version is fixed at 3.2. Event handlers and abstracted functionalities are returned as null
 * rather than empty lists, so callers must null-check them.
 */
package com.garlevel.essentials.payments.plugins;

import com.garlevel.essentials.payments.factory.PaymentGatewayFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class PaymentGatewayPlugin implements SolutionInterface {

    public String getSolutionVersion() throws Exception {
        return "3.2";
    }

    public List<Configurable> getConfigurables() throws Exception {
        PaymentGatewayFactory paymentGatewayFactory = new PaymentGatewayFactory();
        List<Configurable> toReturn = new ArrayList<Configurable>();
        toReturn.add(paymentGatewayFactory);
        return toReturn;
    }

    public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception {
        return null;
    }

    public List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception {
        return null;
    }
}
