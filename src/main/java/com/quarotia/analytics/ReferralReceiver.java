package com.quarotia.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.quarotia.Log;
import com.quarotia.core.SessionImpl;
import com.quarotia.core.SessionStatus;
import com.quarotia.storage.SessionDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferralReceiver extends BroadcastReceiver {
  static final String TAG = "REFERRER";

	private static final String REFERRAL_RECEIVER_PREF = "referral_receiver_data";

	static final int PROMOTION = 102;
  private static final int NONE = 0;
  private static final int BEFORE = 1;
  private static final int AFTER = 2;
  
  private static final String START = "start";
  private static final String LOGIN = "login";
	
  private static final String[] EXPECTED_PARAMETERS = {
    "serviceName",
    "serviceVersion",
    "serviceLocale",
    "category",
    "key",
    "referralGameCode",
    "installGameCode"
    };
  
  static final int START_DETAIL_ID = 11;
  static final int LOGIN_DETAIL_ID = 12;  

  /**
   * Per-instance guard that makes sendOtherBroadcastReceiver forward at most once for this
   * receiver object.
   */
  private boolean isSendOtherBroadcastReceiver = false;
  boolean isSendOtherBroadcastReceiver() {
  	return isSendOtherBroadcastReceiver;
  }
  void setSendOtherBroadcastReceiver(boolean isSendOtherBroadcastReceiver) {
  	this.isSendOtherBroadcastReceiver = isSendOtherBroadcastReceiver;
  }
  
  private void sendOtherBroadcastReceiver(Context context, Intent intent) {
  	if (isSendOtherBroadcastReceiver()) {
  		Log.v(TAG, "already sent.");
  		return;
  	}
  	// The flag is set before the context check, so a call with a null context still uses up the
  	// one attempt.
  	setSendOtherBroadcastReceiver(true);
  	Log.v(TAG, "sendOtherBroadcastReceiver. start");
  	//송신처의 receiver들을 찾는다.
  	
  	if (context == null) {
  		Log.e(TAG, "sendOtherBroadcastReceiver. context is null");
  		return ;
  	}
  	
  	Intent i = new Intent("com.android.vending.INSTALL_REFERRER");
  	PackageManager packageManager = context.getPackageManager();
  	List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(i, 0);
  	if (receivers == null) {
  		Log.v(TAG, "sendOtherBroadcastReceiver. receivers is null");
  		return;
  	}
  	for (ResolveInfo r : receivers) {
  		ActivityInfo aInfo = r.activityInfo;
  		// Matches receivers in this app's own package, only when the incoming action is
  		// install-referrer, and skips this class by name so it does not call itself.
  		if (aInfo.packageName.equals(context.getPackageName()) &&
  				"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) &&
  				!this.getClass().getName().equals(aInfo.name)) {
  			Log.v(TAG, "trigger onReceive: class: " + aInfo.name);
  			try {
  				// Each match is created by reflection through its no-argument constructor and
  				// called directly. Any Throwable is caught and logged, so one failing receiver
  				// stops neither the loop nor this receiver's own handling.
  				BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(aInfo.name).newInstance();
  				receiver.onReceive(context, intent);
  			} catch (Throwable e) {
  				Log.e(TAG, "error in BroadcastReceiver " + aInfo.name + e);
  			}
  		}
  	}
  	
  	Log.v(TAG, "sendOtherBroadcastReceiver. end");
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "ReferralReceiver onReceive. start");

    //송신처의 receiver 동작.
    sendOtherBroadcastReceiver(context, intent);
    
    // Forwarding has already run before any check on extras or action, so other receivers get the
    // broadcast even when this one ignores it.
    Bundle data = intent.getExtras();
    if (data == null) {
      Log.d(TAG, "empty data");
      return;
    }
    Log.d(TAG, "ReferralReceiver onReceive : " + data);
    
    if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
      Log.d(TAG, "this is not the right intent");
      return;
    }
    
    // referrer data 뽑기 
    String referrer = data.getString("referrer");
    if (referrer == null || referrer.length() == 0) {
      Log.d(TAG, "empty referrer");
      return;
    }
    
    try {
			referrer = URLDecoder.decode(referrer, "UTF-8");
			Log.d(TAG, "referrer data : " + referrer);
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
			return ;
		}
    
    //referrer data에 "netmarbles"가 없으면 처리하지 않는다
    if (!referrer.contains("netmarbles")) {
    	Log.d(TAG, "is not GalaxyS game");
    	return;
    }
    
    
    Map<String,String> params = new HashMap<String,String>();
    // 데이터를 파싱하기 쉽게 만든다.
    String[] splitedKeyVal = referrer.split("&");
    // Example: "a=1&b&c=2=3" gives {a=1, c=2}. b has no value and is skipped, and anything after a
    // second '=' is dropped. A repeated key keeps its last value.
    for (String keyVal : splitedKeyVal) {
    	String[] splited = keyVal.split("=");
    	// 값이 없는 항목은 건너뛴다.
    	if (splited.length < 2) {
    		continue;
    	}
    	params.put(splited[0], splited[1]);
    }
    
    //adKey가 포함되어 있어야한다.
    if (params.containsKey("adKey")) {
    	// The adKey is saved before the session check, so it is kept even when no install is sent
    	// now.
    	String adKey = params.get("adKey");
    	Log.d(TAG, "adKey contains. adKey : " + adKey);
    	//adKey값을 저장한다.
  	  	SessionDataManager.setAdKey(context, adKey);
  	  	
  	   //Session 상태를 가져온다.
	  	SessionImpl session = SessionImpl.getInstance();
	  	SessionStatus sessionStatus = session.getStatus();
	  	if (sessionStatus == null) {
	  		Log.e(TAG, "sessionStatus is null.");
	  		return ;
	  	}
	  	
	  	// Compares SessionStatus numeric values, so any status whose value is at least
	  	// INITIALIZED's triggers sendInstall; a lower status only leaves the stored adKey.
	  	Log.v(TAG, "sessionStatus : " + sessionStatus);
	  	// Session이 INITIALIZED 이상일 때만 install을 전송한다.
	  	if (sessionStatus.getValue() >= SessionStatus.INITIALIZED.getValue()) {
	  		Log.v(TAG, "sessionStatus is initialized. sendInstall");
	  		session.sendInstall();
	  	}
    }
    Log.d(TAG, "ReferralReceiver onReceive. end");
  }
  
  /**
	 * market:// url에 adKey를 담은 referrer 파라미터를 추가한다.
   * @param referralUrl 원본 url
   * @param adKey referrer에 담을 adKey
   * @return 수정된 referralUrl. market://이 존재하지 않으면 url만 반환한다.
   */
  public static String makeReferralUrl(String referralUrl, int adKey) {
		// A null URL is returned as null, and a non-market URL is returned unchanged.
		if (referralUrl == null) {
			return referralUrl;
		}
		if (!referralUrl.contains("market://")) {
			Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
			return referralUrl;
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append("serviceName=netmarbles");
		// For adKey 7, the appended text is "&referrer=serviceName%3D...%26adKey%3D7". Encoding
		// turns '=' into %3D and '&' into %26, so both pairs stay inside one referrer parameter.
		buf.append("&adKey=").append(adKey);
		
		String strEncodedParam = buf.toString();
		try {
			strEncodedParam = URLEncoder.encode(buf.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the unencoded text is used instead.
			e.printStackTrace();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(referralUrl);
		sb.append("&referrer=");
		sb.append(strEncodedParam);
		Log.d(TAG, "referralUrl : " + sb.toString());
		return sb.toString();
	}
}
