/*
 * Native function that returns the fixed string "Android"; only FREWrongThreadException is caught
 * and passed to Errors, and the caller then receives null.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.scanner.utils.Errors;

public class ImplementationFunction implements FREFunction
{
@Override
public FREObject call(FREContext context, FREObject[] args)
{
    FREObject fre = null;
	try
	{
        fre = FREObject.newObject( "Android" );
	}
	catch (FREWrongThreadException e)
	{
		Errors.handleException(context, e);
	}
	return fre;
}

}
