/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): an authentication answer: "Y" or "N". */
package in.gov.uidai.authentication.uid_auth_response._1;

public class AuthRes {
	private final String ret;

	public AuthRes(String ret) {
		this.ret = ret;
	}

	public Object getRet() {
		return ret;
	}
}
