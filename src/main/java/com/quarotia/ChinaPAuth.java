package com.quarotia;

import android.os.Handler;
import android.os.Looper;

import com.quarotia.chinapauth.ChinaPAuthImpl;
import com.quarotia.chinapauth.ChinaPUI;
import com.quarotia.chinapauth.Request;

import java.util.Map;
import java.util.Set;

public class ChinaPAuth {
    private static final String TAG = ChinaPAuth.class.getName();

    public static final String CHANNEL_NAME = "ChinaPAuth";

    public static final int SUCCESS = 0;
    public static final String WAIT = "WAIT";
    public static final String DONE = "DONE";
    public static final int CANCELED = 4;
    public static final String NONE = "NONE";
    public static final int GET_USER = 31;
    public static final int JOIN = 32;
    public static final int SIGN_IN = 33;
    public static final int SEND_SMS = 34;
    public static final int VERIFY_SMS = 35;
    public static final int SEND_EMAIL = 36;
    public static final int GET_EMAIL_STATUS = 37;
    public static final int GET_PROFILE = 38;
    public static final int SET_PROFILE = 39;
    public static final int SHOW_LOGIN = 11;
    public static final int SHOW_SMS_AUTH = 12;
    public static final int SHOW_PASSWORD_REGIST = 13;
    public static final int SHOW_PASSWORD_MODIFY = 14;
    public static final int SHOW_EMAIL_REGIST = 15;
    public static final int SHOW_PHONE_NUMBER_CHANGE_WITH_EMAIL = 16;
    public static final int SHOW_PHONE_NUMBER_CHANGE_WITH_PHONE = 17;

    /**
     * The listener interface for receiving authenticate events.
     */
    public interface AuthenticateListener {

        /**
         * 게임 인증이 성공/실패 했을때 호출 된다 성공/실패 에 따른 <i>errorCode</i> 는
         * {@link Result Result} 를 참고하자
         *
         * @param result the result
         */
        void onAuthenticated(Result result);
    }

    /**
     * ChinaP 인증 요청을 한다.
     * 콜백은 메인 스레드에서 전달됨.
     *
     * @param listener the listener
     */
    public static void authenticate(final AuthenticateListener listener) {
        String parameters = "Parameters\n" +
                "listener : " + listener;
        Log.APICalled("void ChinaPAuth.authenticate()", parameters);
        Log.d(TAG, parameters);

        AuthenticateListener al = new AuthenticateListener() {
            @Override
            public void onAuthenticated(final Result result) {
                String callbackInfo = "" + result;
                Log.d(TAG, "authenticate_callback " + callbackInfo);
                Log.APICallback("void ChinaPAuth.authenticate()", callbackInfo);
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAuthenticated(result);
                        }
                    });
                }

            }
        };
        ChinaPAuthImpl.getInstance().authenticate(al);
    }

    /**
     * ChinaPChannelAPI 호출을 요청한다.
     *
     * @param request ChinapChannelAPI 타입에 따른 정보들을 담고있는 request 객체
     * @return ChinaPChannelAPI 요청 후 확인 해야 하는 결과값
     */
    public static int execute(Request request) {
        Log.APICalled("int ChinaPAuth.execute()", "");
        return ChinaPAuthImpl.getInstance().execute(request);
    }

    /**
     * 인증 UI 설정을 지정
     *
     * @param ui UI 설정을 지정
     * @return 결과값
     */
    public static int setUI(ChinaPUI ui) {
        Log.APICalled("int ChinaPAuth.setUI()", "");
        return ChinaPAuthImpl.getInstance().setUI(ui);
    }

    /**
     * 인증 데이터 정보를 가져옴
     *
     * @param keys 가져올 값의 키 목록
     * @return 키별 값
     */
    public static Map<String, Object> getValues(Set<String> keys) {
        Log.APICalled("Map<String, Object> ChinaPAuth.getValues()", "");
        return ChinaPAuthImpl.getInstance().getValues(keys);
    }

}
