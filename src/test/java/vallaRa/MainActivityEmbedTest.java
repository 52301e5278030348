/*
 * Robolectric tests of MainActivityEmbed: building the activity with setup() starts a scan screen
 * for a result, and each test then feeds that request an answer through the activity's shadow. The
 * tests check what the activity logs under the tag BARCODE_ANE. Each test builds its own activity,
 * and logs() reads the log lines back as plain message strings.
 */
package vallaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEmbedTest {

    @Test
    public void scansAndLogsTheResult() {
        // By the end of setup() the activity must already have started the scan; otherwise
        // getNextStartedActivityForResult gives null and the next line throws.
        MainActivityEmbed activity = Robolectric.buildActivity(MainActivityEmbed.class).setup().get();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("CODE_39,EAN_13,QR_CODE,DATA_MATRIX", scan.getStringExtra("SCAN_FORMATS"));

        // receiveResult pairs this answer with the request code used when the scan was started, so
        // the activity treats it as the reply to its own request.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // containsAll ignores order and any other logged lines, so the test only needs both lines
        // to be present.
        assertTrue(logs().containsAll(List.of("scanFormat = QR_CODE", "scanContent = hello")));
    }

    @Test
    public void logsNoDataForACancelOrAResultWithoutText() {
        MainActivityEmbed activity = Robolectric.buildActivity(MainActivityEmbed.class).setup().get();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel with null data and an OK result that has a format but no SCAN_RESULT should
        // each log "no data!" once, which gives the count of 2 below.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals(2, logs().stream().filter("no data!"::equals).count());
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("BARCODE_ANE").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
