/*
 * Connects the extension context to one ScannerController. The constructor registers this object
 * with the activity wrapper for activity results and lifecycle state changes. controller() creates
 * the controller on first use. Each callback is forwarded only once a controller exists, so events
 * that arrive earlier are dropped. getFunctions maps the names the calling side invokes to fresh
 * function objects. dispose() removes both listener registrations and disposes the controller,
 * which stops any running scan.
 */
package com.elsarix.extension.scanner;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.controller.ScannerController;
import com.elsarix.extension.scanner.functions.GetScannerAlgorithmFunction;
import com.elsarix.extension.scanner.functions.GetScannerVersionFunction;
import com.elsarix.extension.scanner.functions.ImplementationFunction;
import com.elsarix.extension.scanner.functions.IsScanningFunction;
import com.elsarix.extension.scanner.functions.IsSupportedFunction;
import com.elsarix.extension.scanner.functions.ScanBitmapFunction;
import com.elsarix.extension.scanner.functions.SetScanBitmapOptionsFunction;
import com.elsarix.extension.scanner.functions.SetScanViewportFunction;
import com.elsarix.extension.scanner.functions.StartScanActivityFunction;
import com.elsarix.extension.scanner.functions.StartScanInViewportFunction;
import com.elsarix.extension.scanner.functions.StopScanFunction;
import com.elsarix.extension.scanner.functions.VersionFunction;
import com.elsarix.extension.scanner.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.scanner.functions.authorisation.HasAccessFunction;
import com.elsarix.extension.scanner.functions.authorisation.RequestAccessFunction;

import java.util.HashMap;
import java.util.Map;

public class ScannerContext extends FREContext implements IExtensionContext, ActivityResultCallback, StateChangeCallback
{
    public static String TAG = "ScannerContext";

    public boolean v = true;


    ////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTOR / INIT
    //
    //

    public ScannerContext()
    {
        super();
        // The wrapper is kept in a field so that dispose() can remove exactly the listeners
        // registered here.
        _aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        _aaw.addActivityResultListener( this );
        _aaw.addActivityStateChangeListner( this );
    }


    @Override
    public void dispose()
    {
        // _aaw is cleared after unregistering, so a second dispose() call skips this block and
        // does not remove the listeners twice.
        if (_aaw != null)
        {
            _aaw.removeActivityResultListener( this );
            _aaw.removeActivityStateChangeListner( this );
            _aaw = null;
        }

        if (_controller != null)
        {
            // ScannerController.dispose() calls stopScan first, so a scan activity or viewport
            // still running is told to stop before the reference is dropped.
            _controller.dispose();
            _controller = null;
        }
    }


    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map of new function instances is built on every call; the keys are the exact names
        // the calling side must use, so renaming a key breaks that caller.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put( "isSupported", new IsSupportedFunction() );
        functions.put( "version", new VersionFunction() );
        functions.put( "implementation", new ImplementationFunction() );

        functions.put( "authorisationStatus", new AuthorisationStatusFunction() );
        functions.put( "hasAccess", new HasAccessFunction() );
        functions.put( "requestAccess", new RequestAccessFunction() );

        functions.put( "isScanning", new IsScanningFunction() );
        functions.put( "startScanActivity", new StartScanActivityFunction() );
        functions.put( "startScanInViewport", new StartScanInViewportFunction() );
        functions.put( "setScanViewport", new SetScanViewportFunction() );
        functions.put( "stopScan", new StopScanFunction() );

        functions.put( "getScannerAlgorithm", new GetScannerAlgorithmFunction() );
        functions.put( "getScannerVersion", new GetScannerVersionFunction() );

        functions.put( "setScanBitmapOptions", new SetScanBitmapOptionsFunction() );
        functions.put( "scanBitmap", new ScanBitmapFunction() );

        return functions;
    }


    private AndroidActivityWrapper _aaw;


    /**
     * Lazily created and reused until dispose() clears it; after dispose the next call builds a
     * new controller with fresh state.
     */
    public ScannerController controller()
    {
        if (_controller == null)
        {
            _controller = new ScannerController( this );
        }
        return _controller;
    }


    private ScannerController _controller = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (_controller != null)
        {
            // Every result is passed on; the controller itself ignores request codes other than
            // its scan activity's.
            _controller.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state)
    {
        if (_controller != null)
        {
            // Each state goes to the matching controller handler; states with no case here are
            // ignored.
            switch (state)
            {
                case PAUSED:
                    _controller.onPause();
                    break;
                case RESUMED:
                    _controller.onResume();
                    break;
                case RESTARTED:
                    _controller.onRestart();
                    break;
                case STARTED:
                    _controller.onStart();
                    break;
                case STOPPED:
                    _controller.onStop();
                    break;
                case DESTROYED:
                    _controller.onDestroy();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        if (_controller != null)
        {
            _controller.onConfigurationChanged( configuration );
        }
    }



    @Override
    public void dispatchEvent(String code, String message)
    {
        // dispatchStatusEventAsync queues the event instead of delivering it during this call; the
        // message string fills its second, level, argument.
        dispatchStatusEventAsync( code, message );
    }
}
