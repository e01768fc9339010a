/*
 * Holds a statically readable, reassignable store link for the other app.
 */
package com.evtero.techterms;

public class FlavoredConstants
{
	public static String SLDStoreUri = "market://details?id=com.evtero.slangit";
}
