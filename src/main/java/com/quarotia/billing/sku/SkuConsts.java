/*
 * Holds the JSON key names that SkuData writes and reads, plus the allowed values for the SKU
 * source and kind-type parameters.
 */
package com.quarotia.billing.sku;

public class SkuConsts {

	public static final String PARAM_PLATFORM_ID = "userKey";
	public static final String PARAM_STORE_CD = "storeCd";
	public static final String PARAM_GAME_CD = "gameCode";
	public static final String PARAM_USE_VERSION = "useVer";
	public static final String PARAM_GROUP_CD = "groupCode";
	public static final String PARAM_NATION_CD = "nationCd";
	public static final String PARAM_LANG_CD = "languageCd";
	public static final String PARAM_KIND_TYPE = "kindType";
	public static final String PARAM_SKU_SOURCE = "source";
	public static final String PARAM_WORLD_ID = "worldId";
	public static final String PARAM_CHARACTER_ID = "characterId";
	public static final String PARAM_EXPIRE_HOUR = "expireHour";

	/**
	 * SkuData's default source and kind type use the same strings as SKU_SOURCE_STORE and
	 * SKU_KIND_TYPE_DEFAULT.
	 */
	public static final String SKU_SOURCE_STORE = "store";
	public static final String SKU_SOURCE_ZALVOVAN = "zalvovan";

	/**
	 *  SKU kind types.
	 */
	public static final String SKU_KIND_TYPE_DEFAULT = "D";
	public static final String SKU_KIND_TYPE_COLUMBUS = "C";

}
