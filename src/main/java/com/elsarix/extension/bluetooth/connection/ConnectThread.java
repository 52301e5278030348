/*
 * Opens an outgoing RFCOMM link to one remote device for a service UUID, on its own thread. The
 * constructor creates the socket in its secure or insecure form and reports a creation failure to
 * the Connection. run then blocks in connect. On success it hands the connected socket to the
 * Connection's manageConnection; on failure it closes the socket and reports connectFailed. cancel
 * closes the same socket from another thread, which makes a blocked connect throw, so run ends
 * through its failure path.
 */
package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class ConnectThread extends Thread
{

    public static final String TAG = BluetoothExtension.ID + "::ConnectThread";


    /**
     * The device name and UUID are read for the debug log first, so device and uuid must be
     * non-null. secure is unboxed below, so it must be non-null too.
     */
    public ConnectThread(Connection connection, BluetoothDevice device, UUID uuid, Boolean secure)
    {
        Logger.d(TAG, String.format(Locale.UK, "ConnectThread( %s, %s, %b )", device.getName(), uuid.toString(), secure));
        BluetoothSocket tmp = null;
        _connection = connection;
        _device = device;
        _secure = secure;

        //  Get a BluetoothSocket to connect with the given BluetoothDevice
        try
        {
            // secure selects the authenticated RFCOMM socket; otherwise the socket is built
            // without authentication.
            if (secure)
            {
                tmp = device.createRfcommSocketToServiceRecord(uuid);
            }
            else
            {
                tmp = device.createInsecureRfcommSocketToServiceRecord(uuid);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "create socket error");
            e.printStackTrace();
            // The error goes to the Connection instead of being thrown, so construction still
            // completes, with _socket left null.
            connection.socketCreateError(e);
        }
        _socket = tmp;
    }

    /**
     * Runs on the new thread after start(). Each run ends in one of two callbacks: connectFailed
     * or manageConnection.
     */
    public void run()
    {
        //  Connect the device through the socket.
        //  This will block until it succeeds or throws an exception
        try
        {
            _socket.connect();
        }
        catch (IOException connectException)
        {
            // Unable to connect; close the socket and get out
            Log.e(TAG, "connect socket error");
            connectException.printStackTrace();
            try
            {
                // A failure to close is only logged, so the connectFailed report below still goes
                // out.
                _socket.close();
            }
            catch (IOException closeException)
            {
                Log.e(TAG, "close socket error");
                closeException.printStackTrace();
            }
            _connection.connectFailed(connectException);
            // Returning here keeps a failed socket from reaching manageConnection.
            return;
        }

        // Do work to manage the connection
        _connection.manageConnection(_socket);
    }


    /**
     * Will cancel an in-progress connection, and close the socket
     */
    public void cancel()
    {
        try
        {
            _socket.close();
        }
        catch (IOException closeException)
        {
            Log.e(TAG, "close socket error");
            closeException.printStackTrace();
        }
    }


    private final Connection        _connection;
    private final BluetoothSocket   _socket;
    private final BluetoothDevice   _device;
    private final Boolean           _secure;

}
