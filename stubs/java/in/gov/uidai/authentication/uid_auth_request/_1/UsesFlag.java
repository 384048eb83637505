/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): a yes/no flag of the uses element. */
package in.gov.uidai.authentication.uid_auth_request._1;

public enum UsesFlag {
	Y, N
}
