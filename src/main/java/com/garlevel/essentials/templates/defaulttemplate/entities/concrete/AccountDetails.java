/*
 * Bank account record that is both a Resource bean and a Saveable: getters and setters hold five
 * text fields, while saveOrUpdate, delete and search each hand this very instance to
 * HibernateUtil, which does the storage work. search returns whatever HibernateUtil.search gives
 * back for this instance, cast to a list of AccountDetails.
 */
package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.List;

/**
 * A stored bank account record, looked up by its id.
 */
public class AccountDetails extends Resource implements Saveable {

	private String accountNumber;
	private String accountType;
	private String branch;
	/**
	 * A String rather than a date type, so no parsing or date check happens when it is set.
	 */
	private String dateOfAccountOpening;
	private String name;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getDateOfAccountOpening() {
		return dateOfAccountOpening;
	}

	public void setDateOfAccountOpening(String dateOfAccountOpening) {
		this.dateOfAccountOpening = dateOfAccountOpening;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void saveOrUpdate() throws Exception {
		HibernateUtil.saveOrUpdate(this);
	}

	public void delete() throws Exception {
		HibernateUtil.delete(this);
	}

	public List<AccountDetails> search() throws Exception {
		// The cast is unchecked, so an element of another type would only fail when it is read as
		// AccountDetails.
		return (List<AccountDetails>) HibernateUtil.search(this);
	}

	public AccountDetails searchByNaturalKeys() throws Exception {
		return null;
	}

	public void encryptObject() throws Exception {
	}

	public void decryptObject() throws Exception {
	}
}
