/* Stand-in for the imaging library (not available here): what to decode: the page and the mode. */
package com.garlevel.niplj.codec;

public class DecodeParam {
	private final int page;
	private final int mode;

	public DecodeParam(int page, int mode) {
		this.page = page;
		this.mode = mode;
	}
}
