/*
 * Persistable payment resource holding an amount and a currency, both kept as strings. Saving,
 * deleting, searching and natural-key lookup are each passed to HibernateUtil with this object.
 */
package com.garlevel.essentials.payments.transactions.resources.concrete;

import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentDetail extends Resource implements Saveable {
	
	private String amount;
	private String currency;
	
    public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void saveOrUpdate() throws Exception  {
    	HibernateUtil.saveOrUpdate(this);
    }

    public void delete() throws Exception {
    	HibernateUtil.delete(this);
    }

    public List<PaymentDetail> search() throws Exception  {
	 	// The cast to List<PaymentDetail> is unchecked, so elements of another type would fail
	 	// only when read.
	 	return (List<PaymentDetail>) HibernateUtil.search(this);
    }

    public PaymentDetail searchByNaturalKeys() throws Exception {
		// The key map stays empty, so no key values from this object are put into it for the
		// lookup.
		Map <String,Object> naturalKeysMap = new HashMap<String, Object>();
        return (PaymentDetail) HibernateUtil.searchByNaturalKeys(this, naturalKeysMap);
	}

    /**
     * Both encryption methods do nothing, so amount and currency stay as set.
     */
    public void encryptObject() throws Exception {
    }

    public void decryptObject() throws Exception {
    }
}
