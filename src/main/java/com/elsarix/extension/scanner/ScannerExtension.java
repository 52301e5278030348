package com.elsarix.extension.scanner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The entry the AIR runtime makes for the scanner extension. The one context it creates is kept in
 * context, through which the scan and authorisation activities send their events.
 */
public class ScannerExtension implements FREExtension
{
    public static ScannerContext context = null;


    @Override
    public void initialize()
    {
    }


    @Override
    public FREContext createContext( String contextType )
    {
        // Each call replaces the held context. Nothing is initialised here.
        context = new ScannerContext();
        return context;
    }


    @Override
    public void dispose()
    {
        // Cleared, so activities that finish later find no context.
        if (context != null)
        {
            context.dispose();
            context = null;
        }
    }
}
