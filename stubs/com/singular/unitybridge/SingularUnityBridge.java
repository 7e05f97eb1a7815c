// Stand-in for Singular's Unity bridge, com.singular.unitybridge.SingularUnityBridge (Singular's
// attribution SDK can't be had here). It keeps the deep link of each new intent handed to it.
package com.singular.unitybridge;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SingularUnityBridge {
    public static final List<String> deepLinks = new ArrayList<String>();

    public static synchronized void onNewIntent(Intent intent) {
        if (intent != null && intent.getData() != null)
            deepLinks.add(intent.getData().toString());
    }
}
