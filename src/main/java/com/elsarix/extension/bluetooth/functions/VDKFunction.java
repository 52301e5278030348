/*
 * Passes the caller's string key and integer id, with the context's activity, to VDK.v, returns
 * its Boolean as an FREObject and stores it in the context's v field.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.LogUtil;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;

public class VDKFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        // Starts false, so a failed argument read or VDK.v call still returns and stores false.
        Boolean atvObj   = false;
        try
        {
            try
            {
                String key = args[ 0 ].getAsString();
                int extId = args[ 1 ].getAsInt();
                LogUtil.d( BluetoothExtension.ID, "VDKFunction", "VDK.v( %s, %d )", key, extId );
                atvObj = VDK.v( context.getActivity(), key, extId );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            // Runs even after an inner failure; result stays null only if this wrapping throws.
            result = FREObject.newObject( atvObj );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            ((BluetoothContext) context).v = atvObj;
        }
        return result;
    }

}
