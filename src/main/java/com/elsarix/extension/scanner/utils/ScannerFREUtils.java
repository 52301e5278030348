/*
 * Converts option objects passed in from the AIR runtime as FREObject into the extension's option
 * classes and a Rect. Each converter creates a fresh options object and reads named properties
 * into its fields in order. If any read throws, it hands the exception to Errors.handleException
 * and still returns the object. Fields read before the failure keep their values, and later ones
 * keep their defaults.
 */
package com.elsarix.extension.scanner.utils;

import android.graphics.Rect;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREImageUtils;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.scanner.controller.ActivityOptions;
import com.elsarix.extension.scanner.controller.CameraOptions;
import com.elsarix.extension.scanner.controller.ScannerOptions;
import com.elsarix.extension.scanner.controller.ViewportOptions;

public class ScannerFREUtils 
{

    public static ScannerOptions scannerOptionsFromObject( FREObject settings )
    {
        ScannerOptions so = new ScannerOptions();
        try
        {
            // symbologies must be an FREArray. A failure here also skips both densities, which are
            // read afterwards.
            so.symbologies  = FREUtils.GetObjectAsArrayOfNumbers( (FREArray) settings.getProperty("symbologies") );
            so.x_density    = settings.getProperty("x_density").getAsInt();
            so.y_density    = settings.getProperty("y_density").getAsInt();
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return so;
    }
    
    
    
    public static ViewportOptions viewportOptionsFromObject( FREObject settings )
    {
        ViewportOptions vo = new ViewportOptions();
        try
        {
            // Any exception from rectFromObject is caught here, leaving frame at whatever
            // ViewportOptions starts with.
            vo.frame = rectFromObject( settings.getProperty("frame") );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return vo;
    }
    
    
    
    public static ActivityOptions activityOptionsFromObject( FREObject settings ) 
    {
        ActivityOptions ao = new ActivityOptions();
        try
        {
            ao.singleResult = settings.getProperty("singleResult").getAsBool();
            ao.heading      = settings.getProperty("heading").getAsString();
            ao.message      = settings.getProperty("message").getAsString();
            ao.cancelLabel  = settings.getProperty("cancelLabel").getAsString();
            
            // Colours arrive as 24-bit RGB. OR-ing in 0xff000000 forces full opacity, so 0x336699
            // becomes 0xff336699.
            int tc = settings.getProperty("textColour").getAsInt();
            int  c  = settings.getProperty("colour").getAsInt();
            ao.textColour = 0xff000000 | tc;
            ao.colour = 0xff000000 | c;

            ao.overlay = null;
            // The overlay is converted to a bitmap only when the property is not null; otherwise
            // it stays null. If the value is not an FREBitmapData, the cast throws and the
            // exception goes to Errors.handleException.
            if (settings.getProperty("overlay") != null)
            {
                ao.overlay = FREImageUtils.getFREObjectAsBitmap( (FREBitmapData) settings.getProperty("overlay") );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return ao;
    }
    
    
    
    public static CameraOptions cameraOptionsFromObject( FREObject settings ) 
    {
        CameraOptions co = new CameraOptions();
        try
        {
            co.camera           = settings.getProperty("camera").getAsString();
            co.torchMode        = settings.getProperty("torchMode").getAsString();
            
            co.refocusInterval  = settings.getProperty("refocusInterval").getAsDouble();
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return co;
    }
    
    
    
    /**
     * Converts an x, y, width, height object to Rect edges. For x 10, y 20, width 100, height 50
     * the Rect is left 10, top 20, right 110, bottom 70. Exceptions are not caught here but passed
     * to the caller.
     */
    public static Rect rectFromObject(FREObject o) throws Exception
    {
        Rect r = new Rect();
        r.left = o.getProperty ("x").getAsInt();
        r.top = o.getProperty ("y").getAsInt();
        
        r.right = r.left + o.getProperty("width").getAsInt();
        r.bottom = r.top + o.getProperty("height").getAsInt();
        return r;
    }
    
    
}
