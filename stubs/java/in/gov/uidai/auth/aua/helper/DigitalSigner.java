/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the request signer, which only keeps the key-store file it is given; it signs nothing. */
package in.gov.uidai.auth.aua.helper;

public class DigitalSigner {
	private final String keyStoreFile;

	public DigitalSigner(String keyStoreFile, char[] password, String alias) {
		this.keyStoreFile = keyStoreFile;
	}
}
