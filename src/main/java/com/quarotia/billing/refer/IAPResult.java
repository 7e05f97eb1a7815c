/*
 * Carries a numeric response code and a message for each billing request, built from a raw code,
 * from an IAPResponse constant, or from a code with custom text. Success means the code equals
 * RESPONSE_OK's 0, and the nested enum maps codes to default messages.
 */
package com.quarotia.billing.refer;

/**
 * 인 앱 결제 SDK의 request 결과 클래스 
 */
public class IAPResult implements com.quarotia.billing.Result 
{
	int response;
	String message;
	
	/**
	 * The message is looked up by code; a code that no constant uses, such as 7, gets "UnKnown
	 * Error".
	 */
	public IAPResult( int responseCode )
	{
		response = responseCode;
		message = IAPResponse.getMessage( responseCode );
	}
	
	public IAPResult( IAPResponse enumType )
	{
		response = enumType.getResponse();
		message = enumType.getMessage();
	}
	
	/**
	 * Keeps the custom text even when the code has a default message, as IAP does for
	 * PARAMETER_INVALIDATE and INITIALIZE_FAIL.
	 */
	public IAPResult( int responseCode, String msg )
	{
		response = responseCode;
		message = msg;		
	}
	

	@Override
	public int getResponse() 
	{
		return response;
	}

	@Override
	public String getMessage() 
	{
		return message;
	}

	@Override
	public boolean isSuccess() 
	{
		// Only code 0 counts as success, so RESPONSE_CONTINUE (9) and PAYMENT_CONTINUE (16) report
		// not successful.
		boolean ret = false;
		
		if( response == IAPResponse.RESPONSE_OK.getResponse() )
		{
			ret = true;
		}
		
		return ret;
	}
	
    public enum IAPResponse
    {
    	RESPONSE_OK(0, "Success"),
    	INITIALIZE_FAIL(1, "Initialize fail. Check your parameter if they are null."),
    	PARAMETER_INVALIDATE(2, "Invailid intent data on API request activity. Check your parameter."),
    	MARKET_ERROR(3, "Market error occurred."),
    	NO_SUPPORTED_API(4, "This API is not supported in this market."),
    	PURCHASE_CANCELD(5, "Purchase is canceled."),
    	EXCEPTION_OCCURE(6, "Exception occurred."),
    	NO_DATA(8, "Request data is null."),
    	RESPONSE_CONTINUE(9, "Payment in progress"), 
    	PAYMENT_CONTINUE( 16, "Payment continue" ),
    	BILL_SERVER_ERROR( 17, "Billing server error occurred." ),
    	PURCHASE_FAILED( 18, "Purchase is failed." ),
    	NOT_LOGIN( 19, "User did not login." ),
    	NEED_WECHAT_APP( 21, "Please install wechat application." ),
    	NO_SUPPORTED_VERSION( 22, "Please check your wechat version.");
    	   	  
    	private int response;
    	private String message;
    	
    	
    	IAPResponse(int res, String msg)
    	{
    		response = res;
    		message = msg; 		
    	}
    	    	
    	public int getResponse()
    	{
    		return response;
    	}			

    	public String getMessage()
    	{
    		return message;
    	}			
    	
    	
    	/**
    	 * Linear scan over the constants that returns the message of the first one with a matching
    	 * code.
    	 */
    	public static String getMessage( int res )
    	{
    		IAPResponse[] array = IAPResponse.values();
    		
    		for( int i = 0; i < array.length; i++ )
    		{
    			if( array[ i ].getResponse() == res )
    			{
    				return array[ i ].getMessage();
    			}
    		}
    		
    		return "UnKnown Error";
    	}
    }
}
