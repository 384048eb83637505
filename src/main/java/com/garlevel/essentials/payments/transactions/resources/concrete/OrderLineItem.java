package com.garlevel.essentials.payments.transactions.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

/**
 * One line of an order.
 */
public class OrderLineItem extends Resource {
}
