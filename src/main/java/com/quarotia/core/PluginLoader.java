package com.quarotia.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.quarotia.Log;
import com.quarotia.plugin.IUIView;
import com.quarotia.util.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the plug-in list, res/xml/nmplugin: each <plugin kind=".." class=".."/> names a plug-in
 * class, whose single instance comes from its static getInstance(). A class that is not in the
 * build is skipped.
 */
public class PluginLoader {
    private static final String TAG = "PluginLoader";

    /** The plug-ins of one kind ("channel", "view", ...), in the list's order. */
    public static List<Object> load(Context context, String kind) {
        List<Object> plugins = new ArrayList<Object>();
        int id = Utils.getResourceId(context, "xml", "nmplugin");
        if (id == 0) {
            Log.e(TAG, "res/xml/nmplugin is missing");
            return plugins;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"plugin".equals(parser.getName())
                        || !kind.equals(parser.getAttributeValue(null, "kind"))) {
                    continue;
                }
                String className = parser.getAttributeValue(null, "class");
                if (!Utils.containsClass(className)) {
                    Log.w(TAG, className + " is not in the build: skipped");
                    continue;
                }
                Object plugin = Class.forName(className).getMethod("getInstance").invoke(null);
                if (plugin instanceof IUIView) {
                    UIViewManager.getInstance().addView((IUIView) plugin, parser.getAttributeIntValue(null, "location", 0),
                            parser.getAttributeIntValue(null, "count", 1));
                }
                plugins.add(plugin);
            }
        } catch (Exception e) {
            Log.e(TAG, "reading res/xml/nmplugin failed: " + e);
        } finally {
            parser.close();
        }
        return plugins;
    }
}
