package com.quarotia.billing.ext;

import android.app.Activity;


/**
 * Static entry points that forward billing calls to one shared NativeIAP. That NativeIAP lives on
 * a lazily created NativeProxy instance.
 */
public class NativeProxy extends Activity {
	
	static NativeProxy theInstance;
	private NativeIAP nativeIAP = null;
	
	private static final String TAG = "NativeProxy";
	
 	
	/**
	 * Creates the NativeIAP on first use only, so every entry point works on the same NativeIAP
	 * state afterwards.
	 */
	private static void checkNativeIAP() {
	
    	NativeProxy instance = NativeProxy.get();
    	if ( instance == null ) return;

    	if ( instance.nativeIAP == null )
    		instance.nativeIAP = new NativeIAP();
	}
	
    static public void pluginTest( String param )
    {
    	System.out.println("called android pluginTest!!! " + param );
    }
    
    static public void getVersion( String param, String param2 )
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	
    	System.out.println("called android getVersion!!! " + param + " , " + param2 );

    	instance.nativeIAP.getVersion(param, param2);
    }
    
    static public void createIAP( Activity activity, String param1, String param2, boolean param3, String param4, String param5 )
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	
    	instance.nativeIAP.createIAP(activity, param1, param2, param3, param4, param5);
    }
    
    /**
     * Expects nativeIAP to exist already, as created by getVersion, createIAP, skuList, setZone or
     * selectPaymentMethod.
     */
    static public void getRemainTransactions(Activity activity, String param1, String param2 )
    {
    	NativeProxy instance = NativeProxy.get();
    	instance.nativeIAP.getRemainTransactions(activity, param1, param2);
    }
    
    static public void purchase(Activity activity, String param1, String param2, String param3 )
    {
    	NativeProxy instance = NativeProxy.get();
    	instance.nativeIAP.purchase(activity, param1, param2, param3);
    }
    
    static public void consumeItems(Activity activity, String param1, String param2, String param3 )
    {
    	NativeProxy instance = NativeProxy.get();
    	instance.nativeIAP.consumeItems(activity, param1, param2, param3);
    }
    
    static public void skuList(Activity activity, String param1, String param2, String param3 )
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	
    	instance.nativeIAP.skuList(activity, param1, param2, param3);
    }
    
    static public void setZone( String zone )
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	
    	instance.nativeIAP.setZone(zone);
    }
    
    static public void selectPaymentMethod( Activity activity, String param1, String param2, String param3)
    {
    	NativeProxy instance = NativeProxy.get();
    	checkNativeIAP();
    	instance.nativeIAP.selectPaymentMethod(activity, param1, param2, param3);
    }

	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call. It is never launched as an Activity.
	 */
	private static NativeProxy get()
	{
		if( theInstance == null) {
			theInstance = new NativeProxy();
		}
		
		return theInstance;
	}
	

}
