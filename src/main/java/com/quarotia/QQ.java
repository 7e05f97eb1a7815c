package com.quarotia;

import android.app.Activity;

import com.quarotia.core.ActivityManager;
import com.quarotia.qq.QQImpl;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ 관련 처리를 담당
 */
public class QQ {
    private static final String TAG = QQ.class.getName();


    /**
     * The constant that represent the QQ Login channelID
     */
    public static final String CHANNEL_NAME = "QQ";


    /**
     * An object that contains user profile information
     */
    public static class QQProfile {

        /**
         * PlayerID
         */
        private String playerID;

        /**
         * QQ ID
         */
        private String openID;

        /**
         * QQ User Information
         */
        private JSONObject userInfo;

        /**
         * Instantiates a new QQ profile.
         */
        public QQProfile() {
            playerID = "";
            openID = "";
            userInfo = new JSONObject();
        }

        /**
         * Instantiates a new QQ profile.
         *
         * @param playerID PlayerID
         * @param openID QQ ID
         * @param userInfo QQ User Information
         */
        public QQProfile(String playerID, String openID, JSONObject userInfo) {
            this.playerID = playerID;
            this.openID = openID;
            this.userInfo = userInfo;
        }

        /**
         * 플레이어의 아이디를 설정한다.
         *
         * @param playerID 플레이어의 아이디
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * 플레이어의 아이디를 반환한다.
         *
         * @return 플레이어의 아이디
         */
        public String getPlayerID() {
            return this.playerID;
        }

        /**
         * QQ 아이디를 설정한다.
         *
         * @param openID the new open id
         */
        public void setOpenID(String openID) {
            this.openID = openID;
        }

        /**
         * QQ 아이디를 반환한다.
         *
         * @return the open id
         */
        public String getOpenID() {
            return this.openID;
        }

        /**
         * Set json user information.
         *
         * @param userInfo QQ User Information
         */
        public void setUserInfo(JSONObject userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Get json user information.
         *
         * @return QQ User Information
         */
        public JSONObject getUserInfo() {
            return this.userInfo;
        }

        @Override
        public String toString() {
            return new StringBuffer().append("QQProfile{")
                    .append("playerID=").append(this.playerID).append(",")
                    .append("openID=").append(this.openID).append(",")
                    .append("userInfo=").append(this.userInfo).toString();
        }
    }

    /**
     * The listener interface for receiving authenticate events.
     */
    public interface AuthenticateListener {
        /**
         * QQ Login 이 성공/실패 했을때 호출 된다 성공/실패 에 따른 <i>errorCode</i> 는 {@link Result} 를 참고하자
         *
         * @param result ErrorCode 를 담고 있는 result
         */
        void onAuthenticated(Result result);
    }

    /**
     * QQ Login 를 요청한다.
     * 콜백은 UI 스레드에서 전달됨.
     *
     * @param listener the listener
     */
    public static void authenticate(final AuthenticateListener listener) {
        String parameters = "Parameters\n" +
                "listener : " + listener;
        Log.APICalled("void QQ.authenticate()", parameters);
        Log.d(TAG, parameters);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String callbackInfo = result.toString();
            Log.d(TAG, "authenticate_callback " + callbackInfo);
            Log.APICallback("void QQ.authenticate()", callbackInfo);
            if (listener != null) {
                listener.onAuthenticated(result);
            }
            return;
        }

        AuthenticateListener al = new AuthenticateListener() {
            @Override
            public void onAuthenticated(final Result result) {
                String callbackInfo = "" + result;
                Log.d(TAG, "authenticate_callback " + callbackInfo);
                Log.APICallback("void QQ.authenticate()", callbackInfo);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAuthenticated(result);
                        }
                    });
                }

            }
        };
        QQImpl.getInstance().authenticate(al);
    }


    /**
     * The listener interface for receiving requestMyProfile events.
     */
    public interface RequestMyProfileListener {

        /**
         * 프로필 요청이 성공/실패 했을때 호출 된다
         *
         * @param result  ErrorCode 를 담고 있는 result
         * @param profile UserInfo 를 담고 있는 profile
         */
        void onReceived(Result result, QQProfile profile);
    }

    /**
     * QQ User Information.
     * 등록된 User 정보를 반환한다.
     *
     * @param listener the listener
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        String parameters = "Parameters\n" +
                "listener : " + listener;
        Log.APICalled("void QQ.requestMyProfile()", parameters);
        Log.d(TAG, parameters);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            QQProfile profile = new QQProfile();
            String callbackInfo = result + "\n" + "profile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + callbackInfo);
            Log.APICallback("void QQ.requestMyProfile()", callbackInfo);
            if (listener != null) {
                listener.onReceived(result, new QQProfile());
            }
            return;
        }

        RequestMyProfileListener al = new RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final QQProfile profile) {
                String callbackInfo = result + "\n" + "profile : " + profile;
                Log.d(TAG, "requestMyProfile_callback " + callbackInfo);
                Log.APICallback("void QQ.requestMyProfile()", callbackInfo);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }

            }
        };
        QQImpl.getInstance().requestMyProfile(al);
    }

    /**
     * Get the Tencent instance used to Open SDK.
     *
     * @return the Tencent instance used to Open SDK.
     */
    public static Tencent getTencent() {
        Log.APICalled("void QQ.getTencent()", "");
        return QQImpl.getInstance().getTencent();
    }

}
