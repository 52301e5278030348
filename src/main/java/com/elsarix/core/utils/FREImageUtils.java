package com.elsarix.core.utils;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteOrder;

/**
 * Conversions of AS3 BitmapData to Android bitmaps.
 */
public class FREImageUtils
{
    /**
     * Copies the pixels of the BitmapData, 32-bit ARGB in the machine's byte order, into a new
     * ARGB_8888 bitmap of the same size.
     */
    public static Bitmap getFREObjectAsBitmap( FREBitmapData bitmapData ) throws Exception
    {
        // Pixels can be read only between acquire and release. The finally block releases them
        // even when reading fails.
        bitmapData.acquire();
        try
        {
            int w = bitmapData.getWidth(), h = bitmapData.getHeight();
            // One int per pixel, e.g. 100 x 50 gives 5000.
            int[] pixels = new int[ w * h ];
            // Without native order the ints would be read big-endian, and each pixel's bytes would
            // be reversed on a little-endian device.
            bitmapData.getBits().order( ByteOrder.nativeOrder() ).asIntBuffer().get( pixels );
            return Bitmap.createBitmap( pixels, w, h, Bitmap.Config.ARGB_8888 );
        }
        finally
        {
            bitmapData.release();
        }
    }
}
