/*
 * Runs a barcode scan inside a host activity. It builds a ZBar scanner from the scan options,
 * opens the front or rear camera, overlays a ScannerCameraPreview on the activity's content view,
 * and reports results and state changes as events through the extension context. A non-null
 * preview marks a running scan: startScan and stopScan create and remove it, while
 * startCameraPreview and stopCameraPreview open and release the camera around it. onPause and
 * onResume use the same pair to free and reclaim the camera. Each preview frame is scanned in
 * onPreviewFrame, and a delayed handler keeps re-arming autofocus while the camera is previewing.
 */
package com.elsarix.extension.scanner.controller.viewport;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.controller.CameraOptions;
import com.elsarix.extension.scanner.controller.ScannerOptions;
import com.elsarix.extension.scanner.controller.ViewportOptions;
import com.elsarix.extension.scanner.controller.view.ScannerCameraPreview;
import com.elsarix.extension.scanner.events.ScannerEvent;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.Logger;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannerView extends ActivityStateListener implements Camera.PreviewCallback
{
	private static final String TAG = "ScannerView";	
	
	private ScannerCameraPreview 	_preview; 
	private IExtensionContext 		_extContext;  
	private ImageScanner 			_scanner;
	private Camera 					_camera;
	/**
	 * True only between a successful camera attach and its release; doAutoFocus checks it so that
	 * a pending focus run stops re-arming.
	 */
	private boolean 				_previewing = false;

	/**
	 * Created in the constructor, so delayed focus runs are posted to that thread's looper; the
	 * constructing thread must have a looper.
	 */
	private final Handler   		_autoFocusHandler;

	private ScannerOptions		_scannerOptions;
	private ViewportOptions		_viewportOptions;
	private CameraOptions 		_cameraOptions;

	
	
	/**
	 * The native ZBar libraries load once, when the class is first used and before any
	 * ImageScanner is created.
	 */
	static 
	{
	  System.loadLibrary( "iconv" );
	  System.loadLibrary( "zbarjni" );
	}
	
	
	
	/**
	 * 
	 * @param extContext
	 * @param scannerOptions
	 * @param viewportOptions
	 * @param cameraOptions
	 */
	public ScannerView( IExtensionContext extContext,
					    ScannerOptions scannerOptions,
					    ViewportOptions viewportOptions,
					    CameraOptions cameraOptions )
	{
		_extContext = extContext;
		_autoFocusHandler = new Handler();

		_scannerOptions = scannerOptions;
		_viewportOptions = viewportOptions;
		_cameraOptions = cameraOptions;
	}


	
	public void dispose()
	{
		// Ends any scan before the context is dropped, because stopScan still needs the context to
		// dispatch "scanner:stopped".
		stopScan();
		
		if (_extContext != null)
		{
			_extContext = null;
		}
	}

	
	
	/**
	 * Test if the scanner is already running
	 * @return true while a preview exists
	 */
	public boolean isScanning()
	{
		return _preview != null;
	}
	
	
	
	/**
	 * Start the scanner with this view 
	 * 
	 * @return true if the scanner can be started otherwise false
	 */
	public boolean startScan()
	{
		try
		{
			if (!isScanning())
			{
				// create new scanner
				_scanner = new ImageScanner();

				// A non-empty list first disables every symbology and then enables only the listed
				// ones; an empty list keeps ZBar's defaults.
				if (_scannerOptions.symbologies.length > 0)
				{
					_scanner.setConfig( Symbol.NONE, Config.ENABLE, 0);
					for (int i = 0; i < _scannerOptions.symbologies.length; i++)
					{
						_scanner.setConfig( _scannerOptions.symbologies[i], Config.ENABLE, 1);
					}
				}

				_scanner.setConfig( Symbol.NONE, Config.X_DENSITY, _scannerOptions.x_density );
				_scanner.setConfig( Symbol.NONE, Config.Y_DENSITY, _scannerOptions.y_density );
				
				// create and configure a preview instance 
				_preview = new ScannerCameraPreview( _extContext.getActivity(), this, autoFocusCB, _cameraOptions.torchMode );
				// Both Z-order calls place the preview's surface above the activity's window.
				_preview.setZOrderMediaOverlay(true);
				_preview.setZOrderOnTop(true);	
				
				// Layout params are set before the view is added, so it appears at the viewport's
				// position from the start.
				setScanViewport( _viewportOptions.frame );
				
				// add the preview to the activity's content view
				ViewGroup root = _extContext.getActivity().findViewById(android.R.id.content);
				root.addView( _preview ); 
				
				// The scanner must already exist here, since frames start reaching onPreviewFrame
				// once the preview runs.
				startCameraPreview();
				// No camera of the requested facing has already ended the scan.
				if (!isScanning()) return false;

				_extContext.dispatchEvent( "scanner:start", "{}" );
				return true;
			}	
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		
		return false;
	}
	
	
	
	/**
	 * Update the current viewport for the scanner view
	 * @param frame
	 * @return true if a preview exists to update
	 */
	public boolean setScanViewport( Rect frame )
	{
		if (_preview != null)
		{
			// The preview is sized to the frame and offset within its parent by left and top
			// margins. Rect(10, 20, 330, 260) gives a 320x240 view at (10, 20).
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( frame.width(), frame.height(), Gravity.NO_GRAVITY);
			params.leftMargin = frame.left;
            params.topMargin = frame.top;
            
			_preview.setLayoutParams( params );

			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Stops the current scanner if running
	 */
	public boolean stopScan()
	{
		if (isScanning())
		{
			// The camera is released before the view leaves the hierarchy, and the event is sent
			// only when a scan was running.
			stopCameraPreview();	
			
			if (_preview.getParent() != null)
			{
				((ViewGroup)_preview.getParent()).removeView(_preview);
			}	
			
			_preview = null;

			_extContext.dispatchEvent( "scanner:stopped", "{}" );

			return true;
		}
		
		return false;
	}
	
	
	
	private void startCameraPreview()
	{
		// Returns at once when no scan is running, so onResume outside a scan does nothing.
		if (_preview==null) return;

		try 
		{	
			// Cleared first so a missing camera leaves no stale reference. With no id (-1) or a
			// null open, stopScan removes the preview and sends "scanner:stopped", which startScan
			// then sees through isScanning.
			_camera = null;
			
			int cameraId = getCameraId();
			if ( cameraId >= 0 )
			{
				_camera = Camera.open( cameraId );
			}

			if ( _camera == null )
			{
				stopScan();
				return;
			}

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo( cameraId, cameraInfo);

			_preview.setCamera( _camera, cameraInfo );
			_preview.showSurfaceView();
			
			_previewing = true;				
		} 
		catch (Exception e)
		{
			Errors.handleException( e );
		}
	}
	
	
	
	/**
	 * Returns the target camera ID based on the cameraOptions (camera=rear|front)
	 */
	private int getCameraId()
	{
		// Returns the first camera, in id order, whose facing matches "rear" or "front"; any other
		// option value, or no matching camera, gives -1.
		int numCameras = Camera.getNumberOfCameras();
		for (int camId = 0; camId < numCameras; ++camId)
		{
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo( camId, cameraInfo );
			switch (cameraInfo.facing)
			{
				case Camera.CameraInfo.CAMERA_FACING_BACK:
				{
					if ( _cameraOptions.camera.equals("rear") )
					{
						return camId;
					}
				}
					break;
				case Camera.CameraInfo.CAMERA_FACING_FRONT:
			    {
					if ( _cameraOptions.camera.equals("front") )
					{
						return camId;
					}
			    }
					break;
			}
		}
		
		return -1;
	}
	
	
	
	private void stopCameraPreview()
	{
		if (_preview == null) return;
		
		try 
		{
			if (_camera != null)
			{
				// The preview drops its camera first. Autofocus and the frame callback are then
				// cleared so that no further focus results or frames arrive before the camera is
				// stopped and released.
				_preview.setCamera( null, null );
				_camera.cancelAutoFocus();
				_camera.setPreviewCallback( null );
				_camera.stopPreview();
				_camera.release();	
						
				_preview.hideSurfaceView();
				// Clearing _previewing and _camera makes any doAutoFocus run that is still posted
				// do nothing.
				_previewing = false;
				_camera = null;
			}	
		} 
		catch (Exception e)      
		{
			Errors.handleException( e );
		}
	}
	
	
	
	
	/**
	 * Called when the application loses focus or is put in backgrounded by the OS
	 */
	@Override
	public void onPause() 
	{										
		// Release Camera before entering Background
		stopCameraPreview();	
	}

	
	
	/**
	 * Called when the application is resumed or re-opened
	 */
	@Override
	public void onResume() 
	{			
		startCameraPreview();
	}


	
	@Override	
	public void onConfigurationChanged(Configuration newConfig) 
	{
		Logger.d( TAG, "onConfigurationChanged()");

		// Fits the preview to the new orientation only while a scan is running.
		if (_preview != null)
		{
			_preview.applyPreviewSize( newConfig );
		}
	}


	
	/**
	 * Scans each preview frame and dispatches the first non-empty result
	 */
	@Override
	public void onPreviewFrame( byte[] data, Camera camera ) 
	{
		// The frame is read as Y800 (8-bit grayscale) at the current preview size; with the
		// camera's default NV21 format, its first width×height bytes are the luma plane.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// create image
		Image barcode = new Image( size.width, size.height, "Y800");
	    barcode.setData( data );

	    int result = _scanner.scanImage( barcode );
	    // A non-zero result means symbols were found, and only the first one with non-empty data
	    // is dispatched. The scan keeps running, so the event can repeat on later frames while the
	    // code stays in view.
	    if (result != 0)
	    {
		    SymbolSet symbols = _scanner.getResults();
		    for (Symbol sym : symbols)
		    {
		    	if (TextUtils.isEmpty( sym.getData() ))
		    	{
		    		continue;
		    	}
		    	
		    	_extContext.dispatchEvent( "scanner:code:found", ScannerEvent.formatForEvent( sym ) );
		    	break;
		    }
	    } 	
	}	
	
	
	
	/**
	 * Schedules the next auto focus after each focus completes
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback()
    {
		@Override
		public void onAutoFocus( boolean success, Camera camera )
		{
			Logger.d( TAG, "onAutoFocus( %b )", success );
			// Re-arms 3000 ms after each focus completes, whether or not it succeeded.
			_autoFocusHandler.postDelayed( doAutoFocus, 3000 );
		}
    };


    
    private Runnable doAutoFocus = new Runnable()
    {
        public void run()
        {
        	Logger.d( TAG, "doAutoFocus()" );
            // Skips once the camera is released or no longer previewing, which ends the focus
            // loop.
            if (_camera != null && _previewing)
                _camera.autoFocus( autoFocusCB );
        }
    };

}
