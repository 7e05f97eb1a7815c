/*
 * Holds the request parameters for an SKU list lookup and turns them into a JSON string whose keys
 * come from SkuConsts. getObject parses such a string back into an instance. Callers build an
 * instance with the three constructor values, adjust it through the setters, and then call
 * toJSONString.
 */
package com.quarotia.billing.refer;

import com.quarotia.billing.helper.Utility;
import com.quarotia.billing.sku.SkuConsts;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {

	private String storeType = "";
	private String gameCode = "";
	private String platformId = "";
	private String groupCode = "";
	private String nationCode = "";
	private String languageCode = "";
	/**
	 * These defaults equal SkuConsts.SKU_KIND_TYPE_DEFAULT and SkuConsts.SKU_SOURCE_STORE, so an
	 * instance built only through the constructor asks for default-kind items from the store
	 * source.
	 */
	private String kindType = "D";
	private String source = "store";
	private String worldId = "";
	private String characterId = "";
	/**
	 * Zero means no expiry is sent; toJSONString writes this field only when it is positive.
	 */
	private int expireHour = 0;
	
	public SkuData(String storeType, String gameCode, String platformId) {
		this.storeType = storeType;
		this.gameCode = gameCode;
		this.platformId = platformId;
	}
	
	/**
	 * Stores the enum's type string rather than the enum itself; for example, Tencent becomes
	 * "tencent", and ChinaMM and CMMarket both become "cmmarket".
	 */
	public void setStoreType(StoreType arg) {
		this.storeType = arg.getType();
	}
	
	public void setStoreType(String arg) {
		this.storeType = arg;
	}

	public void setPlatformId(String arg) {
		this.platformId = arg;
	}

	public void setGroupCode(String arg) {
		this.groupCode = arg;
	}

	public void setKindType(String arg) {
		this.kindType = arg;
	}

	public void setNationCode(String arg) {
		this.nationCode = arg;
	}

	public void setLanguageCode(String arg) {
		this.languageCode = arg;
	}

	public void setSource(String arg) {
		this.source = arg;
	}
	
	public void setWorldId(String arg) {
		this.worldId = arg;
	}
	
	public void setCharacterId(String arg) {
		this.characterId = arg;
	}

	public void setExpireHour(int arg) {
		this.expireHour = arg;
	}
	
	public String getGameCode() {
		return gameCode;
	}
	
	/**
	 * The game, source, kind and store keys are always written, even when they are empty. Each
	 * optional key is added only when its string is not empty according to Utility.isEmpty, or,
	 * for expireHour, only when it is above zero.
	 */
	public String toJSONString() {
		
		JSONObject result = new JSONObject();

		try {

			result.put(SkuConsts.PARAM_GAME_CD, gameCode);
			result.put(SkuConsts.PARAM_SKU_SOURCE, source);
			result.put(SkuConsts.PARAM_KIND_TYPE, kindType);
			result.put(SkuConsts.PARAM_STORE_CD, storeType);
			
			if (!Utility.isEmpty(platformId))
				result.put(SkuConsts.PARAM_PLATFORM_ID, platformId);
			if (!Utility.isEmpty(nationCode))
				result.put(SkuConsts.PARAM_NATION_CD, nationCode);
			if (!Utility.isEmpty(groupCode))
				result.put(SkuConsts.PARAM_GROUP_CD, groupCode);
			if (expireHour > 0)
				result.put(SkuConsts.PARAM_EXPIRE_HOUR, expireHour);
			if (!Utility.isEmpty(languageCode))
				result.put(SkuConsts.PARAM_LANG_CD, languageCode);
			if (!Utility.isEmpty(worldId))
				result.put(SkuConsts.PARAM_WORLD_ID, worldId);
			if (!Utility.isEmpty(characterId))
				result.put(SkuConsts.PARAM_CHARACTER_ID, characterId);
		
		} catch (JSONException e) {
			e.printStackTrace();
			// When a put fails the method returns null rather than a partial object, so callers
			// must check for null before sending the result.
			return null;
		}

		return result.toString();
	}
	
	/**
	 * Invalid JSON throws. optString yields "" for a missing key, and the kind and source setters
	 * run unconditionally, so a string without kindType ends up with "" rather than the "D"
	 * default. groupCode and expireHour are not read back, so they keep "" and 0 after a round
	 * trip through toJSONString.
	 */
	public static SkuData getObject(String param) throws JSONException {

    	JSONObject json = new JSONObject(param);    		
    	String storeType = json.optString(SkuConsts.PARAM_STORE_CD);
    	String gameCode = json.optString(SkuConsts.PARAM_GAME_CD);
    	String platformId = json.optString(SkuConsts.PARAM_PLATFORM_ID);
    	
    	SkuData data = new SkuData(storeType, gameCode, platformId);
    	
    	data.setKindType(json.optString(SkuConsts.PARAM_KIND_TYPE));
    	data.setSource(json.optString(SkuConsts.PARAM_SKU_SOURCE));

    	// These setters run only when the key is present, so an absent key leaves the field at its
    	// constructor default of "".
    	if (json.has(SkuConsts.PARAM_NATION_CD)) {
			data.setNationCode(json.optString(SkuConsts.PARAM_NATION_CD));
		}
    	if (json.has(SkuConsts.PARAM_LANG_CD)) {
			data.setLanguageCode(json.optString(SkuConsts.PARAM_LANG_CD));
		}
    	if (json.has(SkuConsts.PARAM_WORLD_ID)) {
			data.setWorldId(json.optString(SkuConsts.PARAM_WORLD_ID));
		}
    	if (json.has(SkuConsts.PARAM_CHARACTER_ID)) {
			data.setCharacterId(json.optString(SkuConsts.PARAM_CHARACTER_ID));
		}

    	return data;
	}

}
