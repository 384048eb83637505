/*
 * Plain mutable bean on top of Resource: each setter stores its argument unchanged and each getter
 * hands it back, with no validation, trimming or masking. Every field, the expiry month and year
 * included, is a String, so no numeric format or range is enforced here.
 */
package com.garlevel.essentials.payments.transactions.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

/**
 * A payment card: its holder's first and last names, number, CVV and the month and year it is valid
 * till.
 */
public class CardInformation extends Resource {

	private String fname;
	private String lname;
	/**
	 * Held as text, so leading zeros survive and nothing checks its length or digits.
	 */
	private String cardNumber;
	private String cvvNumber;
	private String validTillMonth;
	private String validTillYear;

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCvvNumber() {
		return cvvNumber;
	}

	public void setCvvNumber(String cvvNumber) {
		this.cvvNumber = cvvNumber;
	}

	public String getValidTillMonth() {
		return validTillMonth;
	}

	public void setValidTillMonth(String validTillMonth) {
		this.validTillMonth = validTillMonth;
	}

	public String getValidTillYear() {
		return validTillYear;
	}

	public void setValidTillYear(String validTillYear) {
		this.validTillYear = validTillYear;
	}
}
