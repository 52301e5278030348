/*
 * Reads a Rect from the first argument through ScannerFREUtils and passes it to the controller's
 * setScanViewport, returning that method's result as an FREObject; any exception is reported
 * through Errors and null returned.
 */
package com.elsarix.extension.scanner.functions;

import android.graphics.Rect;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.ScannerFREUtils;

public class SetScanViewportFunction implements FREFunction
{

@Override
public FREObject call(FREContext context, FREObject[] args)
{
    FREObject fre = null;
	try
	{
	    ScannerContext c = (ScannerContext)context;
        Rect rect = ScannerFREUtils.rectFromObject( args[0] );
        fre = FREObject.newObject( c.controller().setScanViewport( rect ) );
	}
	catch (Exception e)
	{
		Errors.handleException(context, e);
	}
	return fre;
}

}
