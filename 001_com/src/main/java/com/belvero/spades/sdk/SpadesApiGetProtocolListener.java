/*
 * Callback whose onCompleted receives the get-protocol result as a string.
 */
package com.belvero.spades.sdk;

public interface SpadesApiGetProtocolListener extends SpadesApiTaskListener
{
    public void onCompleted(String getProtocolResult);
}
