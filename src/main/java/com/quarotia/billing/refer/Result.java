/*
 * Defines the outcome of a billing call as a success flag, a numeric response code and a message,
 * together with the named response codes that callers compare getResponse against.
 */
package com.quarotia.billing.refer;

public interface Result {

    public static final int NOT_SUPPORTED = 0x14001;
    public static final int USER_CANCELED = 0x11003;
    public static final int EXCEPTION_OCCURE = 0x11002;

    public static final int MARKET_ERROR = 0x16001;
    public static final int PURCHASE_CANCELD = 0x16002;

    public static final int TIMEOUT = 0x11001;
    public static final int INVALID_STATE = 0x10003;
    public static final int UNKNOWN = 0x10001;
    public static final int SERVICE = 0x10002;
    public static final int MAINTENANCE = 0x12001;
    public static final int INVALID_TOKEN = 0x13001;
    public static final int PERMISSION = 0x13002;
    public static final int INVALID_PARAM = 0x15001;

    /**
     * OK is zero and every other named code is nonzero, so a zero response is never mistaken for
     * any listed failure.
     */
    public static final int OK = 0;



    boolean isSuccess();
    int getResponse();
    String getMessage();
}
