/*
 * Turns the adapter's discovery broadcasts into status events on the extension's context. A found
 * device is converted to XML together with its device class by BluetoothHelper.deviceToXML, while
 * the start and end of discovery send empty messages. Any other action is logged and otherwise
 * ignored.
 */
package com.elsarix.extension.bluetooth.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;

/**
 * Forwards the broadcasts of a device scan to the extension context: each device found, and the
 * start and end of the scan.
 */
public class BluetoothDiscoveryReceiver
        extends BroadcastReceiver
{
    public static String TAG = BluetoothExtension.ID + "::BluetoothDiscoveryReceiver";


    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        Log.d(TAG, action);

        // Read on each broadcast from the static field that createContext sets and dispose clears,
        // so events go to the context current at that moment.
        BluetoothContext extensionContext = BluetoothExtension.context;

        if (BluetoothDevice.ACTION_FOUND.equals(action))
        {
            extensionContext.dispatchStatusEventAsync( "bluetooth:device:found", BluetoothHelper.deviceToXML(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS)) );
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
        {
            extensionContext.dispatchStatusEventAsync( "bluetooth:scan:started", "" );
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
        {
            extensionContext.dispatchStatusEventAsync( "bluetooth:scan:finished", "" );
        }
    }
}
