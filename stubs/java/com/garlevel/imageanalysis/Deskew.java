/* Stand-in for the image-analysis library (not available here): automatic deskewing. The skew of the text lines is the
 * angle, within 15 degrees either way, at which the dark pixels' rows are most concentrated (the
 * variance of their row profile is greatest); the picture is rotated by it the other way. */
package com.garlevel.imageanalysis;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class Deskew {
	private static final double MAX_DEGREES = 15;
	private static final double STEP_DEGREES = 0.25;
	private static final int DARK = 128;

	public static NG_BufferedImageOperations autoDeskew(NG_BufferedImageOperations picture) {
		BufferedImage in = picture.getImage();
		List<int[]> dark = new ArrayList<>();
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < in.getWidth(); x++) {
				if (Gray.of(in.getRGB(x, y)) < DARK) {
					dark.add(new int[] { x, y });
				}
			}
		}
		double bestAngle = 0;
		double bestScore = -1;
		int diagonal = (int) Math.ceil(Math.hypot(in.getWidth(), in.getHeight()));
		for (double angle = -MAX_DEGREES; angle <= MAX_DEGREES; angle += STEP_DEGREES) {
			double tan = Math.tan(Math.toRadians(angle));
			int[] rows = new int[2 * diagonal + 1];
			for (int[] point : dark) {
				rows[diagonal + (int) Math.round(point[1] - point[0] * tan)]++;
			}
			double score = 0;
			for (int count : rows) {
				score += (double) count * count;
			}
			if (score > bestScore) {
				bestScore = score;
				bestAngle = angle;
			}
		}
		return bestAngle == 0 ? picture : Rotator.rotateImage(picture, -bestAngle);
	}
}
