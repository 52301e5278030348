package com.elsarix.extension.bluetooth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The entry the AIR runtime makes for the Bluetooth extension. The one context it creates is kept
 * in context, where the receivers and connections send their events; it is initialised at once, so
 * that it can be disposed before any function has run.
 */
public class BluetoothExtension implements FREExtension
{
    public static final String ID = "com.elsarix.Bluetooth";

    /**
     * Static, so receivers and connections reach it without a reference. It is null before
     * createContext and after dispose.
     */
    public static BluetoothContext context = null;


    @Override
    public void initialize()
    {
    }


    @Override
    public FREContext createContext(String contextType)
    {
        // Each new context replaces the one held before.
        context = new BluetoothContext();
        context.initialise();
        return context;
    }


    @Override
    public void dispose()
    {
        // A second dispose finds null and does nothing.
        if (context != null)
        {
            context.dispose();
            context = null;
        }
    }
}
