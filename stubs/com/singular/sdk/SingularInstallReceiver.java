// Stand-in for Singular's install-referrer receiver, com.singular.sdk.SingularInstallReceiver
// (Singular's attribution SDK can't be had here). It keeps the referrer of the broadcast.
package com.singular.sdk;

import android.content.Context;
import android.content.Intent;

public class SingularInstallReceiver {
    public static String referrer;

    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }
}
