package com.quarotia.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.quarotia.UIView;

/**
 * A view plug-in. UIViewManager gives each its locations through setLocation, sends it the shows
 * of those locations, and hands on the session hooks and the activity's lifecycle calls.
 */
public interface IUIView {
    /** The plug-in owns count locations in a row from location. */
    void setLocation(int location, int count);

    void show(int location, UIView.UIViewListener listener);

    void close();

    void onInitializedSession();

    void onCreatedSession();

    void onSignedSession();

    void onUpdatedSession(int status);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onPause();

    void onResume();

    void onStop();
}
