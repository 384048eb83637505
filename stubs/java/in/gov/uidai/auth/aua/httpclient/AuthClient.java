/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the service itself, in process. It holds the residents of
 * stubs/resources/uidai-residents.properties (identity number = name) and answers "Y" when a request's
 * identity number and name match one of them, "N" otherwise. */
package in.gov.uidai.auth.aua.httpclient;

import in.gov.uidai.auth.aua.helper.DigitalSigner;
import in.gov.uidai.auth.device.model.AuthResponseDetails;
import in.gov.uidai.auth.device.model.DeviceCollectedAuthData;
import in.gov.uidai.authentication.uid_auth_request._1.Auth;
import in.gov.uidai.authentication.uid_auth_response._1.AuthRes;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

public class AuthClient {
	private final URI serviceUri;
	private DigitalSigner digitalSignator;
	private String asaLicenseKey;

	public AuthClient(URI serviceUri) {
		this.serviceUri = serviceUri;
	}

	public void setDigitalSignator(DigitalSigner digitalSignator) {
		this.digitalSignator = digitalSignator;
	}

	public void setAsaLicenseKey(String asaLicenseKey) {
		this.asaLicenseKey = asaLicenseKey;
	}

	public Object authenticate(Auth auth) throws Exception {
		Properties residents = new Properties();
		try (InputStream in = AuthClient.class.getClassLoader().getResourceAsStream("uidai-residents.properties")) {
			residents.load(in);
		}
		String uid = auth.getData().getUid();
		String name = ((DeviceCollectedAuthData) auth.getData().getPid()).getName();
		boolean match = uid != null && name != null && name.equals(residents.getProperty(uid));
		return new AuthResponseDetails(new AuthRes(match ? "Y" : "N"));
	}
}
