/*
 * Receives an object uploaded in numbered Base64 parts. Each decoded part is appended to a file
 * named after the original object, inside a directory read from the configuration. When the part
 * whose number equals the total arrives, the code calls the target class's (Part, String)
 * constructor by reflection, passing the part and that directory. The configuration must be set
 * before submitPart, which re-parses it on every call. isReconstructionComplete looks in the data
 * store for a MultiPart with the same object id and name; if there is none, it finds the stored
 * file through getServerObjectReference and a FileObject load, deletes it and answers false.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.staticobjectreconstruction.concrete.FileObject;
import com.garlevel.essentials.staticobjectreconstruction.interfaces.StaticObjectReconstructionApi;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.concrete.MultiPart;
import com.garlevel.mcap.core.external.resources.concrete.Part;
import com.garlevel.mcap.core.external.resources.concrete.ServerObjectReference;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class StaticObjectReconstructionImplementation implements StaticObjectReconstructionApi {

	/**
	 * Set through setConfiguration and replaced on every submitPart call by the result of
	 * configurationXMLToConfiguration, so it must be non-null before the first part is submitted.
	 */
	private Configuration configuration;

	public StaticObjectReconstructionImplementation() {
	}

	/**
	 * The call context is not held: this getter returns null and the setter below ignores its
	 * argument. The version, abstraction name and identifier getters likewise return null.
	 */
	public APICallContext getAPICallContext() throws Exception {
		return null;
	}

	public void setAPICallContext(APICallContext apiCallContext) throws Exception {

	}

	public Configuration getConfiguration() throws Exception {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration = configuration;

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
	 * Validates the part, appends its decoded bytes to the target file and triggers reconstruction
	 * once the final part arrives. Unless an exception is thrown, it returns a stream holding the
	 * bytes of "true"; any exception is printed and rethrown unchanged.
	 */
	public StreamedResource submitPart(Part part) throws Exception {
		StreamedResource toReturn = new StreamedResource();

		byte[] bytes = null;
		FileOutputStream fos = null;
		try {
			// perform null checks
			if (part.getTargetClass() == null)
				throw new Exception("target class not defined");
			if (part.getGivenObjectID() == null)
				throw new Exception("given object Id can't be null");
			if (part.getPartData() == null)
				throw new Exception("part-data can't be null");
			// The part counts are compared after unboxing, so a count of zero fails with the
			// message here, while a null count raises a NullPointerException instead.
			if (part.getTotalNumberOfParts() == 0)
				throw new Exception("total no of parts not defined");
			if (part.getPartNumber() == 0)
				throw new Exception("part no not defined");
			if (part.getOriginalObjectName() == null)
				throw new Exception("original object name can't be null");

			this.configuration = this.configuration.configurationXMLToConfiguration();

			// get directory path from configuration. Error out if not found.
			String xPath = "//childConfigurationItems[@attributes[@attributeValue='filePath']]/textWithinNode";
			// The XPath selects the node text of child configuration items whose attribute value
			// is filePath. Only the first match is used, and an empty result raises
			// IndexOutOfBoundsException.
			List<?> al = this.configuration.searchObjectGraph(xPath);
			String dir = (String) al.get(0);
			System.out.println("dir:::::" + dir);
			String originalFileName = part.getOriginalObjectName();

			// create directory if it does not exist
			StaticObjectReconstructionImplementation.createDirectoryIfNotExist(dir);

			// The name is joined to the directory by plain string concatenation, so the configured
			// directory must end with a separator. For dir /data/up/ and name a.bin the file is
			// /data/up/a.bin, while dir /data/up would give /data/upa.bin, which is rejected.
			File f = resolveWithinDirectory(dir, originalFileName);

			// check if temp file already exists. If not then create it.
			if (!f.exists()) {
				f.createNewFile();
			}

			// convert base64 data to bytes
			String base64EncodedData = part.getPartData();
			// Turns spaces back into '+', because URL form decoding of Base64 text turns '+' into
			// spaces, which would corrupt the decoded bytes.
			base64EncodedData = base64EncodedData.replace(" ", "+");
			bytes = Base64.decodeBase64(base64EncodedData);

			// Opened in append mode, so parts accumulate in the order they are submitted. A
			// delayed part writes nothing, but the file is still created and the stream is still
			// opened and closed.
			fos = new FileOutputStream(f, true);
			if (!part.isPartDelay())
				fos.write(bytes);
			// Closed before the target class is invoked, so the file handle is released by the
			// time reconstruction runs.
			fos.close();
			fos = null;
			bytes = null;

			// if all parts are received, then call the (Part, String) constructor of
			// the target class to reconstruct the object
			if (part.getTotalNumberOfParts().intValue() == part.getPartNumber().intValue()) {
				Class<?> clazz = Class.forName(part.getTargetClass());

				// getConstructor needs a public constructor taking exactly (Part, String) and
				// throws NoSuchMethodException when there is none.
				Constructor<?> cons = clazz.getConstructor(Part.class, String.class);
				if (cons == null)
					throw new Exception("The target class does not support reconstruction of objects.");

				// The new instance is not kept. The constructor receives the final part and the
				// directory, and any exception it throws arrives wrapped in an
				// InvocationTargetException and propagates.
				cons.newInstance(part, dir);
				toReturn.setStream("true".getBytes());
			} else {
				toReturn.setStream("true".getBytes());
			}

			return toReturn;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Canonicalising both paths resolves '..' segments and symbolic links before the comparison.
	 * For example, dir /data/up/ with name ../x resolves to /data/x, which lacks the prefix
	 * /data/up/ and is rejected.
	 */
	private static File resolveWithinDirectory(String dir, String fileName) throws Exception {
		// the name is joined to dir as written, and the result must lie inside dir itself
		File base = new File(dir);
		String basePath = base.getCanonicalPath();
		File target = new File(dir + fileName);
		String targetPath = target.getCanonicalPath();
		// Adding the separator stops a sibling such as /data/upload from passing the prefix test
		// for base /data/up. A base that already ends in one, such as a filesystem root, is used
		// as it is.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(prefix))
			throw new Exception("original object name resolves outside the configured directory");
		return target;
	}

	/**
	 * Deletes the named path and only logs the outcome at level 2; a failed delete is never
	 * reported to the caller.
	 */
	public void deleteTempFile(String fileName) {

		File temp = new File(fileName);
		if (temp.delete()) {
			LogMe.logMe(2, fileName + " Deleted.");
		} else {
			LogMe.logMe(2, fileName + " couldnt be deleted.");
		}

	}

	/**
	 * Answers true when a MultiPart with the given object id and original name is found by natural
	 * keys. Otherwise it deletes the stored file for that upload and answers false.
	 */
	public StreamedResource isReconstructionComplete(MultiPart multiPart) throws Exception {
		MultiPart multiPartInDataStore = new MultiPart();
		String givenObjectId = multiPart.getGivenObjectId();
		String originalObjectName = multiPart.getOriginalObjectName();

		// perform null checks
		if (givenObjectId == null)
			throw new Exception("givenObjectId can't be null");
		if (originalObjectName == null)
			throw new Exception("originalObjectName can't be null");
		multiPartInDataStore.setGivenObjectId(givenObjectId);
		multiPartInDataStore.setOriginalObjectName(originalObjectName);
		// The probe carries only the two keys, so the lookup matches on them alone.
		MultiPart searchedMultiPart = (MultiPart) multiPartInDataStore.searchByNaturalKeys();

		// the multi-part is already in the data store
		if (searchedMultiPart != null) {
			return new StreamedResource("true");
		}
		String fileName = null;
		String targetFilePath = null;
		String targetFileName = null;
		// get the server object reference of the multi-part
		ServerObjectReference serverObjectReference = this.getServerObjectReference(multiPart);
		// get the server object from the server object reference
		FileObject fileObject = new FileObject();
		// The reference's object id is the key for loading the FileObject record that holds the
		// stored file's path and name. getServerObjectReference throws if no MultiPart matches the
		// keys.
		fileObject.setId(serverObjectReference.getObjectId());
		System.out.println("ObjectId is" + serverObjectReference.getObjectId());
		FileObject fileObjectInDataStore = (FileObject) HibernateUtil.load(fileObject);
		if (fileObjectInDataStore != null) {
			targetFilePath = fileObjectInDataStore.getTargetFilePath();
			targetFileName = fileObjectInDataStore.getFileName();

		}
		System.out.println("targetFilePath" + targetFilePath + targetFileName);
		// The path and name are concatenated directly, so the stored path must end with a
		// separator for the intended file to be deleted.
		fileName = targetFilePath + targetFileName;
		deleteTempFile(fileName);
		return new StreamedResource("false");
	}

	/**
	 * Searches the data store by example using the given object id and original name. It takes the
	 * first match and copies the id of its reconstructed resource into a new reference; no match
	 * throws.
	 */
	public ServerObjectReference getServerObjectReference(MultiPart multiPart) throws Exception {
		List<MultiPart> multiParts = null;
		MultiPart multiPartInDataStore = new MultiPart();
		ServerObjectReference serverObjectReference = null;
		multiPartInDataStore.setGivenObjectId(multiPart.getGivenObjectId());
		multiPartInDataStore.setOriginalObjectName(multiPart.getOriginalObjectName());
		multiParts = HibernateUtil.search(multiPartInDataStore);
		// if no entry found then report the error
		if (multiParts.size() == 0)
			throw new Exception("no entry found for the multipart.");
		// take the server object reference from the first entry found
		multiPartInDataStore = multiParts.get(0);
		serverObjectReference = new ServerObjectReference();
		serverObjectReference.setObjectId(multiPartInDataStore.getReconstructedResourceReference().getId());
		return serverObjectReference;
	}

	/**
	 * Creates the directory together with any missing parents. A null or empty name fails before
	 * the try with its own message. Failures inside the try, including mkdirs returning false, are
	 * logged at level 4 and rethrown as a new exception naming the directory, without the cause.
	 */
	public static void createDirectoryIfNotExist(String directory) throws Exception {
		if (directory == null || directory.isEmpty())
			throw new Exception("no directory given");
		try {

			File f = new File(directory);

			if (!f.exists()) {
				if (!f.mkdirs())
					throw new Exception("couldn't create directory (" + directory + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogMe.logMe(4, "error=> " + e);
			throw new Exception("couldn't create directory (" + directory + ")");
		}
	}

}
