/*
 * Empty marker type extended by each task listener interface here.
 */
package com.belvero.spades.sdk;

public interface SpadesApiTaskListener
{

}
