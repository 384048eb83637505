/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the personal-data encrypter, which only keeps the public-key file it is given; it encrypts nothing. */
package in.gov.uidai.auth.device.helper;

public class Encrypter {
	private final String publicKeyFile;

	public Encrypter(String publicKeyFile) {
		this.publicKeyFile = publicKeyFile;
	}
}
