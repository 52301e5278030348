package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.util.Xml;

import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.utils.Errors;

import java.io.StringWriter;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/**
 * Static helpers that turn devices and connections into XML strings or FREObjects for the AS3
 * side.
 */
public class BluetoothHelper
{

    /**
     * Returns a new byte array containing the first aLength bytes of a
     * followed by the first bLength bytes of b.
     *
     * @param a		the first byte array
     * @param b		the second byte array
     * @param aLength	the number of bytes taken from a
     * @param bLength	the number of bytes taken from b
     * @return		the new byte array containing both, a then b
     */
    public static byte[] concatenateByteArrays(byte[] a, byte[] b, int aLength, int bLength)
    {
        // Example: aLength 4 and bLength 3 give a 7-byte array with b's bytes starting at index 4.
        // Lengths longer than their arrays make arraycopy throw IndexOutOfBoundsException.
        byte[] c = new byte[aLength + bLength];
        System.arraycopy(a, 0, c, 0, aLength);
        System.arraycopy(b, 0, c, aLength, bLength);
        return c;
    }


    /**
     * Convert the bond state into a string
     *
     * @param state
     * @return
     */
    public static String getBondStateString(int state)
    {
        // Emits the raw integer, not a name. The fixed locale keeps the output as plain decimal
        // digits whatever the device locale.
        return String.format(Locale.UK, "%d", state);
    }



    /**
     * Get the device class as a string
     *
     * ref: https://developer.android.com/reference/android/bluetooth/BluetoothClass.Device.html
     *
     * @param deviceClass
     * @return
     */
    public static String getDeviceClassString(int deviceClass)
    {
        // The raw class value in decimal, for the AS3 side to interpret.
        return String.format(Locale.UK, "%d", deviceClass);
    }


    /**
     * Get the major device class as a string
     *
     * ref: https://developer.android.com/reference/android/bluetooth/BluetoothClass.Device.html
     *
     * @param deviceClass
     * @return
     */
    public static String getMajorDeviceClassString(int deviceClass)
    {
        return String.format(Locale.UK, "%d", deviceClass);
    }



    /**
     * Convert the device to an XML string
     *
     * @param device
     * @return
     */
    public static String deviceToXML(BluetoothDevice device, BluetoothClass bluetoothClass)
    {
        // Falls back to the device's own class. If that throws, the class stays null and the
        // bluetoothClass element is left out.
        if (bluetoothClass == null) {
            try {
                bluetoothClass = device.getBluetoothClass();
            }
            catch (Exception e) {
                // no bluetooth class info
            }
        }

        // If serialization fails, whatever was written so far is returned, possibly an empty
        // string.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            writeDeviceToXML(serializer, device, bluetoothClass);
            serializer.endDocument();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }


    /**
     * Convert the device to a FREObject
     *
     * @param device
     * @param bluetoothClass
     * @return
     */
    public static FREObject deviceToFREObject(BluetoothDevice device, BluetoothClass bluetoothClass)
    {
        // Stays null if the AS3 object cannot be created. A failure after creation returns a
        // partly filled object.
        FREObject device_ = null;
        if (bluetoothClass == null) {
            try {
                bluetoothClass = device.getBluetoothClass();
            }
            catch (Exception e) {
                // no bluetooth class info
            }
        }

        try {
            // This class name must match the AS3 class shipped with the extension.
            device_ = FREObject.newObject("com.elsarix.extension.bluetooth.BluetoothDevice", null);

            device_.setProperty("deviceName", FREObject.newObject(device.getName()));
            device_.setProperty("address", FREObject.newObject(device.getAddress()));
            device_.setProperty("state", FREObject.newObject(BluetoothHelper.getBondStateString(device.getBondState())));

            // No class info means the bluetoothClass property is left unset.
            if (bluetoothClass != null) {
                FREObject bluetoothClass_ = FREObject.newObject("com.elsarix.extension.bluetooth.BluetoothClass", null);
                bluetoothClass_.setProperty("deviceClass", FREObject.newObject(bluetoothClass.getDeviceClass()));
                bluetoothClass_.setProperty("majorDeviceClass", FREObject.newObject(bluetoothClass.getMajorDeviceClass()));

                device_.setProperty("bluetoothClass", bluetoothClass_);
            }
        }
        catch (Exception e) {
            Errors.handleException(BluetoothExtension.context, e);
        }

        return device_;
    }


    /**
     * Converts a connection to an XML string
     *
     * @param uuid
     * @param device
     * @param message
     * @return
     */
    public static String connectionToXML(UUID uuid, BluetoothDevice device, String message)
    {
        // uuid must be non-null here, whereas the String overload skips a null uuid.
        return connectionToXML(uuid.toString(), device, message);
    }

    /**
     * Element order is uuid, message, device, and each one is left out when null. An empty message
     * still writes an empty message element, which is how callers mark success as opposed to
     * "connection:exists".
     */
    public static String connectionToXML(String uuid, BluetoothDevice device, String message)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "connection");

            if (uuid != null) {
                serializer.startTag("", "uuid");
                serializer.text(uuid.toString());
                serializer.endTag("", "uuid");
            }

            if (message != null) {
                serializer.startTag("", "message");
                serializer.text(message);
                serializer.endTag("", "message");
            }

            if (device != null) {
                // Always uses the device's own class, unlike deviceToXML, which accepts one from
                // the caller.
                writeDeviceToXML(serializer, device, device.getBluetoothClass());
            }

            serializer.endTag("", "connection");
            serializer.endDocument();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }


    /**
     * Writes this to an xml Serializer
     * @param serializer
     */
    public static void writeDeviceToXML(XmlSerializer serializer, BluetoothDevice device, BluetoothClass bluetoothClass)
    {
        // A null device writes nothing, so the enclosing element is still produced.
        if (device == null)
            return;

        try {
            serializer.startTag("", "device");

            serializer.startTag("", "deviceName");
            // A device with no name, such as an unknown discovered one, gets an empty element.
            if (device.getName() != null) serializer.text(device.getName());
            serializer.endTag("", "deviceName");

            serializer.startTag("", "address");
            serializer.text(device.getAddress());
            serializer.endTag("", "address");

            serializer.startTag("", "state");
            serializer.text(getBondStateString(device.getBondState()));
            serializer.endTag("", "state");

            if (bluetoothClass != null) {
                serializer.startTag("", "bluetoothClass");
                serializer.startTag("", "deviceClass");
                serializer.text(getDeviceClassString(bluetoothClass.getDeviceClass()));
                serializer.endTag("", "deviceClass");
                serializer.startTag("", "majorDeviceClass");
                serializer.text(getMajorDeviceClassString(bluetoothClass.getMajorDeviceClass()));
                serializer.endTag("", "majorDeviceClass");
                serializer.endTag("", "bluetoothClass");
            }

            serializer.endTag("", "device");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the scan mode as a state string
     *
     * @param mode
     * @return
     */
    public static String getScanModeString(int mode)
    {
        // Any other mode, SCAN_MODE_NONE included, reports "scan:mode:none".
        String state = "scan:mode:none";
        switch (mode) {
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                state = "scan:mode:connectable";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                state = "scan:mode:connectable:discoverable";
                break;
        }
        return state;
    }

    /**
     * Returns the state as a state string
     *
     * @param state
     * @return
     */
    public static String getStateString(int state)
    {
        // Values not listed, such as bond states, map to "state:unknown".
        String ret = "state:unknown";
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                ret = "state:off";
                break;
            case BluetoothAdapter.STATE_ON:
                ret = "state:on";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                ret = "state:turning:off";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                ret = "state:turning:on";
                break;
        }
        return ret;
    }
}
