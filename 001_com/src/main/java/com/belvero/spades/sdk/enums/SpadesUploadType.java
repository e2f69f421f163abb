package com.belvero.spades.sdk.enums;

/**
 * SpadesUploadType
 * Enum with valid spades upload types
 */
public enum SpadesUploadType{
    /**
     * Each value names one accepted upload shape: a single file, a directory or a zip archive.
     */
    MHEALTH_FILE, MHEALTH_DIRECTORY, MHEALTH_ZIP;
}
