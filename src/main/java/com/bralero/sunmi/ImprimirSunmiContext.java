package com.bralero.sunmi;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The printer extension's context; activity is the AIR app's activity, which the printer and its
 * dialogs use.
 */
public class ImprimirSunmiContext extends FREContext {

	/**
	 * Null until getFunctions runs. Set again on each getFunctions call, and cleared by dispose.
	 */
	public Activity activity;

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Taken here so the functions can reach the activity through this context.
		activity = getActivity();
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("imprimirColuna", new ImprimirColunaFunction());
		return functions;
	}

	@Override
	public void dispose() {
		activity = null;
	}
}
