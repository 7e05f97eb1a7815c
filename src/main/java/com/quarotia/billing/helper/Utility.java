/*
 * Static helpers for the billing code cover MD5 hex digests, manifest meta-data lookup, toasts,
 * scans for the first digit or letter in a string, and numeric transaction ids.
 * generateTransactionId is the composite one. It joins the phone type, digits from the local IPv4
 * address or the clock, and digits from Math.random into at most 19 digits parsed as a long. It
 * uses indexOfLetterWithException and DeviceManager.getLocalIpAddress, and logs the result through
 * IAP.logIAP.
 */
package com.quarotia.billing.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quarotia.billing.refer.IAP;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

public class Utility {
	static final String TAG = "Utility";

	/**
	 * Returns 32 lowercase hex characters, or an empty string if MD5 or UTF-8 is unavailable; a
	 * null source throws NullPointerException.
	 */
	public static String generateMD5Encoding(String source) {
		String feedback = null;
		MessageDigest md5;

		try {
			md5 = MessageDigest.getInstance("MD5");
			byte byteData[] = md5.digest(source.getBytes("UTF-8"));

			StringBuilder sb = new StringBuilder(byteData.length * 2);
			for (byte b : byteData) {
				int i = b & 0xff;
				// Pads single-digit bytes: 0x07 becomes 07, where toHexString alone would give 7.
				if (i < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(i));
			}

			feedback = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			feedback = "";
		} catch (UnsupportedEncodingException e) {
			feedback = "";
		}

		return feedback;
	}

	/**
	 * Reads a string meta-data entry from the manifest. Returns null when the bundle is absent,
	 * the key is missing, the value is not a string, or the package lookup fails.
	 */
	public static String getMetaData(Context context, String name) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;

		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = applicationInfo.metaData;
			if (null == metaData) {
				Log.d(TAG, "metaData is null. Unable to get meta data for "
						+ name);
				return null;
			}

			return metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Integer variant of getMetaData: a missing or non-integer key yields the text 0 rather than
	 * null, because Bundle.getInt defaults to 0.
	 */
	public static String getMetaData2(Context context, String name) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;

		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = applicationInfo.metaData;
			if (null == metaData) {
				Log.d(TAG, "metaData is null. Unable to get meta data for "
						+ name);
				return null;
			}

			return Integer.toString(metaData.getInt(name));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Returns the index of the first digit, the string length when there is no digit, and 0 for
	 * null or empty input; abc12 gives 3, and abc also gives 3.
	 */
	public static int indexOfDigit(String string)
	{
		int feedback = 0;

		if(null != string && string.length() > 0)
		{
			char[] chars	= string.toCharArray();

			for(char c : chars)
			{
				if(Character.isDigit(c)) {
					break;
				}

				feedback++;
			}

			return feedback;
		}

		return feedback;
	}


	/**
	 * Same scan as indexOfDigit but stops at the first letter; 12ab gives 2.
	 */
	public static int indexOfLetter(String string)
	{
		int feedback = 0;

		if(null != string && string.length() > 0)
		{
			char[] chars	= string.toCharArray();

			for(char c : chars)
			{
				if(Character.isLetter(c)) {
					break;
				}

				feedback++;
			}

			return feedback;
		}

		return feedback;
	}

	/**
	 * Like indexOfLetter, except that the exception character is always counted and never stops
	 * the scan. generateTransactionId passes the point, so 0.123E-4 gives 5, the index of E.
	 */
	public static int indexOfLetterWithException(String string, char exception)
	{
		int feedback = 0;

		if(null != string && string.length() > 0 )
		{
			char[] chars	= string.toCharArray();

			for(char c : chars)
			{
				if(c == exception) {
					feedback++;
					continue;
				}

				if(Character.isLetter(c)) {
					break;
				}

				feedback++;
			}

			return feedback;
		}

		return feedback;
	}

	public static boolean isEmpty(String value) {
		if (null == value) {
			return true;
		}

		if ("".equals(value)) {
			return true;
		}

		return false;
	}

