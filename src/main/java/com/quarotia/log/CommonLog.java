package com.quarotia.log;

import com.quarotia.log.impl.CommonLogManager;

/**
 * The common log elements every log carries (player, device, market, SDK version), as a JSON
 * string, and a listener that hears when the session changes them.
 */
public class CommonLog {

    public interface CommonLogEventListener {
        void onUpdated();
    }

    public interface ElementListener {
        void onGetElements(String elements);
    }

    public static void setCommonLogEventListener(CommonLogEventListener listener) {
        CommonLogManager.getInstance().setCommonLogEventListener(listener);
    }

    public static void getElements(ElementListener listener) {
        listener.onGetElements(CommonLogManager.getInstance().getElements());
    }
}
