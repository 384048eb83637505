/* Stand-in for the imaging library (not available here): joins TIFF pictures into one multi-page TIFF, with the JDK's ImageIO. */
package com.garlevel.niplj.fileformat;

import com.garlevel.niplj.generic.NGIMException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import java.io.File;
import java.util.Iterator;

public class Tif6 {
	public static void concatenateTif(String[] pictures, String target) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		new File(target).delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(target))) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (String picture : pictures) {
				try (ImageInputStream in = ImageIO.createImageInputStream(new File(picture))) {
					Iterator<javax.imageio.ImageReader> readers = ImageIO.getImageReaders(in);
					javax.imageio.ImageReader reader = readers.hasNext() ? readers.next() : null;
					if (reader == null || !reader.getFormatName().toLowerCase().startsWith("tif")) {
						throw new NGIMException(-1, "not a TIFF picture: " + picture);
					}
					reader.setInput(in);
					for (int page = 0; page < reader.getNumImages(true); page++) {
						writer.writeToSequence(new IIOImage(reader.read(page), null, null), null);
					}
				}
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
	}
}
