package com.elsarix.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the AIR activity's results, lifecycle and configuration changes; each one does nothing
 * unless a subclass overrides it.
 */
public abstract class ActivityStateListener
{
    /**
     * The arguments are the same ones the activity's own onActivityResult receives.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onPause() {}

    public void onResume() {}

    public void onRestart() {}

    public void onStart() {}

    public void onStop() {}

    public void onDestroy() {}

    /**
     * configuration is the new configuration after the change.
     */
    public void onConfigurationChanged(Configuration configuration) {}
}
