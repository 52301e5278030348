/*
 * Appearance and behaviour settings for the full-screen scan activity; startScanActivity copies
 * them into the intent, except the overlay bitmap.
 */
package com.elsarix.extension.scanner.controller;

import android.graphics.Bitmap;

public class ActivityOptions
{
	public int      colour       = 0x4863A0;
	public int		textColour	 = 0xffffff;
	public String   heading      = "";
	public String   message      = "";
	public String   cancelLabel  = "Cancel";
	public Bitmap   overlay 	 = null;
	public boolean 	overlayAutoScale = false;
	public boolean 	singleResult = false;
}
