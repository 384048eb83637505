/* Stand-in for the image-analysis library (not available here): rotation about the centre, into a picture that holds the
 * whole rotated one on white. */
package com.garlevel.imageanalysis;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class Rotator {
	public static NG_BufferedImageOperations rotateImage(NG_BufferedImageOperations picture, double degrees) {
		BufferedImage in = picture.getImage();
		double radians = Math.toRadians(degrees);
		double cos = Math.abs(Math.cos(radians));
		double sin = Math.abs(Math.sin(radians));
		int width = (int) Math.round(in.getWidth() * cos + in.getHeight() * sin);
		int height = (int) Math.round(in.getWidth() * sin + in.getHeight() * cos);
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = out.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.translate(width / 2.0, height / 2.0);
		graphics.rotate(radians);
		graphics.translate(-in.getWidth() / 2.0, -in.getHeight() / 2.0);
		graphics.drawImage(in, 0, 0, null);
		graphics.dispose();
		return new NG_BufferedImageOperations(out);
	}
}
