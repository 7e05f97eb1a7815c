package com.quarotia.log.impl;

import android.os.Build;

import com.quarotia.Configuration;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.log.CommonLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common log elements that every origin log carries. They are made again from the session and
 * the device each time the session's status changes, and the listener hears of it.
 */
public class CommonLogManager {

    private static final String DEFAULT_LOG_CONTEXT_KEY = "origin";

    private JSONObject commonLog = new JSONObject();
    private CommonLog.CommonLogEventListener commonLogEventListener;

    public void setCommonLogEventListener(CommonLog.CommonLogEventListener listener) {
        commonLogEventListener = listener;
    }

    public void update() {
        JSONObject elements = new JSONObject();
        try {
            SessionImpl session = SessionImpl.getInstance();
            elements.putOpt("I_PID", session.getPlayerID());
            elements.putOpt("I_DeviceKey", session.getDeviceKey());
            elements.putOpt("I_CountryCode", session.getCountryCode());
            elements.putOpt("I_Market", ConfigurationImpl.getInstance().getMarket());
            elements.put("I_SDKVersion", Configuration.getSDKVersion());
            elements.put("I_OSVersion", Build.VERSION.RELEASE);
            elements.put("I_Model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            commonLog = elements;
        }
        if (commonLogEventListener != null) {
            commonLogEventListener.onUpdated();
        }
    }

    public synchronized String getElements() {
        return commonLog.toString();
    }

    synchronized JSONObject getCommonLogJSONCopy() {
        try {
            return new JSONObject(commonLog.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** No server here hands out log context keys: diet logs would go under the default key. */
    String getGameLogContextKey() {
        return DEFAULT_LOG_CONTEXT_KEY;
    }

    String getPlatformLogContextKey() {
        return DEFAULT_LOG_CONTEXT_KEY;
    }

    private static class CommonLogManagerHolder {
        static final CommonLogManager instance = new CommonLogManager();
    }

    private CommonLogManager() {

    }

    public static CommonLogManager getInstance() {
        return CommonLogManagerHolder.instance;
    }
}
