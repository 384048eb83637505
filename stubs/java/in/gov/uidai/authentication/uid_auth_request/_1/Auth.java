/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): an authentication request. */
package in.gov.uidai.authentication.uid_auth_request._1;

import in.gov.uidai.auth.device.model.AuthDataFromDeviceToAUA;

public class Auth {
	private final AuthDataFromDeviceToAUA data;

	public Auth(AuthDataFromDeviceToAUA data) {
		this.data = data;
	}

	public AuthDataFromDeviceToAUA getData() {
		return data;
	}
}
