/*
 * Asks Android to make this device discoverable for a number of seconds supplied by the runtime.
 * When enable is true, it starts the system ACTION_REQUEST_DISCOVERABLE activity with that
 * duration, which prompts the user. The call returns true once the request is launched, not once
 * discoverability is granted. A false enable does nothing and still returns true. Without
 * Bluetooth support, it sends a not-supported event and returns false.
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

public class SetDiscoverableFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::SetDiscoverableFunction";

	
	/*
	 * Sets to discoverable for the specified number of seconds
	 * 
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		
		FREObject result = null;
		
		try
		{		
			Boolean enable = args[0].getAsBool();
			// Both arguments are read before the support check, so a missing argument reaches the
			// exception handler and returns null, even on unsupported devices.
			int seconds = args[1].getAsInt();
			
			if (BluetoothContext.isSupported())
			{
				BluetoothContext extContext = ((BluetoothContext) context);
				extContext.initialise();
				if (enable)
				{
					Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds );
					extContext.getActivity().startActivity( i );
				}
				result = FREObject.newObject( true );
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
