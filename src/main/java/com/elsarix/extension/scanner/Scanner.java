/*
 * Constants that identify the extension by ID, version string and implementation platform name.
 */
package com.elsarix.extension.scanner;

public class Scanner
{
	public final static String       ID                    = "com.elsarix.Scanner";
	public final static String       VERSION               = "2.0";
	public final static String       IMPLEMENTATION        = "Android";
}
