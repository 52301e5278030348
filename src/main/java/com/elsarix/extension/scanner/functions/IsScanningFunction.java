/*
 * Casts the context to ScannerContext and returns the controller's isScanning flag as an
 * FREObject; any exception, including a failed cast, is reported through Errors and null is
 * returned.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.utils.Errors;

public class IsScanningFunction implements FREFunction
{
@Override
public FREObject call(FREContext context, FREObject[] args)
{
    FREObject fre = null;
	try
	{
	    ScannerContext c = (ScannerContext)context;
        fre = FREObject.newObject( c.controller().isScanning() );
	}
	catch (Exception e)
	{
		Errors.handleException(context, e);
	}
	return fre;
}

}
