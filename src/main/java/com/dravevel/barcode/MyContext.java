package com.dravevel.barcode;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

/**
 * The barcode extension's context: its one function, "command", takes the command's name as its
 * first argument.
 */
public class MyContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// A new map is built on each call. All commands reach AirCommand through "command".
		functions.put("command", new AirCommand());
		return functions;
	}

	@Override
	public void dispose() {
	}

}
