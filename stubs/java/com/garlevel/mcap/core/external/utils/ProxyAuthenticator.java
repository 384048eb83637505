/* Stand-in for the host platform core (not available here): sets the credentials of the configured HTTP proxy; a no-op unless a proxy is set. */
package com.garlevel.mcap.core.external.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxyAuthenticator {
	public static void authenticate() {
		String user = System.getProperty("https.proxyUser");
		String password = System.getProperty("https.proxyPassword");
		if (System.getProperty("https.proxyHost") == null || user == null || password == null) {
			return;
		}
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password.toCharArray());
			}
		});
	}
}
