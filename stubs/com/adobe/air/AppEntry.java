// Stand-in for the Adobe AIR runtime's AppEntry, the AIR app's activity, which only the AIR runtime ships.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.adobe.air.AndroidActivityWrapper.ActivityState;

/** The AIR app's activity: forwards its results, lifecycle and configuration changes. */
public class AppEntry extends Activity {

    private final AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        wrapper.setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wrapper.onStateChanged(ActivityState.STARTED);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wrapper.onStateChanged(ActivityState.RESTARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wrapper.onStateChanged(ActivityState.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wrapper.onStateChanged(ActivityState.PAUSED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        wrapper.onStateChanged(ActivityState.STOPPED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wrapper.onStateChanged(ActivityState.DESTROYED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        wrapper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wrapper.onActivityResult(requestCode, resultCode, data);
    }
}
