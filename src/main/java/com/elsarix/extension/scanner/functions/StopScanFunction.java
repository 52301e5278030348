/*
 * Asks the controller to stop the current scan and returns the result of stopScan as an FREObject;
 * any exception is reported through Errors and null returned.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.utils.Errors;

public class StopScanFunction implements FREFunction
{
@Override
public FREObject call(FREContext context, FREObject[] args)
{
	FREObject fre = null;
	try
	{
        ScannerContext c = (ScannerContext)context;
        fre = FREObject.newObject( c.controller().stopScan() );
	}
	catch (Exception e)
	{
		Errors.handleException(context, e);
	}
	return fre;
}

}
