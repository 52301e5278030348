/*
 * Drives the barcode extension through the Air test host under Robolectric by calling its
 * "command" function with a sub-command name, then checking dialogs, log lines, started activities
 * and dispatched events. Each test gets a fresh host activity and extension from setUp, and the
 * extension is disposed afterwards. The openCamera helper is the shared path for the scanning
 * tests: it issues openCamera, checks the intent that launches ExBridge and builds that bridge,
 * and the tests then answer the scan intent the bridge started. AirCommand.BARCODE_STARTER is
 * static state the tests read to see which bridge is live.
 */
package com.dravevel.barcode;

import static host.Air.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.adobe.air.AppEntry;
import com.dravevel.barcode.utils.ExBridge;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.R;

import host.Air;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BarcodeExtensionTest {

    private AppEntry activity;
    private Air air;

    @Before
    public void setUp() {
        // Started before the extension is wrapped, so each test has a fresh host activity whose
        // started intents and system services the assertions inspect.
        activity = Air.start().get();
        air = new Air(new MyExtension());
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so each test ends with its extension
        // disposed.
        air.extension.dispose();
    }

    @Test
    public void isSupported() throws Exception {
        assertTrue(air.call("command", "isSupported").getAsBool());
    }

    @Test
    public void isTestVersionShowsTheNotRegisteredNotice() throws Exception {
        // The return value is ignored; the test checks only the alert dialog that the call leaves
        // showing.
        air.call("command", "isTestVersion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The library '" + MyExtension.ANE_NAME + "' is not registered!", shadowOf(dialog).getMessage());
    }

    @Test
    public void warmupLooksTheScanScreenResourcesUp() throws Exception {
        assertNull(air.call("command", "warmup"));
        // Index 1 means the resource trace is expected to be the second message logged under the
        // extension's name tag, with the resource id appended after the name.
        String traced = ShadowLog.getLogsForTag(MyExtension.ANE_NAME).get(1).msg;
        assertEquals("AirCommand: R.string.zxing_msg_default_status: " + R.string.zxing_msg_default_status, traced);
    }

    @Test
    public void openCameraScansThroughTheBridge() throws Exception {
        // The bridge forwards the formats and cancel label it got as extras into the ZXing SCAN
        // intent, as SCAN_FORMATS and PROMPT_MESSAGE.
        ExBridge bridge = openCamera();
        Intent scan = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("QR_CODE,EAN_13", scan.getStringExtra("SCAN_FORMATS"));
        assertEquals("Cancel", scan.getStringExtra("PROMPT_MESSAGE"));

        // Answering with RESULT_OK and a SCAN_RESULT extra must produce an onScanResult event
        // carrying that text. It must also vibrate, because openCamera passed true for vibration,
        // finish the bridge and clear the static starter.
        shadowOf(bridge).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        assertEquals("4006381333931", await("onScanResult"));
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(bridge.isFinishing());
        assertNull(AirCommand.BARCODE_STARTER);
    }

    @Test
    public void openCameraReportsACancel() throws Exception {
        ExBridge bridge = openCamera();
        Intent scan = shadowOf(bridge).getNextStartedActivityForResult().intent;
        // A cancel arrives with no data intent at all, and the event level is an empty string.
        shadowOf(bridge).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("", await("onScanCanceled"));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void disposeFinishesTheBridge() throws Exception {
        ExBridge bridge = openCamera();
        // openCamera's bridge registers itself as the static starter, which is how the dispose
        // command finds the bridge to finish.
        assertSame(bridge, AirCommand.BARCODE_STARTER);
        air.call("command", "dispose");
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void scanScreenOpensWithItsViewfinderAndPrompt() {
        Intent scan = new Intent(activity, CaptureActivity.class).setAction("com.google.zxing.client.android.SCAN")
                .putExtra("PROMPT_MESSAGE", "Point at a barcode");
        // Builds CaptureActivity directly, without the bridge, to check that its layout inflates
        // and that PROMPT_MESSAGE becomes the status text.
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertNotNull(screen.findViewById(R.id.zxing_viewfinder_view));
        assertEquals("Point at a barcode", ((TextView) screen.findViewById(R.id.zxing_status_view)).getText().toString());
    }

    @Test
    public void unknownCommandsAreRefused() throws Exception {
        // An unknown sub-command must throw IllegalArgumentException. fail() catches the case
        // where the call returns instead, and the host activity must keep running.
        try {
            air.call("command", "scan");
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(activity.isFinishing());
        }
    }

    private ExBridge openCamera() throws Exception {
        // Arguments go in this order: formats, beep file (empty here), vibrate flag and cancel
        // label. Each one reappears as the matching extraKey_ extra below.
        assertTrue(air.call("command", "openCamera", "QR_CODE,EAN_13", "", true, "Cancel").getAsBool());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExBridge.class.getName(), started.getComponent().getClassName());
        assertEquals("QR_CODE,EAN_13", started.getStringExtra("extraKey_scanTypes"));
        assertEquals("", started.getStringExtra("extraKey_beepFile"));
        assertTrue(started.getBooleanExtra("extraKey_toVibrate", false));
        assertEquals("Cancel", started.getStringExtra("extraKey_cancelLabel"));
        // setup() takes the bridge through create, start and resume, after which the tests read
        // the scan intent it started for a result.
        return Robolectric.buildActivity(ExBridge.class, started).setup().get();
    }
}
