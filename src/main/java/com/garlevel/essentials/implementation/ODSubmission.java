/*
 * Submits a business use case's attachments to a document server. It reads server and data-class
 * settings from the configuration and flattens each form's JSON output model into a field map and
 * a list of attachment names. It writes the listed attachments under a per-applicant temp
 * directory, groups them by attachment type, turns JPEGs into TIFFs and joins multi-file groups.
 * Each group is uploaded through addAttachmentToSMS and filed in a cabinet folder through
 * mapAttachmentInCabinet, with data-class index values when data classes are enabled. The
 * configuration must be set before submitResource runs, and a "user" thread variable with an
 * authentication token must be present.
 */
package com.garlevel.essentials.implementation;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.essentials.backendprocessing.interfaces.SubmissionManager;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Form;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Section;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only submitResource does real work among the interface methods; the query and lock methods
 * return null or do nothing.
 */
public class ODSubmission implements SubmissionManager
{
	
	/**
	 * Held only for getAPICallContext; the submission path never reads it.
	 */
	private APICallContext apiCallContext;
	/**
	 * Source of every server key, data-class entry and field mapping read in submitResource; if it
	 * is unset, the first lookup fails and is reported as "error in reading configuration".
	 */
	private Configuration configuration;
	
	
	
	public APICallContext getAPICallContext() throws Exception 
	{
		return apiCallContext;
	}
	
	
	
	public void setAPICallContext(APICallContext apiCallContext)throws Exception 
	{
		this.apiCallContext = apiCallContext;	
	}
	
	
	
	public Configuration getConfiguration() throws Exception
	{
		return configuration;
	}
	
	
	
	public void setConfiguration(Configuration configuration) throws Exception
	{
		this.configuration = configuration;
	}
	
	
	
	/**
	 * Returns null, as do getAbstractionName and getIdentifier below.
	 */
	public String getSolutionVersion() throws Exception
	{
		return null;
	}
	
	
	
	public String getAbstractionName() throws Exception 
	{
		return null;
	}
	
	
	
	public String getIdentifier() throws Exception 
	{
		return null;
	}
	
	
	
