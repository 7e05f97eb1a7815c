/*
 * Keeps a log version string and two running counters, one for game logs and one for platform
 * logs, in a private SharedPreferences file that every static method shares and that is opened on
 * first use. The counter methods read, change and write under one shared lock, so an increment
 * cannot interleave with a read-and-clear, and each write uses commit, which writes synchronously.
 * A null context makes each method return at once, with null from getVersion or an empty map from
 * the map methods.
 */
package com.quarotia.log.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 로그 카운트 정보가 담김 PreferenceManager를 관리하기 위한 class
 */
public class LogDataManager {
    public static final String SETTING_FILENAME = "Quarotia.Log";

    public static final String KEY_VERSION = "Quarotia.LogVersion";
    public static final String KEY_GAMELOG_COUNT = "Quarotia.GameLogCount";
    public static final String KEY_PLATFORMLOG_COUNT = "Quarotia.PlatformLogCount";


    /**
     * Set once by createPreference and reused afterwards, so contexts passed in later calls are
     * not used to open the file again.
     */
    private static SharedPreferences preferences;

    /**
     * Shared by every counter method so that increments, reads and clears of the two counts run
     * one at a time.
     */
    static final Object lock = new Object();

    /**
     * Opens the preference file only when none is held yet, so repeated calls keep the first
     * instance.
     */
    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 로그의 Version을 저장합니다.
     * @param context Activity의 context
     * @param version 저장할 로그 Version
     */
    public static void setVersion(Context context, String version){
        if(context == null){
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty version removes the key, so getVersion falls back to its default
        // afterwards.
        if(TextUtils.isEmpty(version) == true){
            editor.remove(KEY_VERSION);
        }else{
            editor.putString(KEY_VERSION, version);
        }

        editor.commit();
    }

    /**
     * 로그 version를 가져옵니다.
     * @param context Activity의 context
     * @return 로그 version
     */
    public static String getVersion(Context context){
        if(context == null){
            return null;
        }

        createPreference(context);

        // Returns "1.0.0" whenever no version has been stored or the stored one was removed.
        String version = preferences.getString(KEY_VERSION, "1.0.0");
        return version;
    }

    /**
     * 저장된 로그 카운트 값을 취득하고, preference에 저장된 값을 삭제합니다.
     */
    public static Map<String, Integer> clearLogCount(Context context){
        Map<String, Integer> logCountMap = new HashMap<>();

        if(context == null){
            return logCountMap;
        }

        synchronized (lock){

            createPreference(context);

            // Missing keys read as 0, so a fresh or just-cleared file yields zero counts.
            int gameLogCount = preferences.getInt(KEY_GAMELOG_COUNT, 0);
            int platformLogCount = preferences.getInt(KEY_PLATFORMLOG_COUNT, 0);

            logCountMap.put("gameLogCount", gameLogCount);
            logCountMap.put("platformLogCount", platformLogCount);

            // Reading and removing happen under the same lock, so an increment cannot land between
            // the read and the clear and be lost.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(KEY_GAMELOG_COUNT);
            editor.remove(KEY_PLATFORMLOG_COUNT);

            editor.commit();

        }

        return logCountMap;
    }

    /**
     * 게임로그 카운트를 증가시킵니다.
     * @param context Activity의 context
     */
    public static void addGameLogCount(Context context){
        if(context == null){
            return;
        }
        synchronized (lock){
            createPreference(context);

            // Example: with 4 stored the key becomes 5; with nothing stored it becomes 1.
            int gameLogCount = preferences.getInt(KEY_GAMELOG_COUNT, 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_GAMELOG_COUNT, gameLogCount + 1);
            editor.commit();
        }

    }

    /**
     * 플랫폼로그 카운트를 증가합니다.
     * @param context Activity의 context
     */
    public static void addPlatformLogCount(Context context){
        if(context == null){
            return;
        }

        synchronized (lock){
            createPreference(context);

            int platformLogCount = preferences.getInt(KEY_PLATFORMLOG_COUNT, 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_PLATFORMLOG_COUNT, platformLogCount + 1);
            editor.commit();
        }


    }

    /**
     * 저장된 로그 카운트 값을 취득합니다.
     * 저장된 preference 값은 초기화 하지 않습니다.
     * @param context Activity 의 context
     * @return Preference에 저장된 로그 카운트 값
     */
    public static Map<String, Integer> getLogCount(Context context){
        Map<String, Integer> logCountMap = new HashMap<>();

        if(context == null){
            return logCountMap;
        }

        synchronized (lock){

            createPreference(context);

            // Uses the same map keys as clearLogCount, but leaves the stored counts untouched.
            int gameLogCount = preferences.getInt(KEY_GAMELOG_COUNT, 0);
            int platformLogCount = preferences.getInt(KEY_PLATFORMLOG_COUNT, 0);

            logCountMap.put("gameLogCount", gameLogCount);
            logCountMap.put("platformLogCount", platformLogCount);
        }

        return logCountMap;
    }


}
