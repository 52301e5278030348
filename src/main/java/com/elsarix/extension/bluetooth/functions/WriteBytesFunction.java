/*
 * Sends a runtime ByteArray over one open connection, identified by its UUID string. The ByteArray
 * stays acquired for the whole lookup and copy, and is released in a finally block. Its bytes are
 * therefore copied into a plain array before Connection.write receives them. Returns true once
 * write is called, false when no connection matches, and null on any exception.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.connection.Connection;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class WriteBytesFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::WriteBytesFunction";	
	
	
	/*
	 * Write bytes to a connected Bluetooth connection
	 *   param1 String       uuid of the connection
	 *   param2 FREByteArray bytes to send
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		
		FREObject result = null;
	
		try
		{					
			BluetoothContext extContext = (BluetoothContext) context;
			String uuid = args[0].getAsString();
			// The cast expects a ByteArray as the second argument. Anything else throws before
			// acquire, so no release is needed.
			FREByteArray data = (FREByteArray) args[1];			
			data.acquire();
			try
			{
				Connection connection = extContext.getConnection( uuid );
				if (connection != null)
				{
					// getLength is read while the array is acquired. For example, a 5-byte
					// ByteArray gives a 5-element array, filled by one bulk get from the buffer.
					byte[] bytes = new byte[ (int) data.getLength() ];
					data.getBytes().get( bytes );
					connection.write( bytes );
					result = FREObject.newObject( true );
				}
				else
				{
					Logger.d( TAG, "ERROR::Connection not found" );
					result = FREObject.newObject( false );
				}
			}
			finally
			{
				// Released even when a step above throws; result then stays null.
				data.release();
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;
	}
}
