// Stand-in for the Adobe AIR runtime's FREFunction, which only the AIR runtime ships.
package com.adobe.fre;

/** One native function that ActionScript calls by its name in the context's function map. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
