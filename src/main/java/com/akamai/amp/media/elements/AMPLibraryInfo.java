/*
 * Holds fixed library name and version strings plus one mutable static flag.
 */
package com.akamai.amp.media.elements;

public class AMPLibraryInfo {

	public static boolean isUplynk = false;

	public final static String VERSION = "9.10.1";
	public final static String NAME    = "Akamai AMP SDK Android";
	public final static String EXO_VERSION = "2.12.3";
	
	

}
