package com.quarotia;

import android.text.TextUtils;

import com.quarotia.core.LogImpl;

import java.util.Map;

/**
 * QuaroTia Log 처리
 */
public class Log {
    private static final String TAG = Log.class.getName();
    /**
     * API/HTTP 로그를 트레이스 로그에 추가할지 여부 <br>
     * default: false
     */
    public static boolean useTraceLog = false;

    /** The Constant API. */
    private static final String API = "QuaroTia API";

    /**
     * 게임에서 로그서버에 기록할 로그를 생성합니다.
     *
     * @param logCode    생성할 로그의 ID
     * @param eventIndex 생성할 로그의 상세 ID
     * @param pcSeq      게임의 PCSeq값
     * @param valueMap   로그 데이터
     */
    public static void sendGameLog(final int logCode, final int eventIndex, final String pcSeq, final Map<String, Object> valueMap) {
        String parameters = "Parameters\n" +
                "logID : " + logCode + "\n"+
                "detailID : " + eventIndex + "\n"+
                "pcSeq : " + pcSeq + "\n"+
                "logDataMap : " + valueMap;
        Log.APICalled("Log.sendGameLog()", parameters);
        Log.d(TAG, parameters);
        LogImpl.getInstance().sendGameLog(logCode, eventIndex, pcSeq, valueMap);
    }

    public static void e(String TAG, String logStr) {
        android.util.Log.e(TAG, logStr + LogImpl.getInstance().getCallingClassInfo());
    }

    public static void w(String TAG, final String logStr) {
        if (Configuration.getUseLog()) {
            android.util.Log.w(TAG, logStr + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void i(String TAG, final String logStr) {
        if (Configuration.getUseLog()) {
            android.util.Log.i(TAG, logStr + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void d(String TAG, final String logStr) {
        if (Configuration.getUseLog()) {
            android.util.Log.d(TAG, logStr + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void v(String TAG, final String logStr) {
        if (Configuration.getUseLog()) {
            android.util.Log.v(TAG, logStr + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    private static String getHttpStartString(final int requestID, final String method, final String uri, final Object header, final Object objParam) {
        StringBuilder sb = new StringBuilder();
        String sbFormat = "[%d] <Request-%s> %s\n======= Http Headers =======\n%s\n======= Http Params =======\n%s";
        sb.append(String.format(sbFormat, requestID, method, uri, header, objParam));
        return sb.toString();
    }
    private static String getHttpEndSuccessString(final int requestID, final String method, final String uri, final String result) {
        StringBuilder sb = new StringBuilder();
        String sbFormat = "[%d] <Response-%s> %s\nResponseData : %s";
        sb.append(String.format(sbFormat, requestID, method, uri, result));
        return sb.toString();
    }

    private static String getHttpEndFailString(final int requestID, final String method, final String uri, final String errorMessage) {
        StringBuilder sb = new StringBuilder();
        String sbFormat = "[%d] <Response-%s> %s\nerror : %s";
        sb.append(String.format(sbFormat,requestID, method, uri, errorMessage));
        return sb.toString();
    }

    // =========================================== API Log ========================================

    /**
     * The Constant APIStatusCalled.
     */
    private static final String APIStatusCalled = "called";

    /**
     * The Constant APIStatusReturn.
     */
    private static final String APIStatusReturn = "return";

    /**
     * The Constant APIStatusCallback.
     */
    private static final String APIStatusCallback = "callback";

    /**
     * Api 로그를 구성하는 문자열에 해당  메소드와 호출 상태를 전달한다.
     *
     * @param methodName  API 메소드 명
     * @param status APIStatusCalled : APIStatusReturn : APIStatusCallback :  the status
     * @return 구성된 Api 로그 문자열
     */
    private static String getAPIString(String methodName, String status) {
        return new StringBuilder().append("[API] ===  ")
                .append(String.format("%-25s %10s", methodName, status))
                .append("  ===").toString();
    }

    /**
     * useTraceLog 가 켜져 있으면 문자열을 트레이스 로그에 추가한다.
     *
     * @param appendString the append string
     */
    private static void addTraceLog(String appendString) {
        if (useTraceLog) {
            LogImpl.getInstance().addTraceLog(appendString);
        }
    }

    /**
     * Api 사용시 호출 로그 남긴다.
     *
     * @param methodName 호출한 API 메소드 명
     * @param parameters API 호출시 사용된 파라미터 정보들
     */
    public static void APICalled(String methodName, String parameters) {
        String sb = getAPIString(methodName, APIStatusCalled);
        android.util.Log.i(API, sb);

        if (TextUtils.isEmpty(parameters)) {
            addTraceLog(sb);
        } else {
            addTraceLog(sb + "\n" + parameters);
        }
    }

    /**
     * Api 사용시 결과 로그 남긴다.
     *
     * @param methodName 호출한 Api 메소드 명
     * @param result Api 반환값들
     */
    public static void APIReturn(String methodName, String result) {
        String sb = getAPIString(methodName, APIStatusReturn);
        android.util.Log.i(API, sb);

        if (TextUtils.isEmpty(result)) {
            addTraceLog(sb);
        } else {
            addTraceLog(sb + "\n" + result);
        }
    }

    /**
     * Api 사용시 콜백 로그 남긴다.
     *
     * @param methodName 호출한 Api 메소드 명
     * @param callbackMessage 콜백값들
     */
    public static void APICallback(String methodName, String callbackMessage) {
        String sb = getAPIString(methodName, APIStatusCallback);
        android.util.Log.i(API, sb);

        if (TextUtils.isEmpty(callbackMessage)) {
            addTraceLog(sb);
        } else {
            addTraceLog(sb + "\n" + callbackMessage);
        }
    }

    // =========================================== Http Log ========================================

    /**
     * HTTP 통신 전송 시작 로그 남긴다.
     *
     * @param requestID 요청 -  ID 값
     * @param method    GET/POST
     * @param uri 해당 URI
     * @param header      Http 통신에 사용되어진 Header 값들
     * @param objParam 해당 Body 값
     */
    public static void HttpStart(final int requestID, final String method, final String uri, final Object header, final Object objParam) {
        if (Configuration.getUseLog()) {
            String logString = getHttpStartString(requestID, method, uri, header, objParam);
            android.util.Log.d("QuaroTia-Http-"+ requestID, logString);
            addTraceLog(logString);
        }
    }

    /**
     * HTTP 통신 전송 성공 로그 남긴다.
     *
     * @param requestID 요청 - ID 값
     * @param method GET/POST
     * @param uri 해당 URI
     * @param result the result
     */
    public static void HttpEndSuccess(final int requestID, final String method, final String uri, final String result) {
        if (Configuration.getUseLog()) {
            String logString = getHttpEndSuccessString(requestID, method, uri, result);
            android.util.Log.d("QuaroTia-Http-"+ requestID, logString);
            addTraceLog(logString);
        }
    }

    /**
     * HTTP 통신 전송 실패 로그 남긴다.
     *
     * @param requestID 요청 - ID 값
     * @param method    GET/POST
     * @param uri       해당 URI
     * @param error     에러 메시지
     */
    public static void HttpEndFail(final int requestID, final String method, final String uri, final String error) {
        if (Configuration.getUseLog()) {
            String logString = getHttpEndFailString(requestID, method, uri, error);
            android.util.Log.w("QuaroTia-Http-"+ requestID, logString);
            addTraceLog(logString);
        }
    }

}
