/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): signs requests with a key from a key store. */
package in.gov.uidai.auth.aua.helper;

public class DigitalSigner {
	private final String keyStoreFile;

	public DigitalSigner(String keyStoreFile, char[] password, String alias) {
		this.keyStoreFile = keyStoreFile;
	}
}
