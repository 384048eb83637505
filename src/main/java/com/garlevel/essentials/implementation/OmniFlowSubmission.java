/*
 * Sends a business use case's form data and image attachments to a backend workflow and records
 * the result. submitResource reads its settings from the configuration XML, flattens each form's
 * JSON output model into field values, and writes those values to a data.txt file in a
 * per-instance folder under a temp directory. It also writes the attachments the forms name into
 * that folder, grouped by attachment type. Images are converted from JPEG to TIFF, and several
 * images of one type are merged into one TIFF. postUpload archives each document through
 * OFMCArchiveUtil to get an image index, builds the OFMCUpload request XML and sends it through a
 * cached NGEjbClient. The parsed reply decides whether the use case is saved as submitted.
 * setConfiguration must run before submitResource.
 */
package com.garlevel.essentials.implementation;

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
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.omni.jts.util.OFMCArchiveUtil;
import com.garlevel.omni.wf.util.app.NGEjbClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.xml.sax.InputSource;

/**
 * The configuration and the cached client are per instance, so every submission made through one
 * instance shares the same client.
 */
public class OmniFlowSubmission implements SubmissionManager {
	
	/**
	 * Supplies the tempDir, jtsAddress, jtsPort, appServerType, cabinetName and volumeIndex keys
	 * read at the start of submitResource; if it was never set, the first lookup throws a
	 * NullPointerException.
	 */
	private Configuration configuration;
	/**
	 * Obtained from NGEjbClient.getSharedInstance on the first makeCall and kept for later calls;
	 * if that returns null, the field stays null and no call is made.
	 */
	private NGEjbClient ngEjbClient;
	
	@Override
	public List<Resource> getInstances(BusinessUseCase bucModel)
			throws Exception {
		return null;
	}

	@Override
	public List<Resource> getPermittedInstances(User user,
			Map<String, String> searchCriteria) throws Exception {
		return null;
	}

