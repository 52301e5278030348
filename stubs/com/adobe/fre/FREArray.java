// Stand-in for the Adobe AIR runtime's FREArray, which only the AIR runtime ships.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An ActionScript Array: its elements are FREObjects, null where none is set. */
public class FREArray extends FREObject {

    private final List<FREObject> elements;

    private FREArray(int length) {
        super(null, "Array");
        elements = new ArrayList<FREObject>(Collections.nCopies(length, (FREObject) null));
    }

    public static FREArray newArray(int length) {
        return new FREArray(length);
    }

    public long getLength() {
        return elements.size();
    }

    public FREObject getObjectAt(long index) {
        return elements.get((int) index);
    }

    /** Setting past the end grows the array, as ActionScript does. */
    public void setObjectAt(long index, FREObject value) {
        while (elements.size() <= index) {
            elements.add(null);
        }
        elements.set((int) index, value);
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
