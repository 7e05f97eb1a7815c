/*
 * Persists string settings and a list of purchase transactions in one private SharedPreferences
 * file. The file is reached through a static handle that is created lazily and shared by every
 * caller. Each public method first calls createPreference so the handle exists, then reads or
 * writes through it. All transactions live under the single TRANSACTIONS key as one JSON array.
 * Every mutator loads the whole list, changes it in memory and rewrites the whole array, matching
 * entries by transaction id rather than by object identity.
 */
package com.quarotia.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarotia.billing.helper.Utility;
import com.quarotia.billing.impl.PurchaseImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences 기반의 영속 데이터 함수를 정의한다.
 * 
 */
public class DataManager {

	/** Transactions Key */
	public static final String TRANSACTIONS = "transactions";

	public static final String SETTING_FILENAME = "Preference";

	/**
	 * Static and shared by all callers; the first createPreference call sets it and every later
	 * call reuses it.
	 */
	private static SharedPreferences preference;

	/**
	 * Only the first call's context opens the file; later calls with any other context keep the
	 * existing handle.
	 */
	public static void createPreference(Context _context){
		if(preference == null){
			preference = _context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);			
		}
	}
	/**
	 * A null context, or a key or value that Utility.isEmpty rejects, returns without writing, so
	 * an empty value can never overwrite or clear a stored one.
	 */
	public static void saveStringData(Context _context, String _key, String _value) {
		if (_context == null)
			return;

		if(Utility.isEmpty(_key))
			return;

		if(Utility.isEmpty(_value))
			return;

		createPreference(_context);
		SharedPreferences.Editor edit = preference.edit();

		edit.putString(_key, _value);
		// commit writes synchronously and its boolean result is ignored.
		edit.commit();
	}
	
	public static String loadStringData(Context _context, String _key) {
		createPreference(_context);
		String value = preference.getString(_key, "");
		// A missing key and a stored empty string both come back as null.
		if(value.length() == 0)
			return null;
		return value;
	}

	/**
	 * True only for a stored non-empty string; a null context returns false before the preferences
	 * are touched.
	 */
	public static boolean haveStringData(Context _context,	String _key) {
		if(_context == null)
			return false;
		createPreference(_context);
		String value = loadStringData(_context, _key);
		if(value == null || value.length() == 0)	
			return false;
		else			
			return true;
	}
	
	/**
	 * Appends without checking whether a transaction with the same id is already stored, so saving
	 * the same purchase twice stores two entries.
	 */
	public static void saveTransaction(Context _context, Purchase _purchase) {
		if (_context == null)
			return;
		createPreference(_context);
		List<Purchase> purchases = loadTransactions(_context);

		if (purchases == null)
			purchases = new ArrayList<Purchase>();
		purchases.add(_purchase);
		saveTransactions(_context, purchases);
	}
	
	/**
	 * For each given transaction at most one stored entry is removed, the first with the same id;
	 * ids that are not stored are ignored, and the list is written back even when nothing matched.
	 */
	public static void removeTransactions(Context _context, List<Purchase> _transactions) {
		if (_context == null)
			return;

		createPreference(_context);

		List<Purchase> remainPurchases = loadTransactions(_context);

		if (remainPurchases == null || remainPurchases.size() == 0)
			return;

		for (Purchase purchase : _transactions) {
			long tid = purchase.getTransactionId();

			Purchase remainTrans = null;
			for (Purchase p : remainPurchases) {
				if (p.getTransactionId() == tid) {
					remainTrans = p;
					break;
				}
			}
			if (remainTrans != null) {
				remainPurchases.remove(remainTrans);
			}
		}
		saveTransactions(_context, remainPurchases);
	}
	
	public static void removeTransaction(Context _context, Purchase _transaction) {
		if (_context == null)
			return;
		createPreference(_context);
		
		List<Purchase> purchases = loadTransactions(_context);
		if (purchases == null || purchases.size() == 0)
			return;
		
		long tranId = _transaction.getTransactionId();
		
		Purchase trans = null;
		for (Purchase t : purchases) {
			if (t.getTransactionId() == tranId) {
				trans = t;
				break;
			}
		}
         
		if(trans != null){
			purchases.remove(trans);
		}
		
		saveTransactions(_context, purchases);
		
	}

	/**
	 * Returns a fresh object built from the stored JSON for the first entry with that id, or null
	 * when nothing is stored or no id matches.
	 */
	public static Purchase findTransaction(Context _context, long _transactionId) {
		if (_context == null)
			return null;
		createPreference(_context);
		
		List<Purchase> purchases = loadTransactions(_context);
		if (purchases == null || purchases.size() == 0)
			return null;

		for (Purchase transaction : purchases) {
			if (transaction.getTransactionId() == _transactionId) {
				return transaction;
			}
		}

		return null;

	}
	public static boolean haveTransaction(Context _context, long _transactionId) {
		if (_context == null)
			return false;
		createPreference(_context);
		
		List<Purchase> purchases = loadTransactions(_context);
		if (purchases == null || purchases.size() == 0)
			return false;

		for (Purchase transaction : purchases) {
			if (transaction.getTransactionId() == _transactionId) {
				return true;
			}
		}

		return false;

	}

	/**
	 * A purchase that PurchaseImpl.getJSONObject cannot convert is dropped silently, so the stored
	 * array can be shorter than the list given; an empty list stores "[]".
	 */
	public static void saveTransactions(Context _context, List<Purchase> _purchases) {
		if (_context == null)
			return;

		if (_purchases == null)
			return;
		
		createPreference(_context);

		JSONArray trans = new JSONArray();

		for (Purchase p : _purchases) {
			try {
				JSONObject purchase = PurchaseImpl.getJSONObject(p);
				trans.put(purchase);
			} catch (JSONException e) {
			}
		}
		String str_trans = trans.toString();

		SharedPreferences.Editor edit = preference.edit();

		edit.putString(TRANSACTIONS, str_trans);
		edit.commit();
	}

	public static List<Purchase> loadTransactions(Context _context) {
		createPreference(_context);
		String str_trans = preference.getString(TRANSACTIONS, "");

		// No stored array gives null rather than an empty list, while a stored "[]" loads as an
		// empty list; the callers in this class handle both.
		if (str_trans.length() == 0)
			return null;
		try {
			List<Purchase> purchases = new ArrayList<Purchase>();
			JSONArray trans = new JSONArray(str_trans);
			for (int i = 0; i < trans.length(); i++) {
				JSONObject transaction = trans.getJSONObject(i);
				purchases.add(new PurchaseImpl(transaction));
			}
			return purchases;
		} catch (JSONException e) {
		}
		// One malformed element makes the whole load return null instead of a partial list.
		return null;
	}
}
