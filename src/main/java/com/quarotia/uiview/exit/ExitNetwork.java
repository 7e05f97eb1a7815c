/*
 * Downloads images by URL on a new thread and caches each decoded bitmap for the life of the
 * process, keyed by URL. A cached image is returned at once and the listener is not called;
 * otherwise the call returns null and the listener gets the result on the main thread.
 */
package com.quarotia.uiview.exit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.quarotia.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches the exit popup's game image. A bitmap already fetched is returned at once; otherwise
 * the download starts and the listener gets it (or null) on the main thread.
 */
public class ExitNetwork {
    private static final String TAG = ExitNetwork.class.getName();

    /**
     * Filled from worker threads and read by callers, hence the concurrent map. Only successful
     * decodes are stored and entries are never removed, so a failed URL is fetched again on its
     * next request.
     */
    private static final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

    public interface GetBitmapListener {
        void onGet(int tag, Bitmap bitmap);
    }

    public static Bitmap getBitmap(Context context, final String url, final GetBitmapListener listener) {
        Bitmap bitmap = bitmaps.get(url);
        if (bitmap != null) {
            return bitmap;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure is logged and leaves fetched null; BitmapFactory.decodeStream also
                // returns null for data it cannot decode.
                Bitmap fetched = null;
                try {
                    InputStream in = new URL(url).openStream();
                    fetched = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Log.w(TAG, "getBitmap : " + e);
                }
                if (fetched != null) {
                    bitmaps.put(url, fetched);
                }
                final Bitmap result = fetched;
                // Posting to the main looper lets the listener touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener always receives tag 0.
                        listener.onGet(0, result);
                    }
                });
            }
        }).start();
        return null;
    }
}
