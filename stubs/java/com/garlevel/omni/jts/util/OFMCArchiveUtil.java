/* Stand-in for the workflow archive library (not available here): stores a TIFF file on the image
 * store of the archive server named in stubs/resources/document-server.xml (the in-process
 * DocumentServer) and gives back "index#volume". */
package com.garlevel.omni.jts.util;

import com.garlevel.dmsapi.DocumentServer;

import java.nio.file.Files;
import java.nio.file.Paths;

public class OFMCArchiveUtil {
	public static String addDocumentToSMS(String cabinetName, String volumeIndex, String filePath) throws Exception {
		int index = DocumentServer.archive().storeImage(cabinetName, Files.readAllBytes(Paths.get(filePath)));
		return index + "#" + volumeIndex;
	}
}
