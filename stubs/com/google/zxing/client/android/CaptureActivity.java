// Stand-in for ZXing's own scan screen, which is not served: the served scan screen of
// zxing-android-embedded does the scanning, honours SCAN_FORMATS and PROMPT_MESSAGE, and answers
// SCAN_RESULT and SCAN_RESULT_FORMAT.
package com.google.zxing.client.android;

public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
