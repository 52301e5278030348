/*
 * Native function that stops an in-progress device discovery and returns cancelDiscovery's result.
 * It returns false when the adapter is disabled. When Bluetooth is unsupported it also dispatches
 * a "bluetooth:not:supported" status event before returning false. Any exception goes to
 * Errors.handleException, and the call returns null.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class CancelScanFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::CancelScanFunction";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        try
        {
            BluetoothContext c = (BluetoothContext) context;
            c.initialise();

            if (BluetoothContext.isSupported())
            {
                // cancelDiscovery is called only on an enabled adapter; a disabled one gets false
                // directly.
                if (c.adapter.isEnabled())
                {
                    result = FREObject.newObject(c.adapter.cancelDiscovery());
                }
                else
                {
                    result = FREObject.newObject(false);
                }
            }
            else
            {
                c.dispatchStatusEventAsync("bluetooth:not:supported", "");
                result = FREObject.newObject(false);
            }
        }
        catch (Exception e)
        {
            // result is still null here, so the caller receives null rather than false.
            Errors.handleException(context, e);
        }

        return result;
    }
}
