package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.util.UUID;

/**
 * One link for a UUID: a listener waiting for a device, or an outgoing connection to a device.
 * Its threads call back here, and each change is sent to the AS3 side as a connection event.
 */
public class Connection
{

    public static final String TAG = BluetoothExtension.ID + "::Connection";


    /**
     * listener true listens on uuid under name. false connects to device with uuid.
     */
    public Connection(BluetoothDevice device, BluetoothAdapter adapter, UUID uuid, String name, Boolean secure, Boolean listener)
    {
        _device = device;
        _uuid = uuid;
        _secure = secure;
        _listener = listener;

        // A thread whose socket could not be created has already reported it and is not started.
        if (listener)
        {
            _listenThread = new ListenThread(this, adapter, uuid, name, secure);
            if (!_failed) _listenThread.start();
        }
        else
        {
            _connectThread = new ConnectThread(this, device, uuid, secure);
            if (!_failed) _connectThread.start();
        }
    }


    public UUID getUUID()
    {
        return _uuid;
    }

    /**
     * The remote device; for a listener, null until a device has been accepted.
     */
    public BluetoothDevice getDevice()
    {
        return _device;
    }

    public Boolean isListener()
    {
        return _listener;
    }

    public boolean isConnected()
    {
        return _connected;
    }


    /**
     * Ends whichever threads this connection has; their sockets close and they stop.
     */
    public void cancel()
    {
        Logger.d(TAG, "cancel()");
        // Set before the threads are cancelled, so the failures caused by closing their sockets
        // are not reported as errors.
        _cancelled = true;
        _connected = false;
        if (_listenThread != null) _listenThread.cancel();
        if (_connectThread != null) _connectThread.cancel();
        if (_connectedThread != null) _connectedThread.cancel();
    }


    public void write(byte[] bytes)
    {
        // write, getBytes, getByteCount and clearBuffer need a connection. Before
        // manageConnection, _connectedThread is null.
        _connectedThread.write(bytes);
    }

    public byte[] getBytes()
    {
        return _connectedThread.bytes;
    }

    public int getByteCount()
    {
        return _connectedThread.byteCount;
    }

    public void clearBuffer()
    {
        _connectedThread.clearBuffer();
    }


    ////////////////////////////////////////////////////////////////////
    //  THREAD CALLBACKS
    //

    public void manageConnection(BluetoothSocket socket)
    {
        if (_listener)
        {
            // A listener learns its device only when one is accepted.
            _device = socket.getRemoteDevice();
        }
        // _connected is set before the thread starts and before the event goes out. That way
        // isConnected is already true when AS3 sees "connected", and a later accept failure is not
        // reported.
        _connectedThread = new ConnectedThread(this, socket, _secure);
        _connected = true;
        _connectedThread.start();
        dispatch("bluetooth:connection:connected", "");
    }

    public void readSuccess()
    {
        dispatch("bluetooth:connection:received", "");
    }

    /**
     * The link has ended, by the other side or by cancel.
     */
    public void readError()
    {
        // The event is sent before cleanup, so it still carries this connection's uuid and device.
        _connected = false;
        dispatch("bluetooth:connection:disconnected", "");
        cleanup();
    }

    public void writeSuccess()
    {
        Logger.d(TAG, "writeSuccess()");
    }

    public void writeError(String message)
    {
        dispatch("bluetooth:connection:write:error", message);
    }

    public void connectFailed(Exception e)
    {
        // A failure caused by cancel is not reported, but the connection is still cleaned up.
        if (!_cancelled)
        {
            dispatch("bluetooth:connection:connect:error", "connect:failed");
        }
        cleanup();
    }

    public void socketCreateError(Exception e)
    {
        // This keeps the constructor from starting the thread.
        _failed = true;
        dispatch("bluetooth:connection:connect:error", "socket:create:error");
        cleanup();
    }

    public void serverSocketCreateError(Exception e)
    {
        _failed = true;
        dispatch("bluetooth:connection:listen:error", "socket:create:error");
        cleanup();
    }

    /**
     * accept also fails when close cancels the listener; that is no error to report.
     */
    public void serverSocketAcceptError(Exception e)
    {
        // A failure after a device was accepted is not reported either.
        if (!_cancelled && !_connected)
        {
            dispatch("bluetooth:connection:listen:error", "socket:accept:error");
        }
    }


    /**
     * Sends the event under the context's lock, so it never comes out before the connecting or
     * listening event that the context sends while it holds that lock.
     */
    private void dispatch(String code, String message)
    {
        // After dispose there is no context, and the event is dropped.
        BluetoothContext context = BluetoothExtension.context;
        if (context != null)
        {
            synchronized (context)
            {
                context.dispatchStatusEventAsync(code, BluetoothHelper.connectionToXML(_uuid, _device, message));
            }
        }
    }

    private void cleanup()
    {
        BluetoothContext context = BluetoothExtension.context;
        if (context != null)
        {
            context.cleanupConnection(_uuid);
        }
    }


    private final UUID              _uuid;
    private final Boolean           _secure;
    private final Boolean           _listener;
    /**
     * Written on a listening thread and read from other threads.
     */
    private volatile BluetoothDevice _device;
    private volatile boolean        _connected = false;
    private volatile boolean        _cancelled = false;
    private boolean                 _failed = false;

    private ListenThread            _listenThread;
    private ConnectThread           _connectThread;
    /**
     * Set on a connection thread and read by the write and buffer calls on other threads.
     */
    private volatile ConnectedThread _connectedThread;
}
