/*
 * Native function that closes the connection for one service UUID and security flag, read from
 * args[0] and args[1]. Reading the arguments and parsing the UUID are separate steps. Each failing
 * step clears valid and dispatches "bluetooth:connection:close:error" with its own reason, so one
 * bad call can raise both events. The close runs only when both steps pass; otherwise false is
 * returned. An exception in that last step dispatches an "unknown" error and returns null.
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

import java.util.Locale;
import java.util.UUID;

public class CloseFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::CloseFunction";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        String uuid = "";
        Boolean secure = false;
        Boolean valid = true;
        try
        {
            // uuid is read before secure, so if only args[1] fails, the UUID still parses and the
            // error event carries it.
            uuid = args[0].getAsString();
            secure = args[1].getAsBool();

            Logger.d(TAG, String.format(Locale.UK, "close( %s, %s )", uuid, ((secure) ? "true" : "false")));
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync( "bluetooth:connection:close:error", BluetoothHelper.connectionToXML(uuid, null, "invalid:parameters") );
            valid = false;
        }


        UUID serviceUuid = null;
        try
        {
            // Parsing runs even after an argument failure. If args[0] could not be read, uuid
            // keeps its initial value, which fails here as well.
            serviceUuid = UUID.fromString(uuid);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync( "bluetooth:connection:close:error", BluetoothHelper.connectionToXML(uuid, null, "invalid:uuid") );
            valid = false;
        }


        try
        {
            Boolean success = false;
            // valid guards the context work, so on either validation failure the result is false,
            // not null.
            if (valid)
            {
                final BluetoothContext c = (BluetoothContext) context;
                c.initialise();
                success = c.close( serviceUuid, secure );
            }
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            // result stays null on this path.
            context.dispatchStatusEventAsync( "bluetooth:connection:close:error", BluetoothHelper.connectionToXML(uuid, null, "unknown") );
        }

        return result;
    }
}
