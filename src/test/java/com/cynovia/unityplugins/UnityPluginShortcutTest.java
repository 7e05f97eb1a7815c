/*
 * Checks under Robolectric that UnityPluginShortcut.create registers three dynamic shortcuts aimed
 * at SRNativeActivity, each carrying a shortcutScene extra. It then checks that starting the
 * activity from one shortcut, or handing it another shortcut's intent, sets the scene that
 * GetItemType reads back.
 */
package com.cynovia.unityplugins;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.zalvovan.ffightgm.R;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginShortcutTest {
    @Test
    public void shortcutsOpenTheirScene() {
        ActivityController<SRNativeActivity> app = Robolectric.buildActivity(SRNativeActivity.class).setup();
        UnityPluginShortcut.create();

        List<ShortcutInfo> shortcuts = new ArrayList<>(app.get().getSystemService(ShortcutManager.class).getDynamicShortcuts());
        // create is expected to register exactly three shortcuts.
        assertEquals(3, shortcuts.size());
        // Sorting by id makes the indexes used below stable.
        shortcuts.sort((a, b) -> a.getId().compareTo(b.getId()));
        assertEquals("22", shortcuts.get(0).getIntent().getStringExtra("shortcutScene"));
        assertEquals(R.drawable.shortcut_shop, shortcuts.get(0).getIcon().getResId());
        assertEquals(SRNativeActivity.class.getName(), shortcuts.get(1).getIntent().getComponent().getClassName());

        // Opened anew from the mission shortcut, then brought back by the hero one.
        Intent mission = shortcuts.get(1).getIntent();
        // A fresh activity built from this intent reads its scene in onCreate.
        ActivityController<SRNativeActivity> opened = Robolectric.buildActivity(SRNativeActivity.class, mission).setup();
        assertEquals("121", UnityPluginShortcut.GetItemType());
        // newIntent reaches onNewIntent, which replaces the scene with the third shortcut's.
        opened.newIntent(shortcuts.get(2).getIntent());
        assertEquals("7", UnityPluginShortcut.GetItemType());
    }
}
