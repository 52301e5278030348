/*
 * Forwards Bluetooth broadcasts to the ActionScript side as status events on the shared
 * BluetoothContext. Adapter state and scan mode changes carry names from BluetoothHelper, and a
 * completed bond carries the device as XML. Bonding, disconnect requests and disconnections carry
 * an empty string, and other actions are only logged.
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

import java.util.Locale;

public class BluetoothStateReceiver
        extends BroadcastReceiver
{
    public static String TAG = BluetoothExtension.ID + "::BluetoothStateReceiver";
    
    
    
    public BluetoothStateReceiver( )
    {
    }
    
    
    
    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        Log.d(TAG, String.format(Locale.UK, "%s", action));
        
        // Read on every broadcast, so BluetoothExtension.context must be set before any handled
        // action arrives.
        BluetoothContext extensionContext = BluetoothExtension.context;
        
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
            // A missing state extra defaults to BluetoothAdapter.ERROR, which is passed to
            // getStateString like any other value.
            extensionContext.dispatchStatusEventAsync( "bluetooth:state:changed", BluetoothHelper.getStateString( intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) );
        }
        else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))
        {
            extensionContext.dispatchStatusEventAsync( "bluetooth:scan:mode:changed", BluetoothHelper.getScanModeString( intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR)) );
        }
        
        
        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
        {
            // A missing extra gives -1. Only BOND_BONDING and BOND_BONDED dispatch, so BOND_NONE,
            // as after a failed or removed bond, sends no event.
            switch(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1))
            {
                case BluetoothDevice.BOND_BONDING:  extensionContext.dispatchStatusEventAsync( "bluetooth:device:bonding", "" );    break;
                // The device and its class extras are both handed to deviceToXML to build the
                // payload.
                case BluetoothDevice.BOND_BONDED:   extensionContext.dispatchStatusEventAsync( "bluetooth:device:bonded", BluetoothHelper.deviceToXML(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS)));    break;
            }
        }
        else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
        {
            extensionContext.dispatchStatusEventAsync( "bluetooth:device:disconnect:requested", "" );
        }
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
        {
            extensionContext.dispatchStatusEventAsync( "bluetooth:device:disconnected", "" );
        }
    }
    
    
}
