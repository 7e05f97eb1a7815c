/*
 * Sends one request built from a URL, a method, headers and either form parameters or raw bytes.
 * Each public execute call encodes its parameters (as the query for GET, as a form body
 * otherwise), then the inner start gives the request a process-wide ID, logs it and submits
 * request to the thread pool. request fills a two-slot reply array with the Result and the body,
 * trying up to retryCount + 1 times. The listener then gets that array through a post to the main
 * looper, or on the caller's thread after waiting. Headers and retry settings are read when the
 * request runs, so set them before calling execute.
 */
package com.quarotia.network;

import android.os.Handler;
import android.os.Looper;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.util.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One HTTP request ("GET" or "POST"), run on the SDK's thread pool and answered on the main
 * thread. A transport failure answers 65539 (network unavailable) or 65540 (timeout); an HTTP
 * error status answers 65538 with the status in getHttpStatusCode(). The timeout is
 * Configuration.getHttpTimeOutSec(); each retry multiplies it by the retry multiplier.
 */
public class HttpAsyncTask {
    private static final String TAG = "HttpAsyncTask";
    /**
     * Shared by all tasks and incremented atomically from any thread, so each request gets its own
     * ID that pairs its start and end log lines.
     */
    private static final AtomicInteger requestCount = new AtomicInteger();

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String response);
    }

    private final String url;
    private final String method;
    /**
     * Insertion-ordered; a name can carry several values, and each is sent as its own request
     * property.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    /**
     * Extra attempts after the first: the default 0 makes one attempt, and 2 makes three.
     */
    private int retryCount = 0;
    private float retryMultiplier = 1.0f;

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        List<String> list = headers.get(name);
        if (list == null) {
            list = new ArrayList<String>();
            headers.put(name, list);
        }
        list.add(value);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryMultiplier(float retryMultiplier) {
        this.retryMultiplier = retryMultiplier;
    }

    public void execute(HttpAsyncTaskListener listener) {
        execute(new LinkedHashMap<String, String>(), listener);
    }

    /** GET sends the parameters as the query, POST as a form body. */
    public void execute(Map<String, String> params, HttpAsyncTaskListener listener) {
        start(params, listener, false);
    }

    /**
     * As execute(params, listener), but waits for the reply and answers on the calling thread
     * (the request still runs on the thread pool).
     */
    public void executeAndWait(Map<String, String> params, HttpAsyncTaskListener listener) {
        start(params, listener, true);
    }

    /** POSTs the bytes as they are. */
    public void execute(byte[] body, HttpAsyncTaskListener listener) {
        start(url, body, body, listener, false);
    }

    private void start(Map<String, String> params, HttpAsyncTaskListener listener, boolean wait) {
        StringBuilder sb = new StringBuilder();
        try {
            // Example: {a: "x y", b: null} encodes to a=x+y&b=, with a null value sent as an empty
            // one.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // Java requires UTF-8 on every platform, so this is not expected to be thrown.
            throw new IllegalStateException(e);
        }
        String encoded = sb.toString();
        if ("GET".equalsIgnoreCase(method)) {
            String requestUrl = encoded.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + encoded;
            start(requestUrl, null, params, listener, wait);
        } else {
            // Both spellings are checked so a caller's own type is kept. The added header stays in
            // the task, so a second execute finds it and adds none.
            if (!headers.containsKey("Content-Type") && !headers.containsKey("Content-type")) {
                addHeader("Content-Type", "application/x-www-form-urlencoded");
            }
            start(url, encoded.getBytes(), params, listener, wait);
        }
    }

    private void start(final String requestUrl, final byte[] body, Object logParams, final HttpAsyncTaskListener listener, boolean wait) {
        final int requestID = requestCount.incrementAndGet();
        Log.HttpStart(requestID, method, requestUrl, headers, logParams);
        // Slot 0 gets the Result and slot 1 the body. The main-thread post or future.get happens
        // only after request returns, so the listener reads finished values.
        final Object[] reply = new Object[2];
        Future<?> future = ThreadPoolManager.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                request(requestID, requestUrl, body, reply);
                if (listener != null && !wait) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceive((Result) reply[0], (String) reply[1]);
                        }
                    });
                }
            }
        });
        if (wait) {
            try {
                // Blocks the calling thread until every attempt is done; an interrupt or an
                // exception thrown inside the task is answered as network unavailable.
                future.get();
            } catch (Exception e) {
                reply[0] = new Result(65539, "network unavailable: " + e);
            }
            if (listener != null) {
                listener.onReceive((Result) reply[0], (String) reply[1]);
            }
        }
    }

    /** Runs the request with its retries; reply[0] gets the Result, reply[1] the body. */
    private void request(int requestID, String requestUrl, byte[] body, Object[] reply) {
        // Example with a 10-second setting and multiplier 1.5: the attempts wait 10000, 15000,
        // then 22500 ms.
        int timeoutMs = ConfigurationImpl.getInstance().getHttpTimeOutSec() * 1000;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            // Cleared on each attempt so a transport failure does not hand back the previous
            // attempt's error body.
            reply[1] = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                try {
                    // Upper-cased so that a lower-case method given to the constructor is still
                    // accepted by HttpURLConnection.
                    connection.setRequestMethod(method.toUpperCase());
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                        for (String value : header.getValue()) {
                            connection.addRequestProperty(header.getKey(), value);
                        }
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    // Only a 2xx status ends the loop; any other status, like a transport failure,
                    // falls through to the next attempt.
                    if (status >= 200 && status < 300) {
                        reply[1] = read(connection.getInputStream());
                        reply[0] = new Result(0, "success");
                        Log.HttpEndSuccess(requestID, method, requestUrl, (String) reply[1]);
                        return;
                    }
                    // The error body may be absent, in which case read gives null.
                    reply[1] = read(connection.getErrorStream());
                    reply[0] = new Result(65538, "HTTP " + status + " " + connection.getResponseMessage(), status);
                } finally {
                    connection.disconnect();
                }
            } catch (SocketTimeoutException e) {
                reply[0] = new Result(65540, "timeout: " + e.getMessage());
            } catch (IOException e) {
                reply[0] = new Result(65539, "network unavailable: " + e);
            }
            // Each failed attempt is logged, so a request with retries can log several failures
            // under one ID.
            Log.HttpEndFail(requestID, method, requestUrl, ((Result) reply[0]).getMessage());
            timeoutMs = (int) (timeoutMs * retryMultiplier);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and always closes it; a null stream gives null.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
