package com.quarotia;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quarotia.core.AppEventManager;

public class AppEvents {
    private static final String TAG = AppEvents.class.getName();

    public interface RewardListener {
        /**
         * 리워드가 지급되었을 때 호출됨
         */
        void onRewarded();
    }

    /**
     * interface for AppEvents
     */
    public interface DeepLinkListener {

        /**
         * deep linking 을 통해 진입했을 때 호출됨
         */
        void onDeepLink(Uri uri);
    }

    /**
     * 리워드 지급 시 호출될 리스너를 등록함.
     * 콜백은 메인 스레드에서 전달됨.
     * @param listener 리워드 리스너 (null 허용)
     */
    public static void setRewardListener(final RewardListener listener) {
        String parameters = "Parameters\n" +
                "listener : " + listener;
        Log.APICalled("void AppEvents.setRewardListener()", parameters);
        Log.d(TAG, parameters);

        RewardListener rl = new RewardListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "setRewardListener_callback onRewarded");
                Log.APICallback("void AppEvents.setRewardListener()", "onRewarded");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewarded();
                        }

                    }
                });
            }
        };
        AppEventManager.getInstance().setRewardListener(rl);
    }

    /**
     * Deep Linking 을 통해 들어왔을 때 딥링크를 처리해줄 리스너를 등록해주기 위한 method.
     * 콜백은 메인 스레드에서 전달됨.
     * @param listener 딥링크 리스너 (null 허용)
     */
    public static void setDeepLinkListener(final DeepLinkListener listener) {
        String parameters = "Parameters\n" +
                "listener : " + listener;
        Log.APICalled("void AppEvents.setDeepLinkListener()", parameters);
        Log.d(TAG, parameters);

        DeepLinkListener dll = new DeepLinkListener() {
            @Override
            public void onDeepLink(final Uri uri) {
                Log.d(TAG, "setDeepLinkListener_callback onDeepLink");
                Log.APICallback("void AppEvents.setDeepLinkListener()", "onDeepLink: " + uri);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDeepLink(uri);
                        }
                    }
                });
            }
        };
        AppEventManager.getInstance().setDeepLinkListener(dll);
    }

}
