/*
 * Native function that reports the adapter's scan mode as a string, converted by
 * BluetoothHelper.getScanModeString from the adapter's numeric mode. An unsupported device returns
 * "scan:mode:none" without initialising the context. Any exception goes to Errors.handleException
 * and makes the call return null.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class GetScanModeFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::GetScanModeFunction";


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
                // The raw value from getScanMode is never returned; only the helper's string form
                // reaches the caller.
                final String scanMode = BluetoothHelper.getScanModeString(c.adapter.getScanMode());
                result = FREObject.newObject(scanMode);
            }
            else
            {
                // No status event is dispatched here, only the fixed string.
                result = FREObject.newObject("scan:mode:none");
            }
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }

        return result;
    }

}
