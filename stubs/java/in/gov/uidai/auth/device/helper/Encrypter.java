/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): encrypts the personal-data block with the service's public key. */
package in.gov.uidai.auth.device.helper;

public class Encrypter {
	private final String publicKeyFile;

	public Encrypter(String publicKeyFile) {
		this.publicKeyFile = publicKeyFile;
	}
}
