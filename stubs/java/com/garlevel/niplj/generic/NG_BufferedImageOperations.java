/* Stand-in for the imaging library (not available here): the picture the image operations work on, as an RGB buffer. */
package com.garlevel.niplj.generic;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class NG_BufferedImageOperations {
	private BufferedImage image;

	public NG_BufferedImageOperations() {
	}

	public NG_BufferedImageOperations(NG_BufferedImage picture) {
		FillInImage(picture.getImage(), false);
	}

	public NG_BufferedImageOperations(BufferedImage image) {
		this.image = image;
	}

	/** Draws the picture into an RGB buffer of its size. */
	public void FillInImage(Image picture, boolean copy) {
		image = new BufferedImage(picture.getWidth(null), picture.getHeight(null), BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawImage(picture, 0, 0, null);
	}

	public BufferedImage getImage() {
		return image;
	}
}
