/*
 * Declares a fixed set of result codes with no fields or methods, so callers tell outcomes apart
 * only by identity, name or a switch.
 */
package com.belvero.spades.sdk.enums;

/**
 * SpadesAppReferrerResponse
 * Enum used to return AppReferrer API responses
 */
public enum SpadesAppReferrerResponse{
    /**
     * Declaration order sets each constant's ordinal, so inserting or reordering values changes
     * what ordinal() returns.
     */
    CANNOT_CREATE_MESSAGE, CONNECTION_FAILED, CRYPTO_ERROR, ENDPOINT_NOT_FOUND, EXPIRED_INVITATION, INVALID_DATE, INVALID_IMEI,
    INVALID_INVITATION, INVALID_REFERRER_INFO, INVALID_REFERRER_PARAMETERS, INVALID_REFERRER_SOURCE, INVALID_REFERRER_TERM,
    INVALID_SERVER_URL, PARTICIPANT_NOT_FOUND, SERVER_RESPONSE_ERROR, SERVER_RESPONSE_INDECIPHERABLE, UNAUTHORIZED,
    UNKNOWN_ERROR, WRONG_DOB;
}
