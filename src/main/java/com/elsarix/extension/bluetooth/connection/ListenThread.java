/*
 * Waits for one incoming RFCOMM connection on a named service record and passes it to the
 * Connection. The constructor opens the server socket in its secure or insecure form and sends a
 * creation failure to serverSocketCreateError. run loops on the blocking accept until a socket
 * arrives, hands it to manageConnection, then closes the server socket so no second client is
 * taken. An accept failure goes to serverSocketAcceptError and ends the loop; this includes the
 * failure raised when cancel closes the server socket from another thread.
 */
package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class ListenThread extends Thread
{

    public static final String TAG = BluetoothExtension.ID + "::ListenThread";


    public ListenThread(Connection connection, BluetoothAdapter adapter, UUID uuid, String name, Boolean secure)
    {
        Logger.d(TAG, String.format(Locale.UK, "ListenThread( %s, %b )", uuid.toString(), secure));
        BluetoothServerSocket tmp = null;
        _connection = connection;
        _uuid = uuid;
        _name = name;
        _secure = secure;

        // Create a new listening server socket
        try
        {
            // secure selects the authenticated listener; otherwise the listener is opened without
            // authentication.
            if (secure)
            {
                tmp = adapter.listenUsingRfcommWithServiceRecord(name, uuid);
            }
            else
            {
                tmp = adapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
            }
        }
        catch (IOException e)
        {
            // The failure is reported, not thrown, so construction completes with _serverSocket
            // null.
            connection.serverSocketCreateError(e);
        }
        _serverSocket = tmp;
    }

    public void run()
    {
        BluetoothSocket socket = null;
        while (true)
        {
            try
            {
                // Blocks until a client connects or the server socket is closed.
                socket = _serverSocket.accept();
            }
            catch (IOException e)
            {
                _connection.serverSocketAcceptError(e);
                break;
            }

            // If a connection was accepted
            if (socket != null)
            {
                // The accepted socket is handed off before the server socket closes. Closing the
                // server socket does not close sockets already returned by accept.
                _connection.manageConnection(socket);

                try
                {
                    _serverSocket.close();
                }
                catch (IOException e)
                {
                    // A close failure is reported through the same accept-error callback.
                    _connection.serverSocketAcceptError(e);
                }

                // One thread serves only a single connection; listening again needs a new
                // ListenThread.
                break;
            }
        }
    }


    /**
     * Will cancel the listening socket, and cause the thread to finish
     */
    public void cancel()
    {
        try
        {
            // The close exception is ignored here because run already reports the resulting accept
            // failure.
            _serverSocket.close();
        }
        catch (IOException e)
        {
            // ignored
        }
    }


    /**
     * Returns the service UUID given at construction.
     */
    public UUID getUUID()
    {
        return _uuid;
    }

    /**
     * Returns the security flag given at construction.
     */
    public Boolean getSecure()
    {
        return _secure;
    }



    private final Connection _connection;
    private final BluetoothServerSocket _serverSocket;
    private final UUID _uuid;
    private final String _name;
    private final Boolean _secure;

}
