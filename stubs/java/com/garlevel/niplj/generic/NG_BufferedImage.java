/* Stand-in for the imaging library (not available here): a picture held in memory. */
package com.garlevel.niplj.generic;

import java.awt.image.BufferedImage;

public class NG_BufferedImage {
	private BufferedImage image;

	public void FillInImage(BufferedImage image, boolean copy) {
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}
}
