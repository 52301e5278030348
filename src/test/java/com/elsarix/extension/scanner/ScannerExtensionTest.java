/*
 * Tests the scanner extension under Robolectric through the Air host. It covers camera permission
 * status and requests, scanning in a full-screen ZBarScannerActivity, scanning in a viewport laid
 * over the host activity, and scanning AIR bitmaps. setUp declares a camera feature and registers
 * a single rear-facing camera, so the scanner has one camera to open. Test codes are drawn with
 * ZXing's writer, either into a grey preview frame handed to the preview callback or into AIR
 * bitmap data, and results come back as JSON in events or return values. The option helpers build
 * the three option objects that the start calls take, and private helpers reach the permission
 * activity and the preview view.
 */
package com.elsarix.extension.scanner;

import static host.Air.await;
import static host.Air.object;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.controller.ActivityOptions;
import com.elsarix.extension.scanner.controller.ScannerOptions;
import com.elsarix.extension.scanner.controller.view.ScannerCameraPreview;
import com.elsarix.extension.scanner.permissions.AuthorisationActivity;
import com.elsarix.extension.scanner.utils.ScannerFREUtils;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import host.Air;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerExtensionTest {

    /**
     * Symbology values put in the options' symbologies array and reported back in each result's
     * symbologyType.
     */
    private static final int QRCODE = 64;
    private static final int CODE128 = 128;

    /**
     * The controller is kept so the viewport test can pause and resume the host activity.
     */
    private ActivityController<AppEntry> app;
    private AppEntry activity;
    private Air air;

    @Before
    public void setUp() {
        app = Air.start();
        activity = app.get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only camera 0 is registered, and it faces back, which is why cameraOptions asks for
        // "rear" and a "front" request fails.
        ShadowCamera.addCameraInfo(0, rear);
        air = new Air(new ScannerExtension());
    }

    @After
    public void tearDown() {
        air.extension.dispose();
    }

    @Test
    public void reportsSupportVersionsAndAlgorithm() throws Exception {
        assertTrue(air.call("isSupported").getAsBool());
        assertEquals("2.0", air.call("version").getAsString());
        assertEquals("Android", air.call("implementation").getAsString());
        assertEquals("zbar", air.call("getScannerAlgorithm").getAsString());
        assertEquals("1.8.4", air.call("getScannerVersion").getAsString());
    }

    @Test
    public void reportsCameraPermission() throws Exception {
        assertEquals("not_determined", air.call("authorisationStatus").getAsString());
        assertFalse(air.call("hasAccess").getAsBool());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("authorised", air.call("authorisationStatus").getAsString());
        assertTrue(air.call("hasAccess").getAsBool());
    }

    @Test
    public void requestsAccessThroughTheAuthorisationActivity() throws Exception {
        assertTrue(air.call("requestAccess").getAsBool());
        AuthorisationActivity request = authorisationActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the application before the result is delivered, because the
        // status is read from the granted permissions and not from the result array. Request code
        // 11 is what the activity is given here.
        request.onRequestPermissionsResult(11, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("{\"status\":\"authorised\"}", await("authorisation:changed"));
        assertTrue(request.isFinishing());
    }

    @Test
    public void scansOneCodeInTheScanActivity() throws Exception {
        assertTrue(air.call("startScanActivity", activityOptions(true), scannerOptions(QRCODE), cameraOptions()).getAsBool());
        // isScanning is true as soon as the start call returns, before the scanner activity has
        // even been built.
        assertTrue(air.call("isScanning").getAsBool());
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ZBarScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Scan", started.getStringExtra("heading"));
        assertArrayEquals(new int[] { QRCODE }, started.getIntArrayExtra("symbologies"));

        // setup() takes the activity through resume, and it then dispatches scanner:start.
        ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, started).setup().get();
        await("scanner:start");
        Camera camera = Camera.open(0);
        // The frame is drawn at the camera's current preview size, so its byte count matches the
        // dimensions handed to the decoder.
        Camera.Size size = camera.getParameters().getPreviewSize();
        scanner.onPreviewFrame(frame("in the activity", size.width, size.height), camera);
        assertEquals("in the activity", new JSONObject(await("scanner:code:found")).getString("data"));

        // With singleResult true, the first code finishes the activity with RESULT_OK and puts the
        // text under SCAN_RESULT. Handing that result back to the host then clears isScanning.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("in the activity", result.getStringExtra(ZBarScannerActivity.SCAN_RESULT));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        assertFalse(air.call("isScanning").getAsBool());
    }

    @Test
    public void cancelsAndStopsTheScanActivity() throws Exception {
        air.call("startScanActivity", activityOptions(false), scannerOptions(), cameraOptions());
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ZBarScannerActivity> controller = Robolectric.buildActivity(ZBarScannerActivity.class, started).setup();
        ZBarScannerActivity scanner = controller.get();

        // Android throws unless onConfigurationChanged reaches Activity's own, which sets mCalled.
        ReflectionHelpers.setField(Activity.class, scanner, "mCalled", false);
        // Copies the current configuration and changes only the orientation, so the change is a
        // rotation to landscape.
        Configuration landscape = new Configuration(scanner.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(ReflectionHelpers.<Boolean>getField(scanner, "mCalled"));

        ((ViewGroup) shadowOf(scanner).getContentView()).getChildAt(2).performClick();
        await("scanner:cancelled");

        // stopScan dispatches scanner:stopped and finishes the activity with RESULT_CANCELED.
        assertTrue(air.call("stopScan").getAsBool());
        await("scanner:stopped");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertFalse(air.call("isScanning").getAsBool());
    }

    @Test
    public void scansInAViewport() throws Exception {
        // The viewport rectangle, in host coordinates, given as x, y, width and height.
        FREObject frame = object("x", 0, "y", 0, "width", 320, "height", 240);
        assertTrue(air.call("startScanInViewport", object("frame", frame), scannerOptions(), cameraOptions()).getAsBool());
        await("scanner:start");
        ScannerCameraPreview preview = preview();
        // Called before the camera's preview size is read, so the frame is built at the size the
        // preview applied.
        preview.applyPreviewSize();
        // The preview's camera is private, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(preview, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("in the viewport", size.width, size.height));
        assertEquals("in the viewport", new JSONObject(await("scanner:code:found")).getString("data"));

        // setScanViewport moves the existing preview: x becomes the left margin and height becomes
        // the layout height.
        assertTrue(air.call("setScanViewport", object("x", 10, "y", 20, "width", 200, "height", 100)).getAsBool());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(100, params.height);

        // Pausing the host releases the preview's camera, and resuming opens a different Camera
        // object.
        app.pause();
        assertTrue(shadowOf(camera).isReleased());
        app.resume();
        assertNotSame(camera, ReflectionHelpers.getField(preview, "mCamera"));

        assertTrue(air.call("stopScan").getAsBool());
        await("scanner:stopped");
        // stopScan removes the preview from its parent view.
        assertNull(preview.getParent());
        assertFalse(air.call("isScanning").getAsBool());
    }

    @Test
    public void refusesAViewportScanWithoutTheCameraAsked() throws Exception {
        FREObject frame = object("frame", object("x", 0, "y", 0, "width", 320, "height", 240));
        FREObject front = object("camera", "front", "torchMode", "off", "refocusInterval", 0);
        // A front camera is asked for but none is registered, so the start fails, and
        // scanner:stopped is the only event queued. The same frame with the rear camera then
        // starts.
        assertFalse(air.call("startScanInViewport", frame, scannerOptions(), front).getAsBool());
        assertEquals("scanner:stopped", Air.next());
        assertNull(Air.next());
        assertTrue(air.call("startScanInViewport", frame, scannerOptions(), cameraOptions()).getAsBool());
        await("scanner:start");
    }

    @Test
    public void scansABitmap() throws Exception {
        // The call returns null; the options it sets apply to the scanBitmap calls that follow.
        assertNull(air.call("setScanBitmapOptions", scannerOptions(QRCODE)));
        // scanBitmap returns a JSON array with one object per code found. bounds is four
        // comma-separated numbers.
        JSONObject symbol = new JSONArray(air.call("scanBitmap", bitmap("a bitmap", BarcodeFormat.QR_CODE)).getAsString()).getJSONObject(0);
        assertEquals("a bitmap", symbol.getString("data"));
        assertEquals(QRCODE, symbol.getInt("symbologyType"));
        assertEquals(4, symbol.getString("bounds").split(",").length);
        assertEquals("orientation:up", symbol.getString("orientation"));

        // A plain white 200 by 200 bitmap finds nothing and gives an empty JSON array.
        assertEquals("[]", air.call("scanBitmap", FREBitmapData.newBitmapData(200, 200, 0xffffffff)).getAsString());
    }

    @Test
    public void scansOnlyTheSymbologiesAsked() throws Exception {
        air.call("setScanBitmapOptions", scannerOptions(QRCODE));
        // A CODE_128 barcode is not found while only QR is asked for, and it is found once CODE128
        // is added.
        assertEquals("[]", air.call("scanBitmap", bitmap("12345678", BarcodeFormat.CODE_128)).getAsString());
        air.call("setScanBitmapOptions", scannerOptions(QRCODE, CODE128));
        assertTrue(air.call("scanBitmap", bitmap("12345678", BarcodeFormat.CODE_128)).getAsString().contains("12345678"));
    }

    @Test
    public void ordersAuthorisationStatuses() throws Exception {
        // With the rationale flag set, a denial reports should_explain; once the flag is cleared,
        // a denial reports denied. Empty result arrays report not_determined.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals("should_explain", air.call("authorisationStatus").getAsString());

        air.call("requestAccess");
        AuthorisationActivity request = authorisationActivity();
        request.onRequestPermissionsResult(11, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("{\"status\":\"should_explain\"}", await("authorisation:changed"));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // A second activity is built from a fresh intent because requestAccess started only one.
        request = authorisationActivity(true);
        request.onRequestPermissionsResult(11, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("{\"status\":\"denied\"}", await("authorisation:changed"));

        request = authorisationActivity(true);
        request.onRequestPermissionsResult(11, new String[0], new int[0]);
        assertEquals("{\"status\":\"not_determined\"}", await("authorisation:changed"));
    }

    @Test
    public void convertsRectsAndOptions() throws Exception {
        // right and bottom are x plus width and y plus height: 10 + 100 = 110 and 20 + 50 = 70.
        assertEquals(new Rect(10, 20, 110, 70), ScannerFREUtils.rectFromObject(object("x", 10, "y", 20, "width", 100, "height", 50)));

        ActivityOptions options = ScannerFREUtils.activityOptionsFromObject(activityOptions(true));
        // Colours given without alpha come back opaque: 0x336699 becomes 0xff336699 and 0xffffff
        // becomes 0xffffffff.
        assertEquals(0xff336699, options.colour);
        assertEquals(0xffffffff, options.textColour);

        // The given x_density is kept, and the missing y_density takes the value 3.
        ScannerOptions partial = ScannerFREUtils.scannerOptionsFromObject(object("symbologies", FREArray.newArray(0), "x_density", 1));
        assertEquals(1, partial.x_density);
        assertEquals(3, partial.y_density);
    }

    @Test
    public void choosesThePreviewSizeClosestToTheSurface() {
        Camera camera = Camera.open(0);
        // The sizes are listed largest first. An exact 1280x720 match is picked as it is, while
        // both 800x600 and 500x500 are expected to get 640x480.
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(1920, 1080), camera.new Size(1280, 720), camera.new Size(640, 480));
        // The preview is built without a camera or listener, with torch "off", because only its
        // size choice is called.
        ScannerCameraPreview preview = new ScannerCameraPreview(activity, null, null, "off");
        assertEquals(sizes.get(1), optimal(preview, sizes, 1280, 720));
        assertEquals(sizes.get(2), optimal(preview, sizes, 800, 600));
        assertEquals(sizes.get(2), optimal(preview, sizes, 500, 500));
    }

    private static Camera.Size optimal(ScannerCameraPreview preview, List<Camera.Size> sizes, int width, int height) {
        // getOptimalPreviewSize is private, so it is called by reflection with its exact parameter
        // types.
        return ReflectionHelpers.callInstanceMethod(preview, "getOptimalPreviewSize",
                ClassParameter.from(List.class, sizes), ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
    }

    private AuthorisationActivity authorisationActivity() {
        return authorisationActivity(false);
    }

    /** The AuthorisationActivity that requestAccess started, or a second one for the same request. */
    private AuthorisationActivity authorisationActivity(boolean again) {
        // When again is true, the intent is built by hand with the same CAMERA extra instead of
        // being taken from the host's queue of started activities.
        Intent started = again ? new Intent(activity, AuthorisationActivity.class)
                .putExtra(AuthorisationActivity.EXTRA_PERMISSIONS, new String[] { Manifest.permission.CAMERA })
                : shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, started.getStringArrayExtra(AuthorisationActivity.EXTRA_PERMISSIONS));
        return Robolectric.buildActivity(AuthorisationActivity.class, started).setup().get();
    }

    private ScannerCameraPreview preview() {
        // The viewport scan is expected to add its preview as a direct child of the host's content
        // view, and the search throws if it is missing.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ScannerCameraPreview) {
                return (ScannerCameraPreview) content.getChildAt(i);
            }
        }
        throw new AssertionError("no preview in the activity's content");
    }

    private static FREObject activityOptions(boolean singleResult) throws Exception {
        // Colours are given as plain RGB without alpha, and singleResult is the only option that
        // varies between tests.
        return object("singleResult", singleResult, "heading", "Scan", "message", "Point at a code",
                "cancelLabel", "Cancel", "textColour", 0xffffff, "colour", 0x336699);
    }

    private static FREObject scannerOptions(int... symbologies) throws Exception {
        FREArray array = FREArray.newArray(symbologies.length);
        for (int i = 0; i < symbologies.length; i++) {
            array.setObjectAt(i, FREObject.newObject(symbologies[i]));
        }
        // Both densities are 1 here, overriding the default that convertsRectsAndOptions shows for
        // a missing y_density.
        return object("symbologies", array, "x_density", 1, "y_density", 1);
    }

    private static FREObject cameraOptions() throws Exception {
        return object("camera", "rear", "torchMode", "off", "refocusInterval", 0);
    }

    /** A grey preview frame, one byte a pixel, with a QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a square as tall as the frame, centred across the width. For a 640x480 frame
        // the offset is (640 − 480) / 2 = 80, so columns 80 to 559 carry the code, dark modules as
        // 0 and everything else as 255.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - (width - height) / 2;
                frame[y * width + x] = (cx >= 0 && cx < height && code.get(cx, y)) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** AIR bitmap data holding a barcode of the text. */
    private static FREBitmapData bitmap(String text, BarcodeFormat format) throws Exception {
        // The writer is asked for 300 by 200, and the bitmap then takes its size from the matrix
        // that comes back.
        BitMatrix code = new MultiFormatWriter().encode(text, format, 300, 200);
        FREBitmapData bitmap = FREBitmapData.newBitmapData(code.getWidth(), code.getHeight(), 0xffffffff);
        bitmap.acquire();
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each pixel is one 32-bit int at byte offset (y × width + x) × 4: opaque black
                // for dark modules and white otherwise. The pixels are written only between
                // acquire and release.
                bitmap.getBits().putInt((y * code.getWidth() + x) * 4, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        bitmap.release();
        return bitmap;
    }
}
