// Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity's engine is not rebuilt here).
// It keeps the current activity and, in place of the C# side, prints and keeps each message.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "object.method(arg)", for the host that plays Unity's part. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String object, String method, String arg) {
        String line = object + "." + method + "(" + arg + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
