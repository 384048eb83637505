/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): how the location of a request is given. */
package in.gov.uidai.authentication.common.types._1;

public enum LocationType {
	G, P
}
