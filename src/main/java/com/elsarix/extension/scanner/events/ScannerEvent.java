/*
 * Defines the event name strings dispatched for scanner state changes, and turns a ZBar Symbol
 * into JSON with its data, symbology type, bounds and orientation. formatForEvent wraps
 * symbolToJSON and serialises the result, while symbolToJSON relies on formatOrientation to map
 * ZBar orientation constants to prefixed strings.
 */
package com.elsarix.extension.scanner.events;

import java.util.Locale;

import net.sourceforge.zbar.Orientation;
import net.sourceforge.zbar.Symbol;

import org.json.JSONObject;

public class ScannerEvent
{
/**
 * The code has been scanned and processed
 */
public static final String	CODE_FOUND		= "scanner:code:found";

/**
 * The scanner was cancelled
 */
public static final String	CANCELLED		= "scanner:cancelled";

/**
 * The scanner has started
 */
public static final String	SCAN_START		= "scanner:start";

/**
 * The scanner has stopped
 */
public static final String	SCAN_STOPPED	= "scanner:stopped";


/**
 * Format the result for the event dispatch
 */
public static String formatForEvent( Symbol symbol )
{
    try
    {
        return symbolToJSON( symbol ).toString();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    // Reached only after the exception has been printed, so callers still get a parseable empty
    // JSON object.
    return "{}";
}


public static JSONObject symbolToJSON (Symbol symbol) throws Exception
{
    int[] b = symbol.getBounds();
    // Reads the first four bounds entries, so {10,20,100,40} becomes "10,20,100,40"; Locale.US
    // keeps the digits ASCII whatever the device locale.
    String bounds = String.format( Locale.US, "%d,%d,%d,%d", b[0], b[1], b[2], b[3] );

    JSONObject result = new JSONObject();
    result.put( "data", symbol.getData() );
    result.put( "symbologyType", symbol.getType() );
    result.put( "bounds", bounds );
    result.put( "orientation", formatOrientation( symbol.getOrientation() ) );
    return result;
}


public static String formatOrientation (int orientation)
{
    switch (orientation)
    {
        case Orientation.LEFT:
            return "orientation:left";
        case Orientation.DOWN:
            return "orientation:down";
        case Orientation.RIGHT:
            return "orientation:right";
        case Orientation.UP:
            return "orientation:up";
    }
    // Any value outside the four ZBar constants lands here.
    return "orientation:unknown";
}


}
