package com.quarotia.plugin;

import android.content.Intent;

/**
 * What every plug-in (channel or view) hears from the session: its status hooks, which default to
 * nothing, and the activity's lifecycle, which each plug-in implements.
 */
public interface IPlugin {
    /** The plug-ins are loaded and checked (SessionStatus.INITIALIZED). */
    default void onInitializedSession() {
    }

    /** The session is created and its configuration read (SessionStatus.CREATED). */
    default void onCreatedSession() {
    }

    /** A player is signed in (SessionStatus.SIGNED). */
    default void onSignedSession() {
    }

    /** Every status change, with the new SessionStatus value. */
    default void onUpdatedSession(int status) {
    }

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onConfigurationChanged(android.content.res.Configuration configuration);

    void onDestroy();

    void onPause();

    void onResume();

    void onStop();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
