/*
 * Checks that LogUtil prefixes each message with its tag and "::" and formats only when arguments
 * follow: "%%" collapses to "%" with an argument, while a lone "%" survives when there are none.
 */
package com.elsarix.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void formatsOnlyWhenGivenArguments() {
        LogUtil.d("com.elsarix.Test", "Tag", "read 100%% of %d", 7);
        LogUtil.i("com.elsarix.Test", "Tag", "Disconnected::100% done");
        assertEquals("Tag::read 100% of 7", ShadowLog.getLogsForTag("com.elsarix.Test").get(0).msg);
        assertEquals("Tag::Disconnected::100% done", ShadowLog.getLogsForTag("com.elsarix.Test").get(1).msg);
    }
}
