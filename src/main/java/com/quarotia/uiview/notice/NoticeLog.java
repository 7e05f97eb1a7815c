/*
 * Sends notice platform logs through LogImpl: how long the notice view stayed open, button clicks,
 * shortcut clicks and kit versions. showNoticeView must be called before closeNoticeView, since
 * the close log measures from the time stored there.
 */
package com.quarotia.uiview.notice;

import android.annotation.SuppressLint;

import com.quarotia.Configuration;
import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class NoticeLog {
	
	/** 공지사항 플랫폼 로그 관련 상수 */
	public static final int PROMOTION = 0x66;
	
	public static final int SDK_VERSION = 0x06;
	
	/**
	 * Epoch milliseconds of the last showNoticeView call; being static, only one open view is
	 * timed at a time, and it is 0 before the first call.
	 */
	private static long noticeTime;
    
    public static void showNoticeView() {
    	noticeTime= System.currentTimeMillis();
    }
    
    /***
     * 공지사항 팝업 종료 로그
     */
    @SuppressLint("SimpleDateFormat")
    public static void closeNoticeView() {
    	long closeTimelong = System.currentTimeMillis();
    	
    	// For example, a view shown at 1000 and closed at 4500 logs a RemainTime of 3500
    	// milliseconds.
    	long remainTime = closeTimelong - noticeTime;
    	
    	Map<String, Object> logBody = new HashMap<String, Object>();
    	logBody.put("RemainTime", remainTime);
    	logBody.put("GameCode", Configuration.getGameCode());
    	
    	LogImpl.getInstance().sendPlatformLog(PROMOTION, 0x0D, logBody);
    }
    
    /***
     * 공지사항 button click 로그
     */
    public static void clickNoticeView(int key) {
    	Map<String, Object> logBody = new HashMap<String, Object>();
    	logBody.put("NoticeKey", key);
    	logBody.put("GameCode", Configuration.getGameCode());
    	
    	LogImpl.getInstance().sendPlatformLog(PROMOTION, 0x0E, logBody);
    }
    
    /**
     * Logs the target game code as RunGameCode next to this game's own code.
     */
    public static void clickShoutCut(String toRunGameCode) {
    	Map<String, Object> logBody = new HashMap<String, Object>();
    	logBody.put("GameCode", Configuration.getGameCode());
    	logBody.put("RunGameCode", toRunGameCode);
    	
    	LogImpl.getInstance().sendPlatformLog(PROMOTION, 0x1B, logBody);
    }
    
    /***
     * SDKKIT 버전 ver, code
     */
	public static void sendNewVersion(String kitName, String ver, String code) {
		// Unlike the other logs, gameCode here comes from the caller rather than from
		// Configuration, and the log goes under the SDK_VERSION category with lower-case keys.
		Map<String, Object> logBody = new HashMap<String, Object>();
		logBody.put("kitName", kitName);
		logBody.put("version", ver);
		logBody.put("gameCode", code);
		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 0x01, logBody);
	}

}
