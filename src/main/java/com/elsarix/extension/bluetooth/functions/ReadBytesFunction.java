/*
 * Hands the runtime everything buffered so far on one connection, identified by its UUID string,
 * as a ByteArray, then empties that buffer. The connection's byte count sizes the ByteArray before
 * the bytes are copied in, and the buffer is cleared only after the copy succeeds. An unknown UUID
 * or any exception returns null rather than an empty ByteArray.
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

import java.nio.ByteBuffer;

public class ReadBytesFunction 	implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::ReadBytesFunction";	
	
	
	/*
	 * Read bytes from a connected Bluetooth connection
	 *   param1 String   uuid of the connection
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		
		FREByteArray bytes = null;
	
		try
		{					
			String uuid = args[0].getAsString();
			
			BluetoothContext extContext = (BluetoothContext) context;
			Connection connection = extContext.getConnection( uuid );
				
			if (connection != null)
			{
				Logger.d( TAG, "Found connection" );
				
				int byteCount = connection.getByteCount();
				Logger.d( TAG, String.format( "byteCount = %d", byteCount ) );
				
				bytes = FREByteArray.newByteArray();	
				// The length is set before acquire so the backing buffer is large enough for the
				// put; for example, a count of 12 gives a 12-byte array.
				bytes.setProperty( "length", FREObject.newObject( byteCount ) );
				
				// The ByteArray must stay acquired while its ByteBuffer is in use, and be released
				// before other runtime calls are made.
				bytes.acquire();
				ByteBuffer bb = bytes.getBytes();
				bb.position( 0 );
				bb.put( connection.getBytes(), 0, byteCount );
				bytes.release();
				
				// The buffer is cleared after the copy so the next read does not return the same
				// bytes. If the put throws, the buffer is kept.
				connection.clearBuffer();
			}
			else
			{
				Logger.d( TAG, "No connection matching uuid" );
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		
		return bytes;
	}
}
