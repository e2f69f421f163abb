package com.belvero.spades.sdk.enums;

/**
 * SpadesUploadResponse
 * Enum used to return all uploadFile/uploadMHealthFile/uploadMHealthDirectory API responses
 */
public enum SpadesUploadResponse{
    /**
     * Alphabetical order stops after UPLOAD_SUCCESS; inserting a constant earlier would shift the
     * ordinals of every later one.
     */
    CREDENTIALS_ERROR, DIRECTORY_FORMAT_ERROR, EMPTY_FILE, FILE_CANNOT_BE_READ, FILE_FORMAT_ERROR, FILE_NOT_FOUND, INVALID_UPLOAD_TYPE, 
	UPLOAD_FAILED, UPLOAD_SUCCESS, CONNECTION_FAILED, SERVER_RESPONSE_ERROR, STUDY_NOT_EXIST, UNAUTHORIZED_USER, UNKNOWN_ERROR, UNKNOWN_SERVER_ERROR;
				
}
