package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** Plays the AIR runtime for one extension in a test, as example/AirHostExample does. */
public class Air {

    public final FREExtension extension;
    public final FREContext context;

    /** Starts the AIR app's activity, with no events left over from an earlier test. */
    public static ActivityController<AppEntry> start() {
        // The queue is static and outlives each test, so events left by an earlier test would
        // otherwise answer await or next.
        FREContext.STATUS_EVENTS.clear();
        // setup() runs onCreate, so the wrapper holds this activity before any context asks for
        // it.
        return Robolectric.buildActivity(AppEntry.class).setup();
    }

    public Air(FREExtension extension) {
        this.extension = extension;
        extension.initialize();
        context = extension.createContext("");
    }

    public FREObject call(String function, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = fre(args[i]);
        }
        return context.getFunctions().get(function).call(context, objects);
    }

    /** Strings, ints, booleans and FREObjects as they are; keys and values in turn as an AS3 object. */
    public static FREObject fre(Object value) throws Exception {
        if (value instanceof String) return FREObject.newObject((String) value);
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        // Null passes through as null. Any other type, such as a Double, throws
        // ClassCastException.
        return (FREObject) value;
    }

    public static FREObject object(Object... keysAndValues) throws Exception {
        FREObject object = FREObject.newObject("Object", null);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Needs an even count with String keys, since an odd count throws on the missing last
            // value. For example, object("a", 1) sets a to the int 1.
            object.setProperty((String) keysAndValues[i], fre(keysAndValues[i + 1]));
        }
        return object;
    }

    /** The level of the next event with this code, waiting for it up to five seconds. */
    public static String await(String code) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks the extension posted to the main thread, since those may dispatch the
            // event. Events with other codes are dropped.
            shadowOf(Looper.getMainLooper()).idle();
            String[] event = FREContext.STATUS_EVENTS.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && event[0].equals(code)) {
                return event[1];
            }
        }
        throw new AssertionError("no event " + code);
    }

    /** The code of the next event, or null when none comes. */
    public static String next() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        String[] event = FREContext.STATUS_EVENTS.poll(2, TimeUnit.SECONDS);
        return event == null ? null : event[0];
    }
}
