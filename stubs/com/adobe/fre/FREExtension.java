// Stand-in for the Adobe AIR runtime's FREExtension, which only the AIR runtime ships.
package com.adobe.fre;

/** The entry the runtime makes for each extension: initialize, createContext, then dispose. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
