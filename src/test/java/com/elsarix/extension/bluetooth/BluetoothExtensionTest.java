/*
 * Exercises the Bluetooth extension under Robolectric by calling its functions by name through the
 * Air host. Each test then checks return values, the intents the host activity started, the shadow
 * adapter and sockets, and the status events the extension dispatches. setUp turns the shadow
 * adapter on and names one remote device, so every call and broadcast sees a powered adapter and a
 * known "Printer". Connections and listeners are reached through the static
 * BluetoothExtension.context, which dispose clears. Device details come back as XML-like strings,
 * so assertions match substrings of them, and the connect and read helpers carry the steps shared
 * by the socket tests.
 */
package com.elsarix.extension.bluetooth;

import static host.Air.await;
import static host.Air.object;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.provider.Settings;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import host.Air;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothExtensionTest {

    /**
     * UUID string shared by the connect helper and the socket tests; lower-case copies of it check
     * that matching ignores case.
     */
    private static final String SPP = "00001101-0000-1000-8000-00805F9B34FB";

    private AppEntry activity;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private Air air;

    @Before
    public void setUp() {
        activity = Air.start().get();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // State and the enabled flag are set separately because getState and isEnabled are
        // asserted apart.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        // Connect calls look the device up by this same address, so they reach the shadow device
        // named "Printer".
        device = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setName("Printer");
        air = new Air(new BluetoothExtension());
    }

    @After
    public void tearDown() {
        air.extension.dispose();
    }

    @Test
    public void reportsSupportVersionAndImplementation() throws Exception {
        assertTrue(air.call("isSupported").getAsBool());
        assertEquals("1.4", air.call("version").getAsString());
        assertEquals("Android", air.call("implementation").getAsString());
    }

    @Test
    public void switchesPowerAndReportsState() throws Exception {
        // disable and enable both report success, isEnabled follows each of them, and getState
        // maps STATE_ON to "state:on".
        assertTrue(air.call("disable").getAsBool());
        assertFalse(air.call("isEnabled").getAsBool());
        assertTrue(air.call("enable").getAsBool());
        assertTrue(air.call("isEnabled").getAsBool());
        assertEquals("state:on", air.call("getState").getAsString());

        // A broadcast sent from the host activity reaches the extension's receiver, and the state
        // name becomes the event's level.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        assertEquals("state:turning:off", await("bluetooth:state:changed"));
    }

    @Test
    public void enableWithUIAsksTheUser() throws Exception {
        // With the adapter off, enableWithUI asks the user by starting ACTION_REQUEST_ENABLE for a
        // result.
        shadowOf(adapter).setEnabled(false);
        assertTrue(air.call("enableWithUI").getAsBool());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void showSettingsOpensBluetoothSettings() throws Exception {
        assertTrue(air.call("showSettings").getAsBool());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void listsPairedDevices() throws Exception {
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:CC:DD");
        shadowOf(other).setName("Headset");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device, other)));

        FREArray devices = (FREArray) air.call("getPairedDevices");
        assertEquals(2, devices.getLength());
        // The bonded set has no fixed order, so both entries are joined before searching, and the
        // first match also checks that the name tag comes just before the address tag.
        String xml = devices.getObjectAt(0).getAsString() + devices.getObjectAt(1).getAsString();
        assertTrue(xml, xml.contains("<deviceName>Printer</deviceName><address>00:11:22:33:AA:BB</address>"));
        assertTrue(xml, xml.contains("<deviceName>Headset</deviceName>"));
    }

    @Test
    public void scansAndReportsFoundDevices() throws Exception {
        assertTrue(air.call("startScan").getAsBool());
        assertTrue(adapter.isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        await("bluetooth:scan:started");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(await("bluetooth:device:found").contains("<deviceName>Printer</deviceName>"));
        // This device gets no name. Its found event must still end with the address and a state of
        // 10, which is BluetoothDevice.BOND_NONE.
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:CC:DD");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unnamed));
        assertTrue(await("bluetooth:device:found").endsWith("<address>00:11:22:33:CC:DD</address><state>10</state></device>"));

        assertTrue(air.call("cancelScan").getAsBool());
        assertFalse(adapter.isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        await("bluetooth:scan:finished");
    }

    @Test
    public void makesDiscoverableAndReportsScanMode() throws Exception {
        // The second argument is the discoverable duration in seconds, and it is passed through as
        // EXTRA_DISCOVERABLE_DURATION.
        assertTrue(air.call("setDeviceDiscoverable", true, 120).getAsBool());
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        assertEquals(120, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        // Starting the request does not change the scan mode, so isDiscoverable stays false until
        // the shadow adapter's mode is set.
        assertFalse(air.call("isDiscoverable").getAsBool());
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        assertTrue(air.call("isDiscoverable").getAsBool());
        assertEquals("scan:mode:connectable:discoverable", air.call("getScanMode").getAsString());

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE));
        assertEquals("scan:mode:connectable", await("bluetooth:scan:mode:changed"));
    }

    @Test
    public void connectsOnceToADeviceAndUUID() throws Exception {
        // The "connecting" event is queued at once and read with Air.next, while "connected" comes
        // later from the connect work and needs await.
        assertTrue(air.call("connect", object("address", "00:11:22:33:AA:BB"), SPP, true).getAsBool());
        assertEquals("bluetooth:connection:connecting", Air.next());
        assertTrue(await("bluetooth:connection:connected").contains("<deviceName>Printer</deviceName>"));

        // A second connect to the same device with the UUID in lower case is refused as
        // connection:exists, so UUID matching ignores case.
        assertFalse(air.call("connect", object("address", "00:11:22:33:AA:BB"), SPP.toLowerCase(), true).getAsBool());
        assertTrue(await("bluetooth:connection:connect:error").contains("<message>connection:exists</message>"));

        // A malformed UUID returns false and dispatches invalid:uuid instead of throwing.
        assertFalse(air.call("connect", object("address", "00:11:22:33:AA:BB"), "not-a-uuid", true).getAsBool());
        assertTrue(await("bluetooth:connection:connect:error").contains("<message>invalid:uuid</message>"));
    }

    @Test
    public void writesAndReadsBytesOverAConnection() throws Exception {
        BluetoothSocket socket = connect();

        FREByteArray out = FREByteArray.newByteArray();
        // The length must be set before acquire so the buffer has room for the three bytes, and
        // getBytes is valid only between acquire and release.
        out.setProperty("length", FREObject.newObject(3));
        out.acquire();
        out.getBytes().put(new byte[] { 1, 2, 3 });
        out.release();
        assertTrue(air.call("writeBytes", SPP, out).getAsBool());
        byte[] written = new byte[3];
        assertEquals(3, shadowOf(socket).getOutputStreamSink().read(written));
        assertArrayEquals(new byte[] { 1, 2, 3 }, written);

        // Bytes fed into the socket's input are announced by a "received" event and then returned
        // by readBytes. A second read is empty, so each read drains what was buffered.
        shadowOf(socket).getInputStreamFeeder().write(new byte[] { 9, 8, 7 });
        await("bluetooth:connection:received");
        assertArrayEquals(new byte[] { 9, 8, 7 }, read());
        assertArrayEquals(new byte[0], read());
    }

    @Test
    public void listensAcceptsADeviceAndCloses() throws Exception {
        String uuid = UUID.randomUUID().toString();
        assertTrue(air.call("listen", uuid, false).getAsBool());
        await("bluetooth:connection:listening");

        // Reaches the listener's server socket by reflection. getConnection with a null device and
        // the listen flag set finds the listening connection, and from it come _listenThread and
        // then _serverSocket, where deviceConnected simulates an incoming link.
        BluetoothServerSocket server = ReflectionHelpers.getField(
                ReflectionHelpers.getField(context().getConnection(null, UUID.fromString(uuid), "", true), "_listenThread"),
                "_serverSocket");
        shadowOf(server).deviceConnected(device);
        assertTrue(await("bluetooth:connection:connected").contains("<deviceName>Printer</deviceName>"));

        // The first close removes the listener; the second finds nothing and returns false.
        assertTrue(air.call("close", uuid, false).getAsBool());
        assertNull(context().getConnection(null, UUID.fromString(uuid), "", true));
        assertFalse(air.call("close", uuid, false).getAsBool());
    }

    @Test
    public void disconnectsAConnection() throws Exception {
        connect();
        // Disconnect behaves like close: true once, then false after the connection is gone.
        assertTrue(air.call("disconnect", object("address", "00:11:22:33:AA:BB"), SPP).getAsBool());
        assertNull(context().getConnection(SPP));
        assertFalse(air.call("disconnect", object("address", "00:11:22:33:AA:BB"), SPP).getAsBool());
    }

    @Test
    public void closeAllAndDisposeEndEveryConnection() throws Exception {
        connect();
        String uuid = UUID.randomUUID().toString();
        air.call("listen", uuid, false);
        // closeAll ends both the outgoing connection and the listener.
        assertTrue(air.call("closeAll").getAsBool());
        assertNull(context().getConnection(SPP));
        assertNull(context().getConnection(null, UUID.fromString(uuid), "", true));

        air.call("listen", uuid, false);
        // After dispose the static context is null. Events are cleared, and the state broadcast
        // that follows must dispatch nothing.
        air.extension.dispose();
        assertNull(BluetoothExtension.context);
        FREContext.STATUS_EVENTS.clear();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertNull(Air.next());
        // A new extension is wrapped so that tearDown's dispose has something to act on.
        air = new Air(new BluetoothExtension());
    }

    @Test
    public void reportsBondAndAclEvents() throws Exception {
        air.call("isEnabled");
        // A bonding broadcast without a device still yields an event; the bonded one carries the
        // device and its XML.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING));
        await("bluetooth:device:bonding");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(await("bluetooth:device:bonded").contains("<deviceName>Printer</deviceName>"));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
        await("bluetooth:device:disconnect:requested");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        await("bluetooth:device:disconnected");
    }

    @Test
    public void vdkRefusesEveryKey() throws Exception {
        // Any key is refused, and the context's v flag stays false.
        assertFalse(air.call("vdk", "any-key", 1).getAsBool());
        assertFalse(context().v);
    }

    @Test
    public void matchesUUIDsWhateverTheirCase() {
        UUID uuid = UUID.fromString(SPP);
        // compareUUID accepts either a string or a UUID as the second argument, and both compare
        // without regard to case.
        assertTrue(context().compareUUID(uuid, SPP));
        assertTrue(context().compareUUID(uuid, UUID.fromString(SPP.toLowerCase())));
        assertFalse(context().compareUUID(uuid, UUID.randomUUID()));
    }

    @Test
    public void findsOnlyConnectionsThatAreUp() throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP));
        // While the socket's connect is blocked, getConnection returns null. Only a connection
        // that has finished connecting is found.
        shadowOf(socket).blockConnect();
        air.call("connect", object("address", "00:11:22:33:AA:BB"), SPP, true);
        assertNull(context().getConnection(SPP));
        shadowOf(socket).unblockConnect();
        await("bluetooth:connection:connected");
        // UUID.toString always gives lower case, so the stored UUID compares equal to
        // SPP.toLowerCase().
        assertEquals(SPP.toLowerCase(), context().getConnection(SPP).getUUID().toString());
    }

    @Test
    public void namesStatesAndScanModes() throws Exception {
        assertEquals("state:off", BluetoothHelper.getStateString(BluetoothAdapter.STATE_OFF));
        assertEquals("state:turning:on", BluetoothHelper.getStateString(BluetoothAdapter.STATE_TURNING_ON));
        // Any value outside the known states, such as ERROR, falls back to "state:unknown".
        assertEquals("state:unknown", BluetoothHelper.getStateString(BluetoothAdapter.ERROR));
        assertEquals("scan:mode:none", BluetoothHelper.getScanModeString(BluetoothAdapter.SCAN_MODE_NONE));
        assertEquals("scan:mode:connectable", BluetoothHelper.getScanModeString(BluetoothAdapter.SCAN_MODE_CONNECTABLE));
        // With null as the second argument, the bond state is still written as the string of its
        // int value.
        assertEquals(String.valueOf(BluetoothDevice.BOND_NONE),
                BluetoothHelper.deviceToFREObject(device, null).getProperty("state").getAsString());
    }

    private BluetoothContext context() {
        // Reads the static field on every call, so the result follows dispose and any new
        // extension.
        return BluetoothExtension.context;
    }

    /** Connects to the device over the serial port UUID and gives the socket of the link. */
    private BluetoothSocket connect() throws Exception {
        air.call("connect", object("address", "00:11:22:33:AA:BB"), SPP, true);
        await("bluetooth:connection:connected");
        return device.createRfcommSocketToServiceRecord(UUID.fromString(SPP));
    }

    private byte[] read() throws Exception {
        FREByteArray bytes = (FREByteArray) air.call("readBytes", SPP);
        bytes.acquire();
        // The byte array's length is cast to int to size the copy, and the bytes are read only
        // while acquired.
        byte[] read = new byte[(int) bytes.getLength()];
        bytes.getBytes().get(read);
        bytes.release();
        return read;
    }
}
