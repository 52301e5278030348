package com.elsarix.extension.scanner.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{
/**
 * Format the status for the event dispatch, e.g. {"status":"authorised"}
 */
public static String formatForEvent( String status )
{
    try
    {
        JSONObject result = new JSONObject();
        result.put( "status", status );
        return result.toString();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    // An event always carries a JSON object, even when building it fails.
    return "{}";
}


}
