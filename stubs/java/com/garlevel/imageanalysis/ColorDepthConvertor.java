/* Stand-in for the image-analysis library (not available here): conversion to 8-bit gray (each pixel's luminance, 0 to 255). */
package com.garlevel.imageanalysis;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.BufferedImage;

public class ColorDepthConvertor {
	public static NG_BufferedImageOperations convertTo8bitGray(NG_BufferedImageOperations picture) {
		BufferedImage in = picture.getImage();
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < in.getWidth(); x++) {
				int gray = Gray.of(in.getRGB(x, y));
				out.setRGB(x, y, gray << 16 | gray << 8 | gray);
			}
		}
		return new NG_BufferedImageOperations(out);
	}
}
