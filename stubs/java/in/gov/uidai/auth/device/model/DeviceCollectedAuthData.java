/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the data a device collected for a check. */
package in.gov.uidai.auth.device.model;

import in.gov.uidai.authentication.common.types._1.Meta;
import in.gov.uidai.authentication.uid_auth_request_data._1.MatchingStrategy;

import java.util.HashMap;
import java.util.Map;

public class DeviceCollectedAuthData {
	private final Map<String, Object> values = new HashMap<>();
	private String uid;
	private String name;
	private Meta deviceMetaData;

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

	public Meta getDeviceMetaData() {
		return deviceMetaData;
	}

	public void setDeviceMetaData(Meta deviceMetaData) {
		this.deviceMetaData = deviceMetaData;
	}

	public void setLanguage(String language) {
		values.put("language", language);
	}

	public void setGender(String gender) {
		values.put("gender", gender);
	}

	public void setDob(String dob) {
		values.put("dob", dob);
	}

	public void setDobType(String dobType) {
		values.put("dobType", dobType);
	}

	public void setPhoneNo(String phoneNo) {
		values.put("phoneNo", phoneNo);
	}

	public void setEmail(String email) {
		values.put("email", email);
	}

	public void setAge(String age) {
		values.put("age", age);
	}

	public void setPinCode(String pinCode) {
		values.put("pinCode", pinCode);
	}

	public void setCareOf(String careOf) {
		values.put("careOf", careOf);
	}

	public void setBuilding(String building) {
		values.put("building", building);
	}

	public void setStreet(String street) {
		values.put("street", street);
	}

	public void setLandmark(String landmark) {
		values.put("landmark", landmark);
	}

	public void setLocality(String locality) {
		values.put("locality", locality);
	}

	public void setVillage(String village) {
		values.put("village", village);
	}

	public void setPoName(String poName) {
		values.put("poName", poName);
	}

	public void setSubdistrict(String subdistrict) {
		values.put("subdistrict", subdistrict);
	}

	public void setDistrict(String district) {
		values.put("district", district);
	}

	public void setState(String state) {
		values.put("state", state);
	}

	public void setFullAddress(String fullAddress) {
		values.put("fullAddress", fullAddress);
	}

	public void setLocalFullAddress(String localFullAddress) {
		values.put("localFullAddress", localFullAddress);
	}

	public void setStaticPin(String staticPin) {
		values.put("staticPin", staticPin);
	}

	public void setDynamicPin(String dynamicPin) {
		values.put("dynamicPin", dynamicPin);
	}

	public void setNameMatchStrategy(MatchingStrategy nameMatchStrategy) {
		values.put("nameMatchStrategy", nameMatchStrategy);
	}

	public void setNameMatchValue(int nameMatchValue) {
		values.put("nameMatchValue", nameMatchValue);
	}

	public void setLocalNameMatchValue(int localNameMatchValue) {
		values.put("localNameMatchValue", localNameMatchValue);
	}
}
