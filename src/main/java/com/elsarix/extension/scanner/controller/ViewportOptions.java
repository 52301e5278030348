/*
 * Holds a frame rectangle, passed whole to ScannerView for viewport scans.
 */
package com.elsarix.extension.scanner.controller;

import android.graphics.Rect;

public class ViewportOptions
{
	public Rect	frame;
}
