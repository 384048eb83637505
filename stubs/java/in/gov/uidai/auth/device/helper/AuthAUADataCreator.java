/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): packs the identity number and personal-data block for the request. */
package in.gov.uidai.auth.device.helper;

import in.gov.uidai.auth.device.model.AuthDataFromDeviceToAUA;
import in.gov.uidai.authentication.common.types._1.Meta;
import in.gov.uidai.authentication.uid_auth_request._1.DataType;

public class AuthAUADataCreator {
	private final Encrypter encrypter;

	public AuthAUADataCreator(Encrypter encrypter, boolean useSSK) {
		this.encrypter = encrypter;
	}

	public AuthDataFromDeviceToAUA prepareAUAData(String uid, String terminalId, Meta meta, Object pid, DataType dataType) {
		return new AuthDataFromDeviceToAUA(uid, pid);
	}
}
