package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.bluetooth.connection.Connection;
import com.elsarix.extension.bluetooth.functions.CancelScanFunction;
import com.elsarix.extension.bluetooth.functions.CloseAllFunction;
import com.elsarix.extension.bluetooth.functions.CloseFunction;
import com.elsarix.extension.bluetooth.functions.ConnectFunction;
import com.elsarix.extension.bluetooth.functions.DisableFunction;
import com.elsarix.extension.bluetooth.functions.DisconnectFunction;
import com.elsarix.extension.bluetooth.functions.EnableFunction;
import com.elsarix.extension.bluetooth.functions.EnableWithUIFunction;
import com.elsarix.extension.bluetooth.functions.GetPairedDevices;
import com.elsarix.extension.bluetooth.functions.GetScanModeFunction;
import com.elsarix.extension.bluetooth.functions.GetStateFunction;
import com.elsarix.extension.bluetooth.functions.ImplementationFunction;
import com.elsarix.extension.bluetooth.functions.IsDiscoverableFunction;
import com.elsarix.extension.bluetooth.functions.IsEnabledFunction;
import com.elsarix.extension.bluetooth.functions.IsSupportedFunction;
import com.elsarix.extension.bluetooth.functions.ListenFunction;
import com.elsarix.extension.bluetooth.functions.ReadBytesFunction;
import com.elsarix.extension.bluetooth.functions.SetDiscoverableFunction;
import com.elsarix.extension.bluetooth.functions.ShowSettingsFunction;
import com.elsarix.extension.bluetooth.functions.StartScanFunction;
import com.elsarix.extension.bluetooth.functions.VDKFunction;
import com.elsarix.extension.bluetooth.functions.VersionFunction;
import com.elsarix.extension.bluetooth.functions.WriteBytesFunction;
import com.elsarix.extension.bluetooth.receivers.BluetoothDiscoveryReceiver;
import com.elsarix.extension.bluetooth.receivers.BluetoothStateReceiver;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Native context that serves AIR calls with the Android Bluetooth adapter. connect, disconnect,
 * listen, close, closeAll and cleanupConnection are synchronized on this context, so their changes
 * to the connection list never interleave.
 */
