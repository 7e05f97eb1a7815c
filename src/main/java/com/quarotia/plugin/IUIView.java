package com.quarotia.plugin;

import com.quarotia.UIView;

/**
 * A view plug-in, listed with kind "view" in res/xml/nmplugin. UIViewManager gives each the
 * locations the list names through setLocation and sends it the shows of those locations; the
 * session hands it its hooks and the activity's lifecycle (IPlugin).
 */
public interface IUIView extends IPlugin {
    /** The plug-in owns count locations in a row from location. */
    void setLocation(int location, int count);

    void show(int location, UIView.UIViewListener listener);

    void close();
}
