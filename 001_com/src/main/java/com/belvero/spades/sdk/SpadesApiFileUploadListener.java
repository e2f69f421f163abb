package com.belvero.spades.sdk;

/**
 * Reports the upload outcome with the file guid and participant code.
 */
public interface SpadesApiFileUploadListener extends SpadesApiTaskListener
{
    public void onCompleted(String fileGuid, String participantCode, String fileUploadResult);
}
