package com.elsarix.extension.scanner.utils;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.elsarix.extension.scanner.Scanner;

/**
 * Logs an exception and, when there is a context, tells the AS3 side with an "extension:error"
 * event.
 */
public class Errors
{
    public static void handleException( Exception e )
    {
        // Without a context the exception is only logged.
        handleException( null, e );
    }


    public static void handleException( FREContext context, Exception e )
    {
        // Logged under the scanner's identifier.
        Log.e( Scanner.ID, "exception", e );
        if (context != null)
        {
            context.dispatchStatusEventAsync( "extension:error", e.toString() );
        }
    }
}
