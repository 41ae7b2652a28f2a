/*
 * Checks that LogTag.toSdTag prefixes "SD_" and cuts the result to 23 characters. "SD_" plus the
 * 22-character name makes 25, so the final "YZ" is dropped, while a short name is kept whole.
 */
package cn.mibetia.superdata.host.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTagTest {

    @Test
    public void longTagsAreCutToAndroidsLimitOf23Characters() {
        assertEquals("SD_CollectInfoListenerX", LogTag.toSdTag("CollectInfoListenerXYZ"));
        assertEquals("SD_PayType", LogTag.toSdTag("PayType"));
    }
}
