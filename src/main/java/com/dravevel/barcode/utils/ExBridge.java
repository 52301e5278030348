package com.dravevel.barcode.utils;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.dravevel.barcode.AirCommand;
import com.google.zxing.client.android.CaptureActivity;

/**
 * Started by the openCamera command: opens the scan screen for the requested formats, then beeps,
 * vibrates and sends the scanned text to the AS3 side, or a cancel when nothing was scanned.
 */
public class ExBridge extends Activity {

	private static final int SCAN_REQUEST = 0;

	private static final String EVENT_RESULT = "onScanResult";
	private static final String EVENT_CANCELED = "onScanCanceled";

	private String _beepFile;
	private boolean _toVibrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the scan screen opens, so it is in place for as long as the scan lasts.
		AirCommand.BARCODE_STARTER = this;

		Intent intent = getIntent();
		// A missing beep extra gives null, which means no beep. A missing vibrate extra means no
		// vibration.
		_beepFile = intent.getStringExtra("extraKey_beepFile");
		_toVibrate = intent.getBooleanExtra("extraKey_toVibrate", false);

		Intent scanIntent = new Intent(this, CaptureActivity.class);
		scanIntent.setAction("com.google.zxing.client.android.SCAN");
		// Missing extras go on as null values.
		scanIntent.putExtra("SCAN_FORMATS", intent.getStringExtra("extraKey_scanTypes"));
		scanIntent.putExtra("PROMPT_MESSAGE", intent.getStringExtra("extraKey_cancelLabel"));
		// The result comes back to onActivityResult under SCAN_REQUEST.
		startActivityForResult(scanIntent, SCAN_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == SCAN_REQUEST) {
			// The intent can be null, e.g. when the scan is backed out of.
			String scanResult = (intent == null) ? null : intent.getStringExtra("SCAN_RESULT");
			// Only an OK result that carries text counts as a scan. Anything else is sent as a
			// cancel with an empty message.
			if (resultCode == RESULT_OK && scanResult != null) {
				beep();
				if (_toVibrate) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
				}
				AirCommand.toDispatch(EVENT_RESULT, scanResult);
			} else {
				AirCommand.toDispatch(EVENT_CANCELED, "");
			}
			// Finishes after both outcomes. Results for other request codes leave it open.
			finish();
		}
	}

	/** Plays the beep file, when one was given and it can be played. */
	private void beep() {
		// An empty path also means no beep.
		if (_beepFile != null && _beepFile.length() > 0) {
			MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(new File(_beepFile)));
			// MediaPlayer.create gives null when the file cannot be played.
			if (player != null) {
				player.start();
			}
		}
	}

}
