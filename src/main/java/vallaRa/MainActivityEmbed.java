package vallaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;

public class MainActivityEmbed extends Activity
{
	private Intent zxingIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A recreated instance gets the result of the scan already started, so it starts none.
		if(zxingIntent == null && savedInstanceState == null)
		{
			Log.i("BARCODE_ANE", "init?!!!");
			zxingIntent = new Intent(getApplicationContext(), CaptureActivity.class);
			zxingIntent.setAction("com.google.zxing.client.android.SCAN");
			
			zxingIntent.putExtra("PROMPT_MESSAGE", ""); // MESSAGE BOX MESSAGE
			// The wait is 100 milliseconds, in long form, before the result screen closes.
			zxingIntent.putExtra("RESULT_DISPLAY_DURATION_MS", 100L); // WATING TIME TILL NEXT BARCODE SCANNED
			zxingIntent.putExtra("SAVE_HISTORY", false); // NO SCAN HISTORY
			
			zxingIntent.putExtra("TO_BEEP", true); // BEEP SOUND
			zxingIntent.putExtra("TO_VIBRATE", true); // VIBRATE
			// Joins the enum names with commas, which gives a comma-separated list of four
			// formats.
			zxingIntent.putExtra("SCAN_FORMATS", (BarcodeFormat.CODE_39+","+BarcodeFormat.EAN_13+","+BarcodeFormat.QR_CODE+","+BarcodeFormat.DATA_MATRIX)); // READ ZXING FOR MORE
																									// SUPPORTED FORMATS
			startActivityForResult(zxingIntent, 0);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// ZXing BARCODE/QR READER //
		if (requestCode == 0)
		{
			// A successful result with a missing format or text is handled the same way as a
			// cancel.
			if (resultCode == RESULT_OK)
			{
				String scanResult 	= intent.getStringExtra("SCAN_RESULT");
				String scanFormat 	= intent.getStringExtra("SCAN_RESULT_FORMAT");
				if(scanFormat != null && scanResult != null)
				{
					Log.i("BARCODE_ANE", "scanFormat = "+scanFormat);
					Log.i("BARCODE_ANE", "scanContent = "+scanResult);
				} else {
					noScanResult();
				}
			} else if(resultCode == RESULT_CANCELED) {
				noScanResult();
			}
		}
	}
	
	private void noScanResult()
	{
		Log.i("BARCODE_ANE", "no data!");
	}
}
