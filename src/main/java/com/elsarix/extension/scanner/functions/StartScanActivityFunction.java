/*
 * Reads three arguments in a fixed order: activity options at index 0, scanner options at 1 and
 * camera options at 2. It then starts the controller's scan activity and returns that call's
 * result. Any parse or start failure is reported through Errors and yields null.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.controller.ActivityOptions;
import com.elsarix.extension.scanner.controller.CameraOptions;
import com.elsarix.extension.scanner.controller.ScannerOptions;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.ScannerFREUtils;

public class StartScanActivityFunction implements FREFunction
{
@Override
public FREObject call( FREContext context, FREObject[] args )
{
    FREObject fre = null;
    try
    {
        ScannerContext c = (ScannerContext) context;
        ActivityOptions activityOptions = ScannerFREUtils.activityOptionsFromObject( args[0] );
        ScannerOptions scannerOptions = ScannerFREUtils.scannerOptionsFromObject( args[1] );
        CameraOptions cameraOptions = ScannerFREUtils.cameraOptionsFromObject( args[2] );
        // startScanActivity takes the scanner options first, so its parameter order differs from
        // the argument array order.
        fre = FREObject.newObject( c.controller().startScanActivity( scannerOptions, activityOptions, cameraOptions ) );
    }
    catch (Exception e)
    {
        Errors.handleException( context, e );
    }
    return fre;
}

}
