/*
 * Registers three dynamic launcher shortcuts that each reopen SRNativeActivity with a different
 * shortcutScene extra, and holds one string selection that Unity code can set and read back.
 * create does its work at most once while the class stays loaded, because of the isCreated guard.
 * It takes its context from UnityPlayer.currentActivity, so a Unity activity must already exist.
 * SetItemType and GetItemType only store and return selectShortCut and never touch the shortcuts.
 */
package com.cynovia.unityplugins;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.zalvovan.ffightgm.R;
import com.zalvovan.mherosgb.SRNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class UnityPluginShortcut {

    /**
     * Set to true before any shortcut is built, so a later call returns at once even if an earlier
     * build threw part way.
     */
    static boolean isCreated = false;

    /**
     * Starts as "0" and changes only through SetItemType.
     */
    static  String selectShortCut = "0";

    /**
     * ShortcutManager and ShortcutInfo exist from API level 25; the annotation only informs lint
     * and adds no run-time check.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void create() {
        if(isCreated)
            return;

        isCreated = true;

        // Context
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        // Shortcut Manager
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);

        // Shop Intent
        Intent shopIntent = new Intent(Intent.ACTION_MAIN);
        shopIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shopIntent.setComponent(new ComponentName(activity.getApplicationContext(), SRNativeActivity.class));
        // SINGLE_TOP lets an instance already on top receive the intent through onNewIntent
        // instead of a new copy being stacked.
        shopIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The receiving activity reads this string extra; each of the three shortcuts carries a
        // different value.
        shopIntent.putExtra("shortcutScene", "22");

        // Shop Shortcut
        ShortcutInfo shopShortcutInfo = new ShortcutInfo.Builder(context,"id1")
                .setShortLabel("Shop Scene")
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_shop))
                .setIntent(shopIntent)
                .build();

        // Mission Intent
        Intent missionIntent = new Intent(Intent.ACTION_MAIN);
        missionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        missionIntent.setComponent(new ComponentName(activity.getApplicationContext(), SRNativeActivity.class));
        missionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        missionIntent.putExtra("shortcutScene", "121");

        // Mission Shortcut
        ShortcutInfo missionShortcutInfo = new ShortcutInfo.Builder(context,"id2")
                .setShortLabel("Ranking Scene")
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_mission))
                .setIntent(missionIntent)
                .build();

        // Hero Intent
        Intent heroTeamIntent = new Intent(Intent.ACTION_MAIN);
        heroTeamIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        heroTeamIntent.setComponent(new ComponentName(activity.getApplicationContext(), SRNativeActivity.class));
        heroTeamIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        heroTeamIntent.putExtra("shortcutScene", "7");

        // Hero Shortcut
        ShortcutInfo heroTeamShortcutInfo = new ShortcutInfo.Builder(context,"id3")
                .setShortLabel("Hero Scene")
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_hero))
                .setIntent(heroTeamIntent)
                .build();

        // setDynamicShortcuts replaces the app's whole published set of dynamic shortcuts with
        // these three, in this order.
        shortcutManager.setDynamicShortcuts(Arrays.asList(shopShortcutInfo, missionShortcutInfo,heroTeamShortcutInfo));
    }

    /**
     * Stores the value as given, null included; GetItemType returns whatever was last set.
     */
    public static void SetItemType(String selectShortCut){
        UnityPluginShortcut.selectShortCut = selectShortCut;
    }

    public static String GetItemType() {
        return UnityPluginShortcut.selectShortCut;
    }
}
