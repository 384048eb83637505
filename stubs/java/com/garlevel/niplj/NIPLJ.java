/* Stand-in for the imaging library (not available here): decoding, encoding and converting pictures with the JDK's ImageIO. */
package com.garlevel.niplj;

import com.garlevel.niplj.generic.NGIMException;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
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

	public static void freeMemory() {
	}
}
