/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): a request token. */
package in.gov.uidai.authentication.uid_auth_request._1;

public class Tkn {
}
