/*
 * Sends the Play Store's INSTALL_REFERRER broadcast to the app's own package and checks that its
 * referrer extra ends up in SingularInstallReceiver's static referrer field.
 */
package com.zalvovan.mherosgb;

import android.content.Intent;
import android.os.Looper;

import com.singular.sdk.SingularInstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    @Test
    public void theInstallReferrerReachesSingular() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=shop&utm_campaign=launch");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        // Broadcast delivery is queued on the main looper, so the receiver has run only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=shop&utm_campaign=launch", SingularInstallReceiver.referrer);
    }
}
