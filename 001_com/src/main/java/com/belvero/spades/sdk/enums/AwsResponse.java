package com.belvero.spades.sdk.enums;

/**
 * AwsResponse
 * Enum used to return AWS API responses
 */
public enum AwsResponse{
    /**
     * Outcomes for S3 and SQS calls and for file uploads share this one enum.
     */
    CLIENT_ERROR, FILE_IO_ERROR, FILE_NOT_FOUND, S3_SUCCESS, SQS_JSON_ERROR, SQS_RESPONSE_ERROR, SQS_SUCCESS, UPLOAD_FAILED, UPLOAD_INTERRUPTED, UPLOAD_SUCCESS;
}
