/*
 * Builds a parameter map and hands it to LogImpl.sendPlatformLog with two integer codes.
 */
package com.quarotia.uiview.coupon;

import com.quarotia.Configuration;
import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends coupon platform logs. showCoupon uses PROMOTION with SDK_VERSION; sendNewVersion uses
 * SDK_VERSION with 1.
 */
public class CouponLog {
	/**
	 * Passed as the second code by showCoupon but as the first by sendNewVersion, so changing it
	 * affects both logs.
	 */
	public static final int SDK_VERSION = 6;
	
	public static final int PROMOTION = 102;
	/**
	 * Key case differs: GameCode here, gameCode in sendNewVersion.
	 */
	public static void showCoupon() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
	    LogImpl.getInstance().sendPlatformLog(CouponLog.PROMOTION, CouponLog.SDK_VERSION, map);
	}
	
	public static void sendNewVersion(String kitname, String version, String gamecode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("kitName", kitname);
		map.put("version", version);
		map.put("gameCode", gamecode);
	    LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, map);
	}
}
