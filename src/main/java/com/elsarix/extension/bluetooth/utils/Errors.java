package com.elsarix.extension.bluetooth.utils;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;

/**
 * Logs an exception and, when there is a context, tells the AS3 side with an "extension:error"
 * event.
 */
public class Errors
{
    public static void handleException( FREContext context, Exception e )
    {
        // Logged even when there is no context to tell.
        Log.e( BluetoothExtension.ID, "exception", e );
        if (context != null)
        {
            // The message is e.toString(): the exception's class name and its message.
            context.dispatchStatusEventAsync( "extension:error", e.toString() );
        }
    }
}
