/*
 * Returns the controller's hasAccess result when the context's v flag is true, and false without
 * calling the controller otherwise; exceptions go to the single-argument Errors.handleException
 * and yield null.
 */
package com.elsarix.extension.scanner.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.utils.Errors;

public class HasAccessFunction implements FREFunction
{
@Override
public FREObject call( FREContext context, FREObject[] args )
{
    FREObject fre = null;
    try
    {
        ScannerContext c = (ScannerContext) context;
        fre = FREObject.newObject( c.v ? c.controller().hasAccess() : false );
    }
    catch (Exception e)
    {
        Errors.handleException( e );
    }
    return fre;
}

}
