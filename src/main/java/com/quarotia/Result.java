package com.quarotia;

/**
 * The result of an SDK call: code 0 is success; a failure carries its code, the detail code of
 * the server or channel where there is one, and a message. An HTTP error keeps its status in
 * getHttpStatusCode().
 */
public class Result {
    private final String domain;
    private final int code;
    private final int detailCode;
    private final String message;
    private int httpStatusCode;

    public Result(int code, String message) {
        this(null, code, 0, message);
    }

    public Result(int code, int detailCode, String message) {
        this(null, code, detailCode, message);
    }

    public Result(String domain, int code, String message) {
        this(domain, code, 0, message);
    }

    public Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public Result(int code, String message, int httpStatusCode) {
        this(null, code, 0, message);
        this.httpStatusCode = httpStatusCode;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{" + (domain != null ? "domain=" + domain + ", " : "") + "code=" + code
                + (detailCode != 0 ? ", detailCode=" + detailCode : "")
                + (httpStatusCode != 0 ? ", httpStatusCode=" + httpStatusCode : "")
                + ", message=" + message + "}";
    }
}
