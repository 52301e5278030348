/*
 * Native function that calls closeAll on the BluetoothContext and returns its Boolean result. An
 * exception, including a failed cast of the context, goes to Errors.handleException, and the call
 * then returns null.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class CloseAllFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::CloseAllFunction";


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        try
        {
            final BluetoothContext c = (BluetoothContext) context;
            c.initialise();


            Boolean success = c.closeAll();

            // Reached only after closeAll returns; any exception above skips this and leaves
            // result null.
            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
        }

        return result;
    }

}