public class BluetoothContext extends FREContext
        implements IExtensionContext
{
    public static String TAG = "BluetoothContext";

    public static  String IMPLEMENTATION    = "Android";
    public static  String VERSION           = "1.4";

    public boolean v = true;

    /**
     * The Bluetooth adapter of this device
     */
    public BluetoothAdapter adapter = null;

    /**
     * Receives events of bluetooth actions
     */
    public BluetoothStateReceiver stateReceiver = null;

    /**
     * Receives scan results and discovered devices
     */
    public BluetoothDiscoveryReceiver discoveryReceiver = null;

    /**
     * The list of open connections
     */
    private List<Connection> _connections = null;


    /**
     * Dispose this context
     */
    @Override
    public void dispose()
    {
        // Cancels and drops every open connection before the receivers stop getting broadcasts.
        closeAll();

        // Only receivers created by registerReceivers are unregistered, because Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        if (stateReceiver != null) {
            getActivity().unregisterReceiver(stateReceiver);
        }
        if (discoveryReceiver != null) {
            getActivity().unregisterReceiver(discoveryReceiver);
        }
    }

    /**
     * Returns the function map to access native methods from the AIR application
     * @return
     */
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // The keys are the names the AIR side calls by, so renaming a key breaks that call. A
        // fresh map is built on every call.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("isSupported", new IsSupportedFunction());
        functions.put("version", new VersionFunction());

        functions.put("implementation", new ImplementationFunction());

        functions.put("showSettings", new ShowSettingsFunction());
        functions.put("isEnabled", new IsEnabledFunction());
        functions.put("enable", new EnableFunction());
        functions.put("enableWithUI", new EnableWithUIFunction());
        functions.put("disable", new DisableFunction());
        functions.put("getState", new GetStateFunction());

        functions.put("getPairedDevices", new GetPairedDevices());

        functions.put("startScan", new StartScanFunction());
        functions.put("cancelScan", new CancelScanFunction());

        functions.put("setDeviceDiscoverable", new SetDiscoverableFunction());
        functions.put("isDiscoverable", new IsDiscoverableFunction());
        functions.put("getScanMode", new GetScanModeFunction());

        functions.put("connect", new ConnectFunction());
        functions.put("disconnect", new DisconnectFunction());

        functions.put("listen", new ListenFunction());
        functions.put("close", new CloseFunction());
        functions.put("closeAll", new CloseAllFunction());

        functions.put("readBytes", new ReadBytesFunction());
        functions.put("writeBytes", new WriteBytesFunction());

        functions.put("vdk", new VDKFunction());

        return functions;
    }


    /*************************************************************************************************************
     * Methods
     *************************************************************************************************************/

    /*
     * Retrieve whether Bluetooth is supported on this device
     */
    public static Boolean isSupported()
    {
        // getDefaultAdapter returns null when the device has no Bluetooth hardware.
        return (BluetoothAdapter.getDefaultAdapter() != null);
    }


    /**
     * Performs initialisation of the context
     */
    public void initialise()
    {
        // Each step is guarded, so calling initialise again keeps the same list, adapter and
        // receivers instead of replacing them.
        if (_connections == null) {
            _connections = new ArrayList<Connection>();
        }

        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        registerReceivers();
    }

    /**
     * Create and register the receivers if we have not already
     */
    public void registerReceivers()
    {
        // This guard prevents a second registration, which would deliver each broadcast twice.
        if (stateReceiver == null) {
            // register for state changes
            IntentFilter filter = new IntentFilter();
            // The state receiver covers adapter power, scan mode, bonding and ACL disconnects.
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            stateReceiver = new BluetoothStateReceiver();
            getActivity().registerReceiver(stateReceiver, filter);
        }

        if (discoveryReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // The discovery receiver covers found devices and the start and end of a scan.
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            discoveryReceiver = new BluetoothDiscoveryReceiver();
            getActivity().registerReceiver(discoveryReceiver, filter);
        }
    }


    /**
     * Begins a connection to the device.  This will be shown in the connections array and we
     * will dispatch events to update the connection status
     * @param device
     * @param uuid
     * @param secure
     * @return
     */
    public synchronized Boolean connect(BluetoothDevice device, UUID uuid, Boolean secure)
    {
        // Connections only start while the adapter is fully on; the turning-on and turning-off
        // states also return false. No event is sent here, unlike the duplicate case below.
        if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }

        // Outgoing connections are unique per device address plus UUID. The name is ignored by the
        // lookup.
        Connection connection = getConnection(device, uuid, "", false);
        if (connection != null) {
            // connection exists,
            dispatchStatusEventAsync(
                    "bluetooth:connection:connect:error",
                    BluetoothHelper.connectionToXML(connection.getUUID(), connection.getDevice(), "connection:exists")
            );
            return false;
        }

        // Cancel any discovery as it will slow down a connection
        adapter.cancelDiscovery();

        // The connection is tracked before the connecting event goes out, so disconnect and
        // closeAll can reach it from this point.
        connection = new Connection(device, adapter, uuid, "", secure, false);
        _connections.add(connection);
        dispatchStatusEventAsync(
                "bluetooth:connection:connecting",
                BluetoothHelper.connectionToXML(connection.getUUID(), connection.getDevice(), "")
        );
        return true;
    }


    /**
     * Disconnects the connection
     *
     * @param device
     * @param uuid
     * @return
     */
    public synchronized Boolean disconnect(BluetoothDevice device, UUID uuid)
    {
        // uuid must be non-null, since toString is called on it before any lookup.
        Logger.d(TAG, String.format("disconnect( %s )", uuid.toString()));

        // Matches only outgoing connections; listeners are removed through close instead. Returns
        // false when nothing matches.
        Connection connection = getConnection(device, uuid, "", false);
        if (connection != null) {
            connection.cancel();
            _connections.remove(connection);
            return true;
        }
        return false;
    }


    /**
     * Begins listening for incoming connection requests.
     *
     * @param uuid
     * @param name
     * @param secure
     * @return
     */
    public synchronized Boolean listen(UUID uuid, String name, Boolean secure)
    {
        if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }

        // One listener per UUID. The name and the secure flag play no part in the match.
        Connection connection = getConnection(null, uuid, "", true);
        if (connection != null) {
            // connection exists,
            dispatchStatusEventAsync(
                    "bluetooth:connection:listen:error",
                    BluetoothHelper.connectionToXML(uuid, null, "connection:exists")
            );
            return false;
        }

        // Cancel any discovery as it will slow down a connection
        adapter.cancelDiscovery();

        // A null device together with the listener flag marks this as an incoming-connection
        // listener.
        connection = new Connection(null, adapter, uuid, name, secure, true);
        _connections.add(connection);
        dispatchStatusEventAsync(
                "bluetooth:connection:listening",
                BluetoothHelper.connectionToXML(connection.getUUID(), connection.getDevice(), "")
        );
        return true;
    }


    /**
     * Stops listening for incoming connections and closes this connection
     *
     * @param uuid
     * @param secure
     * @return
     */
    public synchronized Boolean close(UUID uuid, Boolean secure)
    {
        Logger.d(TAG, String.format("close( %s )", uuid.toString()));

        // Finds the listener by UUID alone; the secure argument does not affect which one is
        // closed.
        Connection connection = getConnection(null, uuid, "", true);
        if (connection != null) {
            connection.cancel();
            _connections.remove(connection);
            return true;
        }
        return false;
    }

    /**
     * Disconnects and closes all connections
     * @return
     */
    public synchronized Boolean closeAll()
    {
        Logger.d(TAG, "closeAll()");

        // Listeners and outgoing connections are all cancelled first, then the list is cleared in
        // one step rather than removing entries during iteration.
        for (Connection connection : _connections) {
            connection.cancel();
        }
        _connections.clear();
        return true;
    }


    /**
     * This is called once a connection has been closed to remove the connection object
     * from the open connections list
     * @param uuid
     */
    public synchronized void cleanupConnection(UUID uuid)
    {
        Logger.d(TAG, String.format("cleanupConnection( %s )", uuid.toString() ));
        // Matches by UUID only, so it removes whichever connection with that UUID comes first,
        // listener or outgoing. Returning right after the removal stops the for-each from
        // advancing over the modified ArrayList, which would throw
        // ConcurrentModificationException.
        for (Connection connection : _connections) {
            if (compareUUID(connection.getUUID(), uuid)) {
                _connections.remove(connection);
                return;
            }
        }
    }


    /**
     * Returns the open connection matching the device and uuid, or the listener with the uuid
     *
     * @param device
     * @param uuid
     * @param name
     * @param listener
     * @return
     */
    public Connection getConnection(BluetoothDevice device, UUID uuid, String name, Boolean listener)
    {
        // With listener true only the UUID is compared. Otherwise the device address and UUID must
        // both match, and device must be non-null because getAddress is called on it.
        for (Connection connection : _connections) {
            if (listener) {
                if (connection.isListener() && compareUUID(connection.getUUID(), uuid)) {
                    return connection;
                }
            }
            else {
                if (!connection.isListener() && connection.getDevice().getAddress().equals(device.getAddress()) && compareUUID(connection.getUUID(), uuid)) {
                    return connection;
                }
            }
        }
        return null;
    }

    /**
     * Return the connected connection with this UUID
     *
     * @param uuid
     * @return
     */
    public Connection getConnection(String uuid)
    {
        Logger.d(TAG, String.format("getConnection( %s )", uuid ));
        for (Connection connection : _connections) {
            // Connections that are still connecting or only listening are skipped, so this returns
            // null until a link is up.
            if (compareUUID(connection.getUUID(), uuid) && connection.isConnected()) {
                return connection;
            }
        }
        return null;
    }


    /*************************************************************************************************************
     * Helpers
     *************************************************************************************************************/

    /**
     * Case-insensitive comparison of two UUIDs
     *
     * @param u1
     * @param u2
     * @return
     */
    public boolean compareUUID(UUID u1, UUID u2)
    {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale.
        return u1.toString().toLowerCase(Locale.ENGLISH).equals(
                u2.toString().toLowerCase(Locale.ENGLISH)
        );
    }


    /**
     * Case-insensitive comparison of a UUID with a UUID string
     *
     * @param u1
     * @param u2
     * @return
     */
    public boolean compareUUID(UUID u1, String u2)
    {
        // Upper- or lower-case hex in u2 matches the same UUID. u2 must be non-null and in the
        // hyphenated form UUID.toString produces; it is not parsed, so other spellings never
        // match.
        return u1.toString().toLowerCase(Locale.ENGLISH).equals(
                u2.toLowerCase(Locale.ENGLISH)
        );
    }


    /**
     * Dispatch an event/status to the AS3 layer.
     *
     * @param event
     * @param message
     */
    @Override
    public void dispatchEvent(String event, String message) {
        // Route used by shared extension code; events reach AS3 asynchronously.
        dispatchStatusEventAsync(event, message);
    }

}