	/**
	 * Runs the whole submission in order: configuration, optional data-class mapping, form
	 * parsing, local writes, image processing, upload and filing, then the status update. Any
	 * failure throws before the status remark is changed.
	 */
	@Override
	public StreamedResource submitResource(BusinessUseCase buc) throws Exception
	{
		StreamedResource toReturn = new StreamedResource();
		String userDbId = null;
		// The user's authentication token becomes userDbId, the user id sent with every cabinet
		// request below; a missing user or token ends with "cannot submit without valid user".
		User user = (User) ThreadUtils.getThreadVariable("user");
		if(user != null && user.getAuthenticationToken() != null)
		{
			buc.setUser(user);
			userDbId  = buc.getUser().getAuthenticationToken();
			String tempDir = null;
			String jtsAddress = null;
			String jtsPort = null;
			String cabinetName = null;
			String volumeIndex = null;
			String parentFolderIndex = null;
			String xPath = null;
			String dataClassUsed=null;
			String dataClassName=null;
			String dataClassType=null;
			Map<String,String> dataClassFieldMap=null;
			Map<String,String> attributesMapToUpload=null;
			Map<String,Map<String,String>> dataClassFieldsMapToDoc = new HashMap<String,Map<String,String>>();
			Map<String,Map<String,String>> dataClassValueFieldsMapToDoc = new HashMap<String,Map<String,String>>();
			HashMap<String, String> dataClassTypes= new HashMap<String, String>();
			
			try 
			{
				//extracting from configuration
				xPath = "./*/Server";
				Node serverInfoNode = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0);
				xPath = "./Key[@name = 'tempDir']";
				tempDir = configuration.searchObjectGraph(xPath, (Element) serverInfoNode).item(0).getTextContent().trim();
				// Later paths are built by plain concatenation, so the directory must end in a
				// separator; for example "/tmp/up" becomes "/tmp/up/", and applicant "A1" then
				// maps to "/tmp/up/A1/".
				if(!tempDir.endsWith(File.separator))
				{
					tempDir+=File.separator;
				}
				xPath = "./Key[@name = 'jtsAddress']";
				jtsAddress = configuration.searchObjectGraph(xPath, (Element) serverInfoNode).item(0).getTextContent().trim();
				xPath = "./Key[@name = 'jtsPort']";
				jtsPort = configuration.searchObjectGraph(xPath, (Element) serverInfoNode).item(0).getTextContent().trim();
				xPath = "./Key[@name = 'cabinetName']";
				cabinetName = configuration.searchObjectGraph(xPath, (Element) serverInfoNode).item(0).getTextContent().trim();
				xPath = "./Key[@name = 'volumeIndex']";
				volumeIndex = configuration.searchObjectGraph(xPath,(Element) serverInfoNode).item(0).getTextContent().trim();
				xPath = "./Key[@name = 'parentFolderIndex']";
				parentFolderIndex = configuration.searchObjectGraph(xPath,(Element) serverInfoNode).item(0).getTextContent().trim();
				xPath = "./Key[@name = 'dataClassUsed']";
				dataClassUsed = configuration.searchObjectGraph(xPath,(Element) serverInfoNode).item(0).getTextContent().trim();
				
				if(tempDir == null || jtsAddress == null || jtsPort == null || cabinetName == null || volumeIndex == null || parentFolderIndex == null || dataClassUsed==null)
				{
					throw new Exception("null entries while reading configuartion");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				LogMe.logMe(4, e);
				throw new Exception("error in reading configuration");
			}
			
			
			// Data-class settings are read only when dataClassUsed is "Y" in any case. This fills
			// dataClassTypes (document type to data class name) and dataClassFieldsMapToDoc
			// (document type to data-class field to form field name).
			if(dataClassUsed.equalsIgnoreCase("Y"))
			{
			try 
			{
				//extracting dataclass values from configuration
				xPath = "./*/DataClassConfig";
				Node dataClassConfigNode = configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0);
				xPath = "./Document";
				NodeList dataClassTypeNodes=configuration.searchObjectGraph(xPath, (Element) dataClassConfigNode);
						
				// Each Document node supplies one DocumentType and its DocDataClass; a repeated
				// document type overwrites the earlier entry in both maps.
				for( int j=0; j<dataClassTypeNodes.getLength(); j++)
				{
					
				xPath = "./DocumentType";
				dataClassType = configuration.searchObjectGraph(xPath, (Element) dataClassTypeNodes.item(j)).item(0).getTextContent().trim();
				xPath = "./DocDataClass";
				dataClassName = configuration.searchObjectGraph(xPath, (Element) dataClassTypeNodes.item(j)).item(0).getTextContent().trim();
				dataClassTypes.put(dataClassType, dataClassName);
				
				// The field mapping is looked up by the DataClassName attribute, which must equal
				// the DocDataClass text read above. A missing DataClass node makes the Field
				// search fail inside this try.
				xPath = "./*/DataClassFieldConfig";
				Node dataClassFieldMappingNode=configuration.searchObjectGraph(xPath, configuration.getConfigurationXmlText()).item(0);
				LogMe.logMe(1, "dataClassFieldMappingNode=> "+dataClassFieldMappingNode);
				xPath="./DataClass[@DataClassName='"+dataClassName+"']";
				Node dataClassNode= configuration.searchObjectGraph(xPath, (Element) dataClassFieldMappingNode).item(0);
				LogMe.logMe(1, "dataClassNode=> "+dataClassNode);
				xPath="./Field";
				NodeList fieldNodes=configuration.searchObjectGraph(xPath, (Element) dataClassNode);
				String dataClassFieldName="";
				String apkFieldName="";
				Node currentFieldNode = null;
				
				//mapping each data class field name to its application field name
				dataClassFieldMap= new HashMap<String,String>();
   				// Each Field needs both DataClassFieldName and apkfieldname attributes; if either
   				// is missing, the lookup fails and the catch reports "error in reading server
   				// configuration".
   				for(int i=0; i<fieldNodes.getLength();i++)
   				{
   					currentFieldNode=fieldNodes.item(i);
   					dataClassFieldName=currentFieldNode.getAttributes().getNamedItem("DataClassFieldName").getNodeValue().trim();
   					apkFieldName=currentFieldNode.getAttributes().getNamedItem("apkfieldname").getNodeValue().trim();
   					dataClassFieldMap.put(dataClassFieldName, apkFieldName);
   				}
   				
   				//storing the field mapping per document type
   				dataClassFieldsMapToDoc.put(dataClassType,dataClassFieldMap);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				LogMe.logMe(4, e);
				throw new Exception("error in reading server configuration");
			}
				
			}
			
			//getting field information from request
			Map<String, String> attributesMapFromApk = new HashMap<String, String>();
			List<String> attachmentsToProcess = new ArrayList<String>();
			if(buc.getForms() != null)
			{
				for(Form form : buc.getForms())
				{
					String outputModel = form.getOutputModel();
					// Every form needs a non-blank output model; one empty form aborts the
					// submission before any file is written.
					if(outputModel == null || outputModel.trim().isEmpty())
					{
						throw new Exception("no input");
					}
					else
					{
						LogMe.logMe(1, "outputModel=>"+outputModel);
						JSONParser jParser = new JSONParser();
						// The top-level JSON must be an object; the cast fails for an array.
						JSONObject jObject= (JSONObject) jParser.parse(outputModel);
						populateFromJsonObject(jObject, attributesMapFromApk, attachmentsToProcess);
					}
				}
				
				// Builds one data-class field-to-value map per document type. Every mapped form
				// field must be present, or the whole submission aborts. Example: mapping
				// {"CustName" to "name"} with form field name="X1" gives {"CustName" to "X1"} for
				// that type.
				if(dataClassUsed.equalsIgnoreCase("Y"))
				{
				for(Map.Entry<String,Map<String,String>> val: dataClassFieldsMapToDoc.entrySet())
				{
					String doctype=val.getKey();
					Map<String,String> dataFieldsMap=val.getValue();
					// A fresh map per document type; the same variable is reused later to fetch
					// each document's values by type.
					attributesMapToUpload=new HashMap<String, String>();
					
					for(Map.Entry<String,String> entry: dataFieldsMap.entrySet())
					{
						String dataClassField=entry.getKey(); 
						String apkField=entry.getValue();
						String fieldValue=null;
						if(attributesMapFromApk.containsKey(apkField))
						{
						fieldValue=attributesMapFromApk.get(apkField);
						attributesMapToUpload.put(dataClassField, fieldValue);
						}
						else
						{
							throw new Exception("no apk-field mapping found for dataClassField field : "+dataClassField);
						}
					}
					dataClassValueFieldsMapToDoc.put(doctype, attributesMapToUpload);	
				}	
				}
				//submitting attachments
	 			Map<String, Set<String>> documentMap = new HashMap<String, Set<String>>();
	 			for(Form form : buc.getForms())
				{
					// Form and section names become directory segments below, so blank names are
					// rejected.
					if(form.getFormName() == null || form.getFormName().trim().isEmpty())
					{
						throw new Exception("no form name specified");
					}
					else
					{
						if(form.getSections() != null)
						{
							for(Section section :form.getSections())
							{
								if(section.getSectionName() == null || section.getSectionName().trim().isEmpty())
								{
									throw new Exception("no section name specified");
								}
								else
								{
									if(section.getAttachments() != null)
									{
										for(Attachment attachment : section.getAttachments())
										{
											// Section attachments go to
											// tempDir/applicantId/form/section/.
											// requireInsideDirectory rejects the path if names
											// such as ".." make it resolve outside tempDir.
											processAttachments(attachment, attachmentsToProcess, documentMap, requireInsideDirectory(tempDir, (tempDir + buc.getApplicantId() + File.separator + form.getFormName() + File.separator + section.getSectionName() + File.separator)));
										}
									}
								}
							}
						}
						if(form.getAttachments() != null)
						{
							for(Attachment attachment : form.getAttachments())
							{
								// Form-level attachments go one level up, to
								// tempDir/applicantId/form/.
								processAttachments(attachment, attachmentsToProcess, documentMap, requireInsideDirectory(tempDir, (tempDir + buc.getApplicantId() + File.separator + form.getFormName() + File.separator)));
							}
						}
					}
				}
				if(buc.getAttachments() != null)
				{
					for(Attachment attachment : buc.getAttachments())
					{
						// Use-case-level attachments go directly to tempDir/applicantId/.
						processAttachments(attachment, attachmentsToProcess, documentMap, requireInsideDirectory(tempDir, (tempDir + buc.getApplicantId() + File.separator)));
					}
				}
				//documentMap contains the path of the list of images as per doctype
				List<SMSDocument> smsDocuments = processDocumentsAsPerRequirements (documentMap);
 				//adding to SMS
 				for(SMSDocument smsDocument : smsDocuments)
 				{
		 			LogMe.logMe(1, "uploading to SMS : " + smsDocument.path);
		 			// jtsPort and volumeIndex must fit in a short, or Short.valueOf throws. The
		 			// result has the form "docIndex#volumeId#", so splitting on '#' gives the two
		 			// parts.
		 			String imageIndexAndVolumeId = addAttachmentToSMS(jtsAddress, Short.valueOf(jtsPort), Short.valueOf(volumeIndex), cabinetName, smsDocument.path, "");
		 			String [] imageIndexAndVolumeIdArray = imageIndexAndVolumeId.split("#");
		 			smsDocument.imageIndex = imageIndexAndVolumeIdArray[0];
		 			smsDocument.volumeId = imageIndexAndVolumeIdArray[1];
		 			// Used only for the log line. Example: "101#5#" plus "tiff", type "PAN", size
		 			// 2048 and 2 pages gives "101#5#tiff#PAN#2048#2#".
		 			String imageIndex = imageIndexAndVolumeId + smsDocument.extension + "#" + smsDocument.docType  + "#" + smsDocument.size + "#" + smsDocument.noOfPages + "#";
		 			LogMe.logMe(1, "uploaded to SMS : " + imageIndex + "(" + smsDocument.path + ")");
		 				 			
		 			String fileExtension= smsDocument.extension;
		 			String docSize=Long.toString(smsDocument.size);
		 			String fileName=smsDocument.name;
		 			String versionFlag="Y";
		 			String folderIndex=null;
		 			
		 			// The indexed path runs only for document types that have a configured data
		 			// class while data classes are enabled; all other documents go to the
		 			// configured parent folder with no index data.
		 			if(dataClassTypes.containsKey(smsDocument.docType) && dataClassUsed.equalsIgnoreCase("Y"))
		 			{
		 				// Resolves the server's index for the data class name; dataDefIndex
		 				// returns "" when no definition has that name.
		 				String dataDefId =dataDefIndex(cabinetName,userDbId,jtsAddress,jtsPort,dataClassTypes.get(smsDocument.docType));
		 				
		 				// Each entry is "IndexName#IndexId#IndexType", so element 0 is matched
		 				// against this type's data-class field names.
		 				ArrayList<String> arr=dataDefFieldIndex(cabinetName,userDbId,jtsAddress,jtsPort,dataDefId);
		 				String[] dataDefIdArray= new String[arr.size()];
		 				Iterator<String> itr=arr.iterator(); 
		 				String value=""; 
		 				ArrayList<String> idValue= new ArrayList<String>();
		 				
		 				int i=0;
		 				while(itr.hasNext()) 
		 				{ 
		 				    String element = itr.next();
		 				   // Only server fields that have a value in this type's map are sent, as
		 				   // "IndexId#value#IndexType"; fields the mapping lacks are left out.
		 				   dataDefIdArray=element.split("#");
		 				  attributesMapToUpload=dataClassValueFieldsMapToDoc.get(smsDocument.docType);
		 		 				value=attributesMapToUpload.get(dataDefIdArray[0]);
		 				if(value!=null)
		 				idValue.add(dataDefIdArray[1].trim()+"#"+value.trim()+"#"+dataDefIdArray[2].trim());
		 				i++;
		 				}
		 			    // The map has the single dataDefId key, so the XML is one DataDefIndex
		 			    // element followed by one Field per value. Example: id 12 and "3#X1#S"
		 			    // give
		 			    // "<DataDefIndex>12</DataDefIndex><Field><IndexId>3</IndexId><IndexType>S</IndexType><IndexValue>X1</IndexValue></Field>".
		 			    HashMap<String,ArrayList<String>> dataClassValue= new HashMap<String,ArrayList<String>>();
		 				dataClassValue.put(dataDefId, idValue);
		 				String dataDefXML="";
		 				Set<String> s = dataClassValue.keySet();
		 				Iterator ir = s.iterator();
		 				while (ir.hasNext()) 
		 				{
		 					String id = (String)ir.next();
		 					dataDefXML+="<DataDefIndex>"+id+"</DataDefIndex>";
		 					ArrayList<String> ar= dataClassValue.get(id);
		 					for(String dataDefFields:ar)
		 					{
		 						String[] defFieldsValue=dataDefFields.split("#");
		 						dataDefXML+="<Field><IndexId>"+defFieldsValue[0]+"</IndexId>";
		 						dataDefXML+="<IndexType>"+defFieldsValue[2]+"</IndexType>";
		 						dataDefXML+="<IndexValue>"+defFieldsValue[1]+"</IndexValue></Field>";
		 					}
		 				}
		 				// Indexed documents are filed in a folder named after the applicant id
		 				// under parent "0". The folder is reused if it exists, so repeat
		 				// submissions share it.
		 				String rootFolderIndex ="0";
		 				String folderName= buc.getApplicantId();
		 				if(folderName!=null && !folderName.isEmpty())
		 				{
		 				String localFolder = tempDir+folderName+File.separator;
		 				folderIndex = createFolderForSubmission(jtsAddress,Integer.parseInt(jtsPort),cabinetName,userDbId,rootFolderIndex,folderName);
		 				// The data-class XML travels in the strDataDefName slot, and the
		 				// "docIndex#volumeId#" string goes in the strIsIndex slot.
		 				mapAttachmentInCabinet(jtsAddress,Integer.parseInt(jtsPort),cabinetName,userDbId,"0",folderIndex,"1","I",fileName, "","",versionFlag,"I", docSize,"",fileExtension,imageIndexAndVolumeId,"","","testSubmission","","","Y","N",dataDefXML,"");	
		 				}
		 				else
		 				{
		 					throw new Exception("no applicant id");
		 				}
		 			}
		 			else
		 			{
		 				// Same filing call, but into the configured parentFolderIndex with no
		 				// data-class XML.
		 				mapAttachmentInCabinet(jtsAddress,Integer.parseInt(jtsPort),cabinetName,userDbId,"0",parentFolderIndex,"1","I",fileName, "","",versionFlag,"I", docSize,"",fileExtension,imageIndexAndVolumeId,"","","testSubmission","","","Y","N","","");
		 			}
 				}
 				//changing status remark of buc and also returning it (as JSON)
 			
		 			buc.setStatusRemark("submitted");
		 			buc.saveOrUpdate();
		 			JSONObject jsonObject = new JSONObject();
		 			jsonObject.put("status", "submitted");
		 			jsonObject.put("applicantId", buc.getApplicantId());
		 			jsonObject.put("bucName", buc.getBucName());
		 			// The JSON text is encoded with the platform default charset, since getBytes
		 			// is called without a charset.
		 			toReturn.setStream(jsonObject.toString().getBytes());		
			}
			else
			{
				// Raised when the use case has no form list at all; an empty list passes and
				// submits nothing.
				throw new Exception("no forms to process");
			}
		}
		else
		{
			throw new Exception("cannot submit without valid user");
		}
		return toReturn;
	}	
	
	
	/**
	 * Writes an attachment only if its name appears in an output model's "attachments" list;
	 * others are skipped silently. The written path is added to the set for the attachment's type,
	 * creating the set on first use.
	 */
	private void processAttachments(Attachment attachment, List<String> attachmentsToProcess, Map<String, Set<String>> documentMap, String localDirectoryToWrite) throws Exception
	{
		Set<String> attachmentLocalPaths = null;
		if(attachmentsToProcess.contains(attachment.getAttachmentName()))
		{
			String attachmentLocalPath = writeAttachmentToLocalDirectory(attachment, localDirectoryToWrite);
			attachmentLocalPaths = documentMap.get(attachment.getAttachmentType());
			if(attachmentLocalPaths == null)
			{
				attachmentLocalPaths = new HashSet<String>();
			}
			attachmentLocalPaths.add(attachmentLocalPath);
			documentMap.put(attachment.getAttachmentType(), attachmentLocalPaths);
		}
		
	}
	
	
	
