/*
 * Native function that turns the Bluetooth adapter on without asking the user. It returns the
 * adapter's enable() result only when the adapter was off. An adapter that is already on returns
 * false, just like a refused request. An unsupported device gets a "bluetooth:not:supported" event
 * and false, and an exception leaves the result null.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class EnableFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::EnableFunction";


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


                if (!c.adapter.isEnabled())
                {
                    // enable() reports only that the request to turn on was accepted; the adapter
                    // finishes switching on after this returns.
                    result = FREObject.newObject(c.adapter.enable());

                }
                else
                {
                    Logger.d(TAG, "Bluetooth already enabled");

                    // false here does not mean failure. Callers that must tell the two cases apart
                    // need to query the state separately.
                    result = FREObject.newObject(false);
                }
            }
            else
            {
                context.dispatchStatusEventAsync("bluetooth:not:supported", "");
                result = FREObject.newObject(false);
            }
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }

        return result;
    }
}
