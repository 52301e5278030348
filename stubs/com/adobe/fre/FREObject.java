// Stand-in for the Adobe AIR runtime's FREObject, which only the AIR runtime ships.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/**
 * An ActionScript value: a String, a Number (int or double), a Boolean, null, or an object of a
 * class with named properties. Reading it as another type throws FRETypeMismatchException.
 */
public class FREObject {

    private final Object value;
    private final String className;
    private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

    protected FREObject(Object value, String className) {
        this.value = value;
        this.className = className;
    }

    /**
     * Never throws FREWrongThreadException in this stub, unlike AIR, which throws it off the
     * runtime's thread.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value, "String");
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value, "int");
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value, "Number");
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value, "Boolean");
    }

    /** A new instance of an ActionScript class, with no properties set yet. */
    public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException {
        // The arguments are ignored in this stub; AIR passes them to the class's constructor.
        return new FREObject(null, className);
    }

    public String getAsString() throws FRETypeMismatchException {
        return as(String.class);
    }

    public int getAsInt() throws FRETypeMismatchException {
        return (value instanceof Double) ? ((Double) value).intValue() : as(Integer.class);
    }

    public double getAsDouble() throws FRETypeMismatchException {
        return (value instanceof Integer) ? (Integer) value : as(Double.class);
    }

    public boolean getAsBool() throws FRETypeMismatchException {
        return as(Boolean.class);
    }

    /** The named property, or null when it was never set. */
    public FREObject getProperty(String name) throws FRETypeMismatchException {
        return properties().get(name);
    }

    public void setProperty(String name, FREObject property) throws FRETypeMismatchException {
        properties().put(name, property);
    }

    /** Only objects have properties; a String, number or Boolean has none. */
    private Map<String, FREObject> properties() throws FRETypeMismatchException {
        if (value != null) {
            throw new FRETypeMismatchException(className + " has no properties");
        }
        return properties;
    }

    private <T> T as(Class<T> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException(className + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : className + properties;
    }
}
