/*
 * Static helpers read device identity and locale through Android system services and assemble them
 * into a DeviceInfo. getDeviceInfo drives the main path: it reads the Wi-Fi MAC, which may switch
 * Wi-Fi on and block for up to ten seconds. It hashes the MAC into a device key when one is
 * present, then copies telephony, build and locale values into a new DeviceInfo. The other helpers
 * stand alone: a local IPv4 lookup that Utility uses for transaction ids, and two tablet checks,
 * one based on phone type and one on screen size and density.
 */
package com.quarotia.billing.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceManager
{	
	/**
	 * Returns the Wi-Fi MAC as text, or null when it stays null or empty; the calling thread can
	 * be blocked for about ten seconds while polling.
	 */
	public static String getMacAddress(Context context)
	{
		WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wifiMan.getConnectionInfo().getMacAddress();
		
		long startTime = System.currentTimeMillis();
		int  enabled = 0; 

		// If the MAC is empty or missing, Wi-Fi is switched on when off, and enabled records this
		// so the original off state can be restored.
		if(macAddress == null || true == macAddress.equals(""))
		{
			if(wifiMan.isWifiEnabled() == false) {
				wifiMan.setWifiEnabled(true);
				enabled = 1;
			}

			// Polls every 100 ms; once more than 10 000 ms have passed since startTime the loop
			// stops, even if no address arrived.
			while(macAddress == null || true == macAddress.equals("")) {
				macAddress = wifiMan.getConnectionInfo().getMacAddress();
				
				long currentTime = System.currentTimeMillis();
				
				if((currentTime - startTime) > 1000 * 10) {
					break;
				}
	
				SystemClock.sleep(100);
			}
	
			// Turns Wi-Fi back off only when this method turned it on, leaving a radio that was
			// already on untouched.
			if(enabled == 1) {
				wifiMan.setWifiEnabled(false);
			}
		}

		if(macAddress == null) {
			return null;
		}

		if(true == macAddress.equals("")) {
			return null;
		}

		return macAddress;
	}
	
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && ( inetAddress instanceof Inet4Address )) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "0.0.0.0";
	}
	
	/**
	 * Hashes the MAC plus a fixed suffix with SHA-256 into 64 lowercase hex characters. Null input
	 * throws NullPointerException, empty input throws InvalidParameterException, and a missing
	 * algorithm or encoding returns null.
	 */
	public static String generateDeviceKey(Context context, String macAddress) throws InvalidParameterException, NullPointerException
	{
		String feedback = null;

		if(null == macAddress) {
			throw new NullPointerException("'macAddress' is null. checking your parameter.");
		}

		if(true == macAddress.equals("")) {
			throw new InvalidParameterException("'macAddress' is invalid. checking your parameter.");
		}

		String source = macAddress + "NChinaMobileHashKeyGenerate";
		MessageDigest sha;

		try {
			sha = MessageDigest.getInstance("SHA-256");
			byte byteData[] = sha.digest(source.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();    

			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
				// byte 0x0a gives 266, then 10a, then 0a; byte 0xff gives 511, then 1ff, then ff.
				sb.append( Integer.toString((byteData[i] & 0xff) + 0x100 , 16).substring(1));
			}
			
			feedback = new String(sb);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return feedback;
	}

	public static DeviceInfo getDeviceInfo(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// May block and toggle Wi-Fi as described for getMacAddress.
		String macAddress = DeviceManager.getMacAddress(context);
		String deviceKey  = null;
		
		// generateDeviceKey throws on null, and getMacAddress never returns an empty string, so
		// the key is computed only for a real MAC and stays null otherwise.
		if(macAddress != null) {
			deviceKey = DeviceManager.generateDeviceKey(context, macAddress);
		}

		String deviceUDID					= telephonyManager.getDeviceId();
		String firmwareVersion				= telephonyManager.getDeviceSoftwareVersion();

		String modelName					= android.os.Build.MODEL;
		String osVersion					= android.os.Build.VERSION.RELEASE;
		
		String simOperatorName				= telephonyManager.getSimOperator();
		String networkOperatorName			= telephonyManager.getNetworkOperatorName();
		
		String simContryIso					= telephonyManager.getSimCountryIso();
		String networkContryIso				= telephonyManager.getNetworkCountryIso();

		// deviceLocale and deviceCultureCode both come from Locale.getDefault().toString() and so
		// hold the same text.
		String deviceLocale					= Locale.getDefault().toString();
		String deviceContry					= context.getResources().getConfiguration().locale.getCountry();
		String deviceLanguage				= context.getResources().getConfiguration().locale.getLanguage();
		String deviceCultureCode			= Locale.getDefault().toString();

		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo.setDeviceKey(deviceKey);
		deviceInfo.setDeviceUDID(deviceUDID);
		deviceInfo.setFirmwareVersion(firmwareVersion);
		deviceInfo.setMacAddress(macAddress);
		deviceInfo.setModelName(modelName);
		deviceInfo.setOsVersion(osVersion);
		deviceInfo.setSimOperatorName(simOperatorName);
		deviceInfo.setNetworkOperatorName(networkOperatorName);
		deviceInfo.setSimContryIso(simContryIso);
		deviceInfo.setNetworkContryIso(networkContryIso);
		deviceInfo.setDeviceLocale(deviceLocale);
		deviceInfo.setDeviceContry(deviceContry);
		deviceInfo.setDeviceLanguage(deviceLanguage);
		deviceInfo.setCultureCode(deviceCultureCode);

		return deviceInfo;
	}
	
	/* 获取设备locale信息 */
	public static DeviceInfo getDeviceLocaleInfo(Context context){
		
		// Locale-only snapshot with no Wi-Fi or telephony access; every other DeviceInfo field
		// stays null.
		String deviceLocale					= Locale.getDefault().toString();
		String deviceContry					= context.getResources().getConfiguration().locale.getCountry();
		String deviceLanguage				= context.getResources().getConfiguration().locale.getLanguage();
		String deviceCultureCode			= Locale.getDefault().toString();
		
		DeviceInfo deviceInfo = new DeviceInfo();
		
		deviceInfo.setDeviceLocale(deviceLocale);
		deviceInfo.setDeviceContry(deviceContry);
		deviceInfo.setDeviceLanguage(deviceLanguage);
		deviceInfo.setCultureCode(deviceCultureCode);
		
		return deviceInfo;
	}
	
	/**
	 * Treats any device without a telephony radio (PHONE_TYPE_NONE) as a tablet, whatever its
	 * screen size.
	 */
	public static boolean isTablet(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = telephonyManager.getPhoneType();

		if(phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}

		return false;
	}
	
	public static boolean isTabletDevice(Context context) {
		// Only x-large screens with one of the listed densities count as tablets
		if ((context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// The cast requires context to be an Activity; on an x-large screen any other Context
			// type throws ClassCastException.
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// DENSITY_DEFAULT and DENSITY_MEDIUM are the same value, so three distinct densities
			// pass and all others return false.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}
}
