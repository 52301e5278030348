// Stand-in for the Adobe AIR runtime's StateChangeCallback, which only the AIR runtime ships.
package com.adobe.air;

import android.content.res.Configuration;

/** Receives the lifecycle and configuration changes of the AIR app's activity. */
public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration configuration);
}
