/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the encoding of the personal-data block. */
package in.gov.uidai.authentication.uid_auth_request._1;

public enum DataType {
	X, P
}
