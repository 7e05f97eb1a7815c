/*
 * Keeps the part of a purchase list that shares the first purchase's store type, along with that
 * store type and application id. An empty store type or application id on the first entry falls
 * back to IAP.getStoreType() and the context's package name.
 */
package com.quarotia.billing.refer;

import android.content.Context;

import com.quarotia.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class RemainData {
	private String storeType = "";
	private String applicationId = "";
	private List<Purchase> mPurchases = new ArrayList<Purchase>();
	
	public RemainData( Context context, List<Purchase> purchases ) {
		sortByStoreType(context, purchases );
	}
	public String getStoreType() {
		return storeType;
	}
	
	public String getApplicationId() {
		return applicationId;
	}

	public List<Purchase> getRemainData() {
		return mPurchases;
	}
	
	//첫 항목의 마켓과 같은 마켓의 데이터만 저장한다.
	private void sortByStoreType( Context context, List<Purchase> purchases ) {
		int i=0;

		// A null or empty list leaves both strings as "" and the list empty.
		if( purchases != null && purchases.size() > 0 ) {
			storeType = purchases.get(0).getStoreType();
			applicationId = purchases.get(0).getApplicationId();

			if( storeType == null || storeType.length() <= 0 ) 
				storeType = IAP.getStoreType();
			if( applicationId == null || applicationId.length() <= 0 )
				applicationId = context.getPackageName();

			
			for( i=0 ; i < purchases.size(); i++ ) {
				// Compared ignoring case against the first entry's store type or its fallback,
				// e.g. with a fallback of "X" only entries typed "x" or "X" are kept.
				if( purchases.get(i).getStoreType().equalsIgnoreCase(storeType) ) {
					mPurchases.add( purchases.get(i) );
				}
			}

		}
	}			
}
