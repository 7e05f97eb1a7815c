/*
 * Hands each received broadcast to a fresh SingularInstallReceiver; any exception from it is
 * logged and swallowed, so this receiver never rethrows.
 */
package com.zalvovan.mherosgb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynovia.common.Log;
import com.singular.sdk.SingularInstallReceiver;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new SingularInstallReceiver().onReceive(context, intent);
        } catch (Exception e) {
            Log.PrintStackTrace(e);
        }
    }
}