	@Override
	public void lockInstancesAtBackEnd(List<Resource> resources)
			throws Exception {

	}
	
	
	/**
	 * Runs the whole submission and returns a stream holding the bytes of "submitted" only when
	 * the backend reports code 0. Any exception, including one raised for a nonzero code, is
	 * printed and rethrown after the data-file writer is closed.
	 */
	@Override
	public StreamedResource submitResource(BusinessUseCase businessUseCase) throws Exception {
		StreamedResource toReturn = null;
		BufferedWriter bufferedWriter = null;
		
		try{
			// For each key, the text of the first node the XPath search returns is used as the
			// setting.
			String xPath = "./*/Key[@name = 'tempDir']";
			String directory = configuration.searchObjectGraph(  xPath, configuration.getConfigurationXmlText() ).item(0).getTextContent( );
			LogMe.logMe( 2, "Inside submitResource" );
			
			xPath = "./*/Key[@name = 'jtsAddress']";
			String ip = configuration.searchObjectGraph(  xPath, configuration.getConfigurationXmlText() ).item(0).getTextContent( );
			xPath = "./*/Key[@name = 'jtsPort']";
			String port = configuration.searchObjectGraph(  xPath, configuration.getConfigurationXmlText() ).item(0).getTextContent( );
			xPath = "./*/Key[@name = 'appServerType']";
			String appServerType = configuration.searchObjectGraph(  xPath, configuration.getConfigurationXmlText() ).item(0).getTextContent( );
			xPath = "./*/Key[@name = 'cabinetName']";
			String cabinetName = configuration.searchObjectGraph(  xPath, configuration.getConfigurationXmlText() ).item(0).getTextContent( );
			xPath = "./*/Key[@name = 'volumeIndex']";
			String volumeIndex = configuration.searchObjectGraph(  xPath, configuration.getConfigurationXmlText() ).item(0).getTextContent( );
			
			// The user is taken from a thread variable; its name and password become the
			// credentials in the upload request.
			User user = (User) ThreadUtils.getThreadVariable( "user" );
			// The use case is reloaded through HibernateUtil, and the deproxied copy, buc, is what
			// the rest of the method reads and finally saves.
			businessUseCase=(BusinessUseCase)HibernateUtil.load(businessUseCase);
			BusinessUseCase buc = (BusinessUseCase) HibernateUtil.deepDeproxy(businessUseCase);
			String bucName = buc.getBucName();
			
			// dataValueMap collects scalar fields from every form by field name, so a later form
			// overwrites a same-named field from an earlier one. attachmentList holds the names
			// listed under any "attachments" key, and it decides which attachments are written
			// out.
			HashMap<String,String> dataValueMap = new HashMap<String, String>();
			List<String> attachmentList = new ArrayList<String>();
			String bucFolderName = buc.getBucInstanceIdGivenOnDevice();
			String bucDataFileName = "data.txt";
			
			// A separator is added only when missing, so tempDir "/tmp" and "/tmp/" both give
			// "/tmp/", then the folder and another separator, e.g. "/tmp/42/".
			String baseDirectory = directory.endsWith( File.separator ) ? directory : directory + File.separator;
			directory = baseDirectory + bucFolderName + File.separator;
			// The folder name comes from the device-given instance id, so the path is checked to
			// stay under the temp directory before anything is created.
			ensureWithinDirectory( new File( baseDirectory ), new File( directory ) );
			
			
			File dataFile = new File( directory, bucDataFileName );
			
			// mkdirs creates the instance folder; createNewFile leaves an existing data.txt in
			// place, and the writer below replaces its content when forms exist.
			dataFile.getParentFile().mkdirs();
			dataFile.createNewFile();
			StringBuilder builder = new StringBuilder();
			Set<Form> forms = buc.getForms();
			
			//following code is for data file
			if(forms != null){
				Iterator<Form> formItr = forms.iterator();
				while(formItr.hasNext()){
					Form form = formItr.next();
					String outputModel = form.getOutputModel();
					// A single form without an output model aborts the whole submission.
					if (outputModel==null)throw new Exception("no input");
					LogMe.logMe( 1, "outputModel=>"+outputModel );
					JSONParser jParser = new JSONParser();
					JSONObject jObject = (JSONObject) jParser.parse(outputModel);
					populateJsonObject(jObject, dataValueMap, attachmentList);
					// the map holds every form so far, so the data file text is written anew from it
					builder.setLength(0);
					for(Map.Entry<String, String> entry : dataValueMap.entrySet()){
						builder.append(entry.getKey());
						builder.append("=");
						builder.append(entry.getValue());
						builder.append(System.getProperty("line.separator"));
					}
				}
				
				// The writer is opened once after all forms; with a null form set the file stays
				// empty, and the buffered text reaches disk only when the finally block closes the
				// writer.
				bufferedWriter = new BufferedWriter(new FileWriter(dataFile));
				bufferedWriter.write(new String(builder));
			}
			
			// Maps each attachment type to the set of file paths written for it; the HashSet keeps
			// one copy of a repeated path.
			HashMap<String,Set<String>> documentMap = new HashMap<String,Set<String>>();
			Set<String> attachmentPaths = null;
			
			//following code is for document
			if(forms != null){
				Iterator<Form> formItr = forms.iterator();
				while(formItr.hasNext()){
					Form form = formItr.next();
					Set<Section> sections = form.getSections();
					if(sections != null){
						Iterator<Section> sectionItr = sections.iterator();
						while(sectionItr.hasNext()){
							Section section = sectionItr.next();
							if(section.getAttachments() != null){
								Iterator<Attachment> itr = section.getAttachments().iterator();
								while(itr.hasNext()){
									Attachment attachment = itr.next();
									// Only attachments whose names appeared in a form's
									// attachments array are written; the rest are skipped.
									if(attachmentList.contains(attachment.getAttachmentName())){
										writeAttachmentToFile(directory, attachment);
										attachmentPaths = documentMap.get(attachment.getAttachmentType());
										// The path must match the file that writeAttachmentToFile
										// creates: the name, a dot, and the format after its first
										// six characters, e.g. "photo" with "image/jpeg" gives
										// photo.jpeg.
										String fileExtension = attachment.getAttachmentFormat().substring("image/".length());
										if(attachmentPaths == null){
											attachmentPaths = new HashSet<String>();
											attachmentPaths.add(directory + attachment.getAttachmentName() + "." + fileExtension);
										}else{
											attachmentPaths.add(directory + attachment.getAttachmentName() + "." + fileExtension);
										}
										documentMap.put(attachment.getAttachmentType(), attachmentPaths);
									}
								}
							}
						}
					}
					
					// Form-level attachments follow the same rule as section attachments, so one
					// type can gather paths from sections, forms and the use case.
					if(form.getAttachments() != null){
						Iterator<Attachment> itr = form.getAttachments().iterator();
						while(itr.hasNext()){
							Attachment attachment = itr.next();
							if(attachmentList.contains(attachment.getAttachmentName())){
								writeAttachmentToFile(directory, attachment);
								attachmentPaths = documentMap.get(attachment.getAttachmentType());
								
								String fileExtension = attachment.getAttachmentFormat().substring("image/".length());
								if(attachmentPaths == null){
									attachmentPaths = new HashSet<String>();
									attachmentPaths.add(directory + attachment.getAttachmentName() + "." + fileExtension);
								}else{
									attachmentPaths.add(directory + attachment.getAttachmentName() + "." + fileExtension);
								}
								documentMap.put(attachment.getAttachmentType(), attachmentPaths);
							}
						}
					}
				}
			}
			// Use-case attachments are scanned even with no forms, but attachmentList is then
			// empty, so none of them match.
			if(buc.getAttachments() != null){
				Iterator<Attachment> itr = buc.getAttachments().iterator();
				while(itr.hasNext()){
					Attachment attachment = itr.next();
					if(attachmentList.contains(attachment.getAttachmentName())){
						writeAttachmentToFile(directory, attachment);
						attachmentPaths = documentMap.get(attachment.getAttachmentType());
						
						String fileExtension = attachment.getAttachmentFormat().substring("image/".length());
						if(attachmentPaths == null){
							attachmentPaths = new HashSet<String>();
							attachmentPaths.add(directory + attachment.getAttachmentName() + "." + fileExtension);
						}else{
							attachmentPaths.add(directory + attachment.getAttachmentName() + "." + fileExtension);
						}
						documentMap.put(attachment.getAttachmentType(), attachmentPaths);
					}
				}
			}
			
			String targetFile = null;
			HashMap<String,String> documentPathMap = new HashMap<String,String>();
			// Each type ends up with one path in documentPathMap: several images are converted and
			// concatenated, while a single image is only converted.
			if(documentMap.size() > 0){
				
				Iterator<?> docItr = documentMap.entrySet().iterator();
				while(docItr.hasNext()){
					@SuppressWarnings("unchecked")
					Map.Entry<String, Set<String>> entry = (Map.Entry<String, Set<String>>) docItr.next() ;
					String key = entry.getKey();
					
					Set<String> values = entry.getValue();
					
					LogMe.logMe( 1, "Document path values size>>>"+values.size() );
					
					if(values.size() > 1){
						String[] path = new String[values.size()];
						
						path = values.toArray(path);
						// Each .jpeg or .jpg entry is replaced in the array by its .tiff name and
						// converted, e.g. /tmp/42/id.jpg becomes /tmp/42/id.tiff, so
						// concatenateTif receives the TIFF names. Other extensions pass through
						// unchanged, and the status the converter writes is not read here.
						for (int i = 0; i < path.length; i++) {
							int[] status = new int[1];
						    if (path[i].endsWith(".jpeg")) {
						    	String sourceFile = path[i];
						    	path[i] = path[i].replace(".jpeg", ".tiff");
						    	NIPLJ.convertJPEGIntoTif6(sourceFile, path[i], status);
						    	}
						    if (path[i].endsWith(".jpg")){
						    	String sourceFile = path[i];
						    	path[i] = path[i].replace(".jpg", ".tiff");
						    	NIPLJ.convertJPEGIntoTif6(sourceFile, path[i], status);
						    	}
						    }
						// For example, type "ID_Proof" in folder /tmp/42/ gives
						// /tmp/42/ID_Proof_CON.tiff; the type comes from attachment data, so the
						// path is checked against the folder.
						targetFile = directory + key + "_CON" +".tiff";
						ensureWithinDirectory( new File( directory ), new File( targetFile ) );
						Tif6.concatenateTif(path, targetFile);
						documentPathMap.put(key, targetFile);
					}else{
						int[] status = new int[1];
						// The set has exactly one path here; it is converted the same way as in
						// the loop above, and its .tiff name becomes the document path.
						targetFile = values.iterator().next();
						if (targetFile.endsWith(".jpeg")){
							String sourceFile = targetFile;
							targetFile = targetFile.replace(".jpeg", ".tiff");
							NIPLJ.convertJPEGIntoTif6(sourceFile, targetFile, status);
						}
						if (targetFile.endsWith(".jpg")){
							String sourceFile = targetFile;
							targetFile = targetFile.replace(".jpg", ".tiff");
							NIPLJ.convertJPEGIntoTif6(sourceFile, targetFile, status);
						}
						documentPathMap.put(key, targetFile);
					}
				}
			}
			
			// Organisation, app and form ids are fixed at 1 and rejection is off; postUpload
			// catches its own exceptions and reports failure only through the returned code and
			// message.
			ExtPostUploadResponse postUploadResponse = postUpload(user.getUserName(), user.getPassword(), bucName, dataValueMap, documentPathMap,
					false, 1, 1, 1, ip, port, appServerType, cabinetName, volumeIndex);
			// a failed archival or upload is reported to the caller, not stored as submitted
			if(postUploadResponse.getExtCode() != 0) throw new Exception(postUploadResponse.getExtMessage());
			
			toReturn = new StreamedResource( );
			toReturn.setStream( "submitted".getBytes() );
			
			// The backend process id and the status remark are stored only after success, and then
			// the use case is saved.
			buc.setProcessId(postUploadResponse.getProcessInstanceId());
			buc.setStatusRemark("submitted");
			buc.saveOrUpdate();
			
		}catch( Exception e ) {
			e.printStackTrace();
			throw e;
		} finally {
			if(bufferedWriter != null){
				bufferedWriter.close();
				bufferedWriter = null;
			}
		}

		return toReturn;
	}

