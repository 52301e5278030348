/*
 * Full-screen barcode scanner: it reads settings from intent extras, configures a ZBar
 * ImageScanner, and shows the camera preview with an optional overlay, heading, message and cancel
 * label. onResume registers the STOP_SCAN receiver and opens the requested camera, and onPause
 * releases both. Each preview frame is decoded, and stopScan stops the preview, sets the activity
 * result from the last decoded symbol and finishes. Progress goes out as ScannerExtension.context
 * status events, and a Handler loop repeats autofocus a second after each focus completes.
 */
package com.elsarix.extension.scanner.zbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsarix.extension.scanner.ScannerExtension;
import com.elsarix.extension.scanner.controller.view.ScannerCameraPreview;
import com.elsarix.extension.scanner.events.ScannerEvent;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.Logger;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, View.OnClickListener 
{
	public final static String TAG = ZBarScannerActivity.class.getSimpleName();
	
	/**
	 * Broadcasting this action stops the scan and finishes the activity
	 */
	public static final String STOP_SCAN = "com.elsarix.extension.scanner.zbar.stop_scan";
	

	/**
	 * Optional int array extra. When present it replaces the set chosen from the symbologies
	 * extra.
	 */
	public static final String SCAN_MODES = "SCAN_MODES";
	/**
	 * Result intent keys: ERROR_INFO is set on a cancelled result, and SCAN_RESULT and
	 * SCAN_RESULT_TYPE on a successful one.
	 */
	public static final String ERROR_INFO = "ERROR_INFO";
	public static final String SCAN_RESULT = "SCAN_RESULT";
	public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";


	/**
	 * Runs once when the class is initialised, so the native ZBar library is loaded before
	 * onCreate creates the ImageScanner. iconv is loaded ahead of zbarjni.
	 */
	static 
	{
	    System.loadLibrary("iconv");
		System.loadLibrary("zbarjni");
	}
	
	private ScannerCameraPreview    _preview;
	/**
	 * doAutoFocus calls autoFocus only when this flag is set and _camera is not null. stopScan and
	 * onPause clear it.
	 */
	private boolean                 _previewing             = false;
	private Camera                  _camera;
	private Camera.CameraInfo 		_cameraInfo;
	private ImageScanner 			_scanner;
	
	private boolean 				_singleResult			= false;
    /**
     * Exactly "rear" selects a back-facing camera, and any other value selects a front-facing one.
     * onCreate overwrites both defaults from the intent.
     */
    private String                  _cameraSelection        = "rear";
    private String                  _torchMode              = "auto";
    private Bitmap                  _overlay                = null;
    /**
     * A reference to the cancel button, so we can remove the listener
     * when disable the button 
     */
    private TextView                _cancelText             = null;
	
	
	/**
	 * Holds the last decoded symbol. An empty string means nothing has been decoded yet, which
	 * stopScan turns into a cancelled result.
	 */
	private String 					_symData                = "";
	private int                     _symType                = 0;

	
	
	/**
     *  Overlay bitmap used when none is passed in the intent
     */
    public static Bitmap overlay	= null;
    
    		
	
    /**
     * The layout, scanner and scanner:start event are set up only when a camera exists. Otherwise
     * stopScan finishes the activity with a cancelled result before any of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Logger.d( TAG, "onCreate" );
        
        // Ensure we have a camera
        if (!isCameraAvailable())
        {
            Logger.d( TAG, "cancelling scan, no camera available");
            stopScan();
            return;
        }
   
        
        // Initialise auto focus handler
        _autoFocusHandler = new Handler();
        
        
        // Config from extension
        Intent i = this.getIntent();
        // heading, message and cancelLabel are later tested by length, and an empty value leaves
        // out the matching view. Both colours default to 0 and both densities to 3.
        _singleResult   = i.getBooleanExtra( "singleResult", false );
        String heading  = i.getStringExtra( "heading" );
        String message  = i.getStringExtra( "message" );
        String cancel   = i.getStringExtra( "cancelLabel" );
        int textColour  = i.getIntExtra( "textColour", 0 );
        int colour      = i.getIntExtra( "backgroundColour", 0 );
        int x_density   = i.getIntExtra( "x_density", 3 );
        int y_density   = i.getIntExtra( "y_density", 3 );
        int[] symbologies = i.getIntArrayExtra("symbologies");
        
        _cameraSelection    = i.getStringExtra( "camera" );
        _torchMode          = i.getStringExtra( "torchMode" );
        
        // An overlay in the intent is used first; otherwise the static overlay field is used. If
        // both are missing, no overlay view is added.
        if (i.hasExtra("overlay"))
        {
            _overlay = i.getParcelableExtra( "overlay" );
        }
        else
        {
            _overlay = overlay;
        }

        
        // requestWindowFeature must run before setContentView, so the window is set up here ahead
        // of building the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // SETUP Scanner
        _scanner = new ImageScanner();
        // Symbol.NONE applies to every symbology, so this disables all of them and then
        // re-enables only those requested. An empty array leaves ZBar's defaults on.
        if (symbologies.length > 0)
        {
            _scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
            for (int n=0; n<symbologies.length; n++)
            {
                _scanner.setConfig(symbologies[n], Config.ENABLE, 1);
            }
        }
        // The densities are set for all symbologies, independent of which ones are enabled.
        _scanner.setConfig(Symbol.NONE, Config.X_DENSITY, x_density);
        _scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, y_density);
        
        
        // RESTRICT SYMBOLOGIES to the SCAN MODES if EXPLICITLY REQUESTED
        int[] scanners = getIntent().getIntArrayExtra(SCAN_MODES);
        // SCAN_MODES disables every symbology again and enables only its own entries. So
        // symbologies [a, b] with SCAN_MODES [c] leave only c enabled, while the densities stay as
        // already set.
        if(scanners != null) 
        {
            _scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
            for (int scanner : scanners) 
            {
            	_scanner.setConfig(scanner, Config.ENABLE, 1);
            }
        }
             
        // create layout 
        FrameLayout layout = new FrameLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout.setLayoutParams(layoutParams);
        
        // CREATE PREVIEW AREA
        FrameLayout previewLayout = new FrameLayout( this );
        // The flag is raised before a camera exists; doAutoFocus still does nothing until onResume
        // opens _camera.
        _previewing = true;
        // The preview gets this activity, which implements Camera.PreviewCallback, plus
        // autoFocusCB and the torch mode string.
        _preview = new ScannerCameraPreview( this, this, autoFocusCB, _torchMode );
        previewLayout.addView( _preview );
        
        // ADD OVERLAY
        if (_overlay != null)
        {
            android.widget.ImageView  overlayview = new android.widget.ImageView (this);
            overlayview.setImageBitmap( _overlay );
            FrameLayout.LayoutParams overlayviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            overlayviewLP.gravity = Gravity.CENTER;
            overlayview.setLayoutParams( overlayviewLP );
            previewLayout.addView( overlayview );
        }
        previewLayout.requestLayout();
        layout.addView( previewLayout );
        
        
        LinearLayout textLayout = new LinearLayout(this);
        LinearLayout.LayoutParams textLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        textLayoutLayoutParams.gravity = Gravity.TOP;
        textLayout.setOrientation( LinearLayout.VERTICAL );
        textLayout.setLayoutParams(textLayoutLayoutParams);
        
        // heading
        if (heading.length() > 0)
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            TextView headingText = new TextView(this);
            headingText.setLayoutParams(params);
            headingText.setText(heading);
            headingText.setTextSize(16);
            headingText.setTextColor( textColour );
            headingText.setBackgroundColor( colour );
            // With no message the heading gets even padding of 40. Otherwise its bottom padding
            // drops to 3, so it sits directly above the message, whose top padding is 5.
            if (message.length() == 0)
            {
                headingText.setPadding(40,40,40,40);
            }
            else
            {
                headingText.setPadding(40,40,40,3);
            }
            textLayout.addView(headingText);
        }
        
        // message
        if (message.length() > 0)
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            TextView messageText = new TextView(this);
            messageText.setLayoutParams(params);
            messageText.setText(message);
            messageText.setTextSize(20);
            messageText.setTextColor( textColour );
            messageText.setBackgroundColor( colour );
            if (heading.length() == 0)
            {
                messageText.setPadding(40,40,40,40);
            }
            else
            {
                messageText.setPadding(40,5,40,25);
            }
            textLayout.addView(messageText);
        }
        layout.addView(textLayout);
        
        
        // cancel text
        if (cancel.length() > 0)
        {
            // The cancel label is pinned to the bottom of the FrameLayout over the preview, with
            // this activity as its click listener.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
            params2.gravity = Gravity.BOTTOM;
            _cancelText = new TextView(this);
            _cancelText.setLayoutParams(params2);
            _cancelText.setText(cancel);
            _cancelText.setTextSize(22);
            _cancelText.setTextColor(textColour);
            _cancelText.setBackgroundColor( colour );
            _cancelText.setPadding(40,40,40,40);
            _cancelText.setGravity(Gravity.CENTER);
            _cancelText.setClickable(true);
            _cancelText.setOnClickListener(this);
            layout.addView(_cancelText);
        }
        
        setContentView(layout);
        
        // scanner:start is sent only after the whole layout has been set as the content view.
        if (ScannerExtension.context != null)
        {
            ScannerExtension.context.dispatchStatusEventAsync( "scanner:start", "{}" );
        }
    }
     
    
    /**
     * Runs after onCreate and again after every onPause. Each run re-registers the receiver and
     * reopens the camera released by onPause.
     */
    protected void onResume() 
    {
        Logger.d( TAG, "onResume()" );
        super.onResume();
        try 
        {
            // listen for stop requests and open the selected camera
            registerReceiver( _receiver, new IntentFilter(STOP_SCAN) );
            
            Logger.d( TAG, "Opening camera: %s", _cameraSelection );
            _camera = null;
            // "rear" maps to CAMERA_FACING_BACK and anything else to CAMERA_FACING_FRONT; the loop
            // then compares this with each camera's facing.
            int cameraId = 0;
            if (_cameraSelection.equals("rear"))
            {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            else
            {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            
            // Get the Camera info for the camera selected
            for (int i = 0; i < Camera.getNumberOfCameras(); i++)
            {
                // The first camera whose facing matches is opened. After the break, _cameraInfo
                // holds that camera's info, which setCamera receives along with the camera.
                _cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo( i, _cameraInfo );
                if (cameraId == _cameraInfo.facing)
                {
                    _camera = Camera.open( i );
                    break;
                }
            }
            // No matching camera ends the scan with a cancelled result, for example when a front
            // camera is requested on a device that has none.
            if (_camera == null)
            {
                // not found a camera that matches our request, so bail
                stopScan();    
                return;
            }
            
            // Ask the preview view if it can configure the display
            _preview.setCamera( _camera, _cameraInfo );
            _preview.showSurfaceView();
            _previewing = true;
        } 
        catch (Exception e) 
        {
            // Camera.open throws when the camera cannot be opened, and that case also ends the
            // scan with a cancelled result.
            e.printStackTrace();
            // either another application has opened
            // the camera or there is no camera available
            stopScan();
            // so we should cancel the scanning
        }
    }
    
    
    protected void onPause() 
    {
        Logger.d( TAG, "onPause()" );
        super.onPause();
        // Pairs with registerReceiver in onResume, so STOP_SCAN broadcasts are handled only while
        // the activity is resumed.
        unregisterReceiver(_receiver);
        if (_camera != null) 
        {
        	// Autofocus and the frame callback are stopped before stopPreview and release, so
        	// neither fires for a released camera. Setting _camera to null afterwards makes
        	// doAutoFocus and stopScan skip it, and onResume opens a fresh one.
        	_preview.setCamera( null, null );
        	_camera.cancelAutoFocus();
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _preview.hideSurfaceView();
            _previewing = false;
            _camera = null;
        }
    }
    
    
    /**
     * No action is taken on rotation; the activity must declare the handled changes or Android
     * recreates it and this never runs.
     */
    public void onConfigurationChanged(Configuration config) 
    {
        super.onConfigurationChanged(config);
        Logger.d( TAG, "onConfigurationChanged" );
    }
     
	
    public void onBackPressed()
    {
        Logger.d( TAG, "onBackPressed()" );
        // stopScan sets the result and finishes before super.onBackPressed can finish with the
        // default cancelled result.
        stopScan();
        super.onBackPressed();
    }
    
    
//#######################################
//#######################################
//
//  YOU CLICKED MY CANCEL BUTTON!!!!
//
//#######################################
//#######################################
    /**
     * The user hit the cancel button so we disable the button and
     * dispatch a cancelled event.
     */
    public void onClick(View v)
    {
        // The listener is removed so repeated taps send only one scanner:cancelled event. This
        // method does not finish the activity; stopScan does.
        Logger.d( TAG, "Cancel clicked" );
        if ( _cancelText != null )
        {
            _cancelText.setOnClickListener(null);
        }
        if (ScannerExtension.context != null)
        {
            try
            {
                ScannerExtension.context.dispatchStatusEventAsync( "scanner:cancelled", "" );
            }
            catch (Exception e)
            {
            }
        }
    }

	
	public void update(Intent i)
	{
        Logger.d( TAG, String.format("update( %s )", i.getAction()) );
		// Only STOP_SCAN leads to stopScan, and the receiver's filter already limits delivery to
		// that action.
		if (STOP_SCAN.equals(i.getAction()))
		{
			stopScan();
		}
	}

    
    
    /////////////////////////////////////////
    ///// 
    /////    AUTO FOCUS
    /////
    /////////////////////////////////////////
    
    private Handler         _autoFocusHandler;
    
    private Runnable doAutoFocus = new Runnable()
    {
        public void run()
        {
            // Skipping the autoFocus call also ends the loop, because the next run is posted only
            // from autoFocusCB.
            if (_camera == null || !_previewing)
            {
                // no camera or preview
                // its possible that the camera is non-existent or disconnected
                // or that we have stopped previewing
            }
            else
            {
                // will call the callback once the focus is complete
                // after some time we then trigger the next auto focus
                _camera.autoFocus( autoFocusCB );
            }
        }
    };

    

    
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback()
    {
        public void onAutoFocus(boolean success, Camera camera)
        {
            // auto focus completed - trigger next after interval
            _autoFocusHandler.postDelayed( doAutoFocus, 1000 );
        }
    };
    
    
    
    
    //#######################################
    //#######################################
    //#######################################
	private boolean isCameraAvailable() 
	{
	    // Either the camera feature or a non-zero camera count is enough. From API 17
	    // FEATURE_CAMERA_ANY replaces the FEATURE_CAMERA answer, so a device with only a front
	    // camera also counts. Any exception yields false.
	    boolean retVal = false;
	    try
	    {
	        int numberOfCameras = Camera.getNumberOfCameras();
    	    PackageManager pm = getPackageManager();
    	    boolean deviceHasCameraFeature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    	    {
    	        deviceHasCameraFeature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    	    }
            Logger.d( TAG, "deviceHasCameraFeature=%b numberOfCameras=%d", deviceHasCameraFeature, numberOfCameras );
    	    if (deviceHasCameraFeature || numberOfCameras > 0)
    		{
    			retVal = true;
    		}
	    }
	    catch (Exception e)
	    {
	        Errors.handleException( e );
	    }
		return retVal;
	}
	
    
    
    /**
     * Stop scanning, returning the result to the AIR
     */
    public void stopScan()
    {
        // Passes an empty code and type 0. The result itself is built from _symData, not from
        // these arguments.
        stopScan("", 0);
    }
    
    /**
     * code and type are only logged; the result comes from _symData and _symType, which
     * onPreviewFrame sets before calling this. The camera is stopped here, but it is released in
     * onPause.
     */
    public void stopScan(String code, int type)
    {
        Logger.d( TAG, "stopScan( %s, %d )", code, type );
        if (_camera != null)
        {
        	_camera.cancelAutoFocus();
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _previewing = false;
        }
        
        try
        {
            if (ScannerExtension.context != null)
            {
                ScannerExtension.context.dispatchStatusEventAsync( "scanner:stopped", "{}" );
            }
        }
        catch (Exception e)
        {
        }

        // Without scanned data the result is cancelled with ERROR_INFO,
        // otherwise it is OK and carries the scanned data and type.
        Intent resultIntent = new Intent();
        if (_symData.isEmpty())
        {
            resultIntent.putExtra(ERROR_INFO, "Camera unavailable");
            setResult(RESULT_CANCELED, resultIntent);
        }
        else
        {
            resultIntent.putExtra(SCAN_RESULT, _symData);
            resultIntent.putExtra(SCAN_RESULT_TYPE, _symType);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    
    /**
     * Registered in onResume and unregistered in onPause; it forwards each received broadcast to
     * update.
     */
    private BroadcastReceiver _receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            update(intent);
        }
    };

    
    
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{		
		// The preview size is read for every frame, so the image dimensions match the buffer the
		// camera delivered.
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();

		// Y800 is 8-bit greyscale at width by height, which matches the luminance plane at the
		// start of the preview buffer.
		Image image = new Image(size.width, size.height, "Y800");
		image.setData(data);

		// scanImage returns the number of symbols found, so zero means nothing was decoded in this
		// frame.
		if ( _scanner.scanImage(image) != 0 )
		{
			SymbolSet syms = _scanner.getResults();
			for (Symbol sym : syms)
			{
				// Only a symbol with data replaces the last code found.
			    if ( !TextUtils.isEmpty( sym.getData() ) )
				{
					_symData = sym.getData();
					_symType = sym.getType();
	                if (ScannerExtension.context != null)
	                {
	                    ScannerExtension.context.dispatchStatusEventAsync( "scanner:code:found",
	                            ScannerEvent.formatForEvent( sym ) );
	                }
					
					// In single-result mode the first decoded code ends the scan. Otherwise the
					// same code is reported again on every frame that decodes it, and a later code
					// replaces the stored one.
					if (_singleResult)
					{
						// Force exit immediately
						stopScan(_symData, _symType);
					}
					// Else ignore this and wait for it to be called the next time
					return;
				}
			}
		}
		
	}

}
