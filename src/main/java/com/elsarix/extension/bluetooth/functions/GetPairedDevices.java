/*
 * Native function that returns an FREArray holding one XML string per bonded device, built by
 * BluetoothHelper.deviceToXML. The order follows the iteration of the adapter's bonded-device set.
 * Exceptions go to Errors.handleException. If one occurs after the array is created, the array is
 * still returned, with the later slots unfilled; if it occurs earlier, the result is null.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.util.Set;

public class GetPairedDevices implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::GetPairedDevices";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call()");


        FREArray devicesArray = null;
        try
        {
            BluetoothContext c = (BluetoothContext) context;
            c.initialise();

            final Set<BluetoothDevice> pairedDevices = c.adapter.getBondedDevices();
            // Passing a zero-length array makes toArray allocate one of the exact size; with no
            // bonded devices the result is an empty array.
            final BluetoothDevice[] devices = pairedDevices.toArray(new BluetoothDevice[0]);

            // The array is sized before filling, so index i maps directly to devices[i].
            devicesArray = FREArray.newArray(devices.length);
            for (int i = 0; i < devices.length; ++i)
            {
                // null is passed as deviceToXML's second argument for every device.
                devicesArray.setObjectAt(i, FREObject.newObject(BluetoothHelper.deviceToXML(devices[i], null)));
            }
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }
        return devicesArray;
    }
}
