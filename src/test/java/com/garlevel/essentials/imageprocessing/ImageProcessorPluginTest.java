/*
 * Tests each ImageProcessor operation, found once through the loaded image processor plugin, by
 * writing a synthetic picture to the fixed input file that operation reads, calling it, and
 * reading its fixed output file back to check pixel values or size. Most operations get a null
 * attachment and an empty map, so the files alone carry the image; rotate also gets an attachment
 * holding the picture as Base64 JPEG. Every test except missingInputFails writes its own input
 * first, so the tests do not depend on running order.
 */
package com.garlevel.essentials.imageprocessing;

import com.garlevel.essentials.imageprocessing.interfaces.ImageProcessor;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.mcap.core.external.start.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The operations read and write the file names the code gives, in the working directory. */
class ImageProcessorPluginTest {
	private static ImageProcessor processor;

	@BeforeAll
	static void load() throws Exception {
		// Loaded once for the class; every test shares this processor.
		processor = Host.find(Host.load("com.garlevel.essentials.imageprocessing.plugins.ImageProcessorPlugin"), ImageProcessor.class);
	}

	private static BufferedImage filled(int width, int height, Color color) {
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = picture.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		return picture;
	}

	private static void input(String name, BufferedImage picture) throws Exception {
		// Always PNG, even under a .jpg name, so inputs are lossless and the processor must
		// recognise them by content rather than by extension.
		ImageIO.write(picture, "png", new File(name));
	}

	private static BufferedImage output(String name) throws Exception {
		// ImageIO.read returns null for bytes it cannot decode, which would make the next gray
		// call throw.
		return ImageIO.read(new File(name));
	}

	/** The stored level: the gray of an 8-bit output, the red of an RGB picture. */
	private static int gray(BufferedImage picture, int x, int y) {
		return picture.getRaster().getSample(x, y, 0);
	}

	private static int darkRowSpread(BufferedImage picture) {
		int top = Integer.MAX_VALUE;
		int bottom = -1;
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				if (gray(picture, x, y) < 100) {
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// Rows between the first and last row holding any pixel darker than 100.
		return bottom - top;
	}

	@Test
	void autoAdjustBrightnessRaisesEveryPixel() throws Exception {
		input("D:\\images\\test\\a.png", filled(20, 20, new Color(100, 100, 100)));
		processor.autoAdjustBrightness(null, new HashMap<>());
		// A uniform level of 100 must come out as 116.
		assertEquals(116, gray(output("D:\\images\\test\\c.png"), 5, 5));
	}

	@Test
	void autoCropCutsA150SquareFromTheOrigin() throws Exception {
		BufferedImage picture = filled(300, 200, Color.WHITE);
		// A single black pixel at the origin; finding it at (0,0) of a 150 square shows the crop
		// starts at the corner.
		picture.setRGB(0, 0, 0);
		input("D:\\images\\cropInput.jpg", picture);
		processor.autoCrop(null, new HashMap<>());
		BufferedImage cropped = output("D:\\images\\cropOutput.jpg");
		assertEquals(150, cropped.getWidth());
		assertEquals(150, cropped.getHeight());
		assertEquals(0, gray(cropped, 0, 0));
	}

	@Test
	void binarizeLeavesOnlyBlackAndWhite() throws Exception {
		BufferedImage page = filled(120, 80, new Color(200, 200, 200));
		Graphics2D graphics = page.createGraphics();
		graphics.setColor(new Color(60, 60, 60));
		// A bar of level 60 over rows 30 to 35 and columns 20 to 99 on a background of 200;
		// (50,32) lies inside it, (5,5) outside.
		graphics.fillRect(20, 30, 80, 6);
		input("D:\\images\\3.jpg", page);
		processor.binarize(null, new HashMap<>());
		BufferedImage binary = output("D:\\images\\saved1.jpg");
		for (int y = 0; y < binary.getHeight(); y++) {
			for (int x = 0; x < binary.getWidth(); x++) {
				int value = gray(binary, x, y);
				assertTrue(value == 0 || value == 255);
			}
		}
		assertEquals(0, gray(binary, 50, 32));
		assertEquals(255, gray(binary, 5, 5));
	}

	@Test
	void grayscaleGivesTheLuminance() throws Exception {
		input("D:\\images\\grayInput.jpg", filled(10, 10, new Color(200, 0, 0)));
		processor.grayscale(null, new HashMap<>());
		// Luminance of pure red 200: 0.299 times 200 is 59.8, which rounds to 60.
		assertEquals(60, gray(output("D:\\images\\grayOutput.jpg"), 3, 3));
	}

	@Test
	void removeNoiseDropsSpecks() throws Exception {
		BufferedImage picture = filled(30, 30, Color.WHITE);
		// Two isolated black pixels; both must turn white.
		picture.setRGB(10, 10, 0);
		picture.setRGB(20, 5, 0);
		input("D:\\images\\removeNoiseInput.jpg", picture);
		processor.removeNoise(null, new HashMap<>());
		BufferedImage cleaned = output("D:\\images\\removeNoiseOutput.jpg");
		assertEquals(255, gray(cleaned, 10, 10));
		assertEquals(255, gray(cleaned, 20, 5));
	}

	@Test
	void invertGivesTheComplement() throws Exception {
		input("D:\\images\\invertInput.jpg", filled(10, 10, new Color(30, 30, 30)));
		processor.invert(null, new HashMap<>());
		// 255 minus 30 gives 225.
		assertEquals(225, gray(output("D:\\images\\invertOutput.jpg"), 4, 4));
	}

	@Test
	void rotateTurnsTheAttachmentUpsideDown() throws Exception {
		BufferedImage picture = filled(100, 60, Color.WHITE);
		Graphics2D graphics = picture.createGraphics();
		graphics.setColor(Color.BLACK);
		// Left half black; after a half turn the dark half lies on the right, so x=90 is dark and
		// x=10 light.
		graphics.fillRect(0, 0, 50, 60);
		input("D:\\images\\rotateInput.jpg", picture);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);
		Attachment attachment = new Attachment();
		attachment.setBase64EncodedData(Base64.getEncoder().encodeToString(jpeg.toByteArray()));
		processor.rotate(attachment, new HashMap<>());
		BufferedImage rotated = output("D:\\images\\rotateOutput.jpg");
		assertTrue(gray(rotated, 10, 30) > 200);
		assertTrue(gray(rotated, 90, 30) < 50);
	}

