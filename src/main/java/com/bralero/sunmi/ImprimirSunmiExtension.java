package com.bralero.sunmi;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The entry the AIR runtime makes for the printer extension.
 */
public class ImprimirSunmiExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		// Every context type gets a new context of the same kind.
		return new ImprimirSunmiContext();
	}

	@Override
	public void dispose() {
	}
}
