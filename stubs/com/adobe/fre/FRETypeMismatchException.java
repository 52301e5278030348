// Stand-in for the Adobe AIR runtime's FRETypeMismatchException, which only the AIR runtime ships.
package com.adobe.fre;

/** Thrown when an FREObject is read as a type that it does not hold. */
public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
