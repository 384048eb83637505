/*
 * Resource holding a set of order line items, reached through accessors named for a map though the
 * value is a Set.
 */
package com.garlevel.essentials.payments.transactions.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.util.Set;

public class Order extends Resource {

    /**
     * Stays null until the setter runs. The setter stores the caller's set reference, so later
     * changes to that set show here.
     */
    private Set<OrderLineItem> orderLineItems = null;

    public void setOrderLineItemMap(Set<OrderLineItem> orderLineItemMap){
        this.orderLineItems = orderLineItemMap;
    }
    public Set<OrderLineItem> getOrderLineItemMap(){
        return this.orderLineItems;
    }
}
