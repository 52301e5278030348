/*
 * Drives FREExtension classes by hand under Robolectric, reading a file of calls and printing what
 * each returns. run builds the app's activity and fakes a rear camera and a paired printer. Then,
 * for each call line, it turns the JSON arguments into FREObjects through arguments and
 * toFREObject. It looks the function up through functions, which creates and caches one extension,
 * context and function map per class name, and calls it with that cached context. printEvents then
 * drains the status events the call caused before the next line is read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays the AIR runtime for the extensions, under Robolectric: starts the AIR app's activity, sets
 * the device up, then makes each call of the calls file, one a line:
 * {@code <FREExtension class> <function> [JSON array of arguments]}, and prints each result and
 * each status event. Run with {@code mvn -q test -Dtest=AirHostExample [-Dcalls=FILE]}.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    /**
     * Both maps are keyed by the extension's class name and filled together in functions, so a
     * context is here exactly when its function map is in functions.
     */
    private final Map<String, FREContext> contexts = new HashMap<>();
    private final Map<String, Map<String, FREFunction>> functions = new HashMap<>();

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start, resume and visible before any
        // extension is made.
        AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        setUpDevice(activity);

        // The calls file defaults to example/calls.txt, resolved against the working directory.
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so the calls file can hold
            // comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of 3 keeps spaces inside the JSON, e.g. "pkg.Ext f [1, "a b"]" gives
            // pkg.Ext, f and [1, "a b"]; a line needs at least the class and the function name.
            String[] parts = line.split("\\s+", 3);
            FREObject[] args = arguments(parts.length > 2 ? new JSONArray(parts[2]) : new JSONArray());
            // Calling functions first makes sure this class's context exists before contexts.get
            // below; an unknown class name throws from Class.forName and ends the run.
            FREFunction function = functions(parts[0]).get(parts[1]);
            if (function == null) {
                System.out.println(line + "\n  -> no such function");
                continue;
            }
            FREObject result = function.call(contexts.get(parts[0]), args);
            System.out.println(line + "\n  -> " + result);
            printEvents();
        }
    }

    /** The device: a rear camera, and the built-in printer paired as InnerPrinter. */
    private void setUpDevice(AppEntry activity) {
        // The camera feature plus a back-facing camera with id 0, for extensions that look for a
        // rear camera.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);

        // The printer is bonded under the name InnerPrinter, the name Imprimir looks for among
        // bonded devices.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(printer).setName("InnerPrinter");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** Makes the extension once, as the runtime does, and gives its functions. */
    private Map<String, FREFunction> functions(String className) throws Exception {
        // Only the first call for a class runs initialize and createContext(""); later lines reuse
        // the cached map, so state kept in the context carries over between calls.
        if (!functions.containsKey(className)) {
            FREExtension extension = (FREExtension) Class.forName(className).getDeclaredConstructor().newInstance();
            extension.initialize();
            FREContext context = extension.createContext("");
            contexts.put(className, context);
            functions.put(className, context.getFunctions());
        }
        return functions.get(className);
    }

    /** Runs what the call left for the main thread, then prints the events as they come. */
    private void printEvents() throws InterruptedException {
        // Idling first runs what the call posted to the main looper, which can be what sends an
        // event.
        shadowOf(Looper.getMainLooper()).idle();
        String[] event;
        // Waits up to 300 ms for each event and stops once that much time passes with none; an
        // event queued later stays in the queue and prints after a later call.
        while ((event = FREContext.STATUS_EVENTS.poll(300, TimeUnit.MILLISECONDS)) != null) {
            System.out.println("  event " + event[0] + " " + event[1]);
            // Idling again lets main-thread work posted while the event was sent run and add
            // further events.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static FREObject[] arguments(JSONArray json) throws Exception {
        FREObject[] args = new FREObject[json.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = toFREObject(json.get(i));
        }
        return args;
    }

    /** JSON objects become AS3 objects, arrays FREArrays, the rest plain values. */
    private static FREObject toFREObject(Object value) throws Exception {
        // Each key becomes a property of a new AS3 Object, converted recursively, so nested
        // objects and arrays keep their shape.
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            FREObject object = FREObject.newObject("Object", null);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                object.setProperty(key, toFREObject(json.get(key)));
            }
            return object;
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            FREArray array = FREArray.newArray(json.length());
            for (int i = 0; i < json.length(); i++) {
                array.setObjectAt(i, toFREObject(json.get(i)));
            }
            return array;
        }
        // Whole JSON numbers that fit an int arrive as Integer and stay ints; other numbers, such
        // as 3.5, become doubles.
        if (value instanceof Integer) {
            return FREObject.newObject((Integer) value);
        }
        if (value instanceof Number) {
            return FREObject.newObject(((Number) value).doubleValue());
        }
        if (value instanceof Boolean) {
            return FREObject.newObject((Boolean) value);
        }
        // JSON null becomes a null argument; anything else, such as a string, is passed in its
        // string form.
        return value == JSONObject.NULL ? null : FREObject.newObject(value.toString());
    }
}
