/* Stand-in for the document-management API (not available here): builds the request XML of each call. */
package com.garlevel.dmsapi;

public class DMSInputXml {

	/** <Option_Input><Option>Option</Option><Name>value</Name>...</Option_Input> */
	static String request(String option, String... namesAndValues) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><").append(option).append("_Input><Option>")
				.append(option).append("</Option>");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			xml.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1])
					.append("</").append(namesAndValues[i]).append('>');
		}
		return xml.append("</").append(option).append("_Input>").toString();
	}

	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String currentDateTime,
			String userExist, String mainGroupIndex, String userType, String locale) {
		return request("NGOConnectCabinet", "CabinetName", cabinetName, "UserName", userName, "UserPassword", userPassword,
				"CurrentDateTime", currentDateTime, "UserExist", userExist, "MainGroupIndex", mainGroupIndex,
				"UserType", userType, "Locale", locale);
	}

	public String getDisconnectCabinetXml(String cabinetName, String userDbId) {
		return request("NGODisconnectCabinet", "CabinetName", cabinetName, "UserDBId", userDbId);
	}
}
