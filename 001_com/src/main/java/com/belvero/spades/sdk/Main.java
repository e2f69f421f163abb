/*
 * Entry point with an empty body, so running it does nothing.
 */
package com.belvero.spades.sdk;

public class Main
{
	public static void main(String[] args)
    {}
}
