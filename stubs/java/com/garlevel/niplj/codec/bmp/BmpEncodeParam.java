/* Stand-in for the imaging library (not available here): how to encode a BMP picture: its bit depth (1, 8 or 24). */
package com.garlevel.niplj.codec.bmp;

import com.garlevel.niplj.generic.NGIMException;

public class BmpEncodeParam {
	private final int bitDepth;

	public BmpEncodeParam(int bitDepth) throws NGIMException {
		if (bitDepth != 1 && bitDepth != 8 && bitDepth != 24) {
			throw new NGIMException(-2, "bit depth not supported: " + bitDepth);
		}
		this.bitDepth = bitDepth;
	}

	public int getBitDepth() {
		return bitDepth;
	}
}
