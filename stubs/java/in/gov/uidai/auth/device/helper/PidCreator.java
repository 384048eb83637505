/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): builds the personal-data block; here it is the collected data itself. */
package in.gov.uidai.auth.device.helper;

import in.gov.uidai.auth.device.model.DeviceCollectedAuthData;

public class PidCreator {
	public static Object createXmlPid(DeviceCollectedAuthData data) {
		return data;
	}

	public static Object createProtoPid(DeviceCollectedAuthData data) {
		return data;
	}
}
