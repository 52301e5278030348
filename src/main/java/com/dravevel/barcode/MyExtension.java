/*
 * Entry point for the AIR runtime: createContext stores a new MyContext in the static AS3_CONTEXT
 * that AirCommand dispatches through, and dispose releases and then clears it.
 */
package com.dravevel.barcode;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension {

	public static String ANE_NAME = "com.myflashlab.air.extensions.barcode";
	public static FREContext AS3_CONTEXT;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		AS3_CONTEXT = new MyContext();
		return AS3_CONTEXT;
	}

	@Override
	public void dispose() {
		AS3_CONTEXT.dispose();
		AS3_CONTEXT = null;
	}

}
