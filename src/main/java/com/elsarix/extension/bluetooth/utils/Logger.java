package com.elsarix.extension.bluetooth.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.bluetooth.BluetoothExtension;

/**
 * Routes all Bluetooth logs through LogUtil under the extension's identifier, tagged per class.
 */
public class Logger
{
    public static void d( String tag, String msg )
    {
        // No arguments are passed, so a message holding '%' is logged as it is.
        LogUtil.d( BluetoothExtension.ID, tag, msg );
    }
}
