/*
 * Returns BluetoothContext.VERSION to the AS3 side as a new FREObject, or null once a conversion
 * failure has been reported through Errors.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

/**
 * Returns the version of this extension.
 */
public class VersionFunction implements FREFunction
{

    /**
     * Logger puts this in front of the message, so each call logs
     * "com.elsarix.Bluetooth::VersionFunction::call" under the extension's identifier.
     */
    public static String TAG = BluetoothExtension.ID + "::VersionFunction";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        try
        {
            result = FREObject.newObject(BluetoothContext.VERSION);
        }
        catch (Exception e)
        {
            // Errors logs the exception and, given a context, sends an extension:error event; the
            // caller then receives null.
            Errors.handleException(context, e);
        }

        return result;
    }
}
