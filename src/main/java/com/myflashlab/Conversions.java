package com.myflashlab;

import android.util.Log;

import com.adobe.fre.FREObject;

/**
 * Conversions between AS3 values and Java values. A value that cannot be converted gives null, so a
 * command sees a missing argument instead of an exception.
 */
public class Conversions {

	private static final String TAG = "Conversions";

	public static String AirToJava_String(FREObject value) {
		try {
			// A null value also gives null, since the NullPointerException is caught.
			return value.getAsString();
		} catch (Exception e) {
			Log.e(TAG, "AirToJava_String", e);
			return null;
		}
	}

	public static Boolean AirToJava_Boolean(FREObject value) {
		try {
			// Gives null, not false, when the value cannot be read. A caller unboxing it to
			// boolean then throws.
			return value.getAsBool();
		} catch (Exception e) {
			Log.e(TAG, "AirToJava_Boolean", e);
			return null;
		}
	}

	public static FREObject JavaToAir_Boolean(boolean value) {
		try {
			// Null goes to AS3 when the object cannot be made.
			return FREObject.newObject(value);
		} catch (Exception e) {
			Log.e(TAG, "JavaToAir_Boolean", e);
			return null;
		}
	}

}
