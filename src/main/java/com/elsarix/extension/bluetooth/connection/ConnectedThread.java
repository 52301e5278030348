package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Reads from a connected socket until it fails, adding the incoming bytes to the public
 * bytes/byteCount fields, and writes on request.
 */
public class ConnectedThread extends Thread
{

    public static final String TAG = BluetoothExtension.ID + "::ConnectedThread";

    public ConnectedThread(Connection connection, BluetoothSocket socket, Boolean secure)
    {
        _connection = connection;
        _socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the input and output streams, using temporary objects
        // because member streams are final
        try
        {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Streams not created", e);
        }

        _inStream = tmpIn;
        _outStream = tmpOut;

        // Only resets byteCount; bytes keeps its old array, so data stored before a clear stays
        // there until overwritten.
        clearBuffer();
    }


    public void run()
    {
        Logger.d(TAG, "Begin thread");
        // Without its streams the link cannot be used, so it ends as a read error would end it.
        if (_inStream == null || _outStream == null)
        {
            _connection.readError();
            return;
        }
        // Each read takes at most 1024 bytes; longer messages arrive over several reads and are
        // appended.
        byte[] buffer = new byte[1024];
        int bytes;

        // Keep listening to the InputStream while connected
        while (true)
        {
            try
            {
                // Read from the InputStream
                bytes = _inStream.read(buffer);
                // Appends only the first bytes from this read after the byteCount bytes already
                // stored; e.g. 10 stored and 4 read gives byteCount 14.
                if (this.bytes != null)
                {
                    this.bytes = BluetoothHelper
                            .concatenateByteArrays(this.bytes, buffer, this.byteCount, bytes);
                    byteCount += bytes;
                }
                else
                {
                    // The first read keeps the whole 1024-byte copy but counts only the bytes
                    // read, so only the first byteCount entries are valid.
                    byteCount = bytes;
                    // Copy so the next read does not overwrite the stored data
                    this.bytes = buffer.clone();
                }
                Logger.d(TAG, String.format(Locale.UK, "Received %d bytes", byteCount));

                _connection.readSuccess();
            }
            catch (IOException e)
            {
                // A read error, such as the socket closing after cancel(), is the only way out of
                // this loop.
                Logger.d(TAG, String.format("Disconnected::%s", e.getMessage()));
                _connection.readError();
                break;
            }
        }
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     */
    public void write(byte[] buffer)
    {
        try
        {
            // Runs on the caller's thread and can block until the stream accepts the data.
            _outStream.write(buffer);
            _connection.writeSuccess();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to write to output stream", e);
            _connection.writeError(e.toString());
        }
    }

    public void cancel()
    {
        try
        {
            _socket.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Connected socket close failed", e);
        }
    }

    public void clearBuffer()
    {
        byteCount = 0;
    }



    private final Connection        _connection;
    private final BluetoothSocket   _socket;
    private final InputStream       _inStream;
    private final OutputStream      _outStream;

    public byte[] bytes;
    public int byteCount;
}