	/**
	 * The id is phoneType, then either six IP digits and the last six clock digits or the last six
	 * and first six clock digits, then five random digits, capped at 19 characters. Any exception
	 * falls back to phoneType, the clock padded to 14 digits and a three-digit random number.
	 */
	public static long generateTransactionId(int phoneType) {
		long transactionId = 0;
		Date date = new Date();
		
		String strdate = Long.toString(date.getTime());
		String strNum = Double.toString(Math.random());

		String strRandom = "";
		String strIP = DeviceManager.getLocalIpAddress();

		try {
			String strTime1 = "";
			String strTime2 = "";

			// For a 13-digit millisecond count like 1234567890123, strTime1 is 123456 and strTime2
			// is 890123; counts of eight digits or fewer use the whole string for both.
			if (strdate.length() > 8) {
				strTime1 = strdate.substring(0, 6);
				strTime2 = strdate.substring(strdate.length() - 6,
						strdate.length());
			} else {
				strTime1 = strdate.substring(0, strdate.length());
				strTime2 = strdate.substring(0, strdate.length());
			}

			int tempNumber1 = Integer.parseInt(strTime1);
			strTime1 = String.format("%06d", tempNumber1);

			long tempNumber2 = Long.parseLong(strTime2);
			strTime2 = String.format("%06d", tempNumber2);

			// nPCode becomes the index just after the point; for 0.8125 it is 2, and 0 if no point
			// is found.
			int nPCode = strNum.indexOf(".");
			if (nPCode > 0) {
				nPCode++;
			} else {
				nPCode = 0;
			}

			// Take at most 5 digits after the point, stopping before an exponent
			int nLength = indexOfLetterWithException(strNum, '.') - nPCode;
			if (nLength > 5) {
				nLength = 5;
			}

			// Example: 0.7318204 gives nLength 7, capped at 5, so 73182. In scientific form,
			// 4.5E-4 gives nLength 1, so 5, formatted as 00005.
			String strRandom1 = strNum.substring(nPCode, nPCode + nLength);
			long nRandom = Long.parseLong(strRandom1);
			strRandom = String.format("%05d", nRandom);

			boolean bIP = false;

			if (strIP != null && strIP.length() > 0) {
				String tempIP = strIP.replace('.', '0');
				tempIP = tempIP.substring(tempIP.length() - 6,
						tempIP.length());
				nRandom = Long.parseLong(tempIP);

				if (nRandom != 0) {
					tempIP = String.format("%06d", nRandom);
					bIP = true;
					strIP = tempIP;
				}
			}

			if (bIP == true) {
				strdate = String.format("%d%s%s%s", phoneType, strIP, strTime2, strRandom);
			} else {
				strdate = String.format("%d%s%s%s", phoneType, strTime2, strTime1, strRandom);
			}

			// Cut to 19 characters so the parse fits a long; phoneType 1 with 680005, 890123 and
			// 73182 makes 18 digits and is kept whole.
			if (strdate.length() > 19)
				strdate = strdate.substring(0, 19);

			strdate.replace(' ', '0');
			transactionId = Long.parseLong(strdate);
		} catch (Exception e) {
			// Fallback layout: the clock zero-padded to 14 digits, then nextInt(999), a value from
			// 0 to 998, padded to three digits.
			String strTimems = String.format("%014d", date.getTime());

			Random generator = new Random();
			int randNum = generator.nextInt(999);

			String strCodeTemp = String.format("%d%s%03d", phoneType, strTimems, randNum);

			if (strCodeTemp.length() > 19)
				strCodeTemp = strCodeTemp.substring(0, 19);

			strCodeTemp.replace(' ', '0');
			transactionId = Long.parseLong(strCodeTemp);
		}

		IAP.logIAP(TAG, "TID : " + transactionId);
		return transactionId;
	}
	
	/**
	 * Returns the package versionName, or 1.0 when the package lookup fails.
	 */
	public static String getVerionName(Context pContext)
    {
        String pkgVersionName = "1.0";
        
        try {
            PackageInfo pInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            pkgVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return pkgVersionName;
    }
}