	/**
	 * The API call context is not kept: the setter ignores its argument, and this getter and the
	 * identifier, version and abstraction getters return null.
	 */
	public APICallContext getAPICallContext() throws Exception {
		return null;
	}

	public void setAPICallContext(APICallContext apiCallContext)
			throws Exception {

	}

	public String getIdentifier() throws Exception {
		return null;
	}

	public String getSolutionVersion() throws Exception {
		return null;
	}

	public String getAbstractionName() throws Exception {
		return null;
	}
	
	/**
	 * Flattens a parsed form model depth first into valueMap. A scalar is stored under its own
	 * key, so nested keys lose their parent, a repeated key keeps the last value, and a JSON null
	 * becomes the text "null". A key equal to "attachments", ignoring case, must hold an array,
	 * whose elements are added to attachmentList as strings. Example:
	 * {"a":{"b":1},"attachments":["x"]} stores b=1 and adds "x".
	 */
	public void populateJsonObject(JSONObject jObject, HashMap<String,String> valueMap, List<String> attachmentList){
		
		Iterator<?> iter = jObject.entrySet().iterator();
		while(iter.hasNext()){
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> entry  = (Map.Entry<String, Object>) iter.next();
			Object obj = entry.getValue();
			if(entry.getKey().equalsIgnoreCase("attachments")){
				JSONArray attachments = (JSONArray)obj;
				@SuppressWarnings("unchecked")
				Iterator<JSONObject> iterator = attachments.iterator();
				while (iterator.hasNext()) {
					Object object = iterator.next();
					LogMe.logMe( 1, "attachmentToProcess=>"+String.valueOf(object) );
					attachmentList.add(String.valueOf(object));
				}
			}else{
				if(obj instanceof JSONObject)
					populateJsonObject((JSONObject)obj, valueMap, attachmentList);
				else if(obj instanceof JSONArray)
					populateJsonArray((JSONArray)obj, valueMap, attachmentList);
				else
					valueMap.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
	}


	/**
	 * Only objects inside arrays are flattened; nested arrays and scalar elements are printed to
	 * standard output and dropped, so a field like [1,2] adds nothing to the map, and a null
	 * element makes obj.getClass() throw.
	 */
	public void populateJsonArray(JSONArray jArray, HashMap<String,String> valueMap, List<String> attachmentList){
		Iterator<?> iter = jArray.listIterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if(obj instanceof JSONObject)
				populateJsonObject((JSONObject)obj, valueMap, attachmentList);
			else if(obj instanceof JSONArray)
				System.out.println("<===JSONArray>"+obj);
			else 
				System.out.println("<===>"+obj.getClass()+obj);
		}
	}
	
	/**
	 * Maps the status the converter writes to a response: only status 1 gives code 0 "SUCCESS";
	 * -1, 0 and any other value give 2018 "ERR_MESS_TIFCONVERT".
	 */
	public static NGImageAPIResponse convertJpegToTiff(String sourceFile, String targetFileName, String mode)
	{
		NGImageAPIResponse response = null;
		boolean isValidTif = false;

		// The converter reports through this one-element array; it starts at 0, so a conversion
		// exception thrown before the status is set is reported as a failure.
		int[] status = new int[1];

		try {

			NIPLJ.convertJPEGIntoTif6(sourceFile, targetFileName, status);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NGIMException e1) {
			e1.printStackTrace();
		}

		try {
			if (status[0] == -1) {

				response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
				isValidTif = false;

			} else if (status[0] == 0) {

				response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
				isValidTif = false;

			} else if (status[0] == 1) {

				isValidTif = true;
				response = new NGImageAPIResponse(0, "SUCCESS");
			} else {
				response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
				isValidTif = false;
			}

		} catch (Exception e) {
			response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
		}

		finally {
			try {
				NIPLJ.freeMemory();
			} catch (Exception ignored) {
				// We want to be sure to call the above
			}
		}

		return response;
	}

	/**
	 * Archives one file and returns its image index, or an error text when conversion, the file
	 * check or archiving fails. It returns null only when an exception reaches the outer catch,
	 * for example when documentPath is null and new File throws.
	 */
	protected String getImageIndexForDocument(final String documentName, final String documentPath, final String cabinetName, final String volumeIndex) {
		
		String imageIndex = null;
		InputStream inputStream = null;
		NGImageAPIResponse response = null;
		String targetDocumentPath;
		boolean proceedFlag;
		
		try {

			targetDocumentPath = documentPath;
			proceedFlag = false;

			// Only a path ending in .JPG, in any case, is converted here; submitResource has
			// already turned .jpg and .jpeg files into .tiff, so those paths go straight to
			// archiving.
			if ((documentPath != null)
					&& ((documentPath.toUpperCase().endsWith(".JPG")))) {

				File sourceFile = new File(documentPath);
				if (sourceFile.exists() && sourceFile.isFile()
						&& (sourceFile.length() > 0)) {
					// only the trailing extension is swapped, whatever its case
					targetDocumentPath = documentPath.substring(0,
							documentPath.length() - 4) + ".tif";
					proceedFlag = true;

					try {
						response = convertJpegToTiff(documentPath,
								targetDocumentPath, null);
					}

					catch (Exception ex) {
						response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
						imageIndex = response.getStatusMessage() + "("
								+ response.getStatusCode() + ").";
					}

					// Conversion counts only when the code is 0; otherwise the message and code
					// become the returned text, e.g. "ERR_MESS_TIFCONVERT(2018).".
					if ((response != null) && (response.getStatusCode() == 0)) {
						proceedFlag = true;
					} else {
						proceedFlag = false;
						imageIndex = response.getStatusMessage() + "("
								+ response.getStatusCode() + ").";
					}
				} else {

					response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
					proceedFlag = false;
					imageIndex = "Source File Does Not Exist(" + documentPath + ").";
				}

			} else {
				proceedFlag = true;
			}

			if (proceedFlag) {
				File targetFile = new File(targetDocumentPath);
				// The target must be a non-empty regular file, and only names ending in .TIF or
				// .TIFF, in any case, are sent to addDocumentToSMS.
				if (targetFile.exists() && targetFile.isFile()
						&& (targetFile.length() > 0)) {

					try {
						if (targetDocumentPath.toUpperCase()
								.endsWith(".TIF")
								|| targetDocumentPath.toUpperCase()
								.endsWith(".TIFF")) {
							
							imageIndex = OFMCArchiveUtil.addDocumentToSMS(
									cabinetName, volumeIndex,
									targetDocumentPath);

						}

					} catch (Exception ex) {

						// An archive exception becomes its message plus "(-9999)." and is wrapped
						// by the check below unless that message has a "#" after its first
						// character.
						imageIndex = ex.getMessage() + "(-9999).";
					}

					// A valid index has a "#" after position 0. A null result, one without "#" or
					// one starting with "#" is wrapped in an error text; null gives a text ending
					// in "(null).".
					if ((imageIndex == null) || (imageIndex.indexOf("#") <= 0)) {
						imageIndex = "Error While Adding to SMS. Check Jerr.log at server("
								+ imageIndex + ").";
					}
				} else {
					imageIndex = "Target file does not exist at server("
							+ targetDocumentPath + ").";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return imageIndex;
	}
	
	
	/**
	 * Archives each document, then sends the upload request only if every document produced an
	 * index. An empty document map counts as success. On return, extCode is 0 for success and 1
	 * for failure, with messages appended; exceptions are logged and swallowed, and the response
	 * is returned as it stood.
	 */
	public ExtPostUploadResponse postUpload( final String userName, final String password, final String bucName, final HashMap<String, String> valueMap, final HashMap<String, String> documentPathMap,
			final boolean rejectionCase, final int orgId, final int apkId, final int formId, final String ip, final String port, final String appServerType, final String cabinetName, final String volumeIndex ) throws Exception {
		
		ExtPostUploadResponse extPostUploadResponse = new ExtPostUploadResponse();
		try{
			
			HashMap<String, String> documentISIndexMap = new HashMap<String, String>();
			String imageIndex=null;
			if(documentPathMap.size() != 0){
				Iterator itr = documentPathMap.entrySet().iterator();
				while(itr.hasNext()){
					Map.Entry entry = (Map.Entry)itr.next();
					
					String documentTypeName = (String)entry.getKey();
					String documentPath = (String)entry.getValue();
					
					//Add document in smsServer
					 imageIndex = getImageIndexForDocument( documentTypeName, documentPath, cabinetName, volumeIndex );
					 
					 LogMe.logMe( 1, "Image index for "+documentTypeName+">>>"+imageIndex );
					
					// A null or empty index stops the loop at once, while an error text marks
					// failure and still lets later documents be archived, so all their messages
					// are appended.
					if(imageIndex==null){
						extPostUploadResponse.setExtCode(1);
						extPostUploadResponse.appendToExtMessage("Error in archival of documents, contact administrator");
						break;
					}else if(imageIndex.equalsIgnoreCase("")){
						extPostUploadResponse.setExtCode(1);
						extPostUploadResponse.appendToExtMessage("Error in archival of documents, contact administrator");
						break;
					}else if (imageIndex.indexOf("#") <= 0 ){
						extPostUploadResponse.setExtCode(1);
						extPostUploadResponse.appendToExtMessage(imageIndex +" Contact Administrator.");
					}else{
						// a document that failed before keeps the response failed
						if(extPostUploadResponse.getExtCode() != 1) extPostUploadResponse.setExtCode(0);
						documentISIndexMap.put(documentTypeName, imageIndex);
					}	
				}
			}else{
				extPostUploadResponse.setExtCode(0);
			}
			
			// The request lists only documents that got an index, keyed by type, and is sent only
			// while the code is still 0.
			if(extPostUploadResponse != null && extPostUploadResponse.getExtCode()== 0){
				
				String inputXML = generateXMLForPostUpload(userName, password, bucName, valueMap, documentISIndexMap, rejectionCase, orgId, apkId, formId);
	            
				String outputXML = makeCall( ip, port, appServerType, inputXML);
	            
				LogMe.logMe( 1, "OFMCUpload output>>>"+outputXML);
	            if(outputXML != null){
	            	try{
					
					// A successful parse replaces the local response with the one
					// CustomPostUploadXMLHandler builds, so submitResource checks the server's own
					// code and message.
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					// external entities in the server response are not resolved
					parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser saxParser = parserFactory.newSAXParser();
					CustomPostUploadXMLHandler customPostUploadXMLHandler = new CustomPostUploadXMLHandler();
					saxParser.parse(new InputSource(new StringReader(outputXML)),customPostUploadXMLHandler);
					
					extPostUploadResponse = customPostUploadXMLHandler.getExtPostUploadResponse();
					
	            	}catch(Exception ex){
	            		// A parse error or a null reply sets code 1 on the local response.
	            		extPostUploadResponse.setExtCode(1);
	    				extPostUploadResponse.appendToExtMessage("Error in post upload, contact administrator");
	            	}
	            }else{
	            	extPostUploadResponse.setExtCode(1);
    				extPostUploadResponse.appendToExtMessage("Error in post upload, contact administrator");
	            }
			}
		}catch(Exception ex){
			LogMe.logMe( 4, ex);
			ex.printStackTrace();
		}
		return extPostUploadResponse;
	}
	
	/**
	 * Returns the server's reply, or null when no client is available or the call throws; the
	 * exception is logged, and printed only if logging itself fails.
	 */
	protected String makeCall(String ip , String port , String appServerType , String inputXML )
	{
		String output= null;
		
			try
			{
				if (ngEjbClient == null) {
					ngEjbClient = NGEjbClient.getSharedInstance();	
				}
				if(ngEjbClient != null){
					output= ngEjbClient.makeCall( ip, port, appServerType, inputXML);
				}
			}
			catch(Exception ex){
				try {
					LogMe.logMe( 4, ex );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		return output;
	}
	
	/**
	 * Builds the request as one string: fixed header fields, each data value as an element named
	 * by its upper-cased key, then FORMNAME, then one element per document. Values are escaped but
	 * element names are not, so keys must already be valid XML names; key "city" with value "A&B"
	 * gives <CITY>A&amp;B</CITY>.
	 */
	private String generateXMLForPostUpload( final String userName, final String password, final String bucName, final HashMap<String, String> valueMap,  final HashMap<String, String> documentPathMap, final boolean rejectionFlag, final int orgId, final int apkId, final int formId ){
		
		StringBuffer strBuff = new StringBuffer();
		
		strBuff.append("<?xml version=\"1.0\"?>");
		strBuff.append("<OFMCUpload_Input>");
		strBuff.append("<Option>OFMCUpload</Option>");
		strBuff.append("<Name>");
		strBuff.append(escapeXml(userName));
		strBuff.append("</Name>");
		strBuff.append("<Password>");
		strBuff.append(escapeXml(password));
		strBuff.append("</Password>");
		strBuff.append("<OrgId>");
		strBuff.append(orgId);
		strBuff.append("</OrgId>");
		strBuff.append("<ApkId>");
		strBuff.append(apkId);
		strBuff.append("</ApkId>");
		strBuff.append("<FormId>");
		strBuff.append(formId);
		strBuff.append("</FormId>");
		strBuff.append("<UserExist>N</UserExist>");
		strBuff.append("<UserType>U</UserType>");
		strBuff.append("<ParticipantType>");
		strBuff.append("OmniFlow");
		strBuff.append("</ParticipantType>");
		strBuff.append("<ApplicationInfo></ApplicationInfo>");
		strBuff.append("<CustomValidationRequired>Y</CustomValidationRequired>");
		strBuff.append("<RejectionFlag>");
		// Rejection is sent as "Y" when set and "F" otherwise.
		strBuff.append( rejectionFlag ? "Y" : "F" );
		strBuff.append("</RejectionFlag>");
		
		
		strBuff.append("<DataFields>");
		Iterator itr = valueMap.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry entry = (Map.Entry)itr.next();
			strBuff.append("<");
			strBuff.append( ( (String) entry.getKey() ).toUpperCase() );
			strBuff.append(">");
			strBuff.append(escapeXml((String)entry.getValue()));
			strBuff.append("</");
			strBuff.append( ( (String) entry.getKey() ).toUpperCase() );
			strBuff.append(">");
		}
		// FORMNAME follows the data fields, so a data key "formname" would produce a second
		// FORMNAME element.
		strBuff.append( "<FORMNAME>" + escapeXml(bucName) + "</FORMNAME>" );
		strBuff.append("</DataFields>");
		
		strBuff.append("<Documents>");
		Iterator itr1 = documentPathMap.entrySet().iterator();
		while(itr1.hasNext()){
			Map.Entry entry = (Map.Entry)itr1.next();
			String documentKey = (String)entry.getKey();
			// Only the type text before the first "_" names the element, e.g. "ID_Proof" gives
			// <ID>, and the escaped value is the archive index postUpload passes in.
			String[] documentKeys = documentKey.split("_");
			String documentTypeName = documentKeys[0];
			strBuff.append("<");
			strBuff.append(documentTypeName.toUpperCase());
			strBuff.append(">");
			strBuff.append(escapeXml((String)entry.getValue()));
			strBuff.append("</");
			strBuff.append(documentTypeName.toUpperCase());
			strBuff.append(">");
		}
		strBuff.append("</Documents>");
		strBuff.append("</OFMCUpload_Input>");
		
		// The masking below finds the password because it searches for the same escaped form that
		// was appended.
		String inputXML = strBuff.toString();
		// the password is masked in the logged request
		LogMe.logMe( 1, "OFMCUPLOAD_Input>>"+inputXML.replace("<Password>"+escapeXml(password)+"</Password>", "<Password>****</Password>") );
		
		return inputXML;
		}
	
	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed. The
	 * target is accepted only if it equals the base or starts with the base plus a separator; the
	 * separator keeps /tmp/ab from matching base /tmp/a. Example: base /tmp and target /tmp/../etc
	 * resolve to /etc and throw IOException.
	 */
	private static void ensureWithinDirectory(File baseDirectory, File target) throws IOException {
		String basePath = baseDirectory.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("Path is outside of directory " + basePath + ": " + target.getPath());
		}
	}
	
	private static String escapeXml(String value){
		if(value == null)
			return null;
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again: "<" becomes "&lt;", not "&amp;lt;". A null value is returned as null.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	
	/**
	 * Flattens like the three-argument version but treats "attachments" as an ordinary key, so an
	 * array of name strings goes to populateJsonArray, which prints and drops them.
	 */
	public void populateJsonObject(JSONObject jObject, HashMap<String,String> valueMap){
		Iterator<?> iter = jObject.entrySet().iterator();
		while(iter.hasNext()){
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> entry  = (Map.Entry<String, Object>) iter.next();
			Object obj = entry.getValue();
			if(obj instanceof JSONObject)
				populateJsonObject((JSONObject)obj, valueMap);
			else if(obj instanceof JSONArray)
				populateJsonArray((JSONArray)obj, valueMap);
			else
				valueMap.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}


	/**
	 * Behaves like the three-argument version except that no attachment list is carried.
	 */
	public void populateJsonArray(JSONArray jArray, HashMap<String,String> valueMap){
		Iterator<?> iter = jArray.listIterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if(obj instanceof JSONObject)
				populateJsonObject((JSONObject)obj, valueMap);
			else if(obj instanceof JSONArray)
				System.out.println("<===JSONArray>"+obj);
			else 
				System.out.println("<===>"+obj.getClass()+obj);
		}
	}
	
	public Configuration getConfiguration() throws Exception {
		return configuration;
	}

	public void setConfiguration( Configuration configuration ) throws Exception {
		this.configuration = configuration;
	}
	
	/**
	 * Writes the attachment's bytes to directory/name.ext, where ext is the format after its first
	 * six characters, e.g. "image/png" gives name.png. An existing file is replaced, and a format
	 * shorter than six characters throws. The name comes from attachment data, so the file path is
	 * checked against the directory. Errors are logged, printed and rethrown, and the stream is
	 * flushed and closed in finally.
	 */
	public void writeAttachmentToFile( String directory, Attachment attachment ) throws Exception {
		FileOutputStream fileOutputStream = null;
		
		try {
			String fileExtension = attachment.getAttachmentFormat().substring("image/".length());
			File image = new File(directory, attachment.getAttachmentName() + "." + fileExtension );
			ensureWithinDirectory( new File( directory ), image );
			fileOutputStream = new FileOutputStream( image );
			fileOutputStream.write( attachment.getStream() );
			LogMe.logMe( 1, "attachment-name>>"+image );
		} catch( Exception e ) {
			LogMe.logMe( 4, e );
			e.printStackTrace();
			throw e;
		} finally {
			if( fileOutputStream != null ) {
				fileOutputStream.flush();
				fileOutputStream.close();
				fileOutputStream = null;
			}
		}
	}

}
