/*
 * Callback whose onCompleted receives the login result as a string.
 */
package com.belvero.spades.sdk;

public interface SpadesApiLoginListener extends SpadesApiTaskListener
{
    public void onCompleted(String loginResult);
}