	@Test
	void deskewLevelsASkewedLine() throws Exception {
		BufferedImage page = filled(400, 300, Color.WHITE);
		Graphics2D graphics = page.createGraphics();
		graphics.setColor(Color.BLACK);
		graphics.setStroke(new BasicStroke(3));
		// tan 6° times 300 is about 31.5, rounded to 32, so the 3-pixel line runs from row 120 to
		// about row 152.
		graphics.drawLine(50, 120, 350, 120 + (int) Math.round(300 * Math.tan(Math.toRadians(6))));
		input("D:\\images\\deskewInput.jpg", page);
		processor.deskew(null, new HashMap<>());
		// Confirms the input is skewed, spread over more than 25 rows, before asking the output to
		// stay within 8.
		assertTrue(darkRowSpread(page) > 25);
		assertTrue(darkRowSpread(output("D:\\images\\deskewOutput.jpg")) < 8);
	}

	@Test
	void missingInputFails() {
		new File("D:\\images\\grayInput.jpg").delete();
		// Grayscale must fail on a missing input but its message is left open; the other
		// operations must say the image could not be decoded.
		assertThrows(Exception.class, () -> processor.grayscale(null, new HashMap<>()));
		new File("D:\\images\\invertInput.jpg").delete();
		assertEquals("image could not be decoded", assertThrows(Exception.class, () -> processor.invert(null, new HashMap<>())).getMessage());
		new File("D:\\images\\cropInput.jpg").delete();
		assertEquals("image could not be decoded", assertThrows(Exception.class, () -> processor.autoCrop(null, new HashMap<>())).getMessage());
		new File("D:\\images\\removeNoiseInput.jpg").delete();
		assertEquals("image could not be decoded", assertThrows(Exception.class, () -> processor.removeNoise(null, new HashMap<>())).getMessage());
		new File("D:\\images\\deskewInput.jpg").delete();
		assertEquals("image could not be decoded", assertThrows(Exception.class, () -> processor.deskew(null, new HashMap<>())).getMessage());
	}
}
