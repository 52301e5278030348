// Stand-in for the Adobe AIR runtime's FREContext, which only the AIR runtime ships.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** An extension's context: its functions, the AIR app's activity and its status events. */
public abstract class FREContext {

    /** Each status event as {code, level}, in the order dispatched, for the host to deliver. */
    public static final BlockingQueue<String[]> STATUS_EVENTS = new LinkedBlockingQueue<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    /**
     * Only queued here; AIR delivers a StatusEvent to ActionScript.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        STATUS_EVENTS.add(new String[] { code, level });
    }
}
