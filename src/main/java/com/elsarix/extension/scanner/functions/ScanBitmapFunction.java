/*
 * Converts the BitmapData passed as the first argument into an Android Bitmap and scans it through
 * the controller. Each found symbol is turned into JSON by ScannerEvent.symbolToJSON, and the
 * whole list goes back as one JSON array string. A missing argument, a failed conversion or a scan
 * error is reported through Errors, and the caller gets null.
 */
package com.elsarix.extension.scanner.functions;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREImageUtils;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.events.ScannerEvent;
import com.elsarix.extension.scanner.utils.Errors;

import java.util.List;

import net.sourceforge.zbar.Symbol;

import org.json.JSONArray;

public class ScanBitmapFunction implements FREFunction
{
@Override
public FREObject call( FREContext context, FREObject[] args )
{
    FREObject fre = null;
    try
    {
        ScannerContext c = (ScannerContext) context;

        FREBitmapData freBmp = (FREBitmapData) args[0];
        Bitmap bmp = FREImageUtils.getFREObjectAsBitmap( freBmp );

        List<Symbol> symbols = c.controller().scanBitmap( bmp );

        JSONArray jsonSymbols = new JSONArray();
        // Each symbol keeps the order the controller returned; an empty list produces "[]".
        for (Symbol symbol : symbols)
        {
            jsonSymbols.put( ScannerEvent.symbolToJSON( symbol ) );
        }
        fre = FREObject.newObject( jsonSymbols.toString() );
    }
    catch (Exception e)
    {
        Errors.handleException( context, e );
    }
    return fre;
}

}
