/*
 * Runs barcode scanning in three ways: a ZBarScannerActivity started for a result, a ScannerView
 * placed in a viewport, or a single Bitmap decoded with a ZBar ImageScanner. isScanning combines
 * the activity flag with the view's own state, and both start methods refuse while it is true, so
 * one live scan runs at a time. An activity scan ends through a stop broadcast sent by stopScan,
 * which onActivityResult also calls when the activity returns. Camera permission checks and
 * requests go through Authorisation. Bitmap scans reuse one ImageScanner configured by
 * setScanBitmapOptions, and pause, resume and configuration changes are forwarded to the view if
 * one exists.
 */
package com.elsarix.extension.scanner.controller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.controller.viewport.ScannerView;
import com.elsarix.extension.scanner.permissions.Authorisation;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.Logger;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannerController extends ActivityStateListener
{
    private static final String TAG                    = ScannerController.class.getSimpleName();


    /**
     * Passed to startActivityForResult so that onActivityResult can tell the scan activity's
     * result from the results of other activities.
     */
    private static final int    RC_SCAN_ACTIVITY = 9434521;
    private IExtensionContext _extContext;


    public ScannerController(IExtensionContext context)
    {
        _extContext = context;

        _auth = new Authorisation( _extContext );
        // The camera is the only permission the authorisation methods check, explain or request.
        _permissions = new String[] { Manifest.permission.CAMERA };
    }


    public boolean isSupported()
    {
        return isCameraAvailable();
    }


    public boolean isCameraAvailable()
    {
        PackageManager pm = _extContext.getActivity().getPackageManager();
        // FEATURE_CAMERA_ANY exists from API 17; older devices report only FEATURE_CAMERA, which
        // covers the rear camera, so a device with only a front camera reports unsupported there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
        }
        else
        {
            return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA );
        }
    }

    public void dispose()
    {
        // stopScan runs before the references are dropped, so a running view is stopped and
        // disposed, or a running activity receives the stop broadcast.
        stopScan();

        _scannerView = null;
        _scanner 	= null;
        _scannerOptions = null;
    }




    ////////////////////////////////////////////////////////////////////////
    //
    //  AUTHORISATION
    //
    //


    private Authorisation _auth;
    private String[] _permissions;


    public String authorisationStatus()
    {
        /**
         * Get the authorisation status on this device
         *
         * @return
         *  One of "authorised", "should_explain" or "not_determined"
         */
        Logger.d( TAG, "authorisationStatus()" );

        // Order matters: a granted permission reports "authorised" even if a rationale would also
        // apply, and "should_explain" is reported only when the permission is not yet granted.
        if (_auth.hasPermissions( _permissions ))               return "authorised";
        if (_auth.shouldExplainPermissions( _permissions ))     return "should_explain";
        return "not_determined";
    }


    public boolean hasAccess()
    {
        Logger.d( TAG, "hasAccess()" );
        return _auth.hasPermissions( _permissions );
    }


    /**
     * Request access to the scanner
     *
     * Requests the camera permission
     */
    public boolean requestAccess()
    {
        Logger.d( TAG, "requestAccess()" );

        return _auth.requestPermissions( _permissions );
    }


    ////////////////////////////////////////////////////////////////////////
    //
    // SCANNING
    //


    public boolean isScanning()
    {
        if (_scannerView != null)
        {
            // An activity scan sets only the flag and a viewport scan only creates the view, so
            // either one counts as busy.
            return _scanActivityInProgress || _scannerView.isScanning();
        }
        return _scanActivityInProgress;
    }


    public boolean startScanActivity(ScannerOptions scannerOptions, ActivityOptions activityOptions, CameraOptions cameraOptions)
    {
        Logger.d(TAG, "startScanActivity( )");

        if (isSupported() && !isScanning())
        {
            // The flag is set before launching, so a second start call during the launch sees
            // isScanning true; stopScan clears it, including the call that onActivityResult makes.
            _scanActivityInProgress = true;
            Rect cropRect = new Rect();
            Intent intent = new Intent( _extContext.getActivity(), ZBarScannerActivity.class);
            intent.putExtra("singleResult", activityOptions.singleResult);
            intent.putExtra("heading", 			activityOptions.heading);
            intent.putExtra("message", 			activityOptions.message);
            intent.putExtra("cancelLabel", 		activityOptions.cancelLabel);
            intent.putExtra("textColour", 		activityOptions.textColour);
            intent.putExtra("backgroundColour", activityOptions.colour);
            intent.putExtra("x_density", 		scannerOptions.x_density);
            intent.putExtra("y_density", 		scannerOptions.y_density);
            intent.putExtra("symbologies", 		scannerOptions.symbologies);
            intent.putExtra("scanCropRect", 	cropRect);
            intent.putExtra("camera", 			cameraOptions.camera);
            intent.putExtra("torchMode", 		cameraOptions.torchMode);

            // The overlay goes through a static field instead of an intent extra, and each start
            // overwrites it, with null if no overlay was given.
            ZBarScannerActivity.overlay = activityOptions.overlay;

            // The launch is asynchronous, so true means the activity was requested, not that a
            // code was read; the end arrives in onActivityResult.
            _extContext.getActivity().startActivityForResult( intent, RC_SCAN_ACTIVITY );
            return true;
        }
        return false;
    }


    public boolean startScanInViewport(ScannerOptions scannerOptions, ViewportOptions viewportOptions, CameraOptions cameraOptions )
    {
        Logger.d( TAG, "startScanInViewport( )" );

        if (isSupported() && !isScanning())
        {
            // A view lives only while it scans: stopScan disposes it and a failed start drops it
            // here, so each start builds a new view with the options passed.
            if (_scannerView == null)
            {
                _scannerView = new ScannerView( _extContext, scannerOptions, viewportOptions, cameraOptions );
            }
            if (_scannerView.startScan()) return true;
            _scannerView = null;
        }
        return false;
    }


    public boolean setScanViewport(Rect bounds)
    {
        // bounds.toShortString() runs before any check, so bounds must be non-null even when no
        // scan is running.
        Logger.d( TAG, "setScanViewport( %s )", bounds.toShortString() );

        // Only a running viewport scan can be moved; during an activity scan there is no view, so
        // the result is false.
        if (isSupported() && isScanning())
        {
            if (_scannerView != null)
            {
                return _scannerView.setScanViewport( bounds );
            }
        }
        return false;
    }


    public boolean stopScan()
    {
        Logger.d( TAG, "stopScan()" );

        boolean ok = false;

        if (isSupported() && isScanning())
        {
            // The activity case is checked first; ok reports that the stop broadcast was sent, not
            // that the activity has closed.
            if (_scanActivityInProgress)
            {
                _scanActivityInProgress = false;
                Intent intent = new Intent("com.elsarix.extension.scanner.zbar.stop_scan");
                _extContext.getActivity().sendBroadcast( intent );
                ok = true;
            }
            else if (_scannerView != null)
            {
                // The view is stopped, then disposed and dropped, so the next startScanInViewport
                // builds a new one with the options it is passed.
                ok = _scannerView.stopScan();
                _scannerView.dispose();
                _scannerView = null;
            }
        }
        return ok;
    }


    private void validateImageScanner()
    {
        Logger.d( TAG, "validateImageScanner()" );

        if (_scanner == null)
        {
            _scanner = new ImageScanner();
        }

        // With no options set, a newly created scanner keeps ZBar's default configuration.
        if (_scannerOptions != null)
        {
            if (_scannerOptions.symbologies.length > 0)
            {
                // Symbol.NONE with ENABLE 0 turns every symbology off first, so only those listed
                // stay enabled; for example, {Symbol.QRCODE} leaves only QR codes decoded. An
                // empty array skips this step and keeps the earlier setting.
                _scanner.setConfig( Symbol.NONE, Config.ENABLE, 0 );

                for (int i = 0; i < _scannerOptions.symbologies.length; i++)
                {
                    Logger.d( TAG, "validateImageScanner(): enabling symbology %d", _scannerOptions.symbologies[i] );
                    _scanner.setConfig( _scannerOptions.symbologies[i], Config.ENABLE, 1 );
                }
            }
            // The densities apply to all symbologies; the default of 3 scans every third pixel row
            // and column.
            _scanner.setConfig( Symbol.NONE, Config.X_DENSITY, _scannerOptions.x_density );
            _scanner.setConfig( Symbol.NONE, Config.Y_DENSITY, _scannerOptions.y_density );
            // POSITION 1 makes ZBar record where each symbol was found in the image.
            _scanner.setConfig( Symbol.NONE, Config.POSITION, 1 );
        }
    }


    private ScannerOptions _scannerOptions = null;


    public void setScanBitmapOptions( ScannerOptions scannerOptions )
    {
        Logger.d( TAG, "setScanBitmapOptions()" );
        // Options are applied at once to the shared scanner and nothing is reset, so settings
        // skipped by a later call, such as enablement when symbologies is empty, carry over.
        this._scannerOptions = scannerOptions;
        validateImageScanner();
    }


    /**
     * Returns at most one symbol, the first one with non-empty data. Returns an empty list if a
     * live scan is running, if nothing is found, or if any exception occurs; a running scan and an
     * exception also dispatch an "extension:error" event.
     */
    public List<Symbol> scanBitmap( Bitmap bitmap )
    {
        Logger.d( TAG, "scanBitmap()" );
        List<Symbol> syms = new ArrayList<Symbol>();

        try
        {
            if (!isScanning())
            {
                // A first scan without setScanBitmapOptions builds the scanner with ZBar's
                // defaults.
                if (_scanner == null)
                {
                    validateImageScanner();
                }

                int w = bitmap.getWidth(), h = bitmap.getHeight();
                // One int per pixel, so a 1000 by 1000 bitmap needs 1,000,000 ints, about 4 MB, on
                // top of the greyscale copy made below.
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                // The caller's bitmap is recycled once its pixels are copied, so it must not be
                // drawn or read after scanBitmap returns.
                bitmap.recycle();

                // RGB4 matches the packed int pixels from getPixels; the conversion to Y800
                // greyscale produces the format the ZBar scanner decodes.
                Image barcode = new Image(w, h, "RGB4");
                barcode.setData(pixels);

                barcode = barcode.convert("Y800");
                int result = _scanner.scanImage(barcode);
                if (result != 0)
                {
                    // Only the first symbol with data is returned
                    SymbolSet symbols = _scanner.getResults();
                    for (Symbol sym : symbols)
                    {
                        if (!TextUtils.isEmpty(sym.getData()))
                        {
                            syms.add( sym );
                            break;
                        }
                    }
                }
                else
                {
                    Logger.d( TAG, "ERROR: scanImage result = %d", result );
                }
            }
            else
            {
                Logger.d( TAG, "ERROR: Scanning already in progress" );
                _extContext.dispatchEvent(
                        "extension:error",
                        "scan in progress"
                );

            }
        }
        catch (Exception ex)
        {
            // The exception is absorbed here: the caller receives an empty list, and the error
            // text goes out as an event.
            Errors.handleException( ex );
            _extContext.dispatchEvent( "extension:error", ex.toString() );
        }

        return syms;
    }


    ////////////////////////////////////////////////////////////////////////
    //
    // DELEGATES
    //

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes are ignored; stopScan clears the activity flag, so isScanning is
        // false again after the scan activity returns.
        if (requestCode == RC_SCAN_ACTIVITY)
        {
            stopScan();
        }
    }


    @Override
    public void onPause()
    {
        if (_scannerView != null)
        {
            _scannerView.onPause();
        }
    }


    @Override
    public void onResume()
    {
        if (_scannerView != null)
        {
            _scannerView.onResume();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        if (_scannerView != null)
        {
            _scannerView.onConfigurationChanged( configuration );
        }
    }


    private ScannerView _scannerView = null;
    /**
     * A boxed Boolean that starts false and is only ever set to true or false, so unboxing it in
     * isScanning cannot fail.
     */
    private Boolean _scanActivityInProgress = false;
    /**
     * One scanner instance is kept between scanBitmap calls, so its configuration persists until
     * setScanBitmapOptions changes it or dispose clears it.
     */
    private ImageScanner _scanner = null;
}
