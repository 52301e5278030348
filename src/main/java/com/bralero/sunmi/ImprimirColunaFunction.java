/*
 * Native extension function that copies its first five arguments as strings into one array and
 * prints them through Imprimir.imprimirColuna; any failure shows a dialog and logs the message.
 */
package com.bralero.sunmi;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.bralero.sunmi.impressora.Imprimir;

public class ImprimirColunaFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {

		ImprimirSunmiContext _context = (ImprimirSunmiContext) context;
		Activity activity = _context.activity;
		
		Imprimir imprimir = new Imprimir(activity);
		AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
		try{
			// The call needs at least five arguments; fewer throws an index exception that the
			// catch below handles.
			String []texto=new String[5];
			texto[0] = args[0].getAsString();
			texto[1] = args[1].getAsString();
			texto[2] = args[2].getAsString();
			texto[3] = args[3].getAsString();
			texto[4] = args[4].getAsString();
			imprimir.imprimirColuna(texto);

		} catch (Exception e) {
			builder.setMessage("Erro coluna").setNeutralButton("OK", null).show();
			Log.e("AIR_AndroidDialog", e.getMessage());
		}
		// Returns null to the caller whether printing succeeded or failed.
		return null;
	}
}
