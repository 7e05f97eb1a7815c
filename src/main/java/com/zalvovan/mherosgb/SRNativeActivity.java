/*
 * Runs the Unity player activity and forwards each lifecycle callback, activity result, new intent
 * and touch event to Common.callActivityHandlers, by method name plus an array of parameter types
 * followed by the values. Lifecycle callbacks call super first and then the handlers, while
 * touches reach the handlers before the view hierarchy. A "shortcutScene" string extra from the
 * launching intent or a later one is passed to UnityPluginShortcut.SetItemType.
 */
package com.zalvovan.mherosgb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cynovia.common.Common;
import com.cynovia.unityplugins.UnityPluginShortcut;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The app's launcher activity. It hands its lifecycle on to the plug-in classes registered with
 * Common, and the scene of the shortcut it was opened from on to UnityPluginShortcut.
 */
public class SRNativeActivity extends UnityPlayerActivity {
    /**
     * One shared empty parameter-type array for the no-argument callbacks.
     */
    private static final Class<?>[] NONE = new Class<?>[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readShortcutScene(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Common.callActivityHandlers("onStart", NONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Common.callActivityHandlers("onRestart", NONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.callActivityHandlers("onResume", NONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Common.callActivityHandlers("onPause", NONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Common.callActivityHandlers("onStop", NONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Common.callActivityHandlers("onDestroy", NONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, not the one the activity was
        // first started with.
        setIntent(intent);
        readShortcutScene(intent);
        Common.callActivityHandlers("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The type array lists the parameter types in the same order as the values that follow it.
        Common.callActivityHandlers("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handlers see every touch before the activity dispatches it, and the result still comes
        // from super.
        Common.callActivityHandlers("onTouchEvent", new Class<?>[]{MotionEvent.class}, event);
        return super.dispatchTouchEvent(event);
    }

    private void readShortcutScene(Intent intent) {
        // A null intent or a missing extra leaves the current scene unchanged.
        String scene = intent == null ? null : intent.getStringExtra("shortcutScene");
        if (scene != null)
            UnityPluginShortcut.SetItemType(scene);
    }
}
