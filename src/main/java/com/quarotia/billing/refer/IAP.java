/*
 * Exposes billing as static calls on one lazily created IAP instance, which forwards each request
 * to a store implementation (IIAP) chosen by StoreType. createIAP must run first: it caches the
 * store implementation through getFactory and stores the listener, and success is reported only
 * later, from the network callback in getGmc2Data. Each request method stores its listener on the
 * shared instance before forwarding, so results delivered through the static on* methods reach it.
 * For the OfficialCn store, selectPaymentMethod opens a web view whose result arrives in
 * onSelectPaymentMethod, which records the chosen method as subStoreType and builds subIap; the
 * next purchase uses subIap once and clears the choice.
 */
package com.quarotia.billing.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quarotia.billing.DataManager;
import com.quarotia.billing.IIAP;
import com.quarotia.billing.Purchase;
import com.quarotia.billing.helper.Utility;
import com.quarotia.billing.impl.factory.IAPFactory;
import com.quarotia.billing.listener.OnConsumeItemsListener;
import com.quarotia.billing.listener.OnCreateIAPListener;
import com.quarotia.billing.listener.OnGetRemainTransactionsListener;
import com.quarotia.billing.listener.OnPurchaseListener;
import com.quarotia.billing.listener.OnSelectPaymentMethodListener;
import com.quarotia.billing.listener.OnSkuListener;
import com.quarotia.billing.network.Network;
import com.quarotia.billing.network.callback.OnGmc2Callback;
import com.quarotia.billing.sku.SkuManager;
import com.quarotia.billing.webview.OfficialCNWebView;

import java.util.HashMap;
import java.util.List;

/**
 * 결제 연동을 위한 API 클래스
 */
public class IAP 
{
	private static final String TAG = "IAP";

	private static final String MAJOR_VERSION = "4.2";
	private static final String VERSION = MAJOR_VERSION + ".2.1"; 
	
	/**
	 * Cache of store implementations keyed by StoreType, shared by all calls; getFactory stores
	 * only non-null results, so a failed creation is tried again on the next request.
	 */
	private final static HashMap <StoreType, IIAP> iapFactory = new HashMap<StoreType, IIAP>();

	/**
	 * Set true by setZone("dev") or by createIAP's argument; it gates both logcat output and the
	 * in-memory log in logIAP.
	 */
	private static boolean isDebuggable = false;	
	/**
	 * Zone sent with the key request in getGmc2Data; setZone stores it lowercased.
	 */
	private static String zoneType = "real";
	/**
	 * Shared game code, set by createIAP and replaced by skuList; selectPaymentMethod requires it
	 * to be non-empty before opening the web view.
	 */
	private static String gameCode = null;	
	/**
	 * Collects every message logIAP writes while debugging is on; getLog returns the whole text.
	 */
	private static StringBuffer logString = new StringBuffer();

	/**
	 * Key under which DataManager keeps the last chosen payment method, read back and passed to
	 * the web view when it opens.
	 */
	private static final String SELECTED_PAYMENT_METHOD = "payment_method";
	
	/**
	 * Main store implementation chosen in createIAP; the request methods use it without a null
	 * check, so they need a successful createIAP first.
	 */
	private IIAP 						iap;
	/**
	 * Store implementation for the payment method chosen in the web view; built by createSubIAP
	 * and used by purchase only while subStoreType is set.
	 */
	private IIAP                        subIap;
    private SkuManager                  sku;
	private StoreType 					type;
	/**
	 * Holds the raw store string passed to createIAP for a Cnsdk type, or the payment method from
	 * onSelectPaymentMethod; selectPaymentMethod and purchase both clear it.
	 */
	private String                      subStoreType;
	/**
	 * Application context kept by selectPaymentMethod so that onSelectPaymentMethod can save the
	 * chosen method later.
	 */
	private Context						context;
	private OnCreateIAPListener 		createIAPListener;
	private OnPurchaseListener 			purchaseListener;
	private OnGetRemainTransactionsListener 	getRemainTransactionListener;
	private OnConsumeItemsListener      consumeListener;
	private OnSkuListener               skuListener;

