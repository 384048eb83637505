/*
 * Flattens JSON into key/value maps, archives document files, sends an upload request and records
 * the result. postUpload is the entry point for uploads. For each document path it calls
 * getImageIndexForDocument, which first turns a .JPG into a .tif through convertJpegToTiff and
 * then adds TIFF files to SMS with OFMCArchiveUtil. When every document yields an index, it builds
 * the request XML with generateXMLForPostUpload and sends it through makeCall. makeCall fetches
 * the shared NGEjbClient on first use and keeps it in a field. A SAX handler then turns the reply
 * into an ExtPostUploadResponse, while the populateJson pairs and writeAttachmentToFile prepare
 * request data and files.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.backendprocessing.interfaces.SubmissionManager;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.omni.jts.util.OFMCArchiveUtil;
import com.garlevel.omni.wf.util.app.NGEjbClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.xml.sax.InputSource;

public class OmniFlowSubmission2 implements SubmissionManager {

    /**
     * Set and returned only through setConfiguration and getConfiguration.
     */
    private Configuration configuration;
    /**
     * Filled on first use by makeCall and reused afterwards; while getSharedInstance keeps
     * returning null, each call asks for it again.
     */
    private NGEjbClient ngEjbClient;

    @Override
    public List<Resource> getInstances(BusinessUseCase bucModel) throws Exception {
        return null;
    }

    @Override
    public List<Resource> getPermittedInstances(User user, Map<String, String> searchCriteria) throws Exception {
        return null;
    }

    @Override
    public void lockInstancesAtBackEnd(List<Resource> resources) throws Exception {

    }

    @Override
    public StreamedResource submitResource(BusinessUseCase businessUseCase) throws Exception {
        return null;
    }

    public APICallContext getAPICallContext() throws Exception {
        return null;
    }

    public void setAPICallContext(APICallContext apiCallContext) throws Exception {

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
     * Recursively flattens every scalar leaf into valueMap under its own key, so all nesting
     * levels share one namespace and a repeated key keeps whichever value is visited last.
     * JSONObject is a HashMap, so that order is unspecified. For {"a":{"b":1},"b":2}, valueMap
     * ends with b as either "1" or "2". A JSON null is stored as the string "null".
     */
    public void populateJsonObject(JSONObject jObject, HashMap<String, String> valueMap, List<String> attachmentList) {
        Iterator<?> iter = jObject.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
            Object obj = entry.getValue();
            // Any key equal to "attachments" in any letter case must hold an array; a value of
            // another type throws ClassCastException. Each element's string form goes into
            // attachmentList, and nothing from it reaches valueMap.
            if (entry.getKey().equalsIgnoreCase("attachments")) {
                JSONArray attachments = (JSONArray) obj;
                Iterator<JSONObject> iterator = attachments.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    LogMe.logMe(1,
                            "attachmentToProcess=>" + String.valueOf(object));
                    attachmentList.add(String.valueOf(object));
                }
            } else if (obj instanceof JSONObject) {
                populateJsonObject((JSONObject) obj, valueMap, attachmentList);
            } else if (obj instanceof JSONArray) {
                populateJsonArray((JSONArray) obj, valueMap, attachmentList);
            } else {
                valueMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

    }

    /**
     * Only object elements are descended into. Nested arrays and scalars are printed to standard
     * output and dropped, so for ["x",{"k":"v"}] only k=v reaches valueMap.
     */
    public void populateJsonArray(JSONArray jArray, HashMap<String, String> valueMap, List<String> attachmentList) {
        Iterator<?> iter = jArray.listIterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof JSONObject) {
                populateJsonObject((JSONObject) obj, valueMap, attachmentList);
            } else if (obj instanceof JSONArray) {
                System.out.println("<===JSONArray>" + obj);
            } else {
                System.out.println("<===>" + obj.getClass() + String.valueOf(obj));
            }
        }
    }

    /**
     * NIPLJ reports its result through the one-element status array. A conversion exception is
     * printed and swallowed, which leaves status[0] at its initial 0 and so produces the error
     * response. Every path assigns a response, so the method never returns null.
     */
    public static NGImageAPIResponse convertJpegToTiff(String sourceFile, String targetFileName, String mode) {
        NGImageAPIResponse response = null;
        boolean isValidTif = false;
        int[] status = new int[1];
        try {
            NIPLJ.convertJPEGIntoTif6(sourceFile, targetFileName, status);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NGIMException e) {
            e.printStackTrace();
        }
        try {
            // Only status 1 gives code 0 with "SUCCESS". Status -1, status 0 and any other value
            // all give code 2018 with ERR_MESS_TIFCONVERT.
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
        } catch (Exception ex) {
            response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
        } finally {
            try {
                // Runs after every conversion attempt, whether it succeeded or not; any failure to
                // free is ignored.
                NIPLJ.freeMemory();
            } catch (Exception ex) {
            }
        }
        return response;
    }

    /**
     * Returns either an index from addDocumentToSMS or a readable error message in the same
     * string. Callers tell them apart by a '#' after the first character. For example, an existing
     * "scan.pdf" is neither JPG nor TIF, so no upload happens and the result is "Error While
     * Adding to SMS. Check Jerr.log at server(null).". A null documentPath makes new File throw,
     * the outer catch prints the trace, and the method returns null.
     */
    protected String getImageIndexForDocument(String documentName, String documentPath) {
        String imageIndex = null;
        InputStream inputStream = null;
        NGImageAPIResponse response = null;
        String fileName = "mcapcustum_1.xml";
        HashMap<String, MCapCustomDocumentInfo> customDocInfoMap = null;
        try {
            String targetDocumentPath = documentPath;
            boolean proceedFlag = false;
            // first check for image document . If image document, convert to TIFF
            if (documentPath != null && documentPath.toUpperCase().endsWith(".JPG")) {
                File sourceFile = new File(documentPath);
                if (sourceFile.exists() && sourceFile.isFile() && sourceFile.length() > 0) {
                    // swap only the trailing extension, whatever its case
                    targetDocumentPath = documentPath.substring(0, documentPath.length() - 4) + ".tif";
                    proceedFlag = true;
                    try {
                        response = convertJpegToTiff(documentPath, targetDocumentPath, null);
                    } catch (Exception ex) {
                        response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
                        imageIndex = response.getStatusMessage() + "(" + response.getStatusCode() + ").";
                    }
                    // Only code 0 from convertJpegToTiff lets the converted file go on to
                    // archival; any other code copies its message and code into the returned text.
                    if (response != null && response.getStatusCode() == 0) {
                        proceedFlag = true;
                    } else {
                        proceedFlag = false;
                        imageIndex = response.getStatusMessage() + "(" + response.getStatusCode() + ").";
                    }
                } else {
                    // A missing or empty JPEG ends processing here, and the returned text names
                    // the source path.
                    response = new NGImageAPIResponse(2018, "ERR_MESS_TIFCONVERT");
                    proceedFlag = false;
                    imageIndex = "Source File Does Not Exist(" + documentPath + ").";
                }
            } else {
                proceedFlag = true;
            }
            if (proceedFlag) {
                File targetFile = new File(targetDocumentPath);
                // The target must exist as a regular non-empty file. For a JPEG this is the
                // freshly converted .tif, so a conversion that reports success without writing
                // output ends up in the "Target file does not exist" message.
                if (targetFile.exists() && targetFile.isFile() && targetFile.length() > 0) {
                    try {
                        if (targetDocumentPath.toUpperCase().endsWith(".TIF")
                                || targetDocumentPath.toUpperCase().endsWith(".TIFF")) {
                            imageIndex = OFMCArchiveUtil.addDocumentToSMS("nemp_sql", "1", targetDocumentPath);
                        }
                    } catch (Exception ex) {
                        imageIndex = ex.getMessage() + "(-9999).";
                    }
                    // A '#' at position 0 also counts as failure, so a valid index needs text
                    // before its first '#'. The failing text, including null, is kept inside the
                    // parentheses of the wrapped message.
                    if (imageIndex == null || imageIndex.indexOf("#") <= 0) {
                        imageIndex = "Error While Adding to SMS. Check Jerr.log at server(" + imageIndex + ").";
                    }
                } else {
                    imageIndex = "Target file does not exist at server(" + targetDocumentPath + ").";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imageIndex;
    }

    /**
     * Documents are archived in the map's iteration order. A null or empty result stops the loop
     * at once, while a message without '#' marks failure but keeps going so every document's
     * message is collected. The request is sent only when the code is 0 after the loop. An empty
     * documentPathMap sets code 0, so the request goes out with an empty Documents element. Any
     * unexpected exception is logged and the response is returned as it stood.
     */
    public ExtPostUploadResponse postUpload(String userName, String password, String bucName,
                                            HashMap<String, String> valueMap, HashMap<String, String> documentPathMap,
                                            boolean rejectionCase, int orgId, int apkId, int formId, String ip, String port,
                                            String appServerType, String folderName) throws Exception {

        ExtPostUploadResponse extPostUploadResponse = new ExtPostUploadResponse();
        try {

            HashMap<String, String> documentISIndexMap = new HashMap<String, String>();

            String imageIndex = null;
            if (documentPathMap.size() != 0) {
                Iterator itr = documentPathMap.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    String documentTypeName = (String) entry.getKey();
                    String documentPath = (String) entry.getValue();

                    // The type name stays the key of documentISIndexMap, and
                    // generateXMLForPostUpload later takes the part before the first "_" as the
                    // element name.
                    imageIndex = getImageIndexForDocument(documentTypeName, documentPath);
                    LogMe.logMe(1, "Image index for " + documentTypeName + ">>>" + imageIndex);
                    if (imageIndex == null) {
                        extPostUploadResponse.setExtCode(1);
                        extPostUploadResponse
                                .appendToExtMessage("Error in archival of documents, contact administrator");
                        break;
                    } else if (imageIndex.equalsIgnoreCase("")) {
                        extPostUploadResponse.setExtCode(1);
                        extPostUploadResponse
                                .appendToExtMessage("Error in archival of documents, contact administrator");
                        break;
                    } else if (imageIndex.indexOf("#") > 0) {
                        // a document that failed before keeps the response failed
                        if (extPostUploadResponse.getExtCode() != 1) extPostUploadResponse.setExtCode(0);
                        documentISIndexMap.put(documentTypeName, imageIndex);
                    } else {
                        extPostUploadResponse.setExtCode(1);
                        extPostUploadResponse.appendToExtMessage(imageIndex + " Contact Administrator.");
                    }
                }
            } else {
                extPostUploadResponse.setExtCode(0);
            }

            if (extPostUploadResponse != null
                    && extPostUploadResponse.getExtCode() == 0) {
                // No failure message can be pending here, because messages are appended only
                // together with code 1, which the loop never resets.
                String inputXML = generateXMLForPostUpload(userName, password, bucName, valueMap, documentISIndexMap,
                        rejectionCase, orgId, apkId, formId, folderName);

                String outputXML = makeCall(ip, port, appServerType, inputXML);
                LogMe.logMe(1, "OFMCUpload output>>>" + outputXML);
                if (outputXML != null) {

                    try {
                        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                        // no external entities from the server response
                        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        SAXParser saxParser = parserFactory.newSAXParser();
                        CustomPostUploadXMLHandler customPostUploadXMLHandler = new CustomPostUploadXMLHandler();
                        saxParser.parse(new InputSource(new StringReader(outputXML)), customPostUploadXMLHandler);
                        // The handler's response replaces the local one entirely, so the final
                        // code and message come only from the server reply.
                        extPostUploadResponse = customPostUploadXMLHandler.getExtPostUploadResponse();
                    } catch (Exception ex) {
                        // Reached when building the parser or parsing fails; the assignment above
                        // has not run, so this marks the original local response as failed.
                        extPostUploadResponse.setExtCode(1);
                        extPostUploadResponse
                                .appendToExtMessage("Error in post upload, contact administrator");
                    }
                } else {
                    // A null reply, whether from a client failure or an exception inside makeCall,
                    // is reported as a post-upload error.
                    extPostUploadResponse.setExtCode(1);
                    extPostUploadResponse
                            .appendToExtMessage("Error in post upload, contact administrator");
                }
            }
        } catch (Exception ex) {
            LogMe.logMe(4, ex);
            ex.printStackTrace();
        }
        return extPostUploadResponse;
    }

    /**
     * Returns null when no client can be obtained or the call throws. Exceptions are logged at
     * level 4, and if logging itself fails the stack trace is printed instead.
     */
    protected String makeCall(String ip, String port, String appServerType, String inputXML) {
        String output = null;
        try {
            if (ngEjbClient == null) {
                ngEjbClient = NGEjbClient.getSharedInstance();
            }
            if (ngEjbClient != null) {
                output = ngEjbClient.makeCall(ip, port, appServerType, inputXML);
            }
        } catch (Exception ex) {
            try {
                LogMe.logMe(4, ex);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Only the data-field values pass through escapeXml; the other inserted strings are appended
     * as given. A rejectionFlag of true writes "Y" and false writes "F". The fixed elements before
     * DataFields are written the same way on every call.
     */
    private String generateXMLForPostUpload(String userName, String password, String bucName,
                                            HashMap<String, String> valueMap, HashMap<String, String> documentPathMap,
                                            boolean rejectionFlag, int orgId, int apkId, int formId, String folderName) {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("<?xml version=\"1.0\"?>");
        strBuff.append("<OFMCUpload_Input>");
        strBuff.append("<Option>").append("OFMCUpload")
                .append("</Option>");
        strBuff.append("<Name>").append(userName)
                .append("</Name>");
        strBuff.append("<Password>").append(password)
                .append("</Password>");
        strBuff.append("<OrgId>").append(orgId)
                .append("</OrgId>");
        strBuff.append("<ApkId>").append(apkId)
                .append("</ApkId>");
        strBuff.append("<FormId>").append(formId)
                .append("</FormId>");
        strBuff.append("<UserExist>")
                .append("N")
                .append("</UserExist>");
        strBuff.append("<UserType>")
                .append("U")
                .append("</UserType>");
        strBuff.append("<ParticipantType>")
                .append("OmniFlow")
                .append("</ParticipantType>");
        strBuff.append("<ApplicationInfo>")
                .append("</ApplicationInfo>");
        strBuff.append("<CustomValidationRequired>")
                .append("Y")
                .append("</CustomValidationRequired>");
        strBuff.append("<RejectionFlag>")
                .append(rejectionFlag ? "Y" : "F")
                .append("</RejectionFlag>");
        strBuff.append("<DataFields>");
        Iterator valueIterator = valueMap.entrySet().iterator();
        while (valueIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) valueIterator.next();
            // Each map key becomes an upper-cased element name. For example, name="A&B" becomes
            // <NAME>A&amp;B</NAME>. FORMNAME and TRACNO are appended after the loop, so they
            // follow all other fields.
            strBuff.append("<").append(((String) entry.getKey()).toUpperCase()).append(">")
                    .append(StringEscapeUtils.escapeXml((String) entry.getValue())).append("</").append(((String) entry.getKey()).toUpperCase())
                    .append(">");
        }
        strBuff.append("<FORMNAME>" + bucName + "</FORMNAME>");
        strBuff.append("<TRACNO>" + folderName + "</TRACNO>");
        strBuff.append("</DataFields>");

        strBuff.append("<Documents>");
        Iterator documentIterator = documentPathMap.entrySet().iterator();
        while (documentIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) documentIterator.next();
            String documentKey = (String) entry.getKey();
            // Keys "PAN_1" and "PAN_2" both become <PAN> elements, one per document. A key without
            // "_" is used whole.
            String[] documentKeys = documentKey.split("_");
            String documentTypeName = documentKeys[0];
            strBuff.append("<").append(documentTypeName.toUpperCase()).append(">")
                    .append((String) entry.getValue()).append("</").append(documentTypeName.toUpperCase())
                    .append(">");
        }
        strBuff.append("</Documents>");
        strBuff.append("</OFMCUpload_Input>");
        // keep the password out of the log
        LogMe.logMe(1, "OFMCUPLOAD_Input>>" + strBuff.toString()
                .replace("<Password>" + password + "</Password>", "<Password>****</Password>"));
        return strBuff.toString();
    }

    /**
     * Same flattening as the three-argument version, but with no special "attachments" key. An
     * attachments array is walked like any other array, so fields of its object elements land in
     * valueMap.
     */
    public void populateJsonObject(JSONObject jObject, HashMap<String, String> valueMap) {
        Iterator<?> iter = jObject.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
            Object obj = entry.getValue();
            if (obj instanceof JSONObject) {
                populateJsonObject((JSONObject) obj, valueMap);
            } else if (obj instanceof JSONArray) {
                populateJsonArray((JSONArray) obj, valueMap);
            } else {
                valueMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

    }

    /**
     * Same as the three-argument array walk: only object elements reach valueMap, and nested
     * arrays and scalars are just printed.
     */
    public void populateJsonArray(JSONArray jArray, HashMap<String, String> valueMap) {
        Iterator<?> iter = jArray.listIterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof JSONObject) {
                populateJsonObject((JSONObject) obj, valueMap);
            } else if (obj instanceof JSONArray) {
                System.out.println("<===JSONArray>" + obj);
            } else {
                System.out.println("<===>" + obj.getClass() + String.valueOf(obj));
            }
        }
    }

    public Configuration getConfiguration() throws Exception {
        return this.configuration;
    }

    public void setConfiguration(Configuration configuration) throws Exception {
        this.configuration = configuration;
    }

    /**
     * The extension is the format with its first six characters removed, so "image/jpeg" gives
     * "jpeg". This assumes an "image/" prefix, and a format shorter than six characters throws
     * StringIndexOutOfBoundsException.
     */
    public void writeAttachmentToFile(String directory, Attachment attachment) throws Exception {
        FileOutputStream fileOutputStream = null;

        try {
            String fileExtension = attachment.getAttachmentFormat().substring("image/".length());
            File image = new File(directory, attachment.getAttachmentName() + "." + fileExtension);
            // Both paths are canonicalised, which resolves ".." and symbolic links. A name such as
            // "../x" that leaves the directory, or one that resolves to the directory itself,
            // fails before any file is opened. Path.startsWith compares whole name elements, so
            // "/data/up" does not match "/data/upload2".
            File baseDirectory = new File(directory, ".").getCanonicalFile();
            File canonicalImage = image.getCanonicalFile();
            if (!canonicalImage.toPath().startsWith(baseDirectory.toPath())
                    || canonicalImage.equals(baseDirectory)) {
                throw new IOException("Attachment path is outside the target directory: " + image);
            }

            fileOutputStream = new FileOutputStream(image);
            fileOutputStream.write(attachment.getStream());
            LogMe.logMe(1, "attachment-name>>" + image);
        } catch (Exception ex) {
            LogMe.logMe(4, ex);
            ex.printStackTrace();
            throw ex;
        } finally {
            // The stream is flushed and closed only if it was opened, which means a rejected path
            // or an invalid format never creates the file.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
                fileOutputStream = null;
            }
        }
    }
}
