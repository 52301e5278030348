// Stand-in for the Adobe AIR runtime's ActivityResultCallback, which only the AIR runtime ships.
package com.adobe.air;

import android.content.Intent;

/** Receives the results that come back to the AIR app's activity. */
public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
