/*
 * Starts a server listening for incoming Bluetooth connections on a service UUID supplied by the
 * runtime, and returns whether listening began. The work runs in three guarded stages: read the
 * UUID string and secure flag, parse the UUID, then initialise the context and call its listen
 * with an empty name. A failure in either of the first two stages dispatches a listen-error status
 * event with a reason and marks the call invalid. Listen is then skipped and false is returned.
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

public class ListenFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::ListenFunction";

		
	/*
	 * Begin listening for Bluetooth connection requests
	 * 
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		// valid carries a failure forward across the separate try blocks. secure stays true if
		// args[1] cannot be read.
		Boolean valid = true;
		Boolean secure = true;
		FREObject result = null;
		String uuidString = "";
		try
		{
			uuidString = args[0].getAsString();
			secure = args[1].getAsBool();
			Logger.d( TAG, String.format( Locale.UK, "listen( %s, %b )", uuidString, secure ) );
		} 
		catch (Exception e)
		{	
			Errors.handleException( context, e );
			context.dispatchStatusEventAsync( "bluetooth:connection:listen:error", BluetoothHelper.connectionToXML( uuidString, null, "invalid:parameters" ) );			
			valid = false;
		}
		
		
		UUID uuid = null;
		try
		{
			// This runs even after a parameter failure, so one call can dispatch two error events.
			uuid = UUID.fromString( uuidString );
		}
		catch (Exception e) 
		{
			Errors.handleException( context, e );
			context.dispatchStatusEventAsync( "bluetooth:connection:listen:error", BluetoothHelper.connectionToXML( uuidString, null, "invalid:uuid" ) );
			valid = false;
		}
		
		
		try
		{
			if (valid)
			{
				BluetoothContext extContext = ((BluetoothContext) context);
				extContext.initialise();
				// The context's own answer replaces valid, so false here means the context
				// declined to listen.
				valid = extContext.listen( uuid, "", secure );			
			}
			result = FREObject.newObject( valid );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
			// Only a failure in this stage returns null; failures in the earlier stages still
			// return false.
			context.dispatchStatusEventAsync( "bluetooth:connection:listen:error", BluetoothHelper.connectionToXML( uuidString, null, "unknown" ) );			
		}
								
		return result;
	}
	
}
