package com.belvero.spades.sdk.enums;

/**
 * SpadesMetadataType
 * Enum with valid spades metadata types
 */
public enum SpadesMetadataType{
    /**
     * Every valid metadata type is listed here; any other kind cannot be expressed.
     */
    PARTICIPANT_ID, SENSOR_SERIAL_NUMBER;
}