	public OnSelectPaymentMethodListener     selectPaymentMethodListener; 
	
	public static String getVersion( StoreType type )
	{
		return type.getVersion();
	}
	
	public static void logIAP( String tag, String msg )
	{
		// In debug mode each message goes to logcat at info level and into logString as "[tag]
		// msg" plus a newline, e.g. tag "IAP" and msg "x" append "[IAP] x\n".
		if( true == isDebuggable  )
		{
			Log.i( tag, msg );
			logString.append( "[" + tag + "] " + msg);
	        logString.append( "\n" );
		}        
	}
	
	public static String getLog()
	{
		return logString.toString();
	}
	

	public static boolean getDebuggable()
	{		
		return isDebuggable;
	}
	
	/**
	 * Debuggable mode를 설정 하도록 합니다. 개발 하는 가운데 실서버에 연동 전 테스트 과정에서 사용 합니다.
	 * @param zoneType dev : 테스트 setting
	 * 				   real : 실서버 setting
	 */
	public static void setZone( String zoneType )
	{		
		// Only "dev" in any case turns debugging on; any other value, "real" included, leaves
		// isDebuggable as it already was.
		if( ( zoneType != null ) && ( zoneType.toLowerCase().equalsIgnoreCase( "dev" ) ) )
		{ 
            isDebuggable = true;
            logIAP(TAG, "IAP::setZone - " + zoneType );
		}
				
		// Stored lowercased, so "DEV" is later sent as "dev".
		IAP.zoneType = zoneType.toLowerCase();
	}
	
	public static String getZone( )
	{
		
		return IAP.zoneType;
	}
	
	/**
	 * IAP 인스턴스를 생성 하도록 합니다.
	 * @param context 컨텍스트
	 * @param gameCode 게임 코드
	 * @param storeType 사용할 StoreType
	 * @param isDebuggable true : 로그 출력
	 * @param listener IAP 생성에 대한 사용자 응답 리스너
	 */
	private static void createIAP( Context context, String gameCode, StoreType storeType, boolean isDebuggable, OnCreateIAPListener listener )
	{
		// Uses Log.d directly, so this line appears even when debugging is off.
		Log.d(TAG, "[IAP]createIAP called");
		
        // Replaces any flag set by setZone, so setZone("dev") followed by createIAP(..., false)
        // ends with logging off.
        IAP.isDebuggable = isDebuggable;	
        IAP iapInstance = get();
        
        if( iapInstance == null )
        {
            logIAP(TAG, "IAP::createIAP : " + storeType);
            listener.onCreateIAP( new IAPResult( IAPResult.IAPResponse.INITIALIZE_FAIL ) );            
        }
        
        
		iapInstance.type = storeType;
		IAP.gameCode = gameCode;
		// getFactory returns the cached implementation when one exists, so a second createIAP with
		// the same type reuses the same IIAP.
		iapInstance.iap = getFactory( storeType );
		iapInstance.createIAPListener = listener;
		
	
        // create fail
		if( iapInstance.iap ==  null )
		{
		    logIAP(TAG, "IAP::createIAP - " + storeType );
		    onCreateIAP( new IAPResult( IAPResult.IAPResponse.INITIALIZE_FAIL ) );
		    return;
		}
		
		// 서버 데이터 수신 후 생성 결과를 리스너로 전달
        getGmc2Data(context, gameCode);
	}
	
