/*
 * Persistable record of a payment gateway reply: an integer main code, an error message and a
 * string-to-string map of transaction details. Details can be replaced wholesale with
 * setTransactionDetail or added one at a time with addToTransactionDetail, which creates the map
 * on first use. Persistence calls go to HibernateUtil with this object, and both encryption
 * methods do nothing.
 */
package com.garlevel.essentials.payments.transactions.resources.concrete;

import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentGatewayResponse extends Resource implements Saveable {
    /**
     * A boxed Integer that starts at -1 and is unboxed by getMainCode. The setter takes a
     * primitive int, so it never stores null through that path.
     */
    private Integer mainCode = -1;
    private String errorMessage;
    private Map<String, String> transactionDetail;

    public void setMainCode(int mainCode) {
        this.mainCode = mainCode;
    }
    public int getMainCode() {
        return this.mainCode;
    }

    public void setErrorMessage (String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setTransactionDetail (Map<String, String> transactionDetail) {
        this.transactionDetail = transactionDetail;
    }

    public void addToTransactionDetail (String key, String value) {
        // Logs each key and value as they are added.
        LogMe.logMe(1, "Inside addToTransactionDetail "+key+" "+value);
        // Lazy creation lets callers add details without calling the setter first. If a map was
        // set, entries go into that same map, and a repeated key replaces its earlier value.
        if(transactionDetail == null) {
            transactionDetail = new HashMap<String, String>();
        }
        transactionDetail.put(key, value);
    }
    public Map<String, String> getTransactionDetail() {
        return transactionDetail;
    }

    public void saveOrUpdate() throws Exception  {
        HibernateUtil.saveOrUpdate(this);
    }

    public void delete() throws Exception {
        HibernateUtil.delete(this);
    }

    public List<PaymentGatewayResponse> search() throws Exception  {
        // The cast is unchecked, so a list of another type fails only when its elements are read.
        return (List<PaymentGatewayResponse>) HibernateUtil.search(this);
    }

    public PaymentGatewayResponse searchByNaturalKeys() throws Exception {
        // An empty key map is passed, so no values from this object are put into it.
        Map <String,Object> naturalKeysMap = new HashMap<String, Object>();
        return (PaymentGatewayResponse) HibernateUtil.searchByNaturalKeys(this, naturalKeysMap);
    }

    public void encryptObject() throws Exception {
    }

    public void decryptObject() throws Exception {
    }
}
