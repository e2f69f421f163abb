package com.belvero.spades.sdk.enums;

/**
 * SpadesRegisterSensorsResponse
 * Enum used to return registerSensors API responses
 */
public enum SpadesRegisterSensorsResponse{
    /**
     * FAILED is separate from SENSOR_ERROR and from the connection and credential errors.
     */
    CONNECTION_FAILED, CREDENTIALS_ERROR, DEVICE_NOT_REGISTERED, FAILED, SENSOR_ERROR, SERVER_RESPONSE_ERROR, SUCCESS,
    UNAUTHORIZED_USER, UNKNOWN_ERROR, UNKNOWN_SERVER_ERROR;
}
