/*
 * Read-only view of a sellable product: item and market ids, price and currency fields, display
 * text, image URL, discount rate and rewards.
 */
package com.quarotia.billing;

import com.quarotia.billing.refer.IAPSku;

import java.util.List;

/**
 * 매대에 올라온 상품에 대한 정보를 나타낸다.
 * 
 */
public interface Sku {
	

	String getItemId();

	
	String getMarketId();

	 
	String getAmount();

	 
	String getCurrencyCd();

	
	String getCurrencySymbol();

	
	String getDispAmount();

	 
	String getDispName();

	 
	String getDispNote();

	 
	String getImgUrl();

	
	String getDsntRate();

	
	List<IAPSku.Reward> getRewards();

}
