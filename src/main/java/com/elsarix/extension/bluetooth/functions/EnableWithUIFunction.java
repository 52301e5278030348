/*
 * Native function that asks the user, through the system Bluetooth-enable dialog, to turn
 * Bluetooth on. It returns true only when the dialog was launched. An adapter that is already on,
 * or an unsupported device, returns false, and unlike the other functions it sends no
 * not-supported event. An exception goes to Errors.handleException and returns null. true means
 * only that the request was started, not that the user agreed.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class EnableWithUIFunction implements FREFunction
{

    public static String TAG = BluetoothExtension.ID + "::EnableWithUIFunction";

    /**
     * Request code that tags this request in the host activity's result callback. It must not
     * clash with other request codes that activity uses.
     */
    private static final int REQUEST_ENABLE_BT = 55033;


    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Logger.d(TAG, "call");

        FREObject result = null;

        try
        {
            final BluetoothContext c = (BluetoothContext) context;
            c.initialise();

            if (BluetoothContext.isSupported())
            {
                if (!c.adapter.isEnabled())
                {
                    //  Ask the user to enable Bluetooth
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The dialog is started from the host activity, so context.getActivity() must
                    // return a live activity here.
                    context.getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                    result = FREObject.newObject(true);
                }
                else
                {
                    result = FREObject.newObject(false);
                }
            }
            else
            {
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