	/**
	 * Decodes the attachment's Base64 data into a file named after the attachment, inside
	 * localDirectory, and returns that file's path.
	 */
	private String writeAttachmentToLocalDirectory(Attachment attachment, String localDirectory) throws Exception
	{
		String fileName = attachment.getAttachmentName();
		String base64String = null;
		String fileExtension = null;
		byte [] dataStream = null;
		try 
		{
			//filetype logic
			fileExtension = attachment.getAttachmentFormat().substring("image/".length());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("wrong image format");
		}
		
		LogMe.logMe(1, "Attachment-name::" + attachment.getAttachmentName());
		base64String = attachment.getBase64EncodedData();
		dataStream = Base64.decodeBase64(base64String);
		
		//write locally
		String filePath = requireInsideDirectory(localDirectory, localDirectory + fileName + "." + fileExtension);
		GenericUtils.writeImageToFile(localDirectory, fileName, fileExtension, dataStream);
		LogMe.logMe(1, "file written locally =>" + filePath);
		return filePath;
	}
	
	
	
	/**
	 * Both paths are made canonical, which resolves "." and ".." and symbolic links.
	 * Path.startsWith then compares whole name elements, so "/tmp/up/a" passes for base "/tmp/up"
	 * but "/tmp/upload2" does not. The caller's path is returned unchanged, not the canonical
	 * form.
	 */
	private String requireInsideDirectory(String baseDir, String path) throws Exception
	{
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		if(!target.toPath().startsWith(base.toPath()))
		{
			throw new Exception("invalid path : " + path);
		}
		return path;
	}
	
	
	
