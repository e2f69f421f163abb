/*
 * Callback whose onCompleted receives the device configuration result as a string.
 */
package com.belvero.spades.sdk;

public interface SpadesApiGetDeviceConfigurationListener extends SpadesApiTaskListener
{
    public void onCompleted(String deviceConfigurationResult);
}
