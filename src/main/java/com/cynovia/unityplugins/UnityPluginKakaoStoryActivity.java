/*
 * Both static methods take a Context and have empty bodies; no Activity lifecycle methods are
 * overridden.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Context;

public class UnityPluginKakaoStoryActivity extends Activity {
	static void postPhoto(Context context, final String message, String imageBase64) {
	}

	static void postNote(Context context, String message) {
	}
}
