package com.quarotia.core;

import android.content.Context;

import com.quarotia.Log;
import com.quarotia.UIView;
import com.quarotia.plugin.IUIView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends UIView.show(location) to the view plug-in that owns the location. The view plug-ins come
 * from res/xml/nmplugin (kind "view"), each with its first location and its number of locations
 * (attributes location and count, 1 by default).
 */
public class UIViewManager {
    private static final String TAG = UIViewManager.class.getName();

    private final List<IUIView> views = new ArrayList<IUIView>();
    private final Map<Integer, IUIView> locations = new HashMap<Integer, IUIView>();

    private UIViewManager() {
    }

    public static UIViewManager getInstance() {
        return UIViewManagerHolder.instance;
    }

    private static class UIViewManagerHolder {
        static final UIViewManager instance = new UIViewManager();
    }

    /** Loads the view plug-ins once (PluginLoader adds each here); the session drives them. */
    public List<IUIView> load(Context context) {
        if (views.isEmpty()) {
            PluginLoader.load(context, "view");
        }
        return views;
    }

    /** Gives the plug-in locations location .. location + count - 1. */
    public void addView(IUIView view, int location, int count) {
        view.setLocation(location, count);
        views.add(view);
        for (int i = 0; i < count; i++) {
            locations.put(location + i, view);
        }
    }

    /** A location that no plug-in owns answers onFailed. */
    public void show(int location, UIView.UIViewListener listener) {
        IUIView view = locations.get(location);
        if (view == null) {
            Log.w(TAG, "No view plug-in has location " + location);
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        view.show(location, listener);
    }
}
