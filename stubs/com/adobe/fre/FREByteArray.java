// Stand-in for the Adobe AIR runtime's FREByteArray, which only the AIR runtime ships.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An ActionScript ByteArray. Its "length" property sizes it; its bytes can be read or written only
 * between acquire() and release().
 */
public class FREByteArray extends FREObject {

    private byte[] bytes = new byte[0];
    private ByteBuffer buffer;

    private FREByteArray() {
        super(null, "flash.utils.ByteArray");
    }

    public static FREByteArray newByteArray() {
        return new FREByteArray();
    }

    @Override
    public void setProperty(String name, FREObject property) throws FRETypeMismatchException {
        if ("length".equals(name)) {
            bytes = Arrays.copyOf(bytes, property.getAsInt());
        } else {
            super.setProperty(name, property);
        }
    }

    public void acquire() {
        buffer = ByteBuffer.wrap(bytes);
    }

    public ByteBuffer getBytes() {
        if (buffer == null) {
            throw new IllegalStateException("ByteArray not acquired");
        }
        return buffer;
    }

    public long getLength() {
        return getBytes().capacity();
    }

    public void release() {
        buffer = null;
    }

    @Override
    public String toString() {
        return Arrays.toString(bytes);
    }
}
