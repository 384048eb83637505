package com.garlevel.essentials.staticobjectreconstruction.concrete;

import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.resources.concrete.MultiPart;
import com.garlevel.mcap.core.external.resources.concrete.Part;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.List;

/**
 * Object representation of a file saved as part of Static Object Reconstruction.
 */
public class FileObject extends Resource implements Saveable{

	private String targetFilePath; //This is the path where the reconstructed file would be saved
	private String fileName;// Original file Name
	private Long fileSize; //Size of the file
	
	public FileObject(){
		
	}
	
	/**
	 * Copies name, size and target directory from the part, then saves this object. A MultiPart
	 * referencing it is saved after that. This object is saved first so the reference given to the
	 * MultiPart already points at a stored entry.
	 */
	public FileObject(Part part, String dir) throws Exception{
		
		System.out.println("Fileobj ++" +dir);
		String fileName = part.getOriginalObjectName();
		System.out.println("Part name" +fileName);
		String objectID = part.getGivenObjectID();
		Long fileSize = part.getTotalSize();
		// Both Errors and Exceptions raised while saving are printed and passed on, so the
		// constructor returns only when both records were stored.
		try{
			
			this.setFileName(fileName);
			this.setTargetFilePath(dir);
			this.setFileSize(fileSize);
			this.saveOrUpdate();
			
			// record the multipart entry referencing this file
			MultiPart multiPart = new MultiPart();
			multiPart.setGivenObjectId(objectID);
			multiPart.setOriginalObjectName(fileName);
			multiPart.setTotalSize(fileSize);
			multiPart.setReconstructedResourceReference(this);
			multiPart.saveOrUpdate();
		}catch(Error e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The HibernateUtil result is cast unchecked to a list of FileObject.
	 */
	@SuppressWarnings("unchecked")
	public List<FileObject> search() throws Exception{
		
		return (List<FileObject>)HibernateUtil.search(this);
	}

	public void saveOrUpdate() throws Exception{
		HibernateUtil.saveOrUpdate(this);
	}

	public void delete() throws Exception {		
	}

	public void encryptObject() throws Exception {		
	}

	public void decryptObject() throws Exception {		
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	/**
	 * Always returns null; no lookup by natural keys is done for this type.
	 */
	@Override
	public FileObject searchByNaturalKeys() throws Exception {
		return null;
	}
}
