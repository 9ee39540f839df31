/*
 * Compile-time switches that other classes AND with their own flags to turn debug logging on or
 * off.
 */
package com.android.dmlogging;

public class DMMonConstance
{
	public static final boolean DMMON_DBG = true;
	public static final boolean DMMON_RELEASE = true;

}
