/*
 * Callback whose onCompleted receives the register-device result as a string.
 */
package com.belvero.spades.sdk;

public interface SpadesApiRegisterDeviceListener extends SpadesApiTaskListener
{
    public void onCompleted(String registerDeviceResult);
}
