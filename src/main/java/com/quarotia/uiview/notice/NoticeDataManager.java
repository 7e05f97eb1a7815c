package com.quarotia.uiview.notice;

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
 * 마지막 공지사항을 확인한 Version과
 * 다시 보지 않기를 체크한 DemoID, Count를 저장하고 확인하는 역할.
 * 
 *
 */
public class NoticeDataManager {
	
	final static String TAG = NoticeDataManager.class.getSimpleName();
	
    public static final String SETTING_FILENAME = "ZalvovanS.Notice";
    public static final String KEY_VERSION = "ZalvovanS.NoticeVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.NoticeSkipCount";
    
    private static SharedPreferences preferences;
    
    /**
     * preferences instance 생성.
     * @param context
     */
    static void createPreference(Context context) {
		// Created once and reused for the process. Later calls only use their context for this
		// check.
		if (null == preferences) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
    }
    
    /**
     * 마지막 확인한 버전을 저장한다. (예: 1.0.0.4000)
     * @param context
     * @param version
     */
    public static void setVersion(Context context, String version) {
    	if (null == context) {
			return;
		}
    	
		createPreference(context);
	    SharedPreferences.Editor e = preferences.edit();
	    
	    // An empty version removes the key, so getVersion falls back to its default.
	    if (TextUtils.isEmpty(version)) {
	    	e.remove(KEY_VERSION);
		} else {
			e.putString(KEY_VERSION, version);
		}
	    
		e.commit();
    }
    
    /**
     * 마지막 지정된 버전을 얻어온다.
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
    	if (null == context) {
			return null;
		}
    	
    	createPreference(context);
        // Returns null only for a null context. When nothing is stored, the default string is
        // returned.
        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }
    
    public static void setSkipCount(Context context, String demoID, long skipCount){
    	if (null == context) {
			return;
		}
    	createPreference(context);
	    SharedPreferences.Editor e = preferences.edit();
	    
	    // Keys are KEY_SKIP_COUNT + "_" + demoID, one per demo. An empty demoID removes the
	    // matching key instead of storing.
	    if (TextUtils.isEmpty(demoID)) {
	    	e.remove(KEY_SKIP_COUNT + "_" + demoID);
		} else {
			e.putLong(KEY_SKIP_COUNT + "_" + demoID, skipCount);
		}
	    
		e.commit();
    }
    
    public static long getSkipCount(Context context, String demoID){
    	if (null == context) {
			return 0;
		}
    	createPreference(context);
        return preferences.getLong(KEY_SKIP_COUNT + "_" + demoID, 0);
    }
    
    // transaction: {"url": URL 관련 sQuery 값, "date": "yyyyMMdd"}
	public static void saveTransaction(Context context , JSONObject transaction){
		if(null == context){
			return;
		}
		
		// An empty object stores nothing and skips the cleanup.
		if(transaction.length() <= 0){
			return;
		}
		
		// Must run before removeNotUse, which reads the cached preferences. That cleanup deletes
		// every String value in this file that is not today's date, the version entry aside.
		createPreference(context);
		
		//사용하지 않는 정보 제거
		removeNotUse();
		
		String date = transaction.optString("date");
		String url = transaction.optString("url");
		
		//하루에 한번만 발생되도록 처리
		SharedPreferences.Editor editor = preferences.edit();
		// The url is the key and the date the value. A later loadTransactions(url) returns the day
		// it was recorded, or "" once another day's save has cleared it.
		editor.putString(url,date);
		editor.commit();
		
	}
	
	public static String loadTransactions(Context context, String key){
		if(true == TextUtils.isEmpty(key)){
			return "";
		}
		createPreference(context);
		return preferences.getString(key, "");
	}

	/**
	 * 사용하지 않는 정보 삭제
	 */
	private static void removeNotUse(){
		
		Map<String, ?> containList = preferences.getAll();
		Iterator<String> iterator = containList.keySet().iterator();
		
		//로컬 디바이스 날짜 정보 얻기
		Date date = new Date();
		// Today's date in the device's local time, in the same yyyyMMdd form that saveTransaction
		// stores.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String nowDate = sdf.format(date);
		
		
		
		while(true == iterator.hasNext()){
			String key = iterator.next();
			Object value = containList.get(key);
			// Only String values other than the version are compared, so the long skip counts are never
			// removed here.
			// Each removal goes through its own editor, not through the map from getAll.
			if(null != value && value instanceof String && !KEY_VERSION.equals(key)){
				if(false == ((String)value).equals(nowDate)){
					System.out.println("Delete not use data");
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove(key);
					editor.commit();
				}
			}

		}
		
	}
	
	
	
}
