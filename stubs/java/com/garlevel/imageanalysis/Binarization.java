/* Stand-in for the image-analysis library (not available here): adaptive binarization: a pixel is black when darker than
 * the mean of its neighbourhood by more than a margin, white otherwise. */
package com.garlevel.imageanalysis;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.BufferedImage;

public class Binarization {
	private static final int RADIUS = 7;
	private static final int MARGIN = 10;

	public static NG_BufferedImageOperations applyAdaptiveBinarization(NG_BufferedImageOperations picture) {
		BufferedImage in = picture.getImage();
		int width = in.getWidth();
		int height = in.getHeight();
		long[][] sums = new long[height + 1][width + 1];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				sums[y + 1][x + 1] = Gray.of(in.getRGB(x, y)) + sums[y][x + 1] + sums[y + 1][x] - sums[y][x];
			}
		}
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int top = Math.max(0, y - RADIUS);
				int left = Math.max(0, x - RADIUS);
				int bottom = Math.min(height, y + RADIUS + 1);
				int right = Math.min(width, x + RADIUS + 1);
				long area = (long) (bottom - top) * (right - left);
				double mean = (sums[bottom][right] - sums[top][right] - sums[bottom][left] + sums[top][left]) / (double) area;
				out.setRGB(x, y, Gray.of(in.getRGB(x, y)) < mean - MARGIN ? 0x000000 : 0xFFFFFF);
			}
		}
		return new NG_BufferedImageOperations(out);
	}
}
