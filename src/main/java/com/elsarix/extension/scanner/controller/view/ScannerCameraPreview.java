/*
 * Shows a live camera preview on a SurfaceView and keeps the camera's focus, flash, display
 * rotation and preview size matched to the view. A caller attaches an opened camera with
 * setCamera, which applies focus and flash settings. The surface callbacks then bind the camera to
 * the surface, record the surface size and call applyPreviewSize. That method stops the preview,
 * rotates it to the display, picks the closest supported preview size, and restarts it with the
 * stored frame and focus callbacks. The camera is stopped here but is not opened or released in
 * this class; that stays with whoever calls setCamera.
 */
package com.elsarix.extension.scanner.controller.view;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.Logger;

import java.io.IOException;
import java.util.List;

public class ScannerCameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private final String TAG = "ScannerCameraPreview";


    SurfaceHolder mHolder;
    String mTorchMode;
    Camera.PreviewCallback mPreviewCallback;
    Camera.AutoFocusCallback mAutoFocusCallback;
    Camera mCamera;
    Camera.CameraInfo mCameraInfo;
    /**
     * Size last chosen by applyPreviewSize; it stays null until then.
     */
    Camera.Size mPreviewSize;
    /**
     * Filled by setCamera from the attached camera, and kept unchanged when setCamera is called
     * with null.
     */
    List<Camera.Size> mSupportedPreviewSizes;
    /**
     * Last surface size passed to surfaceChanged; both stay 0 until the first call, and
     * applyPreviewSize reads them as the target size.
     */
    private int _width = 0;
    private int _height = 0;




    /**
     * Only stores the callbacks and the torch mode; no camera is attached until setCamera.
     */
    public ScannerCameraPreview (Context context,
                          Camera.PreviewCallback previewCallback,
                          Camera.AutoFocusCallback autoFocusCallback,
                          String torchMode)
    {
        super(context);

        mTorchMode = torchMode;
        mPreviewCallback = previewCallback;
        mAutoFocusCallback = autoFocusCallback;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback( this );
        mHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
    }


    /**
     * Passing null for the camera only clears the references. With a camera, focus and flash are
     * set on one Parameters object and written back in a single setParameters call. Any failure
     * goes to Errors without undoing the assignments above.
     */
    public void setCamera (Camera camera, Camera.CameraInfo cameraInfo)
    {
        mCamera = camera;
        mCameraInfo = cameraInfo;
        if (mCamera != null)
        {
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            try
            {
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Macro focus wins and ends the loop as soon as it is seen. Auto is set on the way
                // but is overwritten if macro comes later, so [auto, macro] ends as macro and
                // [auto, continuous] ends as auto. With neither mode present, the camera's current
                // focus mode is kept.
                for (String focusMode : focusModes)
                {
                    if (focusMode.equals( Camera.Parameters.FOCUS_MODE_MACRO ))
                    {
                        Logger.d( TAG, "USING MACRO FOCUS MODE" );
                        parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_MACRO );
                        break;
                    }
                    if (focusMode.equals( Camera.Parameters.FOCUS_MODE_AUTO ))
                    {
                        Logger.d( TAG, "USING AUTO FOCUS" );
                        parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );
                    }
                }
                // A null list means the camera offers no flash modes, so flash is left alone.
                // Torch is used only for "on" when the camera supports it; "on" without torch
                // falls through to auto when auto is supported, so "on" with [off, auto] gives
                // auto. "off" always sets off.
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null)
                {
                    if (mTorchMode.equals( "on" ) && flashModes.contains( Camera.Parameters.FLASH_MODE_TORCH ))
                        parameters.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH );
                    else if (mTorchMode.equals( "off" ))
                        parameters.setFlashMode( Camera.Parameters.FLASH_MODE_OFF );
                    else if (flashModes.contains( Camera.Parameters.FLASH_MODE_AUTO ))
                        parameters.setFlashMode( Camera.Parameters.FLASH_MODE_AUTO );
                }
                mCamera.setParameters( parameters );
            } catch (Exception e)
            {
                Errors.handleException( e );
            }
        }
    }


    public void hideSurfaceView ()
    {
        this.setVisibility( View.INVISIBLE );
    }

    public void showSurfaceView ()
    {
        this.setVisibility( View.VISIBLE );
    }


    /**
     * Binds the camera only if one is already attached; an IOException is logged and the surface
     * is left without a preview.
     */
    @Override
    public void surfaceCreated (SurfaceHolder holder)
    {
        // The Surface has been created, tell the camera where to draw.
        try
        {
            if (mCamera != null)
            {
                mCamera.setPreviewDisplay( holder );
            }
        } catch (IOException e)
        {
            Log.e( TAG, "IOException caused by setPreviewDisplay()", e );
        }
    }

    /**
     * Stops the preview but leaves the camera open; releasing it is up to its owner.
     */
    @Override
    public void surfaceDestroyed (SurfaceHolder holder)
    {
        // Surface will be destroyed when we return, so stop the preview.
        if (mCamera != null)
        {
            mCamera.cancelAutoFocus();
            mCamera.stopPreview();
        }
    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
    {
        Logger.d( TAG, "surfaceChanged( ..., %d, %d, %d )", format, width, height );
        // A holder without a surface has nothing to render to, so the stored size is left
        // unchanged.
        if (holder.getSurface() == null)
        {
            // preview surface does not exist
            return;
        }

        // Stored so that a later applyPreviewSize, such as after a configuration change, can reuse
        // the last surface size.
        _width = width;
        _height = height;

        applyPreviewSize();
    }


    public void applyPreviewSize ()
    {
        applyPreviewSize( getResources().getConfiguration() );
    }


    /**
     * Does nothing without a camera, and needs mCameraInfo to be set along with it, as setCamera
     * does. A failure after the stop is reported through Errors and can leave the preview stopped.
     */
    public void applyPreviewSize (Configuration config)
    {
        Logger.d( TAG, "applyPreviewSize()" );
        if (mCamera != null)
        {
            // stop preview before making changes
            try
            {
                // The preview is stopped before its size changes; a failure here is reported but
                // the method carries on.
                mCamera.stopPreview();
            } catch (Exception e)
            {
                Errors.handleException( null, e );
            }

            // set preview size and make any resize, rotate or
            // reformatting changes here

            try
            {
                WindowManager windowManager = (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE );
                Display display = windowManager.getDefaultDisplay();
                Logger.d( TAG, "config.orientation=%d display.getRotation()=%d cameraInfo.orientation=%d",
                        config.orientation,
                        display.getRotation(),
                        mCameraInfo.orientation );

                Camera.Parameters parameters = mCamera.getParameters();


                int displayOrientation = 0;

                // see documentation to setDisplayOrientation()
                int degrees = 0;
                // Maps the display's rotation constant to degrees; any other value leaves 0.
                switch (display.getRotation())
                {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }

                // The front camera's preview is mirrored, so its sensor angle and the display
                // rotation are added and then reversed; the back camera subtracts the rotation
                // instead. Front, sensor 270, display 90: (360 - 360 % 360) % 360 = 0. Back,
                // sensor 90: display 90 gives (90 - 90 + 360) % 360 = 0, and display 0 gives 90.
                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    displayOrientation = (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
                }
                else
                {
                    displayOrientation = (mCameraInfo.orientation - degrees + 360) % 360;
                }
                mCamera.setDisplayOrientation( displayOrientation );

                // At 90 or 270 degrees the preview is turned sideways, so the surface's width and
                // height are swapped before matching against the camera's unrotated sizes. A
                // 720x1280 portrait surface is matched as 1280x720.
                switch (displayOrientation)
                {
                    case 0:
                    case 360:
                        mPreviewSize = findAppropriatePreviewSize( _width, _height );
                        break;
                    case 90:
                    case 270:
                        mPreviewSize = findAppropriatePreviewSize( _height, _width );
                        break;
                    case 180:
                        mPreviewSize = findAppropriatePreviewSize( _width, _height );
                        break;
                }

                parameters.setPreviewSize( mPreviewSize.width, mPreviewSize.height );
                mCamera.setParameters( parameters );

                // Asks for a new layout now that the preview size has changed.
                requestLayout();

                // start preview with new settings
                mCamera.setPreviewCallback( mPreviewCallback );
                mCamera.startPreview();
                // Focus starts only when a callback was supplied, with one autoFocus call per
                // restart.
                if (mAutoFocusCallback != null)
                {
                    mCamera.autoFocus( mAutoFocusCallback );
                }
            }
            catch (Exception e)
            {
                Errors.handleException( null, e );
            }
        }
    }


    /**
     * Logs every supported size and the final pick; it relies on setCamera having filled
     * mSupportedPreviewSizes.
     */
    private Camera.Size findAppropriatePreviewSize (int width, int height)
    {
        for (int i = 0; i < mSupportedPreviewSizes.size(); ++i)
        {
            Logger.d( TAG, "available preview [%d]: %dx%d", i, mSupportedPreviewSizes.get( i ).width, mSupportedPreviewSizes.get( i ).height );
        }
        Camera.Size size = getOptimalPreviewSize( mSupportedPreviewSizes, width, height );
        Logger.d( TAG, "Holder size: %dx%d => Setting preview size: %dx%d", width, height, size.width, size.height );
        return size;
    }


    /**
     * First keeps only sizes whose width/height ratio is within 0.05 of w/h, and takes the one
     * whose height is nearest h. For 1280x720 (ratio 1.78), 640x480 (1.33) is skipped, 1920x1080
     * is off by 360 and 1280x720 is off by 0, so 1280x720 is returned. Ties keep the earlier size
     * because the comparison is strict.
     */
    private Camera.Size getOptimalPreviewSize (List<Camera.Size> sizes, int w, int h)
    {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes)
        {
            double ratio = (double) size.width / size.height;
            if (Math.abs( ratio - targetRatio ) > ASPECT_TOLERANCE) continue;
            if (Math.abs( size.height - targetHeight ) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs( size.height - targetHeight );
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null)
        {
            minDiff = Double.MAX_VALUE;
            // With no ratio match, the sum of the width and height differences decides. For
            // 1000x1000, 640x480 scores 360 + 520 = 880 and 1280x720 scores 280 + 280 = 560, so
            // 1280x720 wins.
            for (Camera.Size size : sizes)
            {
                if (Math.abs( size.height - targetHeight ) + Math.abs( size.width - w ) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs( size.height - targetHeight ) + Math.abs( size.width - w );
                }
            }
        }
        return optimalSize;
    }
}
