/* Stand-in for the imaging library (not available here): a failed imaging operation. */
package com.garlevel.niplj.generic;

public class NGIMException extends Exception {
	private final int errorCode;

	public NGIMException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
