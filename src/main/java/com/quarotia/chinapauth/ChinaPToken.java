package com.quarotia.chinapauth;

import android.text.TextUtils;

import com.quarotia.util.Utils;

import java.util.regex.Pattern;

public class ChinaPToken {
	/**
	 * The access token of the session.
	 */
	public String accessToken = "";

	/**
	 * The expiring time, type is Unix Time (seconds)
	 */
	public long expiresIn = 0;

	/**
	 * The user's identification, 16 digits.
	 */
	public String userKey = "";

	/**
	 * Pattern.matches already requires the whole string to match, so the anchors only restate
	 * that.
	 */
	private static final String USER_KEY_FORMAT = "^[0-9]{16}$";

	/**
	 * Checks the session is valid or not.
	 */
	public boolean isSessionValid() {
		// Check access token exist or not
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		// Check expiring time exist or not
		if (expiresIn <= 0) {
			return false;
		}

		// Check user key exist or not
		if (TextUtils.isEmpty(userKey)) {
			return false;
		}
		// Check user key is valid or not
		if (!Pattern.matches(USER_KEY_FORMAT, userKey)) {
			return false;
		}

		// Check does access token is expired or not
		if ((Utils.getCurrentTimeMillis() / 1000) > expiresIn) {
			return false;
		}

		return true;
	}
}
