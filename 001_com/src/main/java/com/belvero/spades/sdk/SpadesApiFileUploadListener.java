package com.belvero.spades.sdk;

/**
 * Reports the upload outcome with the uploaded file's path and guid (empty when nothing was sent).
 */
public interface SpadesApiFileUploadListener extends SpadesApiTaskListener
{
    public void onCompleted(String fileUploadResult, String filePath, String fileGuid);
}
