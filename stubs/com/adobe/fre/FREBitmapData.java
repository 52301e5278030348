// Stand-in for the Adobe AIR runtime's FREBitmapData, which only the AIR runtime ships.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An ActionScript BitmapData: each pixel one 32-bit ARGB value in the machine's byte order, row by
 * row. Its bits can be read or written only between acquire() and release().
 */
public class FREBitmapData extends FREObject {

    private final int width;
    private final int height;
    private final ByteBuffer bits;
    private boolean acquired;

    private FREBitmapData(int width, int height, int argb) {
        super(null, "flash.display.BitmapData");
        this.width = width;
        this.height = height;
        bits = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < width * height; i++) {
            bits.putInt(argb);
        }
    }

    /** A new bitmap of the given size, every pixel the given ARGB colour. */
    public static FREBitmapData newBitmapData(int width, int height, int argb) {
        return new FREBitmapData(width, height, argb);
    }

    public void acquire() {
        acquired = true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getBits() {
        if (!acquired) {
            throw new IllegalStateException("BitmapData not acquired");
        }
        bits.clear();
        return bits;
    }

    public void release() {
        acquired = false;
    }
}
