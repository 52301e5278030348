/*
 * Native function that opens an outgoing connection. args[0] is an object whose "address" property
 * names the remote device, args[1] is the service UUID string and args[2] is the secure flag.
 * Reading the arguments and parsing the UUID each dispatch "bluetooth:connection:connect:error" on
 * failure, with reasons "invalid:parameters" and "invalid:uuid", and clear valid. A failed
 * argument read also leaves uuid unparseable, so it can raise both events. Only a valid call
 * reaches BluetoothContext.connect; otherwise false is returned.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.util.Locale;
import java.util.UUID;

public class ConnectFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::ConnectFunction";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        String address = "";
        String uuid = "";
        Boolean secured = false;
        Boolean valid = true;
        try
        {
            // The reads run in order: a failure on args[1] leaves address set, and a failure on
            // args[2] leaves both address and uuid set.
            address = args[0].getProperty( "address" ).getAsString();
            uuid = args[1].getAsString();
            secured = args[2].getAsBool();

            Logger.d(TAG, String.format(Locale.UK, "connect( %s, %s, %b )", address, uuid, secured));
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync( "bluetooth:connection:connect:error", BluetoothHelper.connectionToXML(uuid, null, "invalid:parameters") );
            valid = false;
        }


        UUID serviceUuid = null;
        try
        {
            serviceUuid = UUID.fromString(uuid);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync( "bluetooth:connection:connect:error", BluetoothHelper.connectionToXML(uuid, null, "invalid:uuid") );
            valid = false;
        }


        try
        {
            Boolean success = false;
            if (valid)
            {
                final BluetoothContext c = (BluetoothContext) context;
                c.initialise();
                // getRemoteDevice rejects a malformed address with an IllegalArgumentException.
                // That exception lands in the catch below as an "unknown" error, with a null
                // result.
                BluetoothDevice device = c.adapter.getRemoteDevice(address);
                // The returned Boolean comes straight from BluetoothContext.connect.
                success = c.connect( device, serviceUuid, secured );
            }
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            // The event still carries whatever UUID string was read, even though the failure was
            // not in the UUID.
            context.dispatchStatusEventAsync( "bluetooth:connection:connect:error", BluetoothHelper.connectionToXML(uuid, null, "unknown") );
        }

        return result;
    }
}
