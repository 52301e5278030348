package com.elsarix.extension.scanner.utils;

import com.elsarix.core.utils.LogUtil;

/**
 * Routes all scanner logs through LogUtil under the single "com.elsarix.Scanner" identifier,
 * tagged per class.
 */
public class Logger
{

    /**
     * Debug logging
     */
    public static void d( String tag, String msg, Object... args )
    {
        LogUtil.d( "com.elsarix.Scanner", tag, msg, args );
    }
    
    
    /**
     * Information logging
     */
    public static void i( String tag, String msg, Object... args )
    {
        LogUtil.i( "com.elsarix.Scanner", tag, msg, args );
    }
    

}
