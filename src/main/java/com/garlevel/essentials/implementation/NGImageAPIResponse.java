package com.garlevel.essentials.implementation;

/**
 * Status code and message of an image conversion; code 0 means success.
 */
public class NGImageAPIResponse {

	private int statusCode;
	private String statusMessage;

	public NGImageAPIResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
