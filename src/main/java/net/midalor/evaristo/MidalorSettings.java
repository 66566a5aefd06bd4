/*
 * Global runtime switches for production mode, report rate and external bookmarking.
 */
package net.midalor.evaristo;

public class MidalorSettings {
	public static boolean PROD = true;
	public static int REPORT_RATE = 10;
	public static boolean EXTERNAL_BOOKMARK = true;
}
