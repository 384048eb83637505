/*
 * Models a template attachment whose base64 payload is kept in a Blob, along with its name,
 * format, type and links to a use case, tab, section and field. The setter cleans the text and
 * rebuilds the Blob, while the getter reads the text back from that Blob, so the Blob is the real
 * store. encryptObject and decryptObject convert the strings and linked objects in place.
 * saveOrUpdate can write the decoded payload to a file under a configured directory and keep only
 * the path, which getStream then reads back; otherwise getStream decodes the stored base64.
 */
package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.interfaces.Streamable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.location.concrete.GeoLocation;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.codec.binary.Base64;

public class Attachment extends TemplateableResource implements Streamable {

	private Boolean isMandatory = Boolean.FALSE;
	private String attachmentType;
	private BusinessUseCase businessUseCase;
	private Tab tab;
	private Section section;
	private Field field;
	private String base64EncodedData;
	private String attachmentFormat;
	private String attachmentName;
	private GeoLocation geoLocation;
	private String base64TiffData;
	private String attachmentDocument;
	private Boolean uploaded = Boolean.FALSE;
	private Blob streamBlob;
	private Boolean isAttachmentEncrypted;
	private String EncryptionType; 
	
	public Boolean getIsAttachmentEncrypted() {
		return isAttachmentEncrypted;
	}

	public void setIsAttachmentEncrypted(Boolean isAttachmentEncrypted) {
		this.isAttachmentEncrypted = isAttachmentEncrypted;
	}

	public String getEncryptionType() {
		return EncryptionType;
	}

	public void setEncryptionType(String encryptionType) {
		EncryptionType = encryptionType;
	}

	public Attachment() {
		try {
			// Keeps the Blob out of the resource's attribute list; if that fails, the error is
			// logged and the object is still built.
			addToExcludedAttributes("streamBlob");
		} catch (Exception e) {
			LogMe.logMe(4, "couldn't add streamBlob as excluded attributes");
			e.printStackTrace();
		}
	}

	public String getAttachmentFormat() {
		return attachmentFormat;
	}

	public void setAttachmentFormat(String attachmentFormat) {
		this.attachmentFormat = attachmentFormat;
	}

	public String getBase64EncodedData() throws SQLException {
		Blob blob = getStreamBlob();
		try {
			// Reads the whole Blob from position 1, since Blob positions start at 1; a missing
			// Blob or a read error gives an empty string instead of an exception.
			byte bdata[] = blob.getBytes(1, (int) blob.length());
			// The bytes are turned into text with the platform default charset, the same one the
			// setter used to encode them.
			base64EncodedData = new String(bdata);
		} catch (Exception e) {
			base64EncodedData = "";
		}
		return base64EncodedData;
	}

	public void setBase64EncodedData(String base64EncodedData) throws Exception {
		// Line breaks are stripped and each space becomes '+', so 'ab cd\n' is stored as 'ab+cd';
		// a null argument throws before anything changes.
		base64EncodedData = base64EncodedData.replaceAll("\n", "");
		base64EncodedData = base64EncodedData.replaceAll("\r", "");
		base64EncodedData = base64EncodedData.replaceAll(" ", "+");
		this.base64EncodedData = base64EncodedData;
		// The Blob must be rebuilt because the getter reads from it, not from the field.
		Blob blob = new SerialBlob(base64EncodedData.getBytes());
		setStreamBlob(blob);
	}

	public GeoLocation getGeoLocation() {
		return geoLocation;
	}

