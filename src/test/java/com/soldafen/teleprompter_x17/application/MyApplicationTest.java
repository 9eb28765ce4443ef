/*
 * Checks under Robolectric that the application reports a phone on a 360 dp screen and a tablet on
 * a 1280 dp xlarge screen, and lists its supported document extensions.
 */
package com.soldafen.teleprompter_x17.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startsAsAPhoneOnAPhoneScreen() {
        MyApplication app = MyApplication.getInstance();
        assertFalse(app.isPad());
        // A list comparison, so the order of the extensions matters as well.
        assertEquals(Arrays.asList(".txt", ".docx", ".doc", ".pdf"), app.supportFormates);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void startsAsATabletOnATenInchScreen() {
        assertTrue(MyApplication.getInstance().isPad());
    }
}
