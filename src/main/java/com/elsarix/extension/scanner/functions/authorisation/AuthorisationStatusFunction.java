/*
 * Returns the controller's authorisation status string and logs it, but only when the context's v
 * flag is true. Otherwise it returns "unknown" without consulting the controller. Exceptions go to
 * the single-argument Errors.handleException, without the context, and yield null.
 */
package com.elsarix.extension.scanner.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.Logger;

public class AuthorisationStatusFunction implements FREFunction
{
@Override
public FREObject call( FREContext context, FREObject[] args )
{
    FREObject fre = null;
    try
    {
        ScannerContext c = (ScannerContext) context;
        String status = "unknown";
        // With v false the "unknown" default is kept and the controller is never called.
        if (c.v)
        {
            status = c.controller().authorisationStatus();
            Logger.d( "AuthorisationStatusFunction", "status=%s", status );
        }
        fre = FREObject.newObject( status );
    }
    catch (Exception e)
    {
        Errors.handleException( e );
    }
    return fre;
}
}
