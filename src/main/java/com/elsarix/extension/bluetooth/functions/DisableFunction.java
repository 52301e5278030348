/*
 * Native function that turns the Bluetooth adapter off and returns the adapter's disable() result.
 * isSupported is checked before the context is cast or initialised. An unsupported device gets a
 * "bluetooth:not:supported" event and false. An exception goes to Errors.handleException and
 * returns null.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class DisableFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::DisableFunction";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        try
        {
            // Does the device support Bluetooth

            if (BluetoothContext.isSupported())
            {
                final BluetoothContext c = (BluetoothContext) context;
                c.initialise();
                // disable() reports whether the request to turn off was accepted. The adapter
                // changes state after this returns.
                result = FREObject.newObject(c.adapter.disable());
            }
            else
            {
                context.dispatchStatusEventAsync("bluetooth:not:supported", "");
                result = FREObject.newObject(false);
            }
        }
        catch (Exception e)
        {
            // result remains null on this path.
            Errors.handleException(context, e);
        }

        return result;
    }
}
