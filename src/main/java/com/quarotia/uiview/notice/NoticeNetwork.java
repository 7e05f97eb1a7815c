/*
 * Asks the notice server for a game's notice count with a POST request whose only form value is
 * the store name; the response goes to the caller's listener.
 */
package com.quarotia.uiview.notice;

import com.quarotia.Log;
import com.quarotia.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class NoticeNetwork {
	private static final String TAG = NoticeNetwork.class.getName();
	
	/** 공지 정보 */
	public static final String GET_NOTICE_COUNT = "/getNoticeCount";
	
	/**
	 * 공지사항 개수를 요청한다.
	 */
	public static void getNoticeCount(String url, String gameCode, String storeName, HttpAsyncTask.HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request noticeCount");
		// For example, url "U" and gameCode "G1" give "U/mobileNotice/G1/getNoticeCount".
		StringBuffer builder = new StringBuffer();
		builder.append(url).append("/mobileNotice")
							.append("/").append(gameCode)
							.append(GET_NOTICE_COUNT);
		HttpAsyncTask http = new HttpAsyncTask(builder.toString(), "POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("marketType", storeName);
		http.execute(map, listener);
	}
}
