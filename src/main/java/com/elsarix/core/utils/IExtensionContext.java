package com.elsarix.core.utils;

import android.app.Activity;

/**
 * What shared extension code needs from an extension context: the AIR app's activity and a way
 * to send events to the AS3 side.
 */
public interface IExtensionContext
{
    Activity getActivity();

    /**
     * code names the event. message is its payload, which may be empty.
     */
    void dispatchEvent(String code, String message);
}
