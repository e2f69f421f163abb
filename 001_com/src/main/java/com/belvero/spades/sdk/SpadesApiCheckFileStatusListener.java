/*
 * Callback receiving a file status check result and the file's guid.
 */
package com.belvero.spades.sdk;

public interface SpadesApiCheckFileStatusListener extends SpadesApiTaskListener
{
    public void onCompleted(String checkFileStatusResult, String fileGuid);
}
