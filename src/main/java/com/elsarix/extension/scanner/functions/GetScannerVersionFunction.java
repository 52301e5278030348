/*
 * Native function that returns the fixed string "1.8.4" to the AIR caller; if creating the
 * FREObject throws, the error goes to Errors and null is returned.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.utils.Errors;

public class GetScannerVersionFunction implements FREFunction
{
@Override
public FREObject call(FREContext context, FREObject[] args)
{
    FREObject fre = null;
	try
	{
        fre = FREObject.newObject( "1.8.4" );
	}
	catch (Exception e)
	{
		Errors.handleException(context, e);
	}
	return fre;
}

}
