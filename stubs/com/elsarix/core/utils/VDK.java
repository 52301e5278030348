// Stand-in for the maker's licence check, which is not to be had: it always refuses.
package com.elsarix.core.utils;

import android.app.Activity;

/** The licence check of the extensions: no key is valid here. */
public class VDK
{
    public static boolean v( Activity activity, String key, int extensionId )
    {
        return false;
    }
}
