/*
 * Reads three arguments in a fixed order: viewport options at index 0, scanner options at 1 and
 * camera options at 2. It then starts an in-viewport scan through the controller and returns that
 * call's result. Any failure is reported through Errors and yields null.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.controller.CameraOptions;
import com.elsarix.extension.scanner.controller.ScannerOptions;
import com.elsarix.extension.scanner.controller.ViewportOptions;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.ScannerFREUtils;

public class StartScanInViewportFunction implements FREFunction
{
@Override
public FREObject call( FREContext context, FREObject[] args )
{
    FREObject fre = null;
    try
    {
        ScannerContext c = (ScannerContext) context;

        ViewportOptions viewportOptions = ScannerFREUtils.viewportOptionsFromObject( args[0] );
        ScannerOptions scannerOptions = ScannerFREUtils.scannerOptionsFromObject( args[1] );
        CameraOptions cameraOptions = ScannerFREUtils.cameraOptionsFromObject( args[2] );

        // Returns straight from the try block, so fre stays null and is returned only after an
        // exception.
        return FREObject.newObject( c.controller().startScanInViewport( scannerOptions, viewportOptions, cameraOptions ) );
    }
    catch (Exception e)
    {
        Errors.handleException( context, e );
    }
    return fre;
}

}
