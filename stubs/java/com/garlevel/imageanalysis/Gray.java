/* Stand-in for the image-analysis library (not available here): the luminance of a pixel, shared by the operations. */
package com.garlevel.imageanalysis;

final class Gray {
	private Gray() {
	}

	/** Luminance (ITU-R BT.601) of a default-RGB pixel, 0 to 255. */
	static int of(int rgb) {
		return (int) Math.round(0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255));
	}
}