	/**
	 * Turns each attachment type's files into one uploadable file. JPEG and JPG files are
	 * converted to TIFF beside the source, TIFF and TIF files are used as they are, and any other
	 * extension aborts. Two or more files are joined into "<type>_CON.tiff". Page order follows
	 * the HashSet's iteration order, not the order the attachments arrived.
	 */
	private List<SMSDocument> processDocumentsAsPerRequirements(Map<String, Set<String>> documentMap) throws Exception
	{
		String targetFile = null;
		String fileExtension = null;
		List<SMSDocument> smsDocuments = new ArrayList<SMSDocument>();
		for(Map.Entry<String, Set<String>> entry : documentMap.entrySet())
		{
			String documentType = entry.getKey();
			Set<String> documents = entry.getValue();
			LogMe.logMe(1, "Document path values size>>>"+documents.size());
			int numberOfTiffDocuments = 0;
			List<String> tiffDocuments = new ArrayList<String>();
			for(String sourceFile : documents)
			{
				//to jpeg to tiff to concatenate
				targetFile  = sourceFile;
				int[] status = new int[1];
				try 
				{
					// The extension is the text after the last '.'; a path with no dot yields the
					// whole path, which then matches no branch and is rejected.
					fileExtension = sourceFile.substring(sourceFile.lastIndexOf('.') + 1);
				} 
				catch (Exception e)
				{
					LogMe.logMe(4, e);
					throw new Exception("can't get file extenstion for : " + sourceFile);
				}
				if(fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("jpg"))
				{
					// Only the extension changes; for example "/t/A1/F/photo.jpg" becomes
					// "/t/A1/F/photo.tiff".
					targetFile = targetFile.substring(0, targetFile.lastIndexOf('.') + 1) + "tiff";
					try 
					{
						NIPLJ.convertJPEGIntoTif6(sourceFile, targetFile, status);
						numberOfTiffDocuments = numberOfTiffDocuments + 1;
					} 
					catch (NGIMException e)
					{
						LogMe.logMe(4, e);
						throw new Exception("error when converting jpeg into tiff format : " + sourceFile);
					}
					catch (Throwable t) 
					{
						LogMe.logMe(4, t);
						throw new Exception("error when converting jpeg into tiff format : " + sourceFile);
					}
				}
				else if(fileExtension.equalsIgnoreCase("tiff") || fileExtension.equalsIgnoreCase("tif"))
				{
					numberOfTiffDocuments = numberOfTiffDocuments + 1;
				}
				else
				{
					throw new Exception("no handling for document : " + sourceFile);
				}
				tiffDocuments.add(targetFile);
			}
			LogMe.logMe(1, "numberOfTiffDocuments>>>"+numberOfTiffDocuments);
			//to concatenate
			if(numberOfTiffDocuments > 1)
			{
				if(numberOfTiffDocuments == documents.size())
				{
					// The joined file goes in the directory of the last file processed. Files of
					// one type may come from different section or form directories. Example: last
					// file "/t/A1/F/S/b.tiff" with type "PAN" gives "/t/A1/F/S/PAN_CON.tiff".
					String parentDir = targetFile.substring(0, (targetFile.lastIndexOf(File.separator) + 1));
					targetFile = requireInsideDirectory(parentDir, parentDir + documentType + "_CON" + ".tiff");
					try 
					{ 
						String images[] = tiffDocuments.toArray(new String[tiffDocuments.size()]);
						LogMe.logMe(1, "images to concatenate>>>"+Arrays.toString(images));
						Tif6.concatenateTif(images, targetFile);
					} 
					catch (Throwable e)
					{
						LogMe.logMe(4, e);
						throw new Exception("concat error");
					}
				}
				else
				{
					throw new Exception("not all images are in tiff format");
				}
			}
			LogMe.logMe(1, "targetFile>>>"+targetFile);
			//after processing
			SMSDocument smsDocument = new SMSDocument();
			smsDocument.name = documentType;
			smsDocument.path = targetFile;
			smsDocument.docType = documentType;
			smsDocument.noOfPages = documents.size();
			smsDocument.size = new File(targetFile).length();
			
			try 
			{
				smsDocument.extension = targetFile.substring(targetFile.lastIndexOf('.') + 1);
			} 
			catch (Exception e)
			{
				LogMe.logMe(4, e);
				throw new Exception("can't get file extenstion for : " + targetFile);
			}
			smsDocuments.add(smsDocument);
		}
		return smsDocuments;
	}
	
	
	
