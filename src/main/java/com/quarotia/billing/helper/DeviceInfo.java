/*
 * Holds one snapshot of device, SIM, network and locale strings gathered by DeviceManager. The
 * setters are protected, so only code in this package or a subclass fills the snapshot, while the
 * getters are public. Any field that is not set stays null, as in the four-field result of
 * DeviceManager.getDeviceLocaleInfo.
 */
package com.quarotia.billing.helper;

public class DeviceInfo
{
	/**
	 * Wi-Fi MAC text from DeviceManager.getMacAddress, or null when none could be read within its
	 * polling window.
	 */
	private String macAddress			= null;	
	/**
	 * SHA-256 hex digest of the MAC plus a fixed suffix; null whenever macAddress is null.
	 */
	private String deviceKey			= null;
	/**
	 * Filled from TelephonyManager.getDeviceId.
	 */
	private String deviceUDID			= null;
	
	/**
	 * Filled from TelephonyManager.getSimOperator, which yields the numeric operator code rather
	 * than a display name.
	 */
	private String simOperatorName		= null;
	private String simContryIso			= null;	
	private String networkOperatorName	= null;
	private String networkContryIso		= null;

	private String osVersion			= null;
	/**
	 * Filled from TelephonyManager.getDeviceSoftwareVersion.
	 */
	private String firmwareVersion		= null;
	private String modelName			= null;

	/**
	 * Text of Locale.getDefault(), for example en_US; cultureCode is filled from the same call, so
	 * the two always match when both are set by DeviceManager.
	 */
	private String deviceLocale			= null;
	/**
	 * Country and language come from the resources configuration locale, which can differ from
	 * Locale.getDefault().
	 */
	private String deviceContry			= null;
	private String deviceLanguage		= null;
	private String cultureCode			= null;


	protected void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	protected void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	protected void setDeviceUDID(String deviceUDID) {
		this.deviceUDID = deviceUDID;
	}

	protected void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}

	protected void setSimContryIso(String simContryIso) {
		this.simContryIso = simContryIso;
	}

	protected void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}

	protected void setNetworkContryIso(String networkContryIso) {
		this.networkContryIso = networkContryIso;
	}

	protected void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	protected void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	protected void setModelName(String modelName) {
		this.modelName = modelName;
	}

	protected void setDeviceLocale(String deviceLocale) {
		this.deviceLocale = deviceLocale;
	}

	protected void setDeviceContry(String deviceContry) {
		this.deviceContry = deviceContry;
	}

	protected void setDeviceLanguage(String deviceLanguage) {
		this.deviceLanguage = deviceLanguage;
	}

	protected void setCultureCode(String cultureCode) {
		this.cultureCode = cultureCode;
	}	
	
	public String getMacAddress()			{ return macAddress; }
	
	public String getDeviceKey()			{ return deviceKey; }
	
	public String getDeviceUDID()			{ return deviceUDID; }		
	
	public String getSimOperatorName()		{ return simOperatorName; }
	
	public String getSimContryIso()			{ return simContryIso; }
	
	public String getNetworkOperatorName()	{ return networkOperatorName; }
	
	public String getNetworkContryIso()		{ return networkContryIso; }
	
	public String getOsVersion()			{ return osVersion; }
	
	public String getFirmwareVersion()		{ return firmwareVersion; }
	
	public String getModelName()			{ return modelName; }
	
	public String getDeviceLocale()			{ return deviceLocale; }
	
	public String getDeviceContry()			{ return deviceContry; }
	
	public String getDeviceLanguage()		{ return deviceLanguage; }
	
	public String getCultureCode()		{ return cultureCode; }
 }
