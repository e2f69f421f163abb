package com.belvero.spades.sdk.enums;

/**
 * SpadesLoginResponse
 * Enum used to return login API responses
 */
public enum SpadesLoginResponse{
    /**
     * ALREADY_AUTHENTICATED is separate from SUCCESS, so a caller checking for login success has
     * to handle both.
     */
    ALREADY_AUTHENTICATED, CONNECTION_FAILED, CREDENTIALS_ERROR, DEVICE_NOT_REGISTERED, DOES_NOT_EXIST, EMPTY_CREDENTIALS_ERROR, 
	HTTP_ERROR, INVALID_TOKEN, SERVER_RESPONSE_ERROR, SUCCESS, UNAUTHORIZED_USER, UNKNOWN_ERROR, UNKNOWN_SERVER_ERROR;
}