	public static void createIAP( Context context, String gameCode, String storeType, boolean isDebuggable, OnCreateIAPListener listener )
	{		
	    // An unknown store string or an empty game code fails at once with INITIALIZE_FAIL, before
	    // the shared instance's type or listener is changed.
	    StoreType type = StoreType.getType(storeType);
	    if(type == null || Utility.isEmpty(gameCode)) {
	        listener.onCreateIAP( new IAPResult( IAPResult.IAPResponse.INITIALIZE_FAIL ));
	        return;
	    }
	    else {
	        // For a Cnsdk type the original string is kept as subStoreType before the typed
	        // createIAP runs, so getSubStoreType can return it afterwards.
	        if(type.getType().equalsIgnoreCase(StoreType.Cnsdk.getType())) {
	            get().subStoreType = storeType;
	        }
	    }
	    
	    createIAP(context, gameCode, type, isDebuggable, listener);
	}
		
	
	/**
	 * Fills instance.subIap through getFactory and returns false when no implementation could be
	 * built; onSelectPaymentMethod calls it with the type parsed from the chosen method.
	 */
	private static boolean createSubIAP(IAP instance, StoreType type) {
        if( instance == null )
        {
            logIAP(TAG, "IAP::createSubIAP : " + type);
            return false;
        }
        
        instance.subIap = getFactory( type );
        // create fail
        if( iapFactory.get(type) ==  null )
        {
            logIAP(TAG, "IAP::createSubIAP - " + type );
            return false;
        }
        
        return true;
	}
	
    /**
     * Returns null until createIAP has stored an implementation, then the type string of the
     * StoreType given to createIAP.
     */
    public static String getStoreType() {
        IAP iapInstance = get();
        if(iapInstance.iap == null) {
            return null;
        }
        return iapInstance.type.getType();
    }
    
    /**
     * Same guard as getStoreType: null before creation, then the raw Cnsdk store string or the
     * selected payment method.
     */
    public static String getSubStoreType() {
        IAP iapInstance = get();
        if( iapInstance.iap == null ) {
            return null;
        }
        return iapInstance.subStoreType;   
    }
    /**
	 * 미처리 결제 내역을 요청 합니다.
	 * @param context 컨텍스트
	 * @param listener 요청에 대한 사용자 응답 리스너
	 */
	public static void getRemainTransactions( Context context, OnGetRemainTransactionsListener listener )
	{		
		logIAP(TAG, "[IAP]getRemainTransactions called");
		
	    IAP iapInstance = get();
		// Kept on the shared instance so onGetRemainTransactions can reach it; a later call
		// replaces it.
		iapInstance.getRemainTransactionListener = listener;
		iapInstance.iap.getRemainTransactions( context, listener );		
	}

	/**
	 * 결제를 요청 합니다.
	 * @param activity 결제를 진행 할 액티비티
	 * @param purchaseData 결제 정보
	 * @param listener 결제 요청에 대한 사용자 응답 리스너
	 */
    public static void purchase( Activity activity, PurchaseData purchaseData, OnPurchaseListener listener ) {
        logIAP(TAG, "[IAP]purchase called");
        IAP iapInstance = get();        
	    // Only the latest purchase listener is kept, and onPurchase reports to it.
	    iapInstance.purchaseListener = listener;

        // 선택된 결제 방법이 있으면 해당 스토어로 결제
        if( !Utility.isEmpty(getSubStoreType()) && 
                        iapInstance.iap.getStoreType().getType().equalsIgnoreCase(StoreType.OfficialCn.getType())) {
            try {
                iapInstance.subIap.purchase( activity, purchaseData, listener );                                            
            }
            catch(NullPointerException e) {
                e.printStackTrace();
                onPurchase( new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null );
            }
            finally {
                // Cleared whether or not the purchase started, so one selection covers at most one
                // purchase.
                iapInstance.subStoreType = null;
            }
        }
        else {
            iapInstance.iap.purchase( activity, purchaseData, listener );
        }
    }
    

