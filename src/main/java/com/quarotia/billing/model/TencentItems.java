/*
 * Holds public string and int fields defaulting to "" or 0. It always reports StoreType.Tencent
 * through IItems and is Serializable.
 */
package com.quarotia.billing.model;

import com.quarotia.billing.refer.StoreType;

import java.io.Serializable;

public class TencentItems implements IItems, Serializable {
	private StoreType storeType = StoreType.Tencent;
	public String openId = "";
	public String token = "";
	public String pf = "";
	public String pfKey = "";
	public String channelCode = "";
	public int resId = 0;
	public int gameLogo = 0;

	@Override
	public StoreType getStoreType() {
		return this.storeType;
	}
}
