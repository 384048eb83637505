/*
 * Holds a numeric main code and a message; the code starts at -1 and the message at null until
 * they are set.
 */
package com.garlevel.essentials.implementation;

public class AuthenticationResponse {
	private int mainCode = -1;
	private String message = null;
	
	public AuthenticationResponse(){
		
	}
	
	public int getMainCode() {
		return mainCode;
	}
	public void setMainCode(int mainCode) {
		this.mainCode = mainCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
