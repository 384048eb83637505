/* Stand-in for the image-analysis library (not available here): cropping. */
package com.garlevel.imageanalysis;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.BufferedImage;

public class TransformOperations {
	/** The part of the picture from (x, y), width by height, cut to the picture's bounds. */
	public static NG_BufferedImageOperations cropImage(NG_BufferedImageOperations picture, int x, int y, int width, int height) {
		BufferedImage in = picture.getImage();
		int cutWidth = Math.min(width, in.getWidth() - x);
		int cutHeight = Math.min(height, in.getHeight() - y);
		BufferedImage out = new BufferedImage(cutWidth, cutHeight, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(in.getSubimage(x, y, cutWidth, cutHeight), 0, 0, null);
		return new NG_BufferedImageOperations(out);
	}
}
