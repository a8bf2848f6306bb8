/*
 * Checks that, when the app runs as package com.jieli.remarry and its APK carries no channel
 * block, ApkChannel.getChannel returns the fixed default channel string.
 */
package com.jieli.remarry.network.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkChannelTest {

    @Test
    public void apkWithoutChannelBlockFallsBackToDefaultChannel() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.jieli.remarry", context.getPackageName());
        assertEquals("904435", ApkChannel.getChannel(context));
    }
}