	@Override
	public List<Resource> getInstances(BusinessUseCase bucModel) throws Exception
	{
		return null;
	}
	
	
	
	@Override
	public List<Resource> getPermittedInstances(User user, Map<String, String> searchCriteria) throws Exception
	{
		return null;
	}
	
	
	
	@Override
	public void lockInstancesAtBackEnd(List<Resource> resources) throws Exception
	{
		
	}
	
	
	
	/**
	 * Asks the server for the index of a named folder under a parent. It returns the FolderIndex
	 * when Status is "0", and null for any other status, which the caller treats as "not found".
	 * Failures while building the request or making the call become exceptions.
	 */
	private String checkIfFolderExists(String strSMSIP, int nSMSPort, String strCabinetName, String strUserDBId, String nParentFolderIndex, String strFolderName) throws Exception
	{
		String inputXMLString = null;
		String outputXMLString = null;
		try 
		{
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXMLString = dmsInputXml.getGetFolderIdForNameXml(
				strCabinetName, 
				strUserDBId, 
				nParentFolderIndex, 
				strFolderName
			);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in input xml generation");
		}
			
		try
		{
			int debug = 0;
			outputXMLString = DMSCallBroker.execute(inputXMLString, strSMSIP, nSMSPort, debug);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
	    } 
		catch (Error e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
	    }

		LogMe.logMe(1, "outputXML=> "+outputXMLString);
		DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(outputXMLString);
		String status = dmsXmlResponse.getVal("Status");
		if (status != null && status.equals("0")) 
		{
			return dmsXmlResponse.getVal("FolderIndex");
		}
		else
		{
			return null;
		}
	}
	
	
	
