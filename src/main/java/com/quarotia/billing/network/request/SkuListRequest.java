/*
 * Posts one parameter to the server and delivers the returned list, as a JSON array string, to an
 * OnSkuListCallback. setParameters must run before send. The NetworkCallback stores the transport
 * code and parses the body. It then either calls requestFinished with the array string or reports
 * the code with null data.
 */
package com.quarotia.billing.network.request;

import com.quarotia.billing.network.NetworkCallback;
import com.quarotia.billing.network.NetworkEnvironment;
import com.quarotia.billing.network.NetworkThread;
import com.quarotia.billing.network.callback.OnSkuListCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuListRequest {
	private String url;
	private Map<String, String> content;

	private int resCode = -1;
	private String result = null;

	private OnSkuListCallback callback;

	public SkuListRequest(String url, OnSkuListCallback callback) {
		this.url = url;
		this.callback = callback;
	}
	
	/**
	 * The whole request goes in a single "param" entry.
	 */
	public void setParameters(String requestContent) {
		this.content = new HashMap<String, String>();
		this.content.put("param", requestContent);
	}
	
	protected boolean parseResult(String response) {
		if(response == null)
			return false;
		
		System.out.println("list response data : " + response);
		
		try {
			JSONObject resultObj = new JSONObject(response);

			// Both RESULTCODE and DATA are required; a missing key or invalid JSON sets -999.
			if(!(resultObj.has("RESULTCODE") && resultObj.has("DATA"))) {
				this.resCode = -999;
				return false;
			}
			
			this.resCode = resultObj.optInt("RESULTCODE");
			
			if(this.resCode != 0)
				return false;
			
			// DATA is reparsed and reserialized, so an empty list arrives as "[]" rather than
			// null.
			JSONArray array = new JSONArray(resultObj.getString("DATA"));
			
			result = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			this.resCode = -999;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false only when there is no callback; the answer arrives later through that
	 * callback.
	 */
	public boolean send(final ThreadPoolExecutor threadExecutor) {
		if(this.callback == null)	return false;
		
		// Callback from NetworkThread
		NetworkCallback callback = new NetworkCallback() {			
			@Override
			public void onReceive(int responseCode, String response) {
				resCode = responseCode;
				
				// A nonzero transport code skips parsing and is reported as is, with null data.
				if(responseCode == 0 && true == parseResult(response))
					requestFinished();
				else
					SkuListRequest.this.callback.onSkuList(resCode, null);
			}
		};

		// Create Environment with url, method
		NetworkEnvironment environment = new NetworkEnvironment(this.url, "POST");
		
		// Start NetworkThread
		NetworkThread thread = new NetworkThread(environment, threadExecutor, callback);
		
		thread.start(this.content);
		
		return true;
	}
	
	protected void requestFinished() {
		this.callback.onSkuList(this.resCode, this.result);
	}
	
}
