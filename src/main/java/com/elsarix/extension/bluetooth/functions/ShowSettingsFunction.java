/*
 * Opens the system Bluetooth settings screen from the runtime's activity and reports whether the
 * request was made. It needs no context initialisation, only the support check. On an unsupported
 * device it dispatches a not-supported status event and returns false. An exception while starting
 * the activity leaves the result null.
 */
package com.elsarix.extension.bluetooth.functions;

import android.content.Intent;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class ShowSettingsFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::ShowSettingsFunction";

	
	/*
	 * Shows the Bluetooth Settings panel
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
				Intent i = new Intent();
				i.setAction( Settings.ACTION_BLUETOOTH_SETTINGS );
				context.getActivity().startActivity( i );
				// True means only that the settings activity was started; it says nothing about
				// what the user changes there.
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
