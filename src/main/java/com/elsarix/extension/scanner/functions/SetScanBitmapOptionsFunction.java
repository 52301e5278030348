/*
 * Converts the first argument into ScannerOptions and passes them to the controller's
 * setScanBitmapOptions.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.controller.ScannerOptions;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.ScannerFREUtils;

public class SetScanBitmapOptionsFunction implements FREFunction
{
@Override
public FREObject call( FREContext context, FREObject[] args )
{
    FREObject fre = null;
    try
    {
        ScannerContext c = (ScannerContext) context;
        ScannerOptions options = ScannerFREUtils.scannerOptionsFromObject( args[0] );
        c.controller().setScanBitmapOptions( options );
    }
    catch (Exception e)
    {
        Errors.handleException( context, e );
    }
    // fre is never assigned, so the caller gets null both on success and after a failure reported
    // through Errors.
    return fre;
}

}
