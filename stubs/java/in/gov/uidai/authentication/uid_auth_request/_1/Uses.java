/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): which kinds of data a request uses. */
package in.gov.uidai.authentication.uid_auth_request._1;

public class Uses {
	private UsesFlag pi;
	private UsesFlag pa;
	private UsesFlag pin;
	private UsesFlag otp;
	private UsesFlag bio;
	private UsesFlag pfa;

	public void setPi(UsesFlag pi) {
		this.pi = pi;
	}

	public void setPa(UsesFlag pa) {
		this.pa = pa;
	}

	public void setPin(UsesFlag pin) {
		this.pin = pin;
	}

	public void setOtp(UsesFlag otp) {
		this.otp = otp;
	}

	public void setBio(UsesFlag bio) {
		this.bio = bio;
	}

	public void setPfa(UsesFlag pfa) {
		this.pfa = pfa;
	}
}
