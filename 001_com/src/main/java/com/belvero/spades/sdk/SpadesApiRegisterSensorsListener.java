/*
 * Callback whose onCompleted receives the register-sensors result as a string.
 */
package com.belvero.spades.sdk;

public interface SpadesApiRegisterSensorsListener extends SpadesApiTaskListener
{
    public void onCompleted(String registerSensorsResult);
}
