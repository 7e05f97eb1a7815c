/*
 * Describes the outcome of a billing call as a success flag, a message and an integer response
 * code, with the known codes declared as constants.
 */
package com.quarotia.billing;

public interface Result {
	
	// 결과 값
	
	public static final int OK                 = 0x0000;                 // Success
	
	/**
	 * Written with fewer hex digits than its neighbours, but 0x10003 is the same value as
	 * 0x00010003.
	 */
	public static final int INVALID_STATE      = 0x10003;
			
	public static final int SERVICE            = 0x00010002;
	public static final int UNKNOWN            = 0x00010001;
	
	public static final int MAINTENANCE        = 0x00012001;             // IAP Server 점검
	
	public static final int TIMEOUT            = 0x00011001;               
	public static final int EXCEPTION_OCCURE   = 0x00011002;               
	public static final int USER_CANCELED      = 0x00011003;
	
	public static final int NOT_SUPPORTED      = 0x00014001;             // 지원하지 않는 기능
		
	public static final int INVALID_TOKEN      = 0x00013001;             // 토큰이 유효하지 않음
	public static final int PERMISSION         = 0x00013002;
	
	public static final int INVALID_PARAM      = 0x00015001;             // 잘못된 input
	
	public static final int MARKET_ERROR       = 0x00016001;             // 마켓 에러
	public static final int PURCHASE_CANCELD   = 0x00016002;
	

	public boolean isSuccess();
	

	public String getMessage();

	/**
	 * Returns the numeric code to compare against the constants above; OK is zero and every other
	 * constant is nonzero.
	 */
	public int getResponse();
}
