/*
 * Reports whether the Bluetooth adapter is switched on, as a boolean FREObject. The context is
 * initialised first so that its adapter field is populated. A null adapter reads as false rather
 * than failing. Exceptions go to Errors.handleException and leave the result null.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class IsEnabledFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::IsEnabledFunction";

	
	/*
	 * Returns true if the Bluetooth adaptor is enabled
	 * 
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
			// No not-supported status event is sent here, and a missing adapter simply answers
			// false.
			if (extContext.adapter != null)
			{
				result = FREObject.newObject( extContext.adapter.isEnabled() );
			}
			else
			{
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
