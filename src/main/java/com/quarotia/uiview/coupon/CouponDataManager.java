package com.quarotia.uiview.coupon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stores the coupon list version and per-URL visit dates in one private preferences file.
 */
public class CouponDataManager {
	static final String TAG = "CouponDataManager";
	public static final String SETTING_FILENAME = "ZalvovanS.Coupon";
	public static final String KEY_VERSION = "ZalvovanS.CouponVersion";

	/**
	 * Opened lazily on first use and kept for the process; the first call needs a non-null
	 * context.
	 */
	private static SharedPreferences preferences;

	static void createPreference(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	// 최신 버전 코드 저장
	public static void setVersion(Context context, String aVersionCode) {

		if (context == null) return;
		
		// 로컬에 쿠폰리스트의 버전 코드 저장
		createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();
		// A null or empty code removes the stored value, so getVersion falls back to its default.
		if (TextUtils.isEmpty(aVersionCode)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, aVersionCode);
		}
		editor.commit();
	}

	// 최신 버전 코드
	public static String getVersion(Context context) {

		if (context == null) return null;
		
		createPreference(context);
		// 저장된 최신 버전 코드 리턴
		String defaultVersion = "1.0.0.4000";
		// Default returned while no version has been stored.
		String data = preferences.getString(KEY_VERSION, defaultVersion);

		return data;
	}
	
	// 쿠폰 접속 로그용 데이터
	// 오늘 접속일을 저장한다. Key는 url
	public static void saveTransaction(Context context, JSONObject aTransaction) {
		
		if (context == null) return;
		
		// An empty object saves nothing and skips pruning.
		if (aTransaction.length() <= 0) {
			return;
		}
		
		createPreference(context);
		// 오래된 데이터 삭제
		removeNotUse();

		String today = aTransaction.optString("date");
		String key = aTransaction.optString("url"); // url 이 키
		SharedPreferences.Editor editor = preferences.edit();

		// The key is the "url" field; a missing field yields "" as the key.
		editor.putString(key, today);

		editor.commit();
	}
	
	// key(url)로 저장된 접속일을 구해온다. key가 비어 있으면 빈 문자열
	public static String loadTransactions(Context context, String key) {
		if(true == TextUtils.isEmpty(key))
		{
			return "";
		}
		
		createPreference(context);
		
		return preferences.getString(key, "");
	}

	// preference 파일에 이전 날 데이터는 다 지워버린다.
	private static void removeNotUse() {

		// 모든 데이터 여기에
		Map<String, ?> map = preferences.getAll();
		// 모든키
		Iterator<String> iterator = map.keySet().iterator();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String today = simpleDateFormat.format(new Date());

		while (true == iterator.hasNext()) {
			String key = iterator.next();
			Object obj = map.get(key);
			if (obj != null && obj instanceof String && !KEY_VERSION.equals(key)) {
				String date = (String) obj;
				// Exact string match against today's eight-digit yyyyMMdd. Any other String value
				// in the file but the version is removed, each with its own commit.
				if (date.equals(today) == false) {
					// 오늘 날자가 아니면 모두 지운다.
					System.out.println("Delete not use data");
					SharedPreferences.Editor edit = preferences.edit();
					edit.remove(key);
					edit.commit();
				}
			}
		}
	}
}
