/*
 * Parses a server purchase response string into purchase fields and writes them back out as JSON.
 * The constructor stores the platform id and calls parseResponse, which sets result from resCode
 * and fills the other fields only when that code is 0. toJSONString returns null unless result is
 * 0, so JSON is produced only after a successful parse. A reserved object whose store type matches
 * Cosdk yields a CosdkItems as items.
 */
package com.quarotia.billing.refer;

import com.quarotia.billing.model.CosdkItems;
import com.quarotia.billing.model.IItems;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData implements Serializable
{
    static final long serialVersionUID = 19800119;
    
	private IItems items = null;
	private String applicationId = "";
	private String productId = "";
	private String platformId = "";
	private String reserved = "";
	private long transactionId = 0;
	private int point = 0;		
	private int amount = 0;
	/**
	 * -1 for a null or empty response, -999 when the JSON cannot be parsed, otherwise the resCode
	 * value, which optInt gives as 0 when the key is absent.
	 */
	private int result = -1;
	
	private String urlInfo = "";
	private String productName = "";
    private String orderInfo = "";
    
    private String partnerId = "";
    private String prepayId  = "";
    private String nonceStr  = "";
    private String sign      = "";
    private String timestamp = "";
	
	public PurchaseData( String platformId, String response )
	{
		this.platformId = platformId;
		parseResponse( response );
	}
	
	public int getResult()
    {
        return result;
    }
	public String getApplicationId()
	{
		return applicationId;
	}
	
	public String getProductId()
	{
		return productId;
	}
	
	
	public long getTransactionId()
	{
		return transactionId;
	}
	
	public String getPlatformId()
	{
		return platformId;
	}
		
	public int getAmount()
	{
		return amount;
	}
	
	public int getPoint()
	{
		return point;
	}
	
	public IItems getItems()
	{
		return items;
	}
	
	public void setApplicationId( String param )
	{
		applicationId = param;
	}
	
	public void setTransactionId( long param )
	{
		transactionId = param;
	}
	
	public void setItems( IItems items )
	{
		this.items = items;
	}

	public String toJSONString()
	{
	    // Any result other than 0, including -1 and -999, yields null instead of JSON.
	    if( this.result != 0 )
	    {
	        return null;
	    }
	    
		JSONObject json = new JSONObject();
		
		try
		{
			json.put( "applicationId", this.applicationId );
			json.put( "productId", this.productId );
			json.put( "platformId", this.platformId );
			json.put( "amount", this.amount );
			json.put( "point", this.point );
			json.put( "reserved", this.reserved );
			json.put( "urlInfo", this.urlInfo );
			json.put( "productName", this.productName );
			json.put( "orderInfo", this.orderInfo );
			json.put( "partnerId", this.partnerId );
			json.put( "prepayId", this.prepayId );
			json.put( "nonceStr", this.nonceStr );
			json.put( "sign", this.sign );
			json.put( "timestamp", this.timestamp );
	        
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
			return null;
		}
		
		// items is not part of the JSON output.
		return json.toString();
	}
	
	private void parseResponse( String result )
	{
	    // A null or empty response sets -1 without logging and leaves every other field at its
	    // default.
	    if( ( result == null ) || ( result.length() == 0 ) )
        {
            this.result = -1;
            return;
        }
	    
	    IAP.logIAP( "PurchaseData", "server response : " + result );
	    
	    JSONObject objRoot;		    
        try
        {
            objRoot = new JSONObject( result );
            
            // Read before anything else; any value other than 0 skips all field parsing and keeps
            // the defaults.
            this.result = objRoot.optInt("resCode");
            
            if(this.result == 0) {
                if( true == objRoot.has("transactionId"))
                {
                    // optString turns either a number or a string into text for Long.parseLong, so
                    // 12345 and "12345" both give 12345.
                    this.transactionId = Long.parseLong(objRoot.optString("transactionId", "0"));
                }
                
                if( true == objRoot.has("applicationId"))
                {
                    this.applicationId = objRoot.getString("applicationId");
                }                
                if( true == objRoot.has("productId"))
                {
                    this.productId = objRoot.getString("productId");
                }
                
                if( true == objRoot.has("amount"))
                {
                    this.amount = objRoot.optInt("amount");
                }
                
                if( true == objRoot.has("point"))
                {
                    this.point = objRoot.optInt("point");
                }
                
                if( true == objRoot.has("reserved"))
                {
                    // reserved must be a JSON object; anything else throws JSONException, and the
                    // catch sets -999 while fields parsed before it stay set.
                    this.parseReserved( objRoot.getJSONObject("reserved") );                    
                }
                
                if( true == objRoot.has("urlInfo"))
                {
                    this.urlInfo = objRoot.getString("urlInfo");
                }
                if( true == objRoot.has("productName"))
                {
                    this.productName = objRoot.getString("productName");
                }
                if( true == objRoot.has("orderInfo"))
                {
                    this.orderInfo = objRoot.getString("orderInfo");
                }
                
                if( true == objRoot.has("partnerId"))
                {
                    this.partnerId = objRoot.getString("partnerId");
                }
                if( true == objRoot.has("prepayId"))
                {
                    this.prepayId = objRoot.getString("prepayId");
                }
                if( true == objRoot.has("nonceStr"))
                {
                    this.nonceStr = objRoot.getString("nonceStr");
                }
                if( true == objRoot.has("sign"))
                {
                    this.sign = objRoot.getString("sign");
                }
                if( true == objRoot.has("timestamp"))
                {
                    this.timestamp = objRoot.getString("timestamp");
                }
            }
            
            
        } 
        catch( JSONException e )
        {
            e.printStackTrace();
            // -999 tells an unparseable response apart from the -1 of an empty one; fields
            // assigned before the failure remain.
            this.result = -999;
        }
	}
	
	/**
	 * Only a storetype equal to Cosdk's type, ignoring case, produces items, and CosdkItems
	 * receives the whole reserved object; any other or missing storetype leaves items null.
	 */
	private void parseReserved( JSONObject json ) throws JSONException
	{
		if( true == json.has("storetype") )
		{
		    String type = json.getString("storetype");
		    
		    if( type.equalsIgnoreCase( StoreType.Cosdk.getType() ) )
		    {
		        CosdkItems cosdkItems = new CosdkItems();
		        cosdkItems.setItems( json );
		        this.items = cosdkItems;
		    }
		}
	}
}
