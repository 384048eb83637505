/* Stand-in for the image-analysis library (not available here): brightness and inversion of each colour channel. */
package com.garlevel.imageanalysis;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.BufferedImage;
import java.util.function.IntUnaryOperator;

public class IntensityModifier {
	/** Levels one brightness step adds to each channel. */
	private static final int LEVELS_PER_STEP = 16;

	public static NG_BufferedImageOperations changeBrightness(NG_BufferedImageOperations picture, int steps) {
		return mapChannels(picture, value -> Math.max(0, Math.min(255, value + steps * LEVELS_PER_STEP)));
	}

	public static NG_BufferedImageOperations invertImage(NG_BufferedImageOperations picture) {
		return mapChannels(picture, value -> 255 - value);
	}

	private static NG_BufferedImageOperations mapChannels(NG_BufferedImageOperations picture, IntUnaryOperator map) {
		BufferedImage in = picture.getImage();
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < in.getWidth(); x++) {
				int rgb = in.getRGB(x, y);
				out.setRGB(x, y, map.applyAsInt(rgb >> 16 & 255) << 16 | map.applyAsInt(rgb >> 8 & 255) << 8 | map.applyAsInt(rgb & 255));
			}
		}
		return new NG_BufferedImageOperations(out);
	}
}
