/* Stand-in for the JTS client library (not available here): a connection to the server. */
package Jdts.Client;

public class JtsConnection {
}
