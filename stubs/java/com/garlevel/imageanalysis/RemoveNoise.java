/* Stand-in for the image-analysis library (not available here): despeckling with a 3 by 3 median filter on each channel. */
package com.garlevel.imageanalysis;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.BufferedImage;
import java.util.Arrays;

public class RemoveNoise {
	public static NG_BufferedImageOperations despeckle(NG_BufferedImageOperations picture) {
		BufferedImage in = picture.getImage();
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < in.getWidth(); x++) {
				int pixel = 0;
				for (int shift = 16; shift >= 0; shift -= 8) {
					int[] window = new int[9];
					int count = 0;
					for (int dy = -1; dy <= 1; dy++) {
						for (int dx = -1; dx <= 1; dx++) {
							int sx = Math.max(0, Math.min(in.getWidth() - 1, x + dx));
							int sy = Math.max(0, Math.min(in.getHeight() - 1, y + dy));
							window[count++] = in.getRGB(sx, sy) >> shift & 255;
						}
					}
					Arrays.sort(window);
					pixel |= window[4] << shift;
				}
				out.setRGB(x, y, pixel);
			}
		}
		return new NG_BufferedImageOperations(out);
	}
}
