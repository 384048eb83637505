/* Stand-in for the imaging library (not available here): produces the picture of an operations buffer for image consumers. */
package com.garlevel.niplj.operations;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.List;

public class NG_SimpleImageProducer implements ImageProducer {
	private final BufferedImage image;
	private final List<ImageConsumer> consumers = new ArrayList<>();

	public NG_SimpleImageProducer(NG_BufferedImageOperations operations) {
		this.image = operations.getImage();
	}

	public synchronized void addConsumer(ImageConsumer consumer) {
		if (!consumers.contains(consumer)) {
			consumers.add(consumer);
		}
	}

	public synchronized boolean isConsumer(ImageConsumer consumer) {
		return consumers.contains(consumer);
	}

	public synchronized void removeConsumer(ImageConsumer consumer) {
		consumers.remove(consumer);
	}

	/** Sends the whole picture, as default RGB pixels, to the consumer and to every registered one. */
	public void startProduction(ImageConsumer consumer) {
		addConsumer(consumer);
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		for (ImageConsumer each : new ArrayList<>(consumers)) {
			each.setDimensions(width, height);
			each.setColorModel(ColorModel.getRGBdefault());
			each.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS
					| ImageConsumer.SINGLEFRAME);
			each.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), pixels, 0, width);
			each.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}
	}

	public void requestTopDownLeftRightResend(ImageConsumer consumer) {
		startProduction(consumer);
	}
}
