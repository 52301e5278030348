/*
 * Runs the printer extension through the test host Air against a shadowed Bluetooth adapter whose
 * only bonded device is named InnerPrinter, the name Imprimir looks for. Each test calls
 * imprimirColuna, then checks the bytes the printer's serial socket received and whether an error
 * dialog appeared.
 */
package com.bralero.sunmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import host.Air;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ImprimirSunmiExtensionTest {

    private BluetoothAdapter adapter;
    private BluetoothDevice printer;
    private Air air;

    @Before
    public void setUp() {
        Air.start();
        adapter = BluetoothAdapter.getDefaultAdapter();
        printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("InnerPrinter");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        air = new Air(new ImprimirSunmiExtension());
    }

    @Test
    public void printsFiveTextsAsOneRow() throws Exception {
        // Five texts give 32 / 5 = 6 characters a column. "Cafe com leite" is cut to "Cafe c", the
        // others are padded with spaces, and a newline ends the row.
        air.call("imprimirColuna", "1", "Cafe com leite", "2", "3.50", "7.00");
        assertEquals("1     Cafe c2     3.50  7.00  \n", printed());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void showsTheErrorAndPrintsNothingWithoutFiveTextsOrAPrinter() throws Exception {
        // Four texts are expected to be refused with the "Erro coluna" dialog instead of being
        // printed.
        air.call("imprimirColuna", "1", "Cafe", "2", "3.50");
        assertEquals("Erro coluna", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", printed());

        // Clearing the first dialog means the next assertion sees only the dialog from the second
        // call.
        ShadowAlertDialog.reset();
        // With no bonded devices Imprimir finds no printer, and that failure is expected to show
        // the same dialog.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        air.call("imprimirColuna", "1", "Cafe", "2", "3.50", "7.00");
        assertEquals("Erro coluna", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", printed());
    }

    /** What the printer's serial port socket has received. */
    private String printed() throws Exception {
        // Uses the same serial port UUID that Imprimir connects with.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // The buffer is sized to the bytes available, so an empty sink gives an empty string.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
