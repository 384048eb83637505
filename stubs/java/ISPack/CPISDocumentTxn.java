/* Stand-in for the image-server client library (not available here): stores a file's bytes on the image server of the address and
 * port (the in-process DocumentServer) and gives back its index and volume. */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.Client.JtsConnection;
import com.garlevel.dmsapi.DocumentServer;

import java.nio.file.Files;
import java.nio.file.Paths;

public class CPISDocumentTxn {
	public static void AddDocument_MT(JtsConnection connection, String address, short port, String cabinetName, short volumeId,
			String filePath, JPDBRecoverDocData recoverData, String userIndex, JPISIsIndex isIndex) throws JPISException {
		try {
			isIndex.m_nDocIndex = DocumentServer.at(address, port).storeImage(cabinetName, Files.readAllBytes(Paths.get(filePath)));
			isIndex.m_sVolumeId = volumeId;
		} catch (Exception e) {
			throw new JPISException("image not stored: " + filePath, e);
		}
	}
}
