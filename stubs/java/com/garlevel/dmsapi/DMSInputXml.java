/* Stand-in for the document-management API (not available here): builds the request XML of each call. */
package com.garlevel.dmsapi;

public class DMSInputXml {

	/** <Option_Input><Option>Option</Option><Name>value</Name>...</Option_Input> */
	static String request(String option, String... namesAndValues) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><").append(option).append("_Input><Option>")
				.append(option).append("</Option>");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			xml.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1])
					.append("</").append(namesAndValues[i]).append('>');
		}
		return xml.append("</").append(option).append("_Input>").toString();
	}

	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String currentDateTime,
			String userExist, String mainGroupIndex, String userType, String locale) {
		return request("NGOConnectCabinet", "CabinetName", cabinetName, "UserName", userName, "UserPassword", userPassword,
				"CurrentDateTime", currentDateTime, "UserExist", userExist, "MainGroupIndex", mainGroupIndex,
				"UserType", userType, "Locale", locale);
	}

	public String getDisconnectCabinetXml(String cabinetName, String userDbId) {
		return request("NGODisconnectCabinet", "CabinetName", cabinetName, "UserDBId", userDbId);
	}

	public String getGetFolderIdForNameXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName) {
		return request("NGOGetFolderIdForName", "CabinetName", cabinetName, "UserDBId", userDbId,
				"ParentFolderIndex", parentFolderIndex, "FolderName", folderName);
	}

	public String getAddFolderXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName,
			String createdDateTime, String accessType, String imageVolumeIndex, String folderType, String mappedDirectory,
			String location, String versioningFlag, String comment, String ownerIndex, String finalizedFlag,
			String finalizedBy, String dataDefName, String enableLog, String enableFts, String expiryDate,
			String nameLength, String noOfDocuments, String noOfSubFolders) {
		return request("NGOAddFolder", "CabinetName", cabinetName, "UserDBId", userDbId, "ParentFolderIndex", parentFolderIndex,
				"FolderName", folderName, "CreationDateTime", createdDateTime, "AccessType", accessType,
				"ImageVolumeIndex", imageVolumeIndex, "FolderType", folderType, "MappedDirectory", mappedDirectory,
				"Location", location, "VersionFlag", versioningFlag, "Comment", comment, "OwnerIndex", ownerIndex,
				"FinalizedFlag", finalizedFlag, "FinalizedBy", finalizedBy, "DataDefName", dataDefName,
				"EnableLog", enableLog, "EnableFTS", enableFts, "ExpiryDateTime", expiryDate, "NameLength", nameLength,
				"NoOfDocuments", noOfDocuments, "NoOfSubFolders", noOfSubFolders);
	}

	public String getAddDocumentXml(String cabinetName, String userDbId, String groupIndex, String parentFolderIndex,
			String noOfPages, String accessType, String documentName, String createdDateTime, String expiryDateTime,
			String versionFlag, String documentType, String documentSize, String createdByApp, String createdByAppName,
			String isIndex, String textIsIndex, String odmaDocumentIndex, String comment, String author,
			String ownerIndex, String enableLog, String ftsFlag, String dataDefName, String keywords) {
		return request("NGOAddDocument", "CabinetName", cabinetName, "UserDBId", userDbId, "GroupIndex", groupIndex,
				"ParentFolderIndex", parentFolderIndex, "NoOfPages", noOfPages, "AccessType", accessType,
				"DocumentName", documentName, "CreationDateTime", createdDateTime, "ExpiryDateTime", expiryDateTime,
				"VersionFlag", versionFlag, "DocumentType", documentType, "DocumentSize", documentSize,
				"CreatedByApp", createdByApp, "CreatedByAppName", createdByAppName, "ISIndex", isIndex,
				"TextISIndex", textIsIndex, "ODMADocumentIndex", odmaDocumentIndex, "Comment", comment, "Author", author,
				"OwnerIndex", ownerIndex, "EnableLog", enableLog, "FTSFlag", ftsFlag, "DataDefName", dataDefName,
				"Keywords", keywords);
	}

	public String getGetDataDefListExtXml(String cabinetName, String userDbId, String type, String sortOrder,
			String previousIndex, String lastSortField, String noOfRecords, String groupType, String groupIndex) {
		return request("NGOGetDataDefListExt", "CabinetName", cabinetName, "UserDBId", userDbId, "Type", type,
				"SortOrder", sortOrder, "PreviousIndex", previousIndex, "LastSortField", lastSortField,
				"NoOfRecordsToFetch", noOfRecords, "GroupType", groupType, "GroupIndex", groupIndex);
	}

	public String getGetDataDefPropertyXml(String cabinetName, String userDbId, String dataDefIndex) {
		return request("NGOGetDataDefProperty", "CabinetName", cabinetName, "UserDBId", userDbId, "DataDefIndex", dataDefIndex);
	}
}
