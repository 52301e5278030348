/*
 * Serves calls from the ActionScript side of an AIR extension, picking the action from the command
 * name in args[0]. openCamera fills a reused intent with scan settings from args[1] to args[4] and
 * starts the ExBridge activity. dispose finishes the activity held in the static BARCODE_STARTER,
 * and toDispatch sends an event through MyExtension.AS3_CONTEXT and then drops that reference.
 */
package com.dravevel.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.barcode.utils.ExBridge;
import com.google.zxing.client.android.R;
import com.myflashlab.Conversions;

public class AirCommand implements FREFunction {

	/**
	 * Static and shared by every instance; dispose can finish it only until toDispatch sets it to
	 * null.
	 */
	public static Activity BARCODE_STARTER;

	private boolean isDialogCalled = false;
	private boolean isDialogClicked = false;

	private enum commands {
		isTestVersion, dispose, isSupported, openCamera, warmup
	}

	private Intent _barcodeIntent;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		String command = Conversions.AirToJava_String(args[0]);

		if (ExConsts.DEBUGGING) {
			Log.i(ExConsts.TAG, "command = " + command);
		}

		// valueOf matches the exact enum constant name and throws IllegalArgumentException for any
		// other string, so only the five listed commands are accepted.
		switch (commands.valueOf(command)) {
		case isTestVersion:
			showTestVersionDialog(context);
			break;

		case dispose: {
			if (BARCODE_STARTER != null) {
				BARCODE_STARTER.finish();
			}
		}
			break;

		case isSupported:
			// Android releases below ICE_CREAM_SANDWICH_MR1 report false; that level and later
			// report true.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				result = Conversions.JavaToAir_Boolean(false);
			else
				result = Conversions.JavaToAir_Boolean(true);
			break;

		case openCamera: {
			// The intent is created once per instance and then reused; later calls clear its
			// extras first so keys from an earlier request cannot carry over.
			if (_barcodeIntent == null) {
				_barcodeIntent = new Intent(context.getActivity(), ExBridge.class);
			} else {
				_barcodeIntent.replaceExtras((Bundle) null);
			}
			_barcodeIntent.putExtra("extraKey_scanTypes", Conversions.AirToJava_String(args[1]));
			_barcodeIntent.putExtra("extraKey_beepFile", Conversions.AirToJava_String(args[2]));
			_barcodeIntent.putExtra("extraKey_toVibrate", Conversions.AirToJava_Boolean(args[3]));
			_barcodeIntent.putExtra("extraKey_cancelLabel", Conversions.AirToJava_String(args[4]));

			context.getActivity().startActivity(_barcodeIntent);
			// True means only that startActivity returned; it carries no scan result.
			result = Conversions.JavaToAir_Boolean(true);
		}
			break;

		case warmup:
			// Used only for diagnostics: it logs the view lookup in the host activity and the
			// string resource id, and the call returns null.
			toTrace("R.id.zxing_viewfinder_view: " + context.getActivity().findViewById(R.id.zxing_viewfinder_view));
			toTrace("R.string.zxing_msg_default_status: " + R.string.zxing_msg_default_status);
			break;
		}

		return result;
	}

	/**
	 * Dispatches an event to the AS3 side and releases the scanner activity.
	 * 
	 * @param eventName
	 *            name of the event
	 * @param code
	 *            data sent with the event
	 */
	public static void toDispatch(String eventName, String code) {
		// Requires createContext to have run so AS3_CONTEXT is set; the event is queued rather
		// than delivered within this call.
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eventName, code);
		BARCODE_STARTER = null;
	}

	// ------------------------------------------------------------------------------------[/
	// PRIVATE AND PROTECTED ________________________________________________________________]
	// -------------------------------------------------------------------------------------/
	private void toTrace(String str) {
		com.myflashlab.dependency.overrideAir.MyExtension.toTrace(MyExtension.ANE_NAME, getClass().getSimpleName(), str);
	}

	private void showTestVersionDialog(final FREContext context) {
		// The notice appears only when hasAnyDemoAne and isAneRegistered both return false;
		// otherwise nothing happens.
		if (com.myflashlab.dependency.overrideAir.MyExtension.hasAnyDemoAne() || com.myflashlab.dependency.overrideAir.MyExtension.isAneRegistered(MyExtension.ANE_NAME)) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
			builder.setTitle("DEMO ANE!");
			builder.setMessage("The library '" + MyExtension.ANE_NAME + "' is not registered!");
			// Not cancelable, so the dialog stays until OK is pressed.
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isDialogClicked = true;

				} // end onClick();
			});
			builder.create().show();
			isDialogCalled = true;
		}
	}
}// end AirCommand
