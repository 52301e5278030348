/*
 * Native function that disconnects one remote device from a service UUID. args[0] is an object
 * whose "address" property gives the device, and args[1] is the UUID string. Each failed step
 * dispatches "bluetooth:connection:disconnect:error" with a plain reason string, not XML. When
 * argument reading fails, the UUID parse fails too and both events go out. Only a fully valid call
 * reaches BluetoothContext.disconnect; otherwise false is returned, or null if that call throws.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.util.Locale;
import java.util.UUID;

public class DisconnectFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::DisconnectFunction";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        String uuid     = "";
        String address  = "";
        Boolean valid   = true;

        try
        {
            // address is read before uuid, so a failure on args[1] leaves address set but uuid
            // unparsed.
            address = args[0].getProperty("address").getAsString();
            uuid = args[1].getAsString();

            Logger.d(TAG, String.format(Locale.UK, "disconnect( %s, %s )", address, uuid));
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:disconnect:error", "invalid:parameters");
            valid = false;
        }



        UUID serviceUuid = null;
        try
        {
            // Runs even when argument reading failed, which is why a bad call can dispatch a
            // second, "invalid:uuid" event.
            serviceUuid = UUID.fromString(uuid);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:disconnect:error", "invalid:uuid");
            valid = false;
        }


        try
        {
            Boolean success = false;
            if (valid)
            {
                BluetoothContext c = (BluetoothContext) context;
                c.initialise();
                // A malformed address makes getRemoteDevice throw, and that is reported below as
                // "unknown".
                BluetoothDevice device = c.adapter.getRemoteDevice(address);
                // Unlike the connect and close calls, no secure flag is passed; the device and
                // UUID alone select the link.
                success = c.disconnect(device, serviceUuid);
            }
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:disconnect:error", "unknown");
        }

        return result;
    }
}
