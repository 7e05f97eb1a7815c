/*
 * Collects authentication context values once at construction and runs Requests through Executors.
 * The constructor fills pAuthContext from configuration, session and device sources and skips
 * empty values. The exceptions are zone and chinaPolicyUrl, which fall back to defaults. execute
 * wraps each Request in an Executor that is given this object as its ExecutorProtocol and tracks
 * it in executors until finish removes it. Through that protocol, executors read back the context
 * values, UI, token and application context.
 */
package com.quarotia.chinapauth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quarotia.Configuration;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChinaPAPI implements Executor.ExecutorProtocol {
	Set<Executor> executors;
	Context applicationContext;

	ChinaPToken pToken;
	ChinaPUI pUI;
	private Map<String, Object> pAuthContext;

	public ChinaPAPI(Context context, String clientID){
		applicationContext = context;
		pToken = new ChinaPToken();
		executors = new HashSet<>();
		pAuthContext = new HashMap<>();

		if (!TextUtils.isEmpty(clientID)) {
			pAuthContext.put("clientId", clientID);
		}

		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		if (!TextUtils.isEmpty(gameCode)) {
			pAuthContext.put("serviceCode", gameCode);
		}

		String androidId = Utils.getAndroidID(context);
		if (!TextUtils.isEmpty(androidId)) {
			pAuthContext.put("nmDeviceKey", androidId);
		}

		String countryCode = SessionImpl.getInstance().getCountryCode();
		if (!TextUtils.isEmpty(countryCode)) {
			pAuthContext.put("countryCode", countryCode);
		}

		String coreVersion = Configuration.getMajorVersion();
		if (!TextUtils.isEmpty(coreVersion)) {
			pAuthContext.put("coreVersion", coreVersion);
		}

		String aesKey1 = SessionImpl.getInstance().getUrl("KEY_1");
		if (!TextUtils.isEmpty(aesKey1)) {
			pAuthContext.put("aesKey", aesKey1);
		}

		String aesIV1 = SessionImpl.getInstance().getUrl("IV_1");
		if (!TextUtils.isEmpty(aesIV1)) {
			pAuthContext.put("aesIV", aesIV1);
		}

		String zoneType = ConfigurationImpl.getInstance().getZone();
		if (!TextUtils.isEmpty(zoneType)) {
			pAuthContext.put("zone", zoneType);
		} else { pAuthContext.put("zone", "real"); }

		String chinaPAuthUrl = SessionImpl.getInstance().getUrl("chinaPAuthUrl");
		String chinaPolicyUrl = SessionImpl.getInstance().getUrl("chinaPolicyUrl");
		if (!TextUtils.isEmpty(chinaPAuthUrl)) { pAuthContext.put("chinaPAuthUrl", chinaPAuthUrl); }
		if (!TextUtils.isEmpty(chinaPolicyUrl)) {
			pAuthContext.put("chinaPolicyUrl", chinaPolicyUrl);
		} else {
			pAuthContext.put("chinaPolicyUrl", "http://help.publisher.example/policy/terms_of_service.asp?locale=cn_inc");
		}
	}

	// execute the request
	public int execute(Request request) {
		if (request != null) {
			Executor requestExecutor = new Executor(request, this);
			// The executor is tracked before it runs, so a finish call made during execute still
			// finds it. Returns 1 once started and -2 for a null request.
			executors.add(requestExecutor);
			requestExecutor.execute();
			return 1;
		} else {
			return -2;
		}
	}

	// set ui
	public int setUI(ChinaPUI chinaPUI) {
		if (chinaPUI != null) {
			// Returns 2 when replacing an existing UI and 1 when setting the first. A null
			// argument returns -2 and leaves the current UI in place.
			if (pUI != null) {
				pUI = chinaPUI;
				return 2;
			}
			else {
				pUI = chinaPUI;
				return 1;
			}
		} else return -2;
	}

	// Executor.ExecutorProtocol interface function
	@Nullable
	@Override
	public Context getApplicationContext() {
		return applicationContext;
	}

	@Nullable
	@Override
	public ChinaPUI getUI() {
		return pUI;
	}

	@NonNull
	@Override
	public ChinaPToken getToken() {
		return pToken;
	}

	@NonNull
	@Override
	public Map<String, Object> getValues(Set<String> keys) {
		if (keys != null) {
			Map<String, Object> check = new HashMap<>();
			// Every requested key appears in the result. Keys missing from the context map to the
			// string "NotFound": asking for {"zone","foo"} with no configured zone yields
			// zone="real" and foo="NotFound". A null key set yields an empty map.
			for (String key : keys) {
				if (pAuthContext.containsKey(key)) {
					check.put(key, pAuthContext.get(key));
				} else { check.put(key, "NotFound"); }
			}
			return check;
		} else {
			Map<String, Object> check = new HashMap<>();
			return check;
		}
	}

	@Override
	public int finish(Executor executor) {
		if (executor != null) {
			// Returns 1 when the executor was tracked and is now removed. Returns 2 if it was not
			// tracked, for example when finished twice, and -1 for null.
			if (executors.contains(executor)) {
				executors.remove(executor);
				return 1;
			}
			else { return 2; }
		}
		else { return -1; }
	}
}
