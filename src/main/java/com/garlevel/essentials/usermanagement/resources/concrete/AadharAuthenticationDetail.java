/*
 * Mutable bean on top of Resource holding one identity check's input and outcome: each setter
 * stores its argument as given and each getter returns it, with no validation and no derivation
 * between fields. Every detail, numeric-looking ones such as age and pinCode included, is a
 * String; authenticated is the one primitive and reads false until setAuthenticated is called.
 */
package com.garlevel.essentials.usermanagement.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

/**
 * A resident's details as given for an identity-number check, and whether the check authenticated
 * them.
 */
public class AadharAuthenticationDetail extends Resource {

	private String language;
	/**
	 * Kept as text, so leading zeros stay and its length and digits are not checked here.
	 */
	private String uid;
	private String name;
	private String gender;
	/**
	 * dob and dobType are set separately; neither setter touches the other field, and age is not
	 * computed from dob.
	 */
	private String dob;
	private String dobType;
	private String phoneNo;
	private String email;
	private String age;
	private String pinCode;
	/**
	 * The address is held both as separate parts, from careOf down to state, and as the two whole
	 * strings below; the parts and the wholes are set independently and are not kept in step.
	 */
	private String careOf;
	private String building;
	private String street;
	private String landmark;
	private String locality;
	private String village;
	private String poName;
	private String subdistrict;
	private String district;
	private String state;
	private String fullAddress;
	private String localFullAddress;
	/**
	 * Two pin values sit side by side; nothing in this class decides which one a check uses.
	 */
	private String staticPin;
	private String dynamicPin;
	/**
	 * A primitive boolean, so it can never be null and is false on a new instance.
	 */
	private boolean authenticated;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDobType() {
		return dobType;
	}

	public void setDobType(String dobType) {
		this.dobType = dobType;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getCareOf() {
		return careOf;
	}

	public void setCareOf(String careOf) {
		this.careOf = careOf;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getVillage() {
		return village;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public String getPoName() {
		return poName;
	}

	public void setPoName(String poName) {
		this.poName = poName;
	}

	public String getSubdistrict() {
		return subdistrict;
	}

	public void setSubdistrict(String subdistrict) {
		this.subdistrict = subdistrict;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getLocalFullAddress() {
		return localFullAddress;
	}

	public void setLocalFullAddress(String localFullAddress) {
		this.localFullAddress = localFullAddress;
	}

	public String getStaticPin() {
		return staticPin;
	}

	public void setStaticPin(String staticPin) {
		this.staticPin = staticPin;
	}

	public String getDynamicPin() {
		return dynamicPin;
	}

	public void setDynamicPin(String dynamicPin) {
		this.dynamicPin = dynamicPin;
	}

	/**
	 * The is-prefixed getter is the bean accessor for this boolean; there is no getAuthenticated.
	 */
	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
}
