/*
 * Builds one request per send call, sets its parameters and hands it the shared pool; results
 * arrive only via the callback, and false means only a null callback.
 */
package com.quarotia.billing.network;

import android.content.Context;

import com.quarotia.billing.network.callback.OnGmc2Callback;
import com.quarotia.billing.network.callback.OnSkuListCallback;
import com.quarotia.billing.network.request.Gmc2Request;
import com.quarotia.billing.network.request.SkuListRequest;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Network {
	private ArrayBlockingQueue<Runnable> queue = null; 
	private ThreadPoolExecutor threadPool = null;

	public Network(Context context) {
		queue = new ArrayBlockingQueue<Runnable> (16);
		// Core 2, max 8, queue 16: tasks wait once 2 threads are busy, extra threads start only
		// when all 16 slots are full, and with 8 running and 16 waiting a further task is
		// rejected.
		threadPool = new ThreadPoolExecutor(2, 8, 10, TimeUnit.SECONDS, queue);
	}
	
	public boolean sendSkuList(String uri, String jsonRequest, OnSkuListCallback callback ) {
		if ( callback == null )
			return false;
		
		SkuListRequest request = new SkuListRequest(uri, callback);
		request.setParameters(jsonRequest);
		request.send(threadPool);
		
		return true;
	}
	
	public boolean sendGmc2(String uri, String gameCode, String zoneCode, String version, OnGmc2Callback callback) {
		if ( callback == null )
			return false;
		
		Gmc2Request request = new Gmc2Request(uri, callback);
		request.setParameters(gameCode, zoneCode, version);
		request.send(threadPool);
		
		return true;
	}
}
