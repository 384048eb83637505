/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the details of an authentication answer. */
package in.gov.uidai.auth.device.model;

import in.gov.uidai.authentication.uid_auth_response._1.AuthRes;

public class AuthResponseDetails {
	private final AuthRes authRes;

	public AuthResponseDetails(AuthRes authRes) {
		this.authRes = authRes;
	}

	public AuthRes getAuthRes() {
		return authRes;
	}
}