	/**
	 * Reuses an existing folder of that name under the parent; otherwise it creates one with
	 * versioning "N" and the other attributes empty. A non-zero create status throws with the
	 * status and the server's Error text.
	 */
	private String createFolderForSubmission(String strSMSIP, int nSMSPort, String strCabinetName, String strUserDBId, String nParentFolderIndex, String strFolderName) throws Exception
	{
		String folderIndex = checkIfFolderExists(strSMSIP, nSMSPort, strCabinetName, strUserDBId, nParentFolderIndex, strFolderName);
		if(folderIndex != null)
		{
			return folderIndex;
		}
		else
		{
			String strCreatedDateTime = "";
		    String cAccessType = "";
		    String nImageVolIndex = "";
		    String cFolderType = "";
		    String strMappedDirectory = "";
		    String cLocation = "";
		    String cVersioningFlag = "N";
		    String strComment = "";
		    String ownerIndex = "";
		    String cFinalizedFlag = "";
		    String strFinalizedBy = "";
		    String strDataDefName = "";
		    String enableLogFlag = "";
		    String enableFts = "";
		    String strExpiryDate = "";
		    String strNameLength = "";
		    String strNoOfDocuments = "";
		    String strNoOfSubFolders = "";
		    String inputXMLString = null;
			String outputXMLString = null;
			try 
			{
				DMSInputXml dmsInputXml = new DMSInputXml();
				inputXMLString = dmsInputXml.getAddFolderXml(
					strCabinetName, 
					strUserDBId, 
					nParentFolderIndex,
					strFolderName, 
					strCreatedDateTime, 
					cAccessType, 
					nImageVolIndex, 
					cFolderType, 
					strMappedDirectory, 
					cLocation, 
					cVersioningFlag, 
					strComment, 
					ownerIndex, 
					cFinalizedFlag, 
					strFinalizedBy, 
					strDataDefName, 
					enableLogFlag, 
					enableFts, 
					strExpiryDate, 
					strNameLength, 
					strNoOfDocuments, 
					strNoOfSubFolders
				);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				LogMe.logMe(4,"error=> "+e);
				throw new Exception("error in input xml generation");
			}
				
			try
			{
				int debug = 0;
				outputXMLString = DMSCallBroker.execute(inputXMLString, strSMSIP, nSMSPort, debug);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				LogMe.logMe(4,"error=> "+e);
				throw new Exception("error in making call");
		    } 
			catch (Error e) 
			{
				e.printStackTrace();
				LogMe.logMe(4,"error=> "+e);
				throw new Exception("error in making call");
		    }

			LogMe.logMe(1, "outputXML=> "+outputXMLString);
			DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(outputXMLString);
			String status = dmsXmlResponse.getVal("Status");
			if (status != null && status.equals("0")) 
			{
				return dmsXmlResponse.getVal("FolderIndex");
			}
			else
			{
				String error = dmsXmlResponse.getVal("Error");
				throw new Exception("error in folder creation => (" + status + ")" + error);
			}
		}
	}
	
	
	   
