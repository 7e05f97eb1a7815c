/*
 * Defines the callback contract and result codes that WvHelper reports. onInitialize fires when
 * the init URL finishes loading, and onPaymentFinish fires for every finished page.
 * onPaymentComplete and onPaymentError cover the complete and error URLs, cancellation, bad
 * parameters and load failures. Each callback pairs a WvHelperResponse with the URL involved,
 * which may be null or empty.
 */
package com.quarotia.billing.helper;

public interface WvHelperListener {
	public void onInitialize(WvHelperResponse resp, String url);
	public void onPaymentFinish(WvHelperResponse resp, String url);
	public void onPaymentComplete(WvHelperResponse resp, String url);
	public void onPaymentError(WvHelperResponse resp, String url);
	
	public enum WvHelperResponse {
			  NORMAL_OK(100, "Normal")
			, RESPONSE_OK(200, "Success")
			, PARAMETER_INVALIDATE(204, "Invailid data on purchase request. Check your parameter.")
			, INITIALIZE_FAIL(300, "Initialize fail.")
			, EXCEPTION_OCCURE(400, "Exception description here.")
			, PROTOCOL_ERROR(500, "An occurred protocol error.")
			, PAYMENT_FAIL(600, "Process to payment failed.")
			, PAYMENT_CANCEL(700, "Process to payment canceled.")
			;
		
	    private int response;
	    private String message;
	    
	    private WvHelperResponse(int res, String msg) {
	    	this.response = res;
	    	this.message = msg;
	    }
	    
	    public int getResponse() {
	    	return this.response;
	    }
	    
	    public String getMessage() {
	    	return this.message;
	    }

	    /**
	     * Linear search that returns the message of the first constant with that code; for
	     * example, 600 gives the PAYMENT_FAIL message, while an unmatched code such as 0 gives
	     * UnKnown Error.
	     */
	    public static String getMessage(int response) {
	    	WvHelperResponse[] valuse = values();
	    	
	    	for (int i = 0; i < valuse.length; i++) {
	    		if (valuse[i].getResponse() == response) {
	    			return valuse[i].getMessage();
	    		}
	    	}
	    	
	    	return "UnKnown Error";
	   }
	}
}
