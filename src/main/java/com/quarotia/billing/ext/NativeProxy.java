/*
 * Static entry points, called with an object name and a callback method name, forward each request
 * to one lazily built NativeIAP held by a lazily built singleton NativeProxy. Each method first
 * fetches the singleton through get(), and most then call checkNativeIAP() to create the NativeIAP
 * before forwarding. getRemainTransactions, purchase and consumeItems skip that step, so another
 * forwarder must have run first. The object and callback names pass through unchanged for
 * NativeIAP to use when it answers.
 */
package com.quarotia.billing.ext;

import android.app.Activity;


public class NativeProxy extends Activity {
	
	/**
	 * Shared singleton, created on the first get() call and never reset afterwards.
	 */
	static NativeProxy theInstance;
	/**
	 * Set only by checkNativeIAP; stays null until a method that calls checkNativeIAP runs.
	 */
	private NativeIAP nativeIAP = null;
	
	private static final String TAG = "NativeProxy";
	
 	
	/**
	 * Builds the NativeIAP on the singleton at most once; later calls keep the existing object, so
	 * every forwarder works on the same NativeIAP.
	 */
	private static void checkNativeIAP() {
	
    	NativeProxy instance = NativeProxy.get();
    	if ( instance == null ) return;

    	if ( instance.nativeIAP == null )
    		instance.nativeIAP = new NativeIAP();
	}
	
    /**
     * Only prints its argument and touches neither the singleton nor NativeIAP, so it works before
     * any other call.
     */
    static public void pluginTest( String param )
    {
    	System.out.println("called android pluginTest!!! " + param );
    }
    
    static public void getVersion( String unityObjectName, String callBackMethodName )
    {
    	NativeProxy instance = NativeProxy.get();
    	// Must run before the dereference below, which would otherwise hit a null nativeIAP on a
    	// first call.
    	checkNativeIAP();
    	
    	System.out.println("called android getVersion!!! " + unityObjectName + " , " + callBackMethodName );

    	instance.nativeIAP.getVersion(unityObjectName, callBackMethodName);
    }
    
    static public void createIAP( Activity activity, String gameCode, String storeType, boolean isDebuggable, String unityObjectName, String callBackMethodName )
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	
    	instance.nativeIAP.createIAP(activity, gameCode, storeType, isDebuggable, unityObjectName, callBackMethodName);
    }
    
    /**
     * There is no checkNativeIAP call here, so createIAP, skuList or another creating method must
     * have run earlier, or nativeIAP is null.
     */
    static public void getRemainTransactions(Activity activity, String unityObjectName, String callBackMethodName )
    {
    	NativeProxy instance = NativeProxy.get();
    	instance.nativeIAP.getRemainTransactions(activity, unityObjectName, callBackMethodName);
    }
    
    /**
     * Same precondition as getRemainTransactions: nativeIAP must already exist.
     */
    static public void purchase(Activity activity, String purchaseData, String unityObjectName, String callBackMethodName )
    {
    	NativeProxy instance = NativeProxy.get();
    	instance.nativeIAP.purchase(activity, purchaseData, unityObjectName, callBackMethodName);
    }
    
    /**
     * Same precondition as getRemainTransactions: nativeIAP must already exist.
     */
    static public void consumeItems(Activity activity, String consumeData, String unityObjectName, String callBackMethodName )
    {
    	NativeProxy instance = NativeProxy.get();
    	instance.nativeIAP.consumeItems(activity, consumeData, unityObjectName, callBackMethodName);
    }
    
    static public void skuList(Activity activity, String skuData, String unityObjectName, String callBackMethodName )
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	
    	instance.nativeIAP.skuList(activity, skuData, unityObjectName, callBackMethodName);
    }
    
    static public void setZone( String zone )
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	
    	instance.nativeIAP.setZone(zone);
    }
    
    static public void selectPaymentMethod( Activity activity, String productInfo, String unityObjectName, String callBackMethodName)
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	instance.nativeIAP.selectPaymentMethod(activity, productInfo, unityObjectName, callBackMethodName);
    }

	
	/**
	 * Lazily creates the singleton on first use; every later call returns that same object.
	 */
	private static NativeProxy get()
	{
		if( theInstance == null) {
			theInstance = new NativeProxy();
		}
		
		return theInstance;
	}
	

}
