package com.dravevel.barcode;

/**
 * Settings shared by the barcode extension's classes.
 */
public class ExConsts {

	/** When true, each command is logged under TAG. */
	public static final boolean DEBUGGING = true;

	/**
	 * The log tag for the barcode extension's debug output.
	 */
	public static final String TAG = "BARCODE_ANE";

}