	public void setGeoLocation(GeoLocation geoLocation) {
		this.geoLocation = geoLocation;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public Boolean getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(Boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	public void setBusinessUseCase(BusinessUseCase businessUseCase) {
		this.businessUseCase = businessUseCase;
	}

	public BusinessUseCase getBusinessUseCase() {
		return businessUseCase;
	}

	public void setTab(Tab tab) {
		this.tab = tab;
	}

	public Tab getTab() {
		return tab;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public Section getSection() {
		return section;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	/**
	 * The getter here never returns null, so the data branch always runs and replaces the stored
	 * data with encrypted text.
	 */
	@Override
	public void encryptObject() throws Exception {
		GenericUtils.getEncryptionKey();

		if (this.getAttachmentType() != null) {
			attachmentType = new String(
					EncryptionUtils.encrypt(this.getAttachmentType()));
		}

		// Goes through the setter so that the Blob itself holds the encrypted text; assigning only
		// the field would leave the getter returning the old data.
		if (this.getBase64EncodedData() != null) {
			setBase64EncodedData(new String(
					EncryptionUtils.encrypt(this.getBase64EncodedData())));
		}

		if (this.getAttachmentFormat() != null) {
			attachmentFormat = new String(
					EncryptionUtils.encrypt(this.getAttachmentFormat()));
		}

		if (this.getAttachmentName() != null) {
			attachmentName = new String(
					EncryptionUtils.encrypt(this.getAttachmentName()));
		}

		// Linked objects convert themselves, and only non-null links are touched.
		if (this.getBusinessUseCase() != null) {
			businessUseCase.encryptObject();
		}
		if (this.getTab() != null) {
			tab.encryptObject();
		}
		if (this.getSection() != null) {
			section.encryptObject();
		}
		if (this.getField() != null) {
			field.encryptObject();
		}
	}

	@Override
	public void decryptObject() throws Exception {
		GenericUtils.getEncryptionKey();

		if (this.getAttachmentType() != null) {
			attachmentType = new String(
					EncryptionUtils.decrypt(this.getAttachmentType()));
		}

		// Mirrors the encrypt branch: the decrypted text passes through the setter again, so
		// newlines are stripped and spaces turn into '+' before the Blob is rebuilt.
		if (this.getBase64EncodedData() != null) {
			setBase64EncodedData(new String(
					EncryptionUtils.decrypt(this.getBase64EncodedData())));
		}

		if (this.getAttachmentFormat() != null) {
			attachmentFormat = new String(
					EncryptionUtils.decrypt(this.getAttachmentFormat()));
		}

		if (this.getAttachmentName() != null) {
			attachmentName = new String(
					EncryptionUtils.decrypt(this.getAttachmentName()));
		}

		if (this.getBusinessUseCase() != null) {
			businessUseCase.decryptObject();
		}

		if (this.getTab() != null) {
			tab.decryptObject();
		}

		if (this.getSection() != null) {
			section.decryptObject();
		}

		if (this.getField() != null) {
			field.decryptObject();
		}

	}

	public String getBase64TiffData() {
		return base64TiffData;
	}

	public void setBase64TiffData(String base64TiffData) {
		this.base64TiffData = base64TiffData;
	}

	public String getAttachmentDocument() {
		return attachmentDocument;
	}

	public void setAttachmentDocument(String attachmentDocument) {
		this.attachmentDocument = attachmentDocument;
	}

	public Boolean getUploaded() {
		return uploaded;
	}

	public void setUploaded(Boolean uploaded) {
		this.uploaded = uploaded;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the four string fields with the usual multiply-by-31 scheme, with null counting
		// as 0; if all four are null the result is 31^4 = 923521. Links, flags and the Blob take
		// no part, as in equals.
		result = prime * result
				+ ((attachmentFormat == null) ? 0 : attachmentFormat.hashCode());
		result = prime * result
				+ ((attachmentName == null) ? 0 : attachmentName.hashCode());
		result = prime * result
				+ ((attachmentType == null) ? 0 : attachmentType.hashCode());
		result = prime
				* result
				+ ((base64EncodedData == null) ? 0 : base64EncodedData
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Attachment other = (Attachment) obj;
		if (attachmentFormat == null) {
			if (other.attachmentFormat != null)
				return false;
		} else if (!attachmentFormat.equals(other.attachmentFormat))
			return false;
		if (attachmentName == null) {
			if (other.attachmentName != null)
				return false;
		} else if (!attachmentName.equals(other.attachmentName))
			return false;
		if (attachmentType == null) {
			if (other.attachmentType != null)
				return false;
		} else if (!attachmentType.equals(other.attachmentType))
			return false;
		// Compares the cached field, not the Blob, so the result reflects the text last passed to
		// the setter or read by the getter.
		if (base64EncodedData == null) {
			if (other.base64EncodedData != null)
				return false;
		} else if (!base64EncodedData.equals(other.base64EncodedData))
			return false;
		return true;
	}

	public Blob getStreamBlob() {
		return streamBlob;
	}

	public void setStreamBlob(Blob streamBlob) {
		this.streamBlob = streamBlob;
	}

	@Override
	public void consumeStream(byte[] stream) throws Exception {

	}

	@Override
	public byte[] getStream() throws Exception {

		// Data that names a file is the path saveOrUpdate stored the attachment at.
		String data = this.getBase64EncodedData();
		// A string that names an existing regular file is read from disk; any other string is
		// decoded as base64, so 'aGk=' gives the two bytes of 'hi'.
		return new File(data).isFile() ? Files.readAllBytes(new File(data).toPath()) : Base64.decodeBase64(data);
	}
	/**
	 * Instead of storing base64 encoded String in Db store the path of physically
	 * stored attachment
	 * 
	 */
	@Override
	public void saveOrUpdate() throws Exception {
		String xPath = null;
		String fileSystemPathDirectory = null;
		String dataMode = null;
		// An Organization must be set in the thread variable 'organization'; if the lookup gives
		// null, the next line throws.
		Organization organization = (Organization) ThreadUtils.getThreadVariable("organization");
		Configuration configuration = organization.getConfiguration();
		// setting attachment file directory
		xPath = "./*/*/FileSystemPathDirectory";
		// Uses the trimmed text of the first node that matches the XPath in the configuration XML.
		fileSystemPathDirectory = configuration
				.searchObjectGraph(xPath, configuration.getConfigurationXmlText())
				.item(0).getTextContent().trim();

		xPath = "./*/*/DataMode";
		dataMode = configuration
				.searchObjectGraph(xPath, configuration.getConfigurationXmlText())
				.item(0).getTextContent().trim();
		// Makes sure the directory ends with a separator, so the prefix test and the path joins
		// below line up; '/data/att' becomes '/data/att/' where the separator is '/'.
		if (!fileSystemPathDirectory.endsWith(File.separator))
			fileSystemPathDirectory = fileSystemPathDirectory + File.separator;

		// A file is written only in the file-system data mode, compared without regard to case,
		// and only when the data does not already start with the directory, so saving an
		// attachment that already holds its path writes nothing new.
		if (dataMode.equalsIgnoreCase("direct_chunksOnFileSystem")
				&& !(this.getBase64EncodedData()
						.startsWith(fileSystemPathDirectory))) {
			// write the base64 encoded data as a file locally
			String fileName = this.getAttachmentName();
			int templen = "image/".length();
			String fileExtension = null;
			try {
				// Drops the first six characters, the length of 'image/', so 'image/png' gives
				// 'png'; a null or shorter format is reported as a wrong image format.
				fileExtension = this.getAttachmentFormat()
						.substring(templen);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("wrong image format");
			}
			String dirPath = null;
			String base64String = null;
			byte[] streamData = null;
			String filePath = "";
			LogMe.logMe(1, "Attachment-name::" + fileName);
			// The name must contain a dot, because the text after the first dot names the
			// subdirectory: 'scan.front' goes into the 'front' folder of the configured directory.
			String[] splits = fileName.split("\\.");
			dirPath = fileSystemPathDirectory + splits[1];

			// Rejects a name whose subdirectory or file path, once resolved, lies outside the
			// configured directory, such as one that holds '..'.
			if (!isWithinDirectory(new File(fileSystemPathDirectory), new File(dirPath))
					|| !isWithinDirectory(new File(dirPath),
							new File(dirPath, fileName + "." + fileExtension))) {
				throw new Exception("wrong attachment name or format");
			}

			GenericUtils.createDirectoryIfNotExist(dirPath);
			base64String = this.getBase64EncodedData();
			streamData = Base64.decodeBase64(base64String);
			GenericUtils.writeImageToFile(dirPath, fileName, fileExtension,
					streamData);
			// Builds the stored path the same way as the checked file, e.g.
			// '/data/att/front/scan.front.png', and swaps it in for the payload so that later
			// reads go to the file.
			filePath = dirPath + File.separator + fileName + "." + fileExtension;
			LogMe.logMe(1, "file written locally =>" + filePath);
			this.setBase64EncodedData(filePath);
		}

		HibernateUtil.saveOrUpdate(this);
	}

	/**
	 * Both paths are made canonical, so '..' and links are resolved; the target passes if it
	 * equals the base or starts with the base plus a separator, and that separator stops
	 * '/data/attic' from matching base '/data/att'.
	 */
	private static boolean isWithinDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

}
