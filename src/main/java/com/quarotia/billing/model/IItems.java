/*
 * Lets item models report the store type they belong to.
 */
package com.quarotia.billing.model;

import com.quarotia.billing.refer.StoreType;

public interface IItems {
	public StoreType getStoreType();
}
