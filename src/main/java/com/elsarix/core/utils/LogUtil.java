package com.elsarix.core.utils;

import android.util.Log;

/**
 * Logs under the extension's identifier with the class tag in front of the message. The message is
 * a format only when arguments are given, so a message holding '%' logs as it is.
 */
public class LogUtil
{
    /**
     * extensionId becomes the Android log tag. tag goes in front of the message.
     */
    public static void d( String extensionId, String tag, String msg, Object... args )
    {
        Log.d( extensionId, format( tag, msg, args ) );
    }


    public static void i( String extensionId, String tag, String msg, Object... args )
    {
        Log.i( extensionId, format( tag, msg, args ) );
    }


    private static String format( String tag, String msg, Object... args )
    {
        // e.g. tag "Connection", msg "cancel()" gives "Connection::cancel()". With arguments, "%d
        // left" and 3 give "tag::3 left".
        return tag + "::" + ((args == null || args.length == 0) ? msg : String.format( msg, args ));
    }
}
