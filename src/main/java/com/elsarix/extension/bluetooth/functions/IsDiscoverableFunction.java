/*
 * Answers whether other Bluetooth devices can currently find this device, as a boolean FREObject.
 * If the support check passes, it initialises the shared context and compares the adapter's scan
 * mode with connectable-discoverable. Otherwise it dispatches a not-supported status event and
 * returns false. Any exception goes to Errors.handleException, and the call then returns null.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothAdapter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class IsDiscoverableFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::IsDiscoverableFunction";

	
	/*
	 * Returns true if the device is discoverable from another device
	 * 
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		
		FREObject result = null;
		
		try
		{		
			if (BluetoothContext.isSupported())
			{
				BluetoothContext extContext = ((BluetoothContext) context);
				extContext.initialise();
				// Only SCAN_MODE_CONNECTABLE_DISCOVERABLE counts, so the connectable-only and
				// no-scan modes both give false.
				result = FREObject.newObject( extContext.adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE );
			}
			else
			{
				context.dispatchStatusEventAsync( "bluetooth:not:supported", "" );
				result = FREObject.newObject( false );
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		
		return result;
	}
	
}
