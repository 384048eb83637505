/*
 * Implements the image-processor interface by running one operation from the image analysis
 * library per method over images read from fixed file paths, and writing each result to another
 * fixed path. There are two decode paths. One is ImageIO into an NG_BufferedImage, which is then
 * wrapped in NG_BufferedImageOperations. The other is NIPLJ.decodeToImage with a DecodeParam,
 * loaded straight into NG_BufferedImageOperations. Each implemented method then applies its single
 * transform, turns the result back into an AWT Image through an NG_SimpleImageProducer and the
 * default Toolkit, and encodes it with NIPLJ. Every method returns null, so the written files are
 * the only output. The class has no fields, so calls share nothing beyond the files they read and
 * write.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.imageanalysis.Binarization;
import com.garlevel.imageanalysis.ColorDepthConvertor;
import com.garlevel.imageanalysis.Deskew;
import com.garlevel.imageanalysis.IntensityModifier;
import com.garlevel.imageanalysis.RemoveNoise;
import com.garlevel.imageanalysis.Rotator;
import com.garlevel.imageanalysis.TransformOperations;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageProcessing implements com.garlevel.essentials.imageprocessing.interfaces.ImageProcessor {
	
	/**
	 * The accessors keep nothing: the getters return null and the setters discard their argument,
	 * so a context or configuration set here cannot be read back.
	 */
	public APICallContext getAPICallContext() throws Exception {
		return null;
	}
	public void setAPICallContext(APICallContext apiCallContext) throws Exception {
	}
	public Configuration getConfiguration() throws Exception {
		return null;
	}
	public void setConfiguration(Configuration configuration) throws Exception {
	}
	public String getSolutionVersion() throws Exception {
		return null;
	}
	public String getAbstractionName() throws Exception {
		return null;
	}
	public String getIdentifier() throws Exception {
		return null;
	}
	/**
	 * These checks answer null for every input rather than true or false, so a caller that unboxes
	 * the Boolean gets a NullPointerException.
	 */
	public Boolean isMotionBlurDetected(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Boolean isDefocusDetected(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Boolean isGlareDetected(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Boolean isNoiseDetected(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Boolean isFingerPrintMatched(Attachment imageToBeCompared, Attachment baseFingerPrintImage,
			Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment autoAdjustBrightness(Attachment image, Map<String, String> attributes) throws Exception {
		// Source pixels come from this fixed file; neither the image nor the attributes parameter
		// is read by this method.
		File img = new File("D:\\images\\test\\a.png");
		// ImageIO.read returns null when no registered reader recognises the file, which is reported
		// to the caller. An unreadable file throws IOException out of the method.
		BufferedImage bimg = ImageIO.read(img);
		if (bimg == null) throw new Exception("image could not be decoded");
		NG_BufferedImage ngImage = new NG_BufferedImage();
		// Loads the decoded BufferedImage into the library's image object, which the operations
		// wrapper on the next line is built from.
		ngImage.FillInImage(bimg, false);
		NG_BufferedImageOperations inputImage = new NG_BufferedImageOperations(ngImage);
		try {
			// The result replaces inputImage. If changeBrightness throws, the exception is printed
			// and inputImage still holds the unchanged pixels, which are what gets encoded.
			inputImage = IntensityModifier.changeBrightness(inputImage, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The producer exposes the processed pixels as an AWT ImageProducer, from which the
		// default Toolkit builds the Image that NIPLJ encodes.
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(inputImage);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		BmpEncodeParam bmpEncodeParam = null;
		try {
			// If this constructor throws, the error is only printed and a null parameter is handed
			// to encodeFromImage; the same pattern repeats in every method below.
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		try {
			// Encode failures are passed on to the caller.
			NIPLJ.encodeFromImage(outputImage, "D:\\images\\test\\c.png", bmpEncodeParam);
		} catch (NGIMException e) {
			e.getErrorCode();
			e.getErrorMessage();
			throw e;
		}

		return null;
	}
	public Attachment autoEnhance(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment autoCrop(Attachment image, Map<String, String> attributes) throws Exception {
		
		DecodeParam dp;
		Image inputImage = null;
		/* Create a DecodeParam to be passed to NIPLJ */
		dp = new DecodeParam(1, 0);
		// Every decode failure is printed, and the missing image is then reported to the caller.
		try {
			/* Decode the JPEG to Image */
			inputImage = NIPLJ.decodeToImage("D:\\images\\cropInput.jpg", dp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NGIMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (inputImage == null) throw new Exception("image could not be decoded");
		// This path fills the operations wrapper directly from the decoded AWT Image, without the
		// NG_BufferedImage step used after ImageIO decoding.
		NG_BufferedImageOperations ngbuff = new NG_BufferedImageOperations();
		ngbuff.FillInImage(inputImage, false);
		try {
			// The four numbers go to cropImage as given. If cropping throws, the exception is
			// printed and the uncropped image is encoded instead.
			ngbuff = TransformOperations.cropImage(ngbuff, 0, 0, 150, 150);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(ngbuff);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		BmpEncodeParam bmpEncodeParam = null;
		try {
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		try {
			NIPLJ.encodeFromImage(outputImage, "D:\\images\\cropOutput.jpg", bmpEncodeParam);
		} catch (NGIMException e) {
			e.getErrorCode();
			e.getErrorMessage();
			throw e;
		}
		return null;
	}
	public Attachment binarize(Attachment image, Map<String, String> attributes) throws Exception {
		// Same ImageIO decode path as the brightness method: a null result means no registered
		// reader recognised the file, and the method stops before any output.
		File img = new File("D:\\images\\3.jpg");
		BufferedImage bimg = ImageIO.read(img);
		if (bimg == null) throw new Exception("image could not be decoded");
		NG_BufferedImage ngImage = new NG_BufferedImage();
		ngImage.FillInImage(bimg, false);
		NG_BufferedImageOperations inputImage = new NG_BufferedImageOperations(ngImage);

		// Unlike the brightness and crop steps, binarization is not guarded, so its exceptions,
		// like encode failures below, leave the method directly.
		inputImage = Binarization.applyAdaptiveBinarization(inputImage);
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(inputImage);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		BmpEncodeParam bmpEncodeParam = null;
		try {
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		NIPLJ.encodeFromImage(outputImage, "D:\\images\\saved1.jpg", bmpEncodeParam);
		
		System.out.println("Hii");

		return null;
	}
	public Attachment cleanBackGround(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment grayscale(Attachment image, Map<String, String> attributes) throws Exception {
		File img = new File("D:\\images\\grayInput.jpg");
		BufferedImage bimg = ImageIO.read(img);
		if (bimg == null) throw new Exception("image could not be decoded");
		NG_BufferedImage ngImage = new NG_BufferedImage();
		ngImage.FillInImage(bimg, false);
		NG_BufferedImageOperations inputImage = new NG_BufferedImageOperations(ngImage);

		// The gray conversion is unguarded; if it throws, the method ends before encoding and no
		// output file is written.
		inputImage = ColorDepthConvertor.convertTo8bitGray(inputImage);
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(inputImage);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		BmpEncodeParam bmpEncodeParam = null;
		try {
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		NIPLJ.encodeFromImage(outputImage, "D:\\images\\grayOutput.jpg", bmpEncodeParam);
		return null;
	}
	/**
	 * Despeckles the decoded image and writes the result. A failed decode is reported to the caller.
	 */
	public Attachment removeNoise(Attachment image, Map<String, String> attributes) throws Exception {
		DecodeParam dp;
		Image inputImage = null;
		dp = new DecodeParam(1, 0);
		try {
			inputImage = NIPLJ.decodeToImage("D:\\images\\removeNoiseInput.jpg", dp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NGIMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (inputImage == null) throw new Exception("image could not be decoded");
		NG_BufferedImageOperations ngbuff = new NG_BufferedImageOperations();
		ngbuff.FillInImage(inputImage, false);
		// Despeckling is not wrapped in a try, so an exception from it leaves the method before
		// anything is encoded.
		ngbuff = RemoveNoise.despeckle(ngbuff);
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(ngbuff);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		BmpEncodeParam bmpEncodeParam = null;
		try {
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		NIPLJ.encodeFromImage(outputImage, "D:\\images\\removeNoiseOutput.jpg", bmpEncodeParam);
		
		return null;
	}
	/**
	 * Inverts pixel intensities of the decoded image and writes the result. A failed decode is
	 * reported to the caller.
	 */
	public Attachment invert(Attachment image, Map<String, String> attributes) throws Exception {
		DecodeParam dp;
		Image inputImage = null;
		dp = new DecodeParam(1, 0);
		try {
			inputImage = NIPLJ.decodeToImage("D:\\images\\invertInput.jpg", dp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NGIMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (inputImage == null) throw new Exception("image could not be decoded");
		NG_BufferedImageOperations ngbuff = new NG_BufferedImageOperations();
		ngbuff.FillInImage(inputImage, false);
		// As with despeckling, an exception from the inversion propagates and no output file is
		// written.
		ngbuff = IntensityModifier.invertImage(ngbuff);
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(ngbuff);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		BmpEncodeParam bmpEncodeParam = null;
		try {
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		NIPLJ.encodeFromImage(outputImage, "D:\\images\\invertOutput.jpg", bmpEncodeParam);
		return null;
	}
	public Attachment rotate(Attachment image, Map<String, String> attributes) throws Exception {
		
		DecodeParam dp;
		Image inputImage = null;
		/* Create a DecodeParam to be passed to NIPLJ */
		dp = new DecodeParam(1, 0);
		try {
			/* Decode the JPEG to Image */
			inputImage = NIPLJ.decodeToImage("D:\\images\\rotateInput.jpg", dp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NGIMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The attachment must be non-null and its stream must hold image bytes; a null attachment
		// throws NullPointerException here, after the first file decode has already run.
		ByteArrayInputStream bis = new ByteArrayInputStream(image.getStream());

		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpg");
		// Takes the first registered JPEG reader; next() throws NoSuchElementException if the
		// runtime offers none.
		ImageReader reader = readers.next();

		ImageInputStream iis = ImageIO.createImageInputStream(bis);
		// Passing true marks the stream seek-forward-only, which is enough because only image
		// index 0 is read.
		reader.setInput(iis, true);
		ImageReadParam param = reader.getDefaultReadParam();

		// Reads the first image in the attachment with default settings; bytes the reader cannot
		// parse make read throw an IOException out of the method.
		Image decodedImage = reader.read(0, param);

		// Redraws the decoded image into a TYPE_INT_RGB buffer of the same width and height, so
		// the JPEG writer gets plain three-channel pixels whatever the attachment's color model.
		BufferedImage bufferedImage = new BufferedImage(decodedImage.getWidth(null), decodedImage.getHeight(null),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bufferedImage.createGraphics();
		g2.drawImage(decodedImage, null, null);

		File imageFile = new File("D:\\images\\rotateInput1.jpg");

		// The NIPLJ decode below reads this file back by path, so this write has to finish first;
		// it is what carries the attachment's pixels into the rotation.
		ImageIO.write(bufferedImage, "jpg", imageFile);
		// The result of the first decode above is replaced by the decode of the file just written,
		// which makes the rotation act on the attachment's pixels; its failure is reported below.
		inputImage = null;
		try {
			inputImage = NIPLJ.decodeToImage("D:\\images\\rotateInput1.jpg", dp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NGIMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		BmpEncodeParam bmpEncodeParam = null;
		try {
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		// Checked only after the encode parameter is built, but a missing image still ends the
		// method before any rotation or output.
		if (inputImage == null) throw new Exception("image could not be decoded");
		NG_BufferedImageOperations ngbuff = new NG_BufferedImageOperations();
		ngbuff.FillInImage(inputImage, false);
		// The value 180.0 is passed to rotateImage as given; exceptions from the rotation or the
		// encode below propagate to the caller.
		ngbuff = Rotator.rotateImage(ngbuff, 180.0);
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(ngbuff);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		NIPLJ.encodeFromImage(outputImage, "D:\\images\\rotateOutput.jpg", bmpEncodeParam);
		return null;
	}
	public Attachment sharpen(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment correctPerspective(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment deskew(Attachment image, Map<String, String> attributes) throws Exception {
		DecodeParam dp;
		Image inputImage = null;
		dp = new DecodeParam(1, 0);
		try {
			inputImage = NIPLJ.decodeToImage("D:\\images\\deskewInput.jpg", dp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NGIMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (inputImage == null) throw new Exception("image could not be decoded");
		NG_BufferedImageOperations ngbuff = new NG_BufferedImageOperations();
		ngbuff.FillInImage(inputImage, false);
		try {
			// If autoDeskew throws, the exception is printed and the image is encoded without
			// deskewing.
			ngbuff = Deskew.autoDeskew(ngbuff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NG_SimpleImageProducer ngsim = new NG_SimpleImageProducer(ngbuff);
		Image outputImage = Toolkit.getDefaultToolkit().createImage(ngsim);
		BmpEncodeParam bmpEncodeParam = null;
		try {
			bmpEncodeParam = new BmpEncodeParam(8);
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}
		NIPLJ.encodeFromImage(outputImage, "D:\\images\\deskewOutput.jpg", bmpEncodeParam);
		return null;
	}
	/**
	 * The presets and the extraction, compression, zone and face methods below return null without
	 * reading their arguments.
	 */
	public Attachment blackAndWhitePreset(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment brightOnDarkPreset(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment businessCardPreset(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment receiptPreset(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment spyShotPreset(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment stampedPaperPreset(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment streetShotPreset(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public String extractDataUsingOCR(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public String extractDataUsingICR(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment extractDataUsingOBR(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment extractDataUsingOMR(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment compressImage(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Attachment getZone(Attachment image, Map<String, String> attributes) throws Exception {
		return null;
	}
	public Map<String, String> getFacialZoneCoordinates(Attachment image, Map<String, String> attributes)
			throws Exception {
		return null;
	}
	public Boolean isFaceMatching(Attachment faceImageToBeCompared, Attachment baseFaceImage,
			Map<String, String> attributes) throws Exception {
		return null;
	}

}
