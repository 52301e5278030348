/*
 * Density and symbology settings that configure the ZBar image scanner.
 */
package com.elsarix.extension.scanner.controller;

public class ScannerOptions
{
	public int		x_density	= 3;
	public int		y_density 	= 3;
	public int[] 	symbologies;
}
