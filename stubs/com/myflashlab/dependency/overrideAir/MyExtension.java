// Stand-in for the maker's licence library of the barcode extension, which is not to be had: it
// always refuses, so no extension counts as registered or as a demo.
package com.myflashlab.dependency.overrideAir;

import android.util.Log;

public class MyExtension {

	public static void toTrace(String ane, String className, String message) {
		Log.i(ane, className + ": " + message);
	}

	public static boolean hasAnyDemoAne() {
		return false;
	}

	public static boolean isAneRegistered(String ane) {
		return false;
	}

}
