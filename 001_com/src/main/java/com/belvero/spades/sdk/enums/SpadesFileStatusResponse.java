package com.belvero.spades.sdk.enums;

/**
 * SpadesFileStatusResponse
 * Enum used to return getFileStatus API responses
 */
public enum SpadesFileStatusResponse{
    CONNECTION_FAILED, CREDENTIALS_ERROR, GUID_DOESNT_MATCH, INVALID_GUID, INVALID_SERVER_RESPONSE, SERVER_RESPONSE_ERROR, UNAUTHORIZED_USER,
    /**
     * IN_PROCESS, PROCESSED, FAILED and NOT_EXIST report file state; the earlier constants report
     * request failures.
     */
    UNKNOWN_SERVER_ERROR, UNKNOWN_ERROR, IN_PROCESS, PROCESSED, FAILED, NOT_EXIST;
}
