// Stand-in for the Adobe AIR runtime's FREWrongThreadException, which only the AIR runtime ships.
package com.adobe.fre;

/** Thrown when an FREObject is made or read away from the runtime's thread. */
public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
