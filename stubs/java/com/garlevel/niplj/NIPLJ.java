/* Stand-in for the imaging library (not available here): decoding, encoding and converting pictures with the JDK's ImageIO. */
package com.garlevel.niplj;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.generic.NGIMException;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NIPLJ {
	/** Writes the JPEG as a TIFF; status[0] is 1 when done, -1 when the source is no picture. */
	public static void convertJPEGIntoTif6(String jpegFile, String tiffFile, int[] status) throws NGIMException, IOException {
		BufferedImage picture = ImageIO.read(new File(jpegFile));
		if (picture == null) {
			status[0] = -1;
			throw new NGIMException(-1, "not a JPEG picture: " + jpegFile);
		}
		ImageIO.write(picture, "tiff", new File(tiffFile));
		status[0] = 1;
	}

	/** The picture in the file. */
	public static Image decodeToImage(String file, DecodeParam decodeParam) throws NGIMException, IOException {
		if (!new File(file).isFile()) {
			throw new FileNotFoundException(file);
		}
		BufferedImage picture = ImageIO.read(new File(file));
		if (picture == null) {
			throw new NGIMException(-1, "not a picture: " + file);
		}
		return picture;
	}

	/** Writes the picture as a BMP file of the parameter's bit depth: 1 black and white, 8 gray levels, 24 colour. */
	public static void encodeFromImage(Image picture, String file, BmpEncodeParam encodeParam) throws NGIMException {
		try {
			PixelGrabber grabber = new PixelGrabber(picture, 0, 0, -1, -1, true);
			if (!grabber.grabPixels() || grabber.getWidth() <= 0) {
				throw new NGIMException(-3, "picture could not be read");
			}
			int bitDepth = encodeParam == null ? 24 : encodeParam.getBitDepth();
			int width = grabber.getWidth();
			int height = grabber.getHeight();
			int[] pixels = (int[]) grabber.getPixels();
			BufferedImage encoded;
			if (bitDepth == 24) {
				encoded = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				encoded.setRGB(0, 0, width, height, pixels, 0, width);
			} else {
				int levels = 1 << bitDepth;
				byte[] grays = new byte[levels];
				for (int level = 0; level < levels; level++) {
					grays[level] = (byte) (level * 255 / (levels - 1));
				}
				encoded = new BufferedImage(width, height, bitDepth == 1 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED,
						new IndexColorModel(bitDepth, levels, grays, grays, grays));
				for (int i = 0; i < pixels.length; i++) {
					int rgb = pixels[i];
					double luminance = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
					encoded.getRaster().setSample(i % width, i / width, 0, (int) Math.round(luminance * (levels - 1) / 255));
				}
			}
			if (!ImageIO.write(encoded, "bmp", new File(file))) {
				throw new NGIMException(-4, "no BMP encoder for bit depth " + bitDepth);
			}
		} catch (InterruptedException | IOException e) {
			throw new NGIMException(-5, "picture not written: " + e.getMessage());
		}
	}

	public static void freeMemory() {
	}
}
