/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the identity number and personal-data block a device hands on. */
package in.gov.uidai.auth.device.model;

public class AuthDataFromDeviceToAUA {
	private final String uid;
	private final Object pid;

	public AuthDataFromDeviceToAUA(String uid, Object pid) {
		this.uid = uid;
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public Object getPid() {
		return pid;
	}
}