	/***
	 * 상품 소모를 요청 합니다.
	 * @param context 컨텍스트
	 * @param consumeData 상품 소모 요청
	 * @param listener 소모성 결제 요청에 대한 사용자 응답 리스너
	 */
	public static void consumeItems( Context context, ConsumeData consumeData, OnConsumeItemsListener listener )
	{
		logIAP(TAG, "[IAP]consumeItems called");
        IAP iapInstance = get();       
        // Kept for onConsumeItems; like the other requests this one needs createIAP to have
        // succeeded.
        iapInstance.consumeListener = listener;
        iapInstance.iap.consumeItems( context, consumeData.getConsumeData(), listener );
	}
		
	
	/**
	 * 상품 정보를 요청 합니다.
	 * @param context
	 * @param skuData 상품 정보 요청 파라메터 클래스
	 * @param listener 상품 정보 요청에 대한 사용자 응답 리스너 
	 */
	public static void skuList( Context context, SkuData skuData, OnSkuListener listener )
	{
	    IAP iapInstance = get();
	    iapInstance.skuListener = listener;
	    
	    // The game code from skuData replaces the one from createIAP and is the value
	    // selectPaymentMethod checks later.
	    gameCode = skuData.getGameCode();
	    // SkuManager is built once with the first context given and reused for later queries.
	    if( iapInstance.sku == null )
	    {
	        iapInstance.sku = new SkuManager(context);
	    }
	    
	    iapInstance.sku.querySkuList(false, skuData.toJSONString(), listener);
	}
	
	
	/**
     * 결제 방법 선택을 요청 합니다. onSelectPaymentMethod 리스너로 결과를 응답 받습니다.
     * @param activity 결제 방법 선택 화면을 띄울 액티비티
     * @param productInfo 상품 정보
     * @param listener 결제 정보에 대한 사용자 응답 리스너
     */
    public static void selectPaymentMethod( Activity activity, String productInfo, OnSelectPaymentMethodListener listener )
    {
    	logIAP(TAG, "[IAP]selectPaymentMethod called");       
        IAP iapInstance = get();        
        // Clears any earlier choice first, so purchase falls back to the main store unless this
        // selection succeeds.
        iapInstance.subStoreType = null;
        
        // OfficialCn 이외의 스토어에서는 미 지원 
        if( !Utility.isEmpty(getStoreType()) && !getStoreType().equalsIgnoreCase(StoreType.OfficialCn.getType())) {
            onSelectPaymentMethod( new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null, null );
            return;
        }
        iapInstance.selectPaymentMethodListener = listener;

        // The application context, not the activity, is kept for the later save.
        iapInstance.context = activity.getApplicationContext();

        if( !Utility.isEmpty(productInfo) && !Utility.isEmpty(gameCode) ) {
            // The saved method is passed to the web view together with product info and game code;
            // the outcome comes back through onSelectPaymentMethod.
            String selectedPayment = DataManager.loadStringData( activity, SELECTED_PAYMENT_METHOD );
            logIAP(TAG, "이전 선택 마켓 : " + selectedPayment);

            OfficialCNWebView.openOfficialCnWebView(activity, selectedPayment, productInfo, gameCode);
        }        
        else {
            onSelectPaymentMethod( new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "Please check your parameters."), null, null );
        }    
    }
     
			
    /**
     * Each on* relay looks up the shared instance and calls its stored listener only if one is
     * set; a result that arrives before its request method stored a listener is dropped.
     */
    public static void onCreateIAP(IAPResult result) {
        IAP instance = get();
        if( instance != null )
        {
        	if( instance.createIAPListener != null )
        	{
        		instance.createIAPListener.onCreateIAP( result );
        	}
        }
    }
    
    public static void onPurchase(IAPResult result, Purchase purchase) {
        IAP instance = get();
        if( instance != null )
        {
            if( instance.purchaseListener != null )
            {       
                instance.purchaseListener.onPurchase( result, purchase );               
            }
        }
    }

    public static void onGetRemainTransactions(IAPResult result, List<Purchase> list) {
        IAP instance = get();
        if( instance != null )
        {
            if( instance.getRemainTransactionListener != null )
            {       
                instance.getRemainTransactionListener.onGetRemainTransactions( result, list );               
            }
        }
    }
    
	public static void onConsumeItems(IAPResult result) {
        IAP instance = get();
        if( instance != null )
        {
            if( instance.consumeListener != null )
            {       
                instance.consumeListener.onConsumeItems( result );               
            }
        }
    }

	public static void onSkuList(IAPResult result, List<IAPSku> list ) {
        IAP instance = get();
        if( instance != null )
        {
            if( instance.skuListener != null )
            {       
                instance.skuListener.onSkuList( result, list );               
            }
        }
    }

	/**
	 * On success, records paymentMethod as subStoreType, saves it under SELECTED_PAYMENT_METHOD
	 * and builds subIap for its StoreType; the listener then gets the result with paymentMethod
	 * and marketInfo.
	 */
	public static void onSelectPaymentMethod(IAPResult result, String paymentMethod, String marketInfo ) {
		IAP instance = get();
		logIAP(TAG, "onSelectPaymentMethod");
		
		if( instance != null )
		{
			if( instance.selectPaymentMethodListener != null )
			{
			    if( result.isSuccess() )
			    {
			    	logIAP(TAG, "success");
			    	
			        instance.subStoreType = paymentMethod;
			        
			        if( instance != null ) {
	                    if( instance.selectPaymentMethodListener != null ) {
	                        try {
	                        	logIAP(TAG, "selected : " + paymentMethod);
	                            DataManager.saveStringData(instance.context, SELECTED_PAYMENT_METHOD, paymentMethod);                            
	                        }
	                        catch( NullPointerException  e) {
	                            e.printStackTrace();
                            }
	                    }
			        }
			        			        
	                // If the chosen method maps to no implementation, result becomes
	                // INITIALIZE_FAIL and the listener hears it with null method and market info.
	                if( false == createSubIAP( instance, StoreType.getType(getSubStoreType()) ) )
	                {
	                    result = new IAPResult( IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize fail." );
	                    instance.selectPaymentMethodListener.onSelectPaymentMethod( result, null, null );    
			        }
			        
                }
			    
				instance.selectPaymentMethodListener.onSelectPaymentMethod( result, paymentMethod, marketInfo );									
			}
		}
	}    
    	
    /**
     * Sends the game code with the zone and major version. The listener receives
     * RESPONSE_OK whatever errorCode is, and Gmc2List is read only for logging.
     */
    private static void getGmc2Data(Context context, String gameCode) {
        Network network = new Network(context);
        
        network.sendGmc2("https://mobileapi.billing.example/v2/commonCs/getKey?", gameCode, IAP.getZone(), IAP.getMajorVersion(), new OnGmc2Callback() {
            @Override
            public void onGmc2(int errorCode, Gmc2List gmc2) {
                logIAP(TAG, "errorCode : " + errorCode);                

                // Reads the static Gmc2List.getAll(), not the gmc2 argument, and only logs its
                // size.
                if( Gmc2List.getAll() != null )
                {
                    logIAP(TAG, "Gmc2List : " + Gmc2List.getAll().size() );                    
                }
                else
                {
                    logIAP(TAG, "Gmc2List is null");
                }

                // The instance is read when the callback runs, so RESPONSE_OK goes to whichever
                // listener createIAP stored last.
                IAP instance = get();
                
                if( instance.createIAPListener != null )
                {
                    instance.createIAPListener.onCreateIAP( new IAPResult( IAPResult.IAPResponse.RESPONSE_OK ) );
                }
            }
        }); 
    }
			
	private static IIAP getFactory( StoreType type )
	{
		IIAP iap;
		
		if( iapFactory.containsKey( type ) )
		{
			iap = iapFactory.get( type );
		}
		else
		{
			// A null from IAPFactory is not cached, so an unsupported type calls IAPFactory.create
			// again on every request.
			iap = IAPFactory.create( type );	
			
			if( iap != null )
			{
			    iapFactory.put( type, iap );
			}
		}
		
		return iap;
	}

	/**
	 * Guards lazy creation in get so that concurrent first callers share one instance.
	 */
	static final Object lock = new Object();    
    static IAP 			  theInstance = null;
    
    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    private  static IAP get() 
    {
        synchronized( lock )
        {
            if( theInstance == null )
            {
            	theInstance = new IAP();
            }
            
            return theInstance;
        }
    }
    
    /**
     * Sent with the key request; VERSION extends this value with a further suffix.
     */
    private static String getMajorVersion()
    {
        return MAJOR_VERSION;
    }
    
    public static String getVersion()
    {
        return VERSION;
    }
}
