/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): builds an authentication request. */
package in.gov.uidai.auth.aua.helper;

import in.gov.uidai.auth.device.model.AuthDataFromDeviceToAUA;
import in.gov.uidai.authentication.common.types._1.Meta;
import in.gov.uidai.authentication.uid_auth_request._1.Auth;
import in.gov.uidai.authentication.uid_auth_request._1.Tkn;
import in.gov.uidai.authentication.uid_auth_request._1.Uses;

public class AuthRequestCreator {
	public static Auth createAuthRequest(String terminalId, String sa, String licenseKey, Uses uses, Tkn tkn,
			AuthDataFromDeviceToAUA data, Meta meta) {
		return new Auth(data);
	}
}
