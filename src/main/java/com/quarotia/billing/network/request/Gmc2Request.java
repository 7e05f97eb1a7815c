/*
 * Fetches a list over GET and delivers it to an OnGmc2Callback. Call setParameters before send,
 * which passes the content map as it stands at that moment. A NetworkCallback records the
 * transport code and runs parseResult on the body. It then calls requestFinished with the parsed
 * list, or reports the code with null data.
 */
package com.quarotia.billing.network.request;

import com.quarotia.billing.helper.Utility;
import com.quarotia.billing.network.NetworkCallback;
import com.quarotia.billing.network.NetworkEnvironment;
import com.quarotia.billing.network.NetworkThread;
import com.quarotia.billing.network.callback.OnGmc2Callback;
import com.quarotia.billing.refer.Gmc2List;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gmc2Request {
	private String url;
	private Map<String, String> content;

	private int resCode = -1;
	private Gmc2List result = null;

	private OnGmc2Callback callback;

	public Gmc2Request(String url, OnGmc2Callback callback) {
		this.url = url;
		this.callback = callback;
	}
	
	/**
	 * serviceCode and localeCode are fixed; gameCode is omitted when empty, while zone and version
	 * are always put.
	 */
	public void setParameters(String gameCode, String zoneCode, String version) {
		this.content = new HashMap<String, String>();
		this.content.put("serviceCode", "iap");
		this.content.put("zone", zoneCode);
		if(!Utility.isEmpty(gameCode))
			this.content.put("gameCode", gameCode);
		this.content.put("localeCode", "zh_cn");
		this.content.put("version", version);
	}
	
	protected boolean parseResult(String response) {
		if(response == null)
			return false;
		
		System.out.println("list response data : " + response);
		
		try {
			JSONObject resultObj = new JSONObject(response);

			// -999 marks a body that lacks either key or is not valid JSON; for example,
			// {"resCode":0} alone gives -999.
			if(!(resultObj.has("resCode") && resultObj.has("result"))) {
				this.resCode = -999;
				return false;
			}
			
			this.resCode = resultObj.optInt("resCode");
			
			if(this.resCode != 0)
				return false;
			
			// An empty array still returns true but leaves result unchanged, so the callback may
			// get code 0 with null data.
			JSONArray array = new JSONArray(resultObj.getString("result"));
			
			if(array.length() > 0) {
				this.result = new Gmc2List(array.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.resCode = -999;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false only when there is no callback; otherwise it returns true once the thread
	 * starts, before any response.
	 */
	public boolean send(final ThreadPoolExecutor threadExecutor) {
		if(this.callback == null)	return false;
		
		// Callback from NetworkThread
		NetworkCallback callback = new NetworkCallback() {			
			@Override
			public void onReceive(int responseCode, String response) {
				resCode = responseCode;
				
				// parseResult may replace the transport code: transport 0 with
				// {"resCode":3,"result":"[]"} reports onGmc2(3, null).
				if(responseCode == 0 && true == parseResult(response))
					requestFinished();
				else
					Gmc2Request.this.callback.onGmc2(resCode, null);
			}
		};

		// Create Environment with url, method
		NetworkEnvironment environment = new NetworkEnvironment(this.url, "GET");
		
		// Start NetworkThread
		NetworkThread thread = new NetworkThread(environment, threadExecutor, callback);
		
		thread.start(this.content);
		
		return true;
	}
	
	protected void requestFinished() {
		this.callback.onGmc2(this.resCode, this.result);
	}
	
}
