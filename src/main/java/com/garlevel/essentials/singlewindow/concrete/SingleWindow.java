/*
 * Holds a record keyed by bucKey, carrying a string value, a Clob value, logInIds, bucIds, mode
 * and scope, and persists it through HibernateUtil. saveOrUpdate writes the whole object.
 * searchByNaturalKeys finds the stored record by this instance's bucKey alone, so bucKey must be
 * set before a lookup.
 */
package com.garlevel.essentials.singlewindow.concrete;

import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.sql.Clob;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleWindow extends Resource implements Saveable{

	private String bucKey;
	private Clob clobValue;
	private String value;
	private String logInIds;
	private String bucIds;
	private String mode;
	private String scope;

	public SingleWindow()
	{
		try {
			// clobValue is registered with the Resource base as an excluded attribute when the
			// object is built. A failure is logged and printed, but construction still completes.
			this.addToExcludedAttributes("clobValue");
		} catch (Exception e) {
			LogMe.logMe(4, "couldn't clobValue as excluded attributes");
			e.printStackTrace();
		}
	}
	public String getBucKey() {
		return bucKey;
	}
	public void setBucKey(String bucKey) {
		this.bucKey = bucKey;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Clob getClobValue() {
		return clobValue;
	}
	public void setClobValue(Clob clobValue) {
		this.clobValue = clobValue;
	}
	public String getLogInIds() {
		return logInIds;
	}
	public void setLogInIds(String logInIds) {
		this.logInIds = logInIds;
	}
	public String getBucIds() {
		return bucIds;
	}
	public void setBucIds(String bucIds) {
		this.bucIds = bucIds;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	
	public void decryptObject() throws Exception {
		
	}

	public void delete() throws Exception {
		
	}

	public void encryptObject() throws Exception {
		
	}

	public Long getVersion() {
		return null;
	}

	public void saveOrUpdate() throws Exception {
		HibernateUtil.saveOrUpdate(this);
	}

	public List<Saveable> search() throws Exception {
		return null;
	}

	@Override
	public SingleWindow searchByNaturalKeys() throws Exception {
		// The natural-key map holds only bucKey, so other fields set on this instance do not
		// narrow the lookup. A null bucKey is put into the map as it is.
		Map<String,Object> naturalKeysMap = new HashMap<String,Object>();
		naturalKeysMap.put("bucKey", this.getBucKey());
		// The match comes back as the generic HibernateUtil result and is cast back to
		// SingleWindow for callers.
		return (SingleWindow) HibernateUtil.searchByNaturalKeys(this, naturalKeysMap);
	}

}
