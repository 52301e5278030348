/*
 * Begins Bluetooth device discovery and returns whether it started. The context is initialised
 * before isSupported is checked. A disabled adapter returns false without sending an event, while
 * an unsupported device dispatches a not-supported event. No devices are returned here, because
 * startDiscovery only begins an asynchronous scan.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class StartScanFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::StartScanFunction";

	
	/*
	 * Start scanning for nearby Bluetooth devices
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		
		FREObject result = null;
		
		try
		{
			BluetoothContext extContext = ((BluetoothContext) context);
			extContext.initialise();
			
			if (BluetoothContext.isSupported())
			{
				if (extContext.adapter.isEnabled())
				{
					// startDiscovery's own boolean is passed through, so the runtime sees false if
					// Android refused to start the scan.
					result = FREObject.newObject( extContext.adapter.startDiscovery() );
				}
				else
				{
					result = FREObject.newObject( false );
				}
			}
			else
			{
				extContext.dispatchStatusEventAsync( "bluetooth:not:supported", "" );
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
