package com.cynovia.samsung;

import android.app.Activity;

import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.fsh.FshAccessory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's Samsung accessories: Initialize opens the accessory service for the service the game
 * names (its url), and GetJson lists each accessory the service reported with its last state, as
 * [{"id":..,"state":..}].
 */
public class AccessoryManager {
    private FsManager manager;
    private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();

    /** A second Initialize closes the service opened before and forgets its accessories. */
    public synchronized void Initialize(Activity activity, String url) {
        Destroy();
        states.clear();
        manager = FsManager.createInstance(activity, Collections.singletonList(url), new FsListener<FshAccessory>() {
            @Override
            public void onAccessoryStateChanged(FshAccessory accessory, int state) {
                synchronized (AccessoryManager.this) {
                    states.put(accessory.getAccessoryId(), state);
                }
            }
        });
    }

    public synchronized String GetJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> accessory : states.entrySet())
            list.put(new JSONObject().put("id", accessory.getKey()).put("state", accessory.getValue()));
        return list.toString();
    }

    public synchronized void Destroy() {
        if (manager != null)
            manager.close();
        manager = null;
    }
}