	/**
	 * Uploads the local file to the given volume; AddDocument_MT fills newIsIndex with the new
	 * document's index and volume. The result is "docIndex#volumeId#", for example "101#5#", and
	 * its trailing '#' lets submitResource append the extension directly.
	 */
	private String addAttachmentToSMS(String strSMSIP, short nSMSPort, short volumeId, String strCabinetName, String filePath, String userIndex) throws Exception 
	{
		JtsConnection jtsConnection = null;
		JPDBRecoverDocData docDBData = new JPDBRecoverDocData();
		JPISIsIndex newIsIndex = new JPISIsIndex();
		try 
		{
			CPISDocumentTxn.AddDocument_MT(
				jtsConnection, 
				strSMSIP, 
				nSMSPort, 
				strCabinetName, 
				volumeId, 
				filePath, 
				docDBData, 
				userIndex, 
				newIsIndex
			);
		} 
		catch (JPISException e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"JPISException=> "+e);
			throw new Exception("error in adding to SMS");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in adding to SMS");
		}
		String imageServerIndex = newIsIndex.m_nDocIndex + "#" + newIsIndex.m_sVolumeId + "#";
		if(imageServerIndex.indexOf('#') < 1 && imageServerIndex.length()<3)
		{
			throw new Exception("can't submit to SMS =>" + filePath);
		}
		else
		{
			return imageServerIndex;
		}
	}
	
	
	
	/**
	 * Builds the add-document request from its arguments, passed in the same order, and sends it.
	 * It returns the DocumentIndex when Status is "0" and otherwise throws with the status and the
	 * server's Error text. Callers put the file extension in strCreatedByAppName and the upload
	 * result in strIsIndex.
	 */
	private String mapAttachmentInCabinet(String strSMSIP, int nSMSPort, String strCabinetName, String strUserDBId, String groupId, String nParentFolderIndex, String nNoOfPages,	String accessType, 
			String strDocumentName, String strCreatedDateTime, String strExpiryDateTime, String cVersionFlag, String cDocumentType, String nDocumentSize, String nCreatedByApp, String strCreatedByAppName, 
			String strIsIndex, String strTextIsIndex, String strODMADocumentIndex, String strComment, String strDocumentAuthor, String strOwnerIndex, String strEnableLog, 
			String strFTSFlag, String strDataDefName, String strKeywords) throws Exception
	{
		String inputXMLString = null;
		String outputXMLString = null;
		try 
		{
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXMLString = dmsInputXml.getAddDocumentXml(
				strCabinetName, 
				strUserDBId, 
				groupId, 
				nParentFolderIndex, 
				nNoOfPages, 
				accessType, 
				strDocumentName, 
				strCreatedDateTime, 
				strExpiryDateTime, 
				cVersionFlag, 
				cDocumentType, 
				nDocumentSize, 
				nCreatedByApp, 
				strCreatedByAppName, 
				strIsIndex, 
				strTextIsIndex, 
				strODMADocumentIndex, 
				strComment, 
				strDocumentAuthor, 
				strOwnerIndex, 
				strEnableLog, 
				strFTSFlag, 
				strDataDefName, 
				strKeywords
			);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in generating inputXML");
		}
			
		try
		{
			int debug = 0;
			outputXMLString = DMSCallBroker.execute(inputXMLString, strSMSIP, nSMSPort, debug);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
		} 
		catch (Error e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
		}

		LogMe.logMe(1, "outputXML=> "+outputXMLString);
		DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(outputXMLString);
		String status = dmsXmlResponse.getVal("Status");
		if (status != null && status.equals("0")) 
		{
			return dmsXmlResponse.getVal("DocumentIndex");
		}
		else
		{
			String error = dmsXmlResponse.getVal("Error");
			throw new Exception("error in adding document => (" + status + ")" + error);
		}
	}
	
	
	
	/**
	 * Writes the attachment's raw stream into tempDir, uploads it, and files it under
	 * parentFolderIndex with empty group, page and access values. The size is the stream's byte
	 * count rather than the written file's length.
	 */
	private void submitAttachmentToOmniDocs(Attachment attachment, String tempDir, String jtsAddress, String jtsPort, String cabinetName, String userDbId, String volumeIndex, String parentFolderIndex) throws Exception
	{
		String fileName = attachment.getAttachmentName();
		String fileExtension = null;
		try 
		{
			//filetype logic
			fileExtension = attachment.getAttachmentFormat().substring("image/".length());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("wrong image format");
		}
		
		//write locally
		String filePath = requireInsideDirectory(tempDir, tempDir + fileName + "." + fileExtension);
		GenericUtils.writeImageToFile(tempDir, fileName, fileExtension, attachment.getStream());
		
		//adding to SMS
		String isIndex =  addAttachmentToSMS(jtsAddress, Short.parseShort(jtsPort), Short.parseShort(volumeIndex), cabinetName, filePath, "");
		
		String docSize = String.valueOf(attachment.getStream().length);
		String versionFlag = "Y";
		mapAttachmentInCabinet(jtsAddress,Integer.parseInt(jtsPort),cabinetName,userDbId,"",parentFolderIndex,"","",fileName, "","",versionFlag,"", docSize,"",fileExtension,isIndex,"","","testSubmission","","","","","","");
	}
	
	
	
	/**
	 * One per attachment type. processDocumentsAsPerRequirements fills the path, type, name, size,
	 * pages and extension, and submitResource sets imageIndex and volumeId after upload. The outer
	 * class reads the private fields directly.
	 */
	class SMSDocument 
	{
		private String path;
		private String docType;
		private String imageIndex;
		private String volumeId;
		private int noOfPages;
		private long size;
		private String extension;
		private String name;
	}
	
	
	
	
	/**
	 * Fetches the server's data definition list and returns the DataDefIndex of the first entry
	 * whose DataDefName exactly equals dataClassName, or "" when none matches. A non-zero Status
	 * throws.
	 */
	private String dataDefIndex(String cabinetName, String userDbId, String jtsAddress, String jtsPort,String dataClassName)  throws Exception
	{
		
		String inputXMLString = null;
		String outputXMLString = null;
		try 
		{
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXMLString = dmsInputXml.getGetDataDefListExtXml( 
				cabinetName, 
				userDbId,
				"2",
				"A",
				"0",
				"",
				"250",
				"G",
				"0"
			);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in generating inputXML");
		}
			
		try
		{
			int debug = 0;
			outputXMLString = DMSCallBroker.execute(inputXMLString, jtsAddress, Short.valueOf(jtsPort), debug);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
		} 
		catch (Error e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
		}

		LogMe.logMe(1, "outputXML=> "+outputXMLString);
		DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(outputXMLString);
		String status = dmsXmlResponse.getVal("Status");
		DMSXmlList dataDefinitionList;
		String dataDefIndexSet="";
		if (status != null && status.equals("0")) 
		{
			dataDefinitionList = dmsXmlResponse.createList("DataDefinitions", "DataDefinition");
		    Vector dataDefVec = dataDefinitionList.getVectorList();
		    Iterator ir  = dataDefVec.iterator();
		   
		    while (ir.hasNext()) 
		    {
		    	 // Each list item is parsed twice: first the item text, then the text of its inner
		    	 // DataDefinition element, which holds the name and index values.
		    	 DMSXmlResponse temp = new DMSXmlResponse(ir.next().toString());
		     	 temp=new DMSXmlResponse(temp.getVal("DataDefinition"));
		     	if(dataClassName.equals(temp.getVal("DataDefName")))
		     	{
		     		 dataDefIndexSet = temp.getVal("DataDefIndex");
		     		 return dataDefIndexSet;
		     	}
		         	
		    }
			return dataDefIndexSet;
		}
		else
		{
			String error = dmsXmlResponse.getVal("Error");
			throw new Exception("error in adding document => (" + status + ")" + error);
		}
	}
	
	
	
	
	/**
	 * Fetches a data definition's properties and returns one "IndexName#IndexId#IndexType" string
	 * per Field, for example "CustName#3#S"; submitResource relies on that order when splitting. A
	 * non-zero Status throws.
	 */
	private ArrayList<String> dataDefFieldIndex(String cabinetName, String userDbId, String jtsAddress, String jtsPort,String dataDefIndex)  throws Exception
	{
		
		String inputXMLString = null;
		String outputXMLString = null;
		try 
		{
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXMLString = dmsInputXml.getGetDataDefPropertyXml(
				cabinetName, 
				userDbId,
				dataDefIndex
			);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in generating inputXML");
		}
			
		try
		{
			int debug = 0;
			outputXMLString = DMSCallBroker.execute(inputXMLString, jtsAddress, Short.valueOf(jtsPort), debug);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
		} 
		catch (Error e) 
		{
			e.printStackTrace();
			LogMe.logMe(4,"error=> "+e);
			throw new Exception("error in making call");
		} 
		
		LogMe.logMe(1, "outputXML=> "+outputXMLString);
		DMSXmlResponse dmsResponse = new DMSXmlResponse(outputXMLString);
		DMSXmlList dmsFieldList = dmsResponse.createList("Fields", "Field");
		String status = dmsResponse.getVal("Status");
		if (status != null && status.equals("0")) 
		{
			Vector vr=dmsFieldList.getVectorList();
			Iterator<?> ir=vr.iterator();
		    String indexName = "";
		    String indexId = "";
		    String indexType = "";
		    ArrayList<String> ar = new ArrayList<String>();
		    while(ir.hasNext())
		    {
		    	// The response variable is reused to parse each Field item on its own.
		    	dmsResponse=new DMSXmlResponse(ir.next().toString());
		    	indexId=dmsResponse.getVal("IndexId");
				indexName=dmsResponse.getVal("IndexName");
				indexType=dmsResponse.getVal("IndexType");
				ar.add(indexName+"#"+indexId+"#"+indexType);
		    }
			return ar;
		    
		}
		else
		{
			String error = dmsResponse.getVal("Error");
			throw new Exception("error in adding document => (" + status + ")" + error);
		}
	}
	
	
	/**
	 * Flattens a JSON object into valueMap recursively, so the nesting path is lost and only leaf
	 * keys remain. A null value is stored as the text "null". Entries under an "attachments" key,
	 * in any case, are not stored as values; their elements are added to attachmentList instead.
	 */
	public void populateFromJsonObject(JSONObject jObject, Map<String,String> valueMap, List<String> attachmentList)
	{
		Iterator<?> iter = jObject.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
			Object obj = entry.getValue();
			if(entry.getKey().equalsIgnoreCase("attachments"))
			{
				// The "attachments" value must be a JSON array; any other type fails the cast, and
				// the error leaves submitResource uncaught.
				JSONArray attachments = (JSONArray) obj;
				Iterator<JSONObject> iterator = attachments.iterator();
				while(iterator.hasNext())
				{
					Object object = iterator.next();
					LogMe.logMe(1, "attachmentToProcess=>" + String.valueOf(object));
					attachmentList.add(String.valueOf(object));
				}
				continue;
			}
			if(obj instanceof JSONObject)
			{
				populateFromJsonObject((JSONObject) obj, valueMap, attachmentList);
			}
			else if(obj instanceof JSONArray)
			{
				populateFromJsonArray((JSONArray) obj, valueMap, attachmentList);
			}
			else
			{
				valueMap.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
	}
	
	
	/**
	 * Only object elements add data, through populateFromJsonObject. Nested arrays and scalar
	 * elements are only printed to standard output, so an array such as ["a","b"] adds nothing to
	 * valueMap.
	 */
	public void populateFromJsonArray(JSONArray jArray, Map<String,String> valueMap, List<String> attachmentList)
	{
		Iterator<?> iter = jArray.listIterator();
		while(iter.hasNext())
		{
			Object obj =  iter.next();
			if(obj instanceof JSONObject)
			{
				populateFromJsonObject((JSONObject) obj, valueMap, attachmentList);
			}
			else if(obj instanceof JSONArray)
			{
				System.out.println("<===JSONArray>"+obj);
			}
			else
			{
				System.out.println("<===>"+obj.getClass()+ String.valueOf(obj));
			}
		}
	}
}
