package com.bralero.sunmi.impressora;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Prints on the device's built-in 58 mm receipt printer, which shows itself as the paired
 * Bluetooth device "InnerPrinter" and takes text over the serial port profile.
 */
public class Imprimir {

	/** Characters on one line of a 58 mm receipt. */
	public static final int LARGURA_LINHA = 32;

	private static final String IMPRESSORA = "InnerPrinter";
	/**
	 * The well-known serial port profile UUID.
	 */
	private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** The built-in printer is found through Bluetooth, so the activity is not needed. */
	public Imprimir(Activity activity) {
	}

	/**
	 * Prints the texts as one row of equal columns, each text cut or padded with spaces to the
	 * column's width, e.g. five texts in columns of six characters.
	 */
	public void imprimirColuna(String[] texto) throws IOException {
		// Integer division. Five texts get 32 / 5 = 6 characters each, 30 in all, and 2 columns
		// stay unused. An empty array throws ArithmeticException. More than 32 texts give width 0.
		int largura = LARGURA_LINHA / texto.length;
		StringBuilder linha = new StringBuilder();
		for (String coluna : texto) {
			// Width counts chars, not bytes. A null text throws NullPointerException.
			String celula = coluna.length() > largura ? coluna.substring(0, largura) : coluna;
			linha.append(celula);
			for (int i = celula.length(); i < largura; i++) {
				linha.append(' ');
			}
		}
		linha.append('\n');
		enviar(linha.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void enviar(byte[] dados) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new IOException("Sem Bluetooth para a impressora");
		}
		// The first paired device named InnerPrinter is used.
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (IMPRESSORA.equals(device.getName())) {
				// Each print opens a new connection.
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL);
				try {
					socket.connect();
					socket.getOutputStream().write(dados);
					socket.getOutputStream().flush();
				} finally {
					// The socket is closed even when connect or write throws, and the exception
					// still propagates.
					socket.close();
				}
				return;
			}
		}
		// Nothing is sent when no paired device has the printer's name.
		throw new IOException("Impressora " + IMPRESSORA + " nao encontrada");
	}
}
