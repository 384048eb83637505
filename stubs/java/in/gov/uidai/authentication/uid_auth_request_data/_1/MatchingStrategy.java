/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): how a name is matched: exact or partial. */
package in.gov.uidai.authentication.uid_auth_request_data._1;

public enum MatchingStrategy {
	E, P
}
