/*
 * Runs one account action per instance, either by showing a screen through the protocol's ChinaPUI
 * (actions 11–17) or by calling the auth server with HttpAsyncTask (actions 31–39). Network
 * actions read configuration through protocol.getValues, check the caller's request.params against
 * the regex constants, send form fields, and turn the JSON reply into a Response. Results leave
 * through finish, which passes the Response to request.callback, tells the protocol to release the
 * executor and clears both fields, so an instance serves one execute. signIn writes into the
 * ChinaPToken from protocol.getToken(), and sendEmail, getProfile and setProfile read their
 * session through that same getter.
 */
package com.quarotia.chinapauth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private and single-use. It holds a Request, whose action selects the work and whose
 * params and callback belong to the caller, and an ExecutorProtocol that supplies the UI host,
 * configuration values and the token. The constructor stores both references as given, so the
 * params map and callback object are shared with whoever built the Request.
 */
class Executor {
    private static final String TAG = "ChinaPExecutor";

    /**
     * The value is in seconds, not milliseconds: 60*60*24*30 = 2,592,000. signIn adds it to the
     * current epoch seconds to form the expiresIn it stores in the token and returns.
     */
    private static final long EXPIRES_IN = (60 * 60 * 24 * 30);  // 30일

    /**
     * These fallbacks are in seconds and are used only when the server reports a negative
     * interval. SMS expiry is 1800 (60*30) and the SMS refresh interval is 60. Email expiry, on
     * the next line, is 172,800 (60*60*24*2).
     */
    private static final int DEFAULT_EXPIRED_INTERVAL_SMS = (60 * 30);  // 30분
    private static final int DEFAULT_REFRESH_INTERVAL_SMS = 60;         // 1분
    private static final int DEFAULT_EXPIRED_INTERVAL_EMAIL = (60 * 60 * 24 * 2);  // 48시간

    /**
     * Base URL used whenever the configuration has no chinaPAuthUrl. Each action appends its own
     * path, such as /cn/phone/user or /login/phone, by plain string concatenation, so the base is
     * used exactly as supplied.
     */
    private static final String DEFAULT_CHINA_PAUTH_URL = "https://accounts.example";

    /**
     * protocol.getValues may return this value for a key it cannot supply. Every configuration
     * lookup in this class treats it the same as null, so a real value spelled NotFound is also
     * treated as missing.
     */
    private static final String NOT_FOUND = "NotFound";

    // Result codes reported by HttpAsyncTask for network failures
    private static final int RESULT_NETWORK_UNAVAILABLE = 65539;
    /**
     * Each listener compares both codes with result.getCode() before it tests isSuccess(). These
     * two failures therefore map to the action's own network codes instead of falling through to
     * the raw HTTP status branch.
     */
    private static final int RESULT_NETWORK_TIMEOUT = 65540;

    /**
     * Three alphanumeric groups separated by underscores, of 3–20, 1–10 and exactly 3 characters.
     * For example abc_x1_A2b matches, abc_x1_A2 fails on the last group, and abc-x1-A2b fails for
     * lack of underscores. Pattern.matches requires the whole string to match, so the ^ and $
     * anchors add nothing beyond clarity.
     */
    private static final String FORMAT_CLIENT_ID = "^[0-9a-zA-Z]{3,20}_[0-9a-zA-Z]{1,10}_[0-9a-zA-Z]{3}$";
    /**
     * 3–20 ASCII letters or digits. Network actions finish with an error when this fails. The show
     * methods instead skip only their usage log and still show the screen.
     */
    private static final String FORMAT_SERVICE_CODE = "^[0-9a-zA-Z]{3,20}$";
    /**
     * One to three digits, a hyphen, then one to twelve digits. For example 1-2345678 matches,
     * 12345678 fails without the hyphen, and +1-2345678 fails on the plus sign. The server reply
     * in getProfile is held to the same rule.
     */
    private static final String FORMAT_PHONE_NUMBER = "^[0-9]{1,3}-[0-9]{1,12}$";
    /**
     * Exactly six digits; it applies only to the code passed to verifySMS. For example 123456
     * passes, while 12345 and 12345a fail.
     */
    private static final String FORMAT_CODE = "^[0-9]{6}$";
    /**
     * Exactly eight letters or digits. It is applied to codes the caller passes in (join, signIn
     * type 1, both setProfile branches) and to codes the server returns (verifySMS,
     * getEmailStatus).
     */
    private static final String FORMAT_AUTH_CODE = "^[0-9a-zA-Z]{8}$";
    /**
     * 8–12 ASCII letters or digits, checked on the plain password before encryption. A password
     * containing a symbol such as ! or a space is rejected locally and is never sent.
     */
    private static final String FORMAT_PASSWORD = "^[0-9a-zA-Z]{8,12}$";
    private static final String FORMAT_MAIL_ADDRESS = "^[a-zA-Z0-9.!#$%&\u2019*+/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$";
    /**
     * One to 32 letters or digits, required from configuration by sendSMS and sendEmail and sent
     * unchanged as the nmDeviceKey field.
     */
    private static final String FORMAT_NMDEVICE_KEY = "^[0-9a-zA-Z]{1,32}$";

    /**
     * Exactly one character among Y, y, N and n. getProfile applies it to passwordYn before
     * mapping Y or y to hasPassword true.
     */
    private static final String FORMAT_PASSWORD_YN = "^[YyNn]{1}$";

    /**
     * Both fields are set to null by finish. Any later code that reaches them through this
     * instance fails, which is what makes each Executor good for one execute.
     */
    Request request;
    ExecutorProtocol protocol;

    /**
     * Only stores the references. Nothing is validated until execute runs, and request.action and
     * request.params are read at that point.
     */
    Executor(@NonNull Request request, @NonNull ExecutorProtocol protocol) {
        this.request = request;
        this.protocol = protocol;
    }

    /**
     * Dispatches on request.action: 11–17 open UI screens and 31–39 start network calls. It
     * returns 1 as soon as the work has been started, not when it completes; the outcome arrives
     * later through request.callback, possibly from the HTTP listener. An unknown action, for
     * example 20, finishes at once with -1999006 and returns -6, and by then the instance is
     * already cleared.
     */
    public int execute() {
        int action = request.action;
        switch (action) {
            case 11: showLogin(); break;
            case 12: showSMSAuth(); break;
            case 13: showPasswordRegist(); break;
            case 14: showPasswordModify(); break;
            case 15: showEmailRegist(); break;
            case 16: showPhoneNumberChangeWithEmail(); break;
            case 17: showPhoneNumberChangeWithPhone(); break;

            case 31: getUser(); break;
            case 32: join(); break;
            case 33: signIn(); break;
            case 34: sendSMS(); break;
            case 35: verifySMS(); break;
            case 36: sendEmail(); break;
            case 37: getEmailStatus(); break;
            case 38: getProfile(); break;
            case 39: setProfile(); break;
            default: {
                // The caller's callback receives this Response before execute returns -6, so
                // callers see the failure both as the return value and through the callback.
                Response response = new Response();
                response.resultCode = -1999006;
                response.resultMessage = "unknown action";
                finish(response);
                return -6;
            }
        }
        return 1;
    }

    // UI
    private void showLogin() {
        // Shows the login screen. It forwards the caller's params to the UI in a new Request with
        // action 11, plus a callback that relays the UI's answer to finish. Without a UI it
        // finishes immediately with -1911103 and nothing is shown or logged.
        ChinaPUI chinaPUI = protocol.getUI();
        if (chinaPUI == null) {
            Response response = new Response();
            response.resultCode = -1911103;
            response.resultMessage = "ChinaPUI is null";
            finish(response);
            return;
        }

        // A fresh Request is built instead of passing the caller's one, so the UI answers this
        // executor's relay, which runs finish and releases the executor, rather than calling the
        // caller's callback directly. The params map is the same object, not a copy.
        Request newRequest = new Request();
        newRequest.action = 11;
        newRequest.params = request.params;
        // The relay makes sure finish always receives a non-null Response: a null from the UI
        // becomes -1911102, and any other Response, including a UI error, is passed on unchanged.
        newRequest.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    Response response1 = new Response();
                    response1.resultCode = -1911102;
                    response1.resultMessage = "response is null";
                    finish(response1);
                } else {
                    finish(response);
                }
            }
        };
        // show only starts the UI. The executor stays alive until the UI invokes the relay
        // callback, and only then does finish run and clear request and protocol.
        chinaPUI.show(newRequest);

        // This lookup runs after show returns and only feeds the usage log. A missing, NotFound or
        // malformed service code skips the log and does not change what the caller receives.
        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        String checkServiceCode = (String)protocol.getValues(params).get("serviceCode");
        if (checkServiceCode == null || checkServiceCode.equals(NOT_FOUND))
            return;
        if (!Pattern.matches(FORMAT_SERVICE_CODE, checkServiceCode))
            return;
        // The value 1 is passed to sendShowUI for this screen. The other show methods pass 2 to 7
        // in the same order as actions 12 to 17.
        int checkUi = 1;
        ChinaPAuthLog.sendShowUI(checkUi, checkServiceCode);
    }
    private void showSMSAuth() {
        // Same flow as showLogin with action 12. A missing UI gives -1912103, a null UI reply
        // gives -1912102, and sendShowUI receives 2.
        ChinaPUI chinaPUI = protocol.getUI();
        if (chinaPUI == null) {
            Response response = new Response();
            response.resultCode = -1912103;
            response.resultMessage = "ChinaPUI is null";
            finish(response);
            return;
        }

        Request newRequest = new Request();
        // Action 12 in the forwarded Request makes the UI show this screen while reusing the
        // caller's params map.
        newRequest.action = 12;
        newRequest.params = request.params;
        newRequest.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    Response response1 = new Response();
                    response1.resultCode = -1912102;
                    response1.resultMessage = "response is null";
                    finish(response1);
                } else {
                    finish(response);
                }
            }
        };
        chinaPUI.show(newRequest);

        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        String checkServiceCode = (String)protocol.getValues(params).get("serviceCode");
        if (checkServiceCode == null || checkServiceCode.equals(NOT_FOUND))
            return;
        if (!Pattern.matches(FORMAT_SERVICE_CODE, checkServiceCode))
            return;
        int checkUi = 2;
        ChinaPAuthLog.sendShowUI(checkUi, checkServiceCode);
    }
    private void showPasswordRegist() {
        // Same flow as showLogin with action 13. A missing UI gives -1913103, a null UI reply
        // gives -1913102, and sendShowUI receives 3.
        ChinaPUI chinaPUI = protocol.getUI();
        if (chinaPUI == null) {
            Response response = new Response();
            response.resultCode = -1913103;
            response.resultMessage = "ChinaPUI is null";
            finish(response);
            return;
        }

        Request newRequest = new Request();
        newRequest.action = 13;
        newRequest.params = request.params;
        newRequest.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    Response response1 = new Response();
                    response1.resultCode = -1913102;
                    response1.resultMessage = "response is null";
                    finish(response1);
                } else {
                    finish(response);
                }
            }
        };
        chinaPUI.show(newRequest);

        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        String checkServiceCode = (String)protocol.getValues(params).get("serviceCode");
        if (checkServiceCode == null || checkServiceCode.equals(NOT_FOUND))
            return;
        if (!Pattern.matches(FORMAT_SERVICE_CODE, checkServiceCode))
            return;
        int checkUi = 3;
        ChinaPAuthLog.sendShowUI(checkUi, checkServiceCode);
    }
    private void showPasswordModify() {
        // Same flow as showLogin with action 14. A missing UI gives -1914103, a null UI reply
        // gives -1914102, and sendShowUI receives 4.
        ChinaPUI chinaPUI = protocol.getUI();
        if (chinaPUI == null) {
            Response response = new Response();
            response.resultCode = -1914103;
            response.resultMessage = "ChinaPUI is null";
            finish(response);
            return;
        }

        Request newRequest = new Request();
        newRequest.action = 14;
        newRequest.params = request.params;
        newRequest.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    Response response1 = new Response();
                    response1.resultCode = -1914102;
                    response1.resultMessage = "response is null";
                    finish(response1);
                } else {
                    finish(response);
                }
            }
        };
        chinaPUI.show(newRequest);

        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        String checkServiceCode = (String)protocol.getValues(params).get("serviceCode");
        if (checkServiceCode == null || checkServiceCode.equals(NOT_FOUND))
            return;
        if (!Pattern.matches(FORMAT_SERVICE_CODE, checkServiceCode))
            return;
        int checkUi = 4;
        ChinaPAuthLog.sendShowUI(checkUi, checkServiceCode);
    }
    private void showEmailRegist() {
        // Same flow as showLogin with action 15. A missing UI gives -1915103, a null UI reply
        // gives -1915102, and sendShowUI receives 5.
        ChinaPUI chinaPUI = protocol.getUI();
        if (chinaPUI == null) {
            Response response = new Response();
            response.resultCode = -1915103;
            response.resultMessage = "ChinaPUI is null";
            finish(response);
            return;
        }

        Request newRequest = new Request();
        newRequest.action = 15;
        newRequest.params = request.params;
        newRequest.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    Response response1 = new Response();
                    response1.resultCode = -1915102;
                    response1.resultMessage = "response is null";
                    finish(response1);
                } else {
                    finish(response);
                }
            }
        };
        chinaPUI.show(newRequest);

        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        String checkServiceCode = (String)protocol.getValues(params).get("serviceCode");
        if (checkServiceCode == null || checkServiceCode.equals(NOT_FOUND))
            return;
        if (!Pattern.matches(FORMAT_SERVICE_CODE, checkServiceCode))
            return;
        int checkUi = 5;
        ChinaPAuthLog.sendShowUI(checkUi, checkServiceCode);
    }

    private void showPhoneNumberChangeWithEmail() {
        // Same flow as showLogin with action 16. A missing UI gives -1916103, a null UI reply
        // gives -1916102, and sendShowUI receives 6.
        ChinaPUI chinaPUI = protocol.getUI();
        if (chinaPUI == null) {
            Response response = new Response();
            response.resultCode = -1916103;
            response.resultMessage = "ChinaPUI is null";
            finish(response);
            return;
        }

        Request newRequest = new Request();
        newRequest.action = 16;
        newRequest.params = request.params;
        newRequest.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    Response response1 = new Response();
                    response1.resultCode = -1916102;
                    response1.resultMessage = "response is null";
                    finish(response1);
                } else {
                    finish(response);
                }
            }
        };
        chinaPUI.show(newRequest);

        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        String checkServiceCode = (String)protocol.getValues(params).get("serviceCode");
        if (checkServiceCode == null || checkServiceCode.equals(NOT_FOUND))
            return;
        if (!Pattern.matches(FORMAT_SERVICE_CODE, checkServiceCode))
            return;
        int checkUi = 6;
        ChinaPAuthLog.sendShowUI(checkUi, checkServiceCode);
    }
    private void showPhoneNumberChangeWithPhone() {
        // Same flow as showLogin with action 17. A missing UI gives -1917103, a null UI reply
        // gives -1917102, and sendShowUI receives 7.
        ChinaPUI chinaPUI = protocol.getUI();
        if (chinaPUI == null) {
            Response response = new Response();
            response.resultCode = -1917103;
            response.resultMessage = "ChinaPUI is null";
            finish(response);
            return;
        }

        Request newRequest = new Request();
        newRequest.action = 17;
        newRequest.params = request.params;
        newRequest.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    Response response1 = new Response();
                    response1.resultCode = -1917102;
                    response1.resultMessage = "response is null";
                    finish(response1);
                } else {
                    finish(response);
                }
            }
        };
        chinaPUI.show(newRequest);

        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        String checkServiceCode = (String)protocol.getValues(params).get("serviceCode");
        if (checkServiceCode == null || checkServiceCode.equals(NOT_FOUND))
            return;
        if (!Pattern.matches(FORMAT_SERVICE_CODE, checkServiceCode))
            return;
        int checkUi = 7;
        ChinaPAuthLog.sendShowUI(checkUi, checkServiceCode);
    }

    private void getUser() {
        // Asks the server whether an account exists for phoneNumber. Checks run in this order:
        // serviceCode, then the URL default, then phoneNumber; the first failure finishes with its
        // own code and no request is sent. A server 200 becomes isExist true and 10404 becomes
        // isExist false, both reported as resultCode 0. Any other server code is passed through
        // with the server's message.
        Response response;
        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        params.add("chinaPAuthUrl");
        // Only chinaPAuthUrl has a fallback; serviceCode is required. Values are cast to String,
        // so the protocol must store these keys as strings.
        Map<String, Object> pParams = protocol.getValues(params);

        String serviceCode = (String)pParams.get("serviceCode");
        if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1931011;
            response.resultMessage = "serviceCode is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
            response = new Response();
            response.resultCode = -1931031;
            response.resultMessage = "serviceCode is invalid format";
            finish(response);
            return;
        }
        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        String phoneNumber;
        // request.params must be non-null here. Three checks separate three cases: key absent
        // gives -1931013; value not a String, including a key mapped to null, gives -1931033; a
        // String failing the pattern also gives -1931033.
        if (!request.params.containsKey("phoneNumber")) {
            response = new Response();
            response.resultCode = -1931013;
            response.resultMessage = "phoneNumber is null";
            finish(response);
            return;
        }
        if (!(request.params.get("phoneNumber") instanceof String)) {
            response = new Response();
            response.resultCode = -1931033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }
        // The cast is safe because the instanceof test above has already rejected null and every
        // non-String value.
        phoneNumber = (String)request.params.get("phoneNumber");

        if (!Pattern.matches(FORMAT_PHONE_NUMBER, phoneNumber)) {
            response = new Response();
            response.resultCode = -1931033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }

        Map<String, String> bodies = new HashMap<>();
        bodies.put("serviceCode", serviceCode);
        bodies.put("phoneNumber", phoneNumber);

        // The same path serves join with POST, so the HTTP method alone tells the server whether
        // this is a lookup or a registration.
        String uri = chinaPAuthUrl + "/cn/phone/user";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        // The listener runs when the request completes. Each of its branches calls finish once,
        // and that call completes and clears this executor.
        httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                // Network-level failures are recognised by code first. Only after that does
                // isSuccess decide between parsing the body and reporting the HTTP status.
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1931007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1931008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        // A body that is not JSON, or has no integer resultCode, throws
                        // JSONException and ends as -1931003 with the parser's message as
                        // resultMessage.
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        // The server's 200 inside the JSON is mapped to the SDK's 0. Because both
                        // existence answers carry 0, callers must read isExist in resultData to
                        // tell them apart.
                        if (resultCode == 200) {
                            Map<String, Object> data = new HashMap<>();
                            data.put("isExist", true);

                            Response response2 = new Response();
                            response2.resultCode = 0;
                            response2.resultMessage = "success";
                            response2.resultData = data;
                            finish(response2);

                            // The log runs after finish has nulled request and protocol. It uses
                            // only the local serviceCode captured by the listener and a literal,
                            // so the cleared fields do not affect it. 10404 logs 2 instead.
                            int checkExist = 1;
                            ChinaPAuthLog.sendGetAccount(checkExist, serviceCode);
                        } else if (resultCode == 10404) {
                            Map<String, Object> data = new HashMap<>();
                            data.put("isExist", false);

                            Response response2 = new Response();
                            response2.resultCode = 0;
                            response2.resultMessage = "success";
                            response2.resultData = data;
                            finish(response2);

                            int checkExist = 2;
                            ChinaPAuthLog.sendGetAccount(checkExist, serviceCode);
                        } else {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1931003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    // A non-success result reports the raw HTTP status as resultCode, so callers
                    // can receive positive values such as 500 alongside the negative SDK codes.
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void join() {
        // Registers a phone number with an eight-character authorizationCode, the same format
        // verifySMS returns. Validation order is serviceCode, the URL default, phoneNumber, then
        // authorizationCode, each with its own null and format codes. It POSTs to the path getUser
        // reads with GET. A server 200 is reported as 0 and logged with sendJoin; other codes come
        // back with the server's message.
        Response response;
        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        params.add("chinaPAuthUrl");
        Map<String, Object> pParams = protocol.getValues(params);

        String serviceCode = (String)pParams.get("serviceCode");
        if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1932011;
            response.resultMessage = "serviceCode is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
            response = new Response();
            response.resultCode = -1932031;
            response.resultMessage = "serviceCode is invalid format";
            finish(response);
            return;
        }
        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        String phoneNumber;
        if (!request.params.containsKey("phoneNumber")) {
            response = new Response();
            response.resultCode = -1932013;
            response.resultMessage = "phoneNumber is null";
            finish(response);
            return;
        }
        if (!(request.params.get("phoneNumber") instanceof String)) {
            response = new Response();
            response.resultCode = -1932033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }
        phoneNumber = (String)request.params.get("phoneNumber");

        if (!Pattern.matches(FORMAT_PHONE_NUMBER, phoneNumber)) {
            response = new Response();
            response.resultCode = -1932033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }

        String authorizationCode;
        // authorizationCode goes through the same three checks as phoneNumber: absent gives
        // -1932014, non-String or null gives -1932034, and a pattern mismatch also gives -1932034.
        if (!request.params.containsKey("authorizationCode")) {
            response = new Response();
            response.resultCode = -1932014;
            response.resultMessage = "authorizationCode is null";
            finish(response);
            return;
        }
        if (!(request.params.get("authorizationCode") instanceof String)) {
            response = new Response();
            response.resultCode = -1932034;
            response.resultMessage = "authorizationCode is invalid format";
            finish(response);
            return;
        }
        authorizationCode = (String)request.params.get("authorizationCode");

        if (!Pattern.matches(FORMAT_AUTH_CODE, authorizationCode)) {
            response = new Response();
            response.resultCode = -1932034;
            response.resultMessage = "authorizationCode is invalid format";
            finish(response);
            return;
        }

        Map<String, String> bodies = new HashMap<>();
        bodies.put("serviceCode", serviceCode);
        bodies.put("phoneNumber", phoneNumber);
        // All three fields go to the server as strings; the phone number keeps its hyphen, for
        // example 1-2345678.
        bodies.put("authorizationCode", authorizationCode);

        String uri = chinaPAuthUrl + "/cn/phone/user";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1932007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1932008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        // Only 200 is converted to 0. The 20002 branch and the final else build
                        // the same Response, the server's code and message, so both reach the
                        // caller in the same way.
                        if (resultCode == 200) {
                            Response response2 = new Response();
                            response2.resultCode = 0;
                            response2.resultMessage = "success";
                            finish(response2);

                            // Logged after finish, using the serviceCode captured from the outer
                            // method.
                            ChinaPAuthLog.sendJoin(serviceCode);
                        } else if (resultCode == 20002) {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        } else {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing resultCode or resultMessage ends as -1932003
                        // with the parser's message.
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1932003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void signIn() {
        // Signs in by phone with one of two credentials chosen by requestType. Type 1 sends an
        // eight-character authorizationCode. Type 2 sends the password encrypted with AES under
        // the configured key and IV. Configuration must supply serviceCode, a well-formed
        // clientId, zone and coreVersion; only the URL has a default. On a server 200 the returned
        // accessToken and userKey are written into the shared ChinaPToken with a locally computed
        // expiry and also returned in resultData.
        Response response;
        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        params.add("clientId");
        params.add("chinaPAuthUrl");
        params.add("aesKey");
        params.add("aesIV");
        params.add("coreVersion");
        params.add("zone");
        // aesKey and aesIV are fetched here with everything else but are read only when
        // requestType is 2, so type 1 works without them.
        Map<String, Object> pParams = protocol.getValues(params);

        String serviceCode = (String)pParams.get("serviceCode");
        if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1933011;
            response.resultMessage = "serviceCode is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
            response = new Response();
            response.resultCode = -1933031;
            response.resultMessage = "serviceCode is invalid format";
            finish(response);
            return;
        }

        // clientId is checked for presence (-1933012) and then for format (-1933032). For example
        // abc_x1_A2b passes.
        String clientId = (String)pParams.get("clientId");
        if (clientId == null || clientId.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1933012;
            response.resultMessage = "clientId is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_CLIENT_ID, clientId)) {
            response = new Response();
            response.resultCode = -1933032;
            response.resultMessage = "clientId is invalid format";
            finish(response);
            return;
        }

        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        // zone and coreVersion are only checked for presence, not format. They are sent as the
        // zone and core fields.
        String zone = (String)pParams.get("zone");
        if (zone == null || zone.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1933026;
            response.resultMessage = "zone is null";
            finish(response);
            return;
        }

        String coreVersion = (String)pParams.get("coreVersion");
        if (coreVersion == null || coreVersion.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1933027;
            response.resultMessage = "coreVersion is null";
            finish(response);
            return;
        }

        String phoneNumber;
        if (!request.params.containsKey("phoneNumber")) {
            response = new Response();
            response.resultCode = -1933013;
            response.resultMessage = "phoneNumber is null";
            finish(response);
            return;
        }
        if (!(request.params.get("phoneNumber") instanceof String)) {
            response = new Response();
            response.resultCode = -1933033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }
        phoneNumber = (String)request.params.get("phoneNumber");

        if (!Pattern.matches(FORMAT_PHONE_NUMBER, phoneNumber)) {
            response = new Response();
            response.resultCode = -1933033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }

        int requestType;
        // requestType must be stored as an Integer object. A Long, a String such as "1", or a key
        // mapped to null fails the instanceof test with -1933036, the same code later used for an
        // integer other than 1 or 2.
        if (!request.params.containsKey("requestType")) {
            response = new Response();
            response.resultCode = -1933016;
            response.resultMessage = "requestType is null";
            finish(response);
            return;
        }
        if (!(request.params.get("requestType") instanceof Integer)) {
            response = new Response();
            response.resultCode = -1933036;
            response.resultMessage = "requestType is invalid: " + request.params.get("requestType");
            finish(response);
            return;
        }
        // Unboxing is safe here because the instanceof check above ruled out null and every
        // non-Integer value.
        requestType = (int)request.params.get("requestType");

        // The common fields are collected before the credential branch. serviceCode is sent twice,
        // under serviceCode and under gameCode, and requestType travels as its decimal text, for
        // example "2".
        Map<String, String> bodies = new HashMap<>();
        bodies.put("serviceCode", serviceCode);
        bodies.put("phoneNumber", phoneNumber);
        bodies.put("requestType", Integer.toString(requestType));
        bodies.put("clientId", clientId);
        bodies.put("gameCode", serviceCode);
        bodies.put("core", coreVersion);
        bodies.put("zone", zone);

        // Exactly one credential field is added: authorizationCode for type 1 and password for
        // type 2. A parameter meant for the other type is ignored even if present.
        if (requestType == 1) {
            String authorizationCode;
            if (!request.params.containsKey("authorizationCode")) {
                response = new Response();
                response.resultCode = -1933014;
                response.resultMessage = "authorizationCode is null";
                finish(response);
                return;
            }
            if (!(request.params.get("authorizationCode") instanceof String)) {
                response = new Response();
                response.resultCode = -1933034;
                response.resultMessage = "authorizationCode is invalid format";
                finish(response);
                return;
            }
            authorizationCode = (String)request.params.get("authorizationCode");

            if (!Pattern.matches(FORMAT_AUTH_CODE, authorizationCode)) {
                response = new Response();
                response.resultCode = -1933034;
                response.resultMessage = "authorizationCode is invalid format";
                finish(response);
                return;
            }
            // For type 1 the code is sent as given; nothing is encrypted.
            bodies.put("authorizationCode", authorizationCode);
        } else if (requestType == 2) {
            String password;
            if (!request.params.containsKey("password")) {
                response = new Response();
                response.resultCode = -1933015;
                response.resultMessage = "password is null";
                finish(response);
                return;
            }
            if (!(request.params.get("password") instanceof String)) {
                response = new Response();
                response.resultCode = -1933035;
                response.resultMessage = "password is invalid format";
                finish(response);
                return;
            }
            password = (String)request.params.get("password");

            // The plain password is checked before encryption. Only the Base64 ciphertext is
            // placed in bodies, never the plain text.
            if (!Pattern.matches(FORMAT_PASSWORD, password)) {
                response = new Response();
                response.resultCode = -1933035;
                response.resultMessage = "password is invalid format";
                finish(response);
                return;
            }

            // The IV is checked before the key, so when both are missing the reply is -1933301.
            String ivString = (String)pParams.get("aesIV");
            if (ivString == null || ivString.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1933301;
                response.resultMessage = "iv is null";
                finish(response);
                return;
            }
            String keyString = (String)pParams.get("aesKey");
            if (keyString == null || keyString.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1933302;
                response.resultMessage = "key is null";
                finish(response);
                return;
            }
            // Base64.decode throws IllegalArgumentException on malformed input. Catching it leaves
            // ivBytes null, and the check below reports that, or an empty decode result, as
            // -1933303.
            byte[] ivBytes = null;
            try {
                ivBytes = Base64.decode(ivString, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (ivBytes == null || ivBytes.length == 0) {
                response = new Response();
                response.resultCode = -1933303;
                response.resultMessage = "iv base64 format error";
                finish(response);
                return;
            }

            // The key is decoded in the same way; a bad key gives -1933304 only after the IV has
            // passed.
            byte[] keyBytes = null;
            try {
                keyBytes = Base64.decode(keyString, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (keyBytes == null || keyBytes.length == 0) {
                response = new Response();
                response.resultCode = -1933304;
                response.resultMessage = "key base64 format error";
                finish(response);
                return;
            }
            // encrypt returns null on any failure, including a key or IV of the wrong length for
            // AES/CBC, for example a 10-byte key. isEmpty turns that into -1933305 before any
            // request is sent.
            String encryptString = encrypt(keyBytes, ivBytes, password);
            if (TextUtils.isEmpty(encryptString)) {
                response = new Response();
                response.resultCode = -1933305;
                response.resultMessage = "password encrypt fail";
                finish(response);
                return;
            }
            bodies.put("password", encryptString);
        } else {
            response = new Response();
            response.resultCode = -1933036;
            response.resultMessage = "requestType is invalid: " + requestType;
            finish(response);
            return;
        }

        String uri = chinaPAuthUrl + "/login/phone";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
        httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                // As in the other listeners, network codes are checked first, then isSuccess, and
                // each branch ends in one finish.
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1933007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1933008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            // getJSONObject and getString throw when resultData, accessToken or
                            // userKey is missing, which lands in the catch as -1933003. Values
                            // that are present but empty are caught by the two checks that follow,
                            // with accessToken tested first.
                            jsonObject = jsonObject.getJSONObject("resultData");
                            String accessToken = jsonObject.getString("accessToken");
                            String userKey = jsonObject.getString("userKey");

                            if (TextUtils.isEmpty(accessToken)) {
                                response = new Response();
                                response.resultCode = -1933104;
                                response.resultMessage = "accessToken is null";
                                finish(response);
                            } else if (TextUtils.isEmpty(userKey)) {
                                response = new Response();
                                response.resultCode = -1933105;
                                response.resultMessage = "userKey is null";
                                finish(response);
                            } else {
                                // Expiry is epoch seconds computed on the device, not taken from
                                // the reply. For example getCurrentTimeMillis() =
                                // 1,700,000,000,123 divides to 1,700,000,000, and adding 2,592,000
                                // gives 1,702,592,000.
                                long expiresIn = (Utils.getCurrentTimeMillis() / 1000) + EXPIRES_IN;
                                // The token object is updated before finish, so a caller reacting
                                // in its callback already sees the new session. The three fields
                                // are assigned directly on the object the protocol returns.
                                ChinaPToken pToken = protocol.getToken();
                                pToken.accessToken = accessToken;
                                pToken.userKey = userKey;
                                pToken.expiresIn = expiresIn;
                                // Only the object's hash code is logged, not its contents. This
                                // lets the logs of this and the token-reading actions show whether
                                // they handled the same instance.
                                Log.d(TAG, "pToken hashCode: " + pToken.hashCode());

                                Map<String, Object> data = new HashMap<>();
                                data.put("accessToken", accessToken);
                                data.put("userKey", userKey);
                                // expiresIn is stored as a Long, while the other two entries are
                                // Strings.
                                data.put("expiresIn", expiresIn);

                                Response response2 = new Response();
                                response2.resultCode = 0;
                                response2.resultMessage = "success";
                                response2.resultData = data;
                                finish(response2);
                            }
                        } else {
                            // A non-200 reply leaves the token untouched and passes the server's
                            // code and message through.
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1933003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void sendSMS() {
        // Requests a verification SMS. smsType must be an Integer from 1 to 7 and is sent as text,
        // and the device locale string is sent as language. On a server 200 the reply's
        // expiredInterval and refreshInterval are returned, with negative values replaced by
        // defaults. On 20102 the limitedStart and limitedEnd values are returned together with
        // that non-zero code, so callers must read resultData even on that failure.
        Response response;
        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        params.add("nmDeviceKey");
        params.add("chinaPAuthUrl");
        Map<String, Object> pParams = protocol.getValues(params);

        String serviceCode = (String)pParams.get("serviceCode");
        if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1934011;
            response.resultMessage = "serviceCode is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
            response = new Response();
            response.resultCode = -1934031;
            response.resultMessage = "serviceCode is invalid format";
            finish(response);
            return;
        }

        // nmDeviceKey comes from configuration, not from the caller. It is required (-1934019) and
        // must be one to 32 letters or digits (-1934039).
        String nmDeviceKey = (String)pParams.get("nmDeviceKey");
        if (nmDeviceKey == null || nmDeviceKey.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1934019;
            response.resultMessage = "nmDeviceKey is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_NMDEVICE_KEY, nmDeviceKey)) {
            response = new Response();
            response.resultCode = -1934039;
            response.resultMessage = "nmDeviceKey is invalid format";
            finish(response);
            return;
        }

        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        // Locale.toString joins language and country with an underscore, for example en_US or
        // zh_CN, and that text is sent as language.
        String language = Locale.getDefault().toString();

        String phoneNumber;
        if (!request.params.containsKey("phoneNumber")) {
            response = new Response();
            response.resultCode = -1934013;
            response.resultMessage = "phoneNumber is null";
            finish(response);
            return;
        }
        if (!(request.params.get("phoneNumber") instanceof String)) {
            response = new Response();
            response.resultCode = -1934033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }
        phoneNumber = (String)request.params.get("phoneNumber");

        if (!Pattern.matches(FORMAT_PHONE_NUMBER, phoneNumber)) {
            response = new Response();
            response.resultCode = -1934033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }

        int smsType;
        if (!request.params.containsKey("smsType")) {
            response = new Response();
            response.resultCode = -1934025;
            response.resultMessage = "smsType is null";
            finish(response);
            return;
        }
        // smsType gets the same Integer-only treatment as requestType in signIn: a Long or a
        // String fails with -1934045.
        if (!(request.params.get("smsType") instanceof Integer)) {
            response = new Response();
            response.resultCode = -1934045;
            response.resultMessage = "smsType is invalid: " + request.params.get("smsType");
            finish(response);
            return;
        }
        smsType = (int)request.params.get("smsType");

        // The range check comes after the type check. For example 0 or 8 fails with -1934045, with
        // the value in the message.
        if (smsType < 1 || smsType > 7) {
            response = new Response();
            response.resultCode = -1934045;
            response.resultMessage = "smsType is invalid: " + smsType;
            finish(response);
            return;
        }

        Map<String, String> bodies = new HashMap<>();
        bodies.put("serviceCode", serviceCode);
        bodies.put("phoneNumber", phoneNumber);
        bodies.put("language", language);
        bodies.put("nmDeviceKey", nmDeviceKey);
        bodies.put("smsType", Integer.toString(smsType));

        String uri = chinaPAuthUrl + "/cn/phone/code";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1934007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1934008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            // Both interval fields are required: a missing one throws and ends as
                            // -1934003 even though the server reported 200.
                            jsonObject = jsonObject.getJSONObject("resultData");
                            int expiredInterval = jsonObject.getInt("expiredInterval");
                            int refreshInterval = jsonObject.getInt("refreshInterval");

                            // A negative value is replaced. An expiredInterval of -1 becomes 1800
                            // and a refreshInterval of -1 becomes 60; zero and positive values are
                            // kept as sent.
                            if (expiredInterval < 0)
                                expiredInterval = DEFAULT_EXPIRED_INTERVAL_SMS;
                            if (refreshInterval < 0)
                                refreshInterval = DEFAULT_REFRESH_INTERVAL_SMS;

                            Map<String, Object> data = new HashMap<>();
                            data.put("expiredInterval", expiredInterval);
                            data.put("refreshInterval", refreshInterval);

                            Response response2 = new Response();
                            response2.resultCode = 0;
                            response2.resultMessage = "success";
                            response2.resultData = data;
                            finish(response2);

                            // Logged after finish, using the validated smsType and serviceCode
                            // captured from the outer method.
                            ChinaPAuthLog.sendReqSMS(smsType, serviceCode);
                        } else if (resultCode == 20102) {
                            // If limitedStart or limitedEnd is missing, the reply throws and ends
                            // as -1934003 rather than 20102.
                            JSONObject limitedObject = jsonObject.getJSONObject("resultData");
                            long limitedStart = limitedObject.getLong("limitedStart");
                            long limitedEnd = limitedObject.getLong("limitedEnd");

                            Map<String, Object> data = new HashMap<>();
                            data.put("limitedStart", limitedStart);
                            data.put("limitedEnd", limitedEnd);

                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            response2.resultData = data;
                            finish(response2);
                        } else {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1934003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void verifySMS() {
        // Checks the six-digit SMS code for a phone number. On a server 200 it returns the
        // server's authorizationCode, the eight-character value that join, signIn type 1 and
        // setProfile accept. The returned code is checked too: a value that is not eight letters
        // or digits finishes with -1935201 and is not logged.
        Response response;
        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        params.add("chinaPAuthUrl");
        Map<String, Object> pParams = protocol.getValues(params);

        String serviceCode = (String)pParams.get("serviceCode");
        if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1935011;
            response.resultMessage = "serviceCode is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
            response = new Response();
            response.resultCode = -1935031;
            response.resultMessage = "serviceCode is invalid format";
            finish(response);
            return;
        }

        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        String phoneNumber;
        if (!request.params.containsKey("phoneNumber")) {
            response = new Response();
            response.resultCode = -1935013;
            response.resultMessage = "phoneNumber is null";
            finish(response);
            return;
        }
        if (!(request.params.get("phoneNumber") instanceof String)) {
            response = new Response();
            response.resultCode = -1935033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }
        phoneNumber = (String)request.params.get("phoneNumber");

        if (!Pattern.matches(FORMAT_PHONE_NUMBER, phoneNumber)) {
            response = new Response();
            response.resultCode = -1935033;
            response.resultMessage = "phoneNumber is invalid format";
            finish(response);
            return;
        }

        // code is checked in three steps: absent gives -1935020, non-String or null gives
        // -1935040, and anything but six digits also gives -1935040.
        String code;
        if (!request.params.containsKey("code")) {
            response = new Response();
            response.resultCode = -1935020;
            response.resultMessage = "code is null";
            finish(response);
            return;
        }
        if (!(request.params.get("code") instanceof String)) {
            response = new Response();
            response.resultCode = -1935040;
            response.resultMessage = "code is invalid format";
            finish(response);
            return;
        }
        code = (String)request.params.get("code");

        if (!Pattern.matches(FORMAT_CODE, code)) {
            response = new Response();
            response.resultCode = -1935040;
            response.resultMessage = "code is invalid format";
            finish(response);
            return;
        }

        Map<String, String> bodies = new HashMap<>();
        bodies.put("serviceCode", serviceCode);
        bodies.put("phoneNumber", phoneNumber);
        bodies.put("code", code);

        String uri = chinaPAuthUrl + "/cn/phone/code/auth";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1935007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1935008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            jsonObject = jsonObject.getJSONObject("resultData");
                            // A missing authorizationCode throws and becomes -1935003; one that is
                            // present but malformed is handled by the pattern test below.
                            String authorizationCode = jsonObject.getString("authorizationCode");
                            if (Pattern.matches(FORMAT_AUTH_CODE, authorizationCode)) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("authorizationCode", authorizationCode);

                                Response resultResponse = new Response();
                                resultResponse.resultCode = 0;
                                resultResponse.resultMessage = "success";
                                resultResponse.resultData = data;
                                finish(resultResponse);

                                // Logged only for a valid code, after finish, with the captured
                                // serviceCode.
                                ChinaPAuthLog.sendVerifySMS(serviceCode);
                            } else {
                                Response resultResponse = new Response();
                                resultResponse.resultCode = -1935201;
                                resultResponse.resultMessage = "authorizationCode is invalid format";
                                finish(resultResponse);
                            }
                        } else if (resultCode == 20101) {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        } else {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1935003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void sendEmail() {
        // Asks the server to send a mail to mailAddress for a signed-in user. The session is
        // checked before any configuration is read, so a signed-out caller gets -1936002 even if
        // serviceCode is missing. The access token goes in a Bearer Authorization header, and
        // mailType must be 1 or 2. A negative expiredInterval in the reply is replaced by 172,800
        // seconds.
        Response response;
        ChinaPToken pToken = protocol.getToken();
        Log.d(TAG, "pToken hashCode: " + pToken.hashCode());
        // isSessionValid is decided by ChinaPToken. A token judged valid whose accessToken is
        // empty is still rejected below with -1936104.
        if (!pToken.isSessionValid()) {
            response = new Response();
            response.resultCode = -1936002;
            response.resultMessage = "not authenticated";
            finish(response);
            return;
        }

        String accessToken = pToken.accessToken;
        if (TextUtils.isEmpty(accessToken)) {
            response = new Response();
            response.resultCode = -1936104;
            response.resultMessage = "accessToken is null";
            finish(response);
            return;
        }

        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        params.add("nmDeviceKey");
        params.add("chinaPAuthUrl");
        Map<String, Object> pParams = protocol.getValues(params);

        String serviceCode = (String)pParams.get("serviceCode");
        if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1936011;
            response.resultMessage = "serviceCode is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
            response = new Response();
            response.resultCode = -1936031;
            response.resultMessage = "serviceCode is invalid format";
            finish(response);
            return;
        }

        String nmDeviceKey = (String)pParams.get("nmDeviceKey");
        if (nmDeviceKey == null || nmDeviceKey.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1936019;
            response.resultMessage = "nmDeviceKey is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_NMDEVICE_KEY, nmDeviceKey)) {
            response = new Response();
            response.resultCode = -1936039;
            response.resultMessage = "nmDeviceKey is invalid format";
            finish(response);
            return;
        }

        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        // The same locale text as in sendSMS, for example en_US, is sent as language.
        String language = Locale.getDefault().toString();

        String mailAddress;
        if (!request.params.containsKey("mailAddress")) {
            response = new Response();
            response.resultCode = -1936017;
            response.resultMessage = "mailAddress is null";
            finish(response);
            return;
        }
        if (!(request.params.get("mailAddress") instanceof String)) {
            response = new Response();
            response.resultCode = -1936037;
            response.resultMessage = "mailAddress is invalid format";
            finish(response);
            return;
        }
        mailAddress = (String)request.params.get("mailAddress");

        // The address must match FORMAT_MAIL_ADDRESS. For example user@localhost passes, while
        // a@b..c gives -1936037.
        if (!Pattern.matches(FORMAT_MAIL_ADDRESS, mailAddress)) {
            response = new Response();
            response.resultCode = -1936037;
            response.resultMessage = "mailAddress is invalid format";
            finish(response);
            return;
        }

        int mailType;
        if (!request.params.containsKey("mailType")) {
            response = new Response();
            response.resultCode = -1936021;
            response.resultMessage = "mailType is null";
            finish(response);
            return;
        }
        if (!(request.params.get("mailType") instanceof Integer)) {
            response = new Response();
            response.resultCode = -1936041;
            response.resultMessage = "mailType is invalid: " + request.params.get("mailType");
            finish(response);
            return;
        }
        mailType = (int)request.params.get("mailType");

        // Only 1 and 2 pass, for example 3 gives -1936041. The accepted value is also passed to
        // sendReqEmail after success.
        if (mailType != 1 && mailType != 2) {
            response = new Response();
            response.resultCode = -1936041;
            response.resultMessage = "mailType is invalid: " + mailType;
            finish(response);
            return;
        }

        Map<String, String> bodies = new HashMap<>();
        bodies.put("serviceCode", serviceCode);
        bodies.put("mailAddress", mailAddress);
        bodies.put("language", language);
        bodies.put("mailType", Integer.toString(mailType));
        bodies.put("nmDeviceKey", nmDeviceKey);

        String uri = chinaPAuthUrl + "/cn/phone/mail";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
        // The Bearer header carries the token stored by signIn; without it the call never gets
        // this far.
        httpAsyncTask.addHeader("Authorization", "Bearer " + accessToken);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1936007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1936008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            jsonObject = jsonObject.getJSONObject("resultData");
                            int expiredInterval = jsonObject.getInt("expiredInterval");

                            // For example -1 becomes 172800; zero is kept as sent.
                            if (expiredInterval < 0)
                                expiredInterval = DEFAULT_EXPIRED_INTERVAL_EMAIL;

                            Map<String, Object> data = new HashMap<>();
                            data.put("expiredInterval", expiredInterval);

                            Response response2 = new Response();
                            response2.resultCode = 0;
                            response2.resultMessage = "success";
                            response2.resultData = data;
                            finish(response2);

                            // Logged after finish with the captured mailType and serviceCode.
                            ChinaPAuthLog.sendReqEmail(mailType, serviceCode);
                        } else {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1936003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void getEmailStatus() {
        // Checks whether the mailed authorization for mailAddress is complete, without needing a
        // token. The reply's authorizationStatus decides the result. DONE also returns the
        // authorizationCode, while NONE and WAIT return only the status, all with code 0. Any
        // other status, compared case-sensitively so done fails, finishes with -1937202.
        Response response;
        Set<String> params = new HashSet<>();
        params.add("serviceCode");
        params.add("chinaPAuthUrl");
        Map<String, Object> pParams = protocol.getValues(params);

        String serviceCode = (String)pParams.get("serviceCode");
        if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
            response = new Response();
            response.resultCode = -1937011;
            response.resultMessage = "serviceCode is null";
            finish(response);
            return;
        }
        if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
            response = new Response();
            response.resultCode = -1937031;
            response.resultMessage = "serviceCode is invalid format";
            finish(response);
            return;
        }

        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        String mailAddress;
        if (!request.params.containsKey("mailAddress")) {
            response = new Response();
            response.resultCode = -1937017;
            response.resultMessage = "mailAddress is null";
            finish(response);
            return;
        }
        if (!(request.params.get("mailAddress") instanceof String)) {
            response = new Response();
            response.resultCode = -1937037;
            response.resultMessage = "mailAddress is invalid format";
            finish(response);
            return;
        }
        mailAddress = (String)request.params.get("mailAddress");

        if (!Pattern.matches(FORMAT_MAIL_ADDRESS, mailAddress)) {
            response = new Response();
            response.resultCode = -1937037;
            response.resultMessage = "mailAddress is invalid format";
            finish(response);
            return;
        }

        Map<String, String> bodies = new HashMap<>();
        bodies.put("serviceCode", serviceCode);
        bodies.put("mailAddress", mailAddress);

        // This POST carries no Authorization header; only serviceCode and mailAddress identify the
        // request.
        String uri = chinaPAuthUrl + "/cn/phone/mail/auth";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1937007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1937008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            jsonObject = jsonObject.getJSONObject("resultData");
                            String authorizationStatus = jsonObject.getString("authorizationStatus");

                            // For DONE the code must be present, otherwise getString throws and
                            // the result is -1937003. It must also match eight letters or digits,
                            // otherwise the result is -1937201.
                            if (authorizationStatus.equals("DONE")) {
                                String authorizationCode = jsonObject.getString("authorizationCode");
                                if (!Pattern.matches(FORMAT_AUTH_CODE, authorizationCode)) {
                                    Response response2 = new Response();
                                    response2.resultCode = -1937201;
                                    response2.resultMessage = "authorizationCode is invalid format";
                                    finish(response2);
                                } else {
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("authorizationCode", authorizationCode);
                                    data.put("authorizationStatus", authorizationStatus);

                                    Response response2 = new Response();
                                    response2.resultCode = 0;
                                    response2.resultMessage = "success";
                                    response2.resultData = data;
                                    finish(response2);
                                }
                            } else if (authorizationStatus.equals("NONE")) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("authorizationStatus", authorizationStatus);

                                Response response2 = new Response();
                                response2.resultCode = 0;
                                response2.resultMessage = "success";
                                response2.resultData = data;
                                finish(response2);
                            } else if (authorizationStatus.equals("WAIT")) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("authorizationStatus", authorizationStatus);

                                Response response2 = new Response();
                                response2.resultCode = 0;
                                response2.resultMessage = "success";
                                response2.resultData = data;
                                finish(response2);
                            } else {
                                Response response2 = new Response();
                                response2.resultCode = -1937202;
                                response2.resultMessage = "authorizationStatus is invalid format";
                                finish(response2);
                            }
                        } else if (resultCode == 20201){
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        } else {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1937003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void getProfile() {
        // Fetches the signed-in user's profile with a Bearer GET that sends no form fields. The
        // reply must carry passwordYn; passwordMail and phoneNumber are optional and are added
        // only when non-empty and well-formed. The resultData keys differ from the server's:
        // passwordYn becomes the boolean hasPassword and passwordMail becomes mailAddress.
        Response response;
        ChinaPToken pToken = protocol.getToken();
        Log.d(TAG, "pToken hashCode: " + pToken.hashCode());
        if (!pToken.isSessionValid()) {
            response = new Response();
            response.resultCode = -1938002;
            response.resultMessage = "not authenticated";
            finish(response);
            return;
        }

        String accessToken = pToken.accessToken;
        if (TextUtils.isEmpty(accessToken)) {
            response = new Response();
            response.resultCode = -1938104;
            response.resultMessage = "accessToken is null";
            finish(response);
            return;
        }

        // Only the URL is needed from configuration; serviceCode is neither read nor checked by
        // this action.
        Set<String> params = new HashSet<>();
        params.add("chinaPAuthUrl");
        Map<String, Object> pParams = protocol.getValues(params);

        String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
        if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
            chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;

        String uri = chinaPAuthUrl + "/cn/phone/profile";
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "GET");
        httpAsyncTask.addHeader("Authorization", "Bearer " + accessToken);
        httpAsyncTask.addHeader("Accept", "application/json");
        // The listener-only execute overload is used because this GET has no fields to send.
        httpAsyncTask.execute(new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String resultData) {
                Response response;
                if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                    response = new Response();
                    response.resultCode = -1938007;
                    response.resultMessage = "network unavailable";
                    finish(response);
                } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                    response = new Response();
                    response.resultCode = -1938008;
                    response.resultMessage = "network timeout";
                    finish(response);
                } else if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            jsonObject = jsonObject.getJSONObject("resultData");
                            // getString makes passwordYn mandatory. optString with a null fallback
                            // returns null for an absent key, and TextUtils.isEmpty treats null
                            // and empty alike, so a missing optional field is simply left out.
                            String passwordYn = jsonObject.getString("passwordYn");
                            String passwordMail = jsonObject.optString("passwordMail", null);
                            String phoneNumber = jsonObject.optString("phoneNumber", null);

                            // For example Y or y gives hasPassword true, N or n gives false, and
                            // YES fails the single-character pattern with -1938203.
                            if (!Pattern.matches(FORMAT_PASSWORD_YN, passwordYn)) {
                                Response response2 = new Response();
                                response2.resultCode = -1938203;
                                response2.resultMessage = "passwordYn is invalid format";
                                finish(response2);
                            } else {
                                boolean hasPassword = false;
                                if (passwordYn.equalsIgnoreCase("Y"))
                                    hasPassword = true;

                                Map<String, Object> data = new HashMap<>();
                                data.put("hasPassword", hasPassword);
                                // Each optional value is checked before it is added. One malformed
                                // optional field fails the whole call, even when passwordYn is
                                // fine.
                                if (!TextUtils.isEmpty(passwordMail)) {
                                    if (!Pattern.matches(FORMAT_MAIL_ADDRESS, passwordMail)) {
                                        Response response2 = new Response();
                                        response2.resultCode = -1938204;
                                        response2.resultMessage = "passwordMail is invalid format";
                                        finish(response2);
                                        // return leaves the listener so that the success Response
                                        // below is not sent as a second finish.
                                        return;
                                    }
                                    data.put("mailAddress", passwordMail);
                                }

                                if (!TextUtils.isEmpty(phoneNumber)) {
                                    if (!Pattern.matches(FORMAT_PHONE_NUMBER, phoneNumber)) {
                                        Response response2 = new Response();
                                        response2.resultCode = -1938205;
                                        response2.resultMessage = "phoneNumber is invalid format";
                                        finish(response2);
                                        return;
                                    }
                                    data.put("phoneNumber", phoneNumber);
                                }

                                Response response2 = new Response();
                                response2.resultCode = 0;
                                response2.resultMessage = "success";
                                response2.resultData = data;
                                finish(response2);
                            }
                        } else {
                            Response response2 = new Response();
                            response2.resultCode = resultCode;
                            response2.resultMessage = jsonObject.getString("resultMessage");
                            finish(response2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Response response2 = new Response();
                        response2.resultCode = -1938003;
                        response2.resultMessage = e.getMessage();
                        finish(response2);
                    }
                } else {
                    Response response2 = new Response();
                    response2.resultCode = result.getHttpStatusCode();
                    response2.resultMessage = result.getMessage();
                    finish(response2);
                }
            }
        });
    }
    private void setProfile() {
        // Changes either the phone number or the password of the signed-in user. Whether params
        // holds newPhoneNumber or password picks the branch, and having both or neither is
        // rejected before configuration is read. The phone branch POSTs the new and current
        // authorization codes to /cn/phone/change. The password branch encrypts the new password
        // as signIn does and POSTs it with authorizationCode to /cn/phone/password. Both send the
        // access token as a Bearer header.
        Response response;
        ChinaPToken pToken = protocol.getToken();
        Log.d(TAG, "pToken hashCode: " + pToken.hashCode());
        if (!pToken.isSessionValid()) {
            response = new Response();
            response.resultCode = -1939002;
            response.resultMessage = "not authenticated";
            finish(response);
            return;
        }

        String accessToken = pToken.accessToken;
        if (TextUtils.isEmpty(accessToken)) {
            response = new Response();
            response.resultCode = -1939104;
            response.resultMessage = "accessToken is null";
            finish(response);
            return;
        }

        // containsKey counts a key mapped to null as present. Such a key still selects its branch
        // and then fails that branch's instanceof check.
        if (!request.params.containsKey("password") && !request.params.containsKey("newPhoneNumber")) {
            response = new Response();
            response.resultCode = -1939106;
            response.resultMessage = "password or newPhoneNumber is null";
            finish(response);
            return;
        }

        // For example params holding both password and newPhoneNumber give -1939107 before either
        // value is examined.
        if (request.params.containsKey("password") && request.params.containsKey("newPhoneNumber")) {
            response = new Response();
            response.resultCode = -1939107;
            response.resultMessage = "password and newPhoneNumber are mutually exclusive.";
            finish(response);
            return;
        }

        if (request.params.containsKey("newPhoneNumber")) {
            Set<String> params = new HashSet<>();
            params.add("chinaPAuthUrl");
            params.add("serviceCode");
            Map<String, Object> pParams = protocol.getValues(params);

            String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
            if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
                chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;
            // serviceCode is required and checked in this branch although the change request does
            // not send it. It is captured for sendModifyPhoneNumber after success.
            String serviceCode = (String)pParams.get("serviceCode");
            if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1939011;
                response.resultMessage = "serviceCode is null";
                finish(response);
                return;
            }
            if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
                response = new Response();
                response.resultCode = -1939031;
                response.resultMessage = "serviceCode is invalid format";
                finish(response);
                return;
            }

            String newPhoneNumber;
            // newPhoneNumber is known to be present here, so there is no separate null-key check.
            // A non-String or null value goes straight to -1939042.
            if (!(request.params.get("newPhoneNumber") instanceof String)) {
                response = new Response();
                response.resultCode = -1939042;
                response.resultMessage = "newPhoneNumber is invalid format";
                finish(response);
                return;
            }
            newPhoneNumber = (String)request.params.get("newPhoneNumber");

            if (!Pattern.matches(FORMAT_PHONE_NUMBER, newPhoneNumber)) {
                response = new Response();
                response.resultCode = -1939042;
                response.resultMessage = "newPhoneNumber is invalid format";
                finish(response);
                return;
            }

            String newAuthorizationCode;
            // newAuthorizationCode and authorizationCode are both required and checked one after
            // the other. Each must be eight letters or digits, with separate codes for a missing
            // key and a bad format.
            if (!request.params.containsKey("newAuthorizationCode")) {
                response = new Response();
                response.resultCode = -1939023;
                response.resultMessage = "newAuthorizationCode is null";
                finish(response);
                return;
            }
            if (!(request.params.get("newAuthorizationCode") instanceof String)) {
                response = new Response();
                response.resultCode = -1939043;
                response.resultMessage = "newAuthorizationCode is invalid format";
                finish(response);
                return;
            }
            newAuthorizationCode = (String)request.params.get("newAuthorizationCode");

            if (!Pattern.matches(FORMAT_AUTH_CODE, newAuthorizationCode)) {
                response = new Response();
                response.resultCode = -1939043;
                response.resultMessage = "newAuthorizationCode is invalid format";
                finish(response);
                return;
            }

            String authorizationCode;
            if (!request.params.containsKey("authorizationCode")) {
                response = new Response();
                response.resultCode = -1939014;
                response.resultMessage = "authorizationCode is null";
                finish(response);
                return;
            }
            if (!(request.params.get("authorizationCode") instanceof String)) {
                response = new Response();
                response.resultCode = -1939034;
                response.resultMessage = "authorizationCode is invalid format";
                finish(response);
                return;
            }
            authorizationCode = (String)request.params.get("authorizationCode");

            if (!Pattern.matches(FORMAT_AUTH_CODE, authorizationCode)) {
                response = new Response();
                response.resultCode = -1939034;
                response.resultMessage = "authorizationCode is invalid format";
                finish(response);
                return;
            }

            int authorizationType;
            if (!request.params.containsKey("authorizationType")) {
                response = new Response();
                response.resultCode = -1939024;
                response.resultMessage = "authorizationType is null";
                finish(response);
                return;
            }
            if (!(request.params.get("authorizationType") instanceof Integer)) {
                response = new Response();
                response.resultCode = -1939044;
                response.resultMessage = "authorizationType is invalid: " + request.params.get("authorizationType");
                finish(response);
                return;
            }
            authorizationType = (int)request.params.get("authorizationType");

            // authorizationType is 1 or 2. It is sent as text and also goes to the log.
            if (authorizationType != 1 && authorizationType != 2) {
                response = new Response();
                response.resultCode = -1939044;
                response.resultMessage = "authorizationType is invalid: " + request.params.get("authorizationType");
                finish(response);
                return;
            }

            Map<String, String> bodies = new HashMap<>();
            bodies.put("newPhoneNumber", newPhoneNumber);
            bodies.put("newAuthorizationCode", newAuthorizationCode);
            bodies.put("authorizationCode", authorizationCode);
            bodies.put("authorizationType", Integer.toString(authorizationType));

            String uri = chinaPAuthUrl + "/cn/phone/change";
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
            httpAsyncTask.addHeader("Authorization", "Bearer " + accessToken);
            httpAsyncTask.addHeader("Accept", "application/json");
            // The listener follows the same order as the other actions: network codes first, then
            // isSuccess, then resultCode from the JSON body.
            httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {

                @Override
                public void onReceive(Result result, String resultData) {
                    Response response;
                    if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                        response = new Response();
                        response.resultCode = -1939007;
                        response.resultMessage = "network unavailable";
                        finish(response);
                    } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                        response = new Response();
                        response.resultCode = -1939008;
                        response.resultMessage = "network timeout";
                        finish(response);
                    } else if (result.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultData);

                            int resultCode = jsonObject.getInt("resultCode");
                            if (resultCode == 200) {
                                Response response2 = new Response();
                                response2.resultCode = 0;
                                response2.resultMessage = "success";
                                finish(response2);

                                // Logged after finish with the captured serviceCode and
                                // authorizationType.
                                if (!TextUtils.isEmpty(serviceCode)) {
                                    ChinaPAuthLog.sendModifyPhoneNumber(authorizationType, serviceCode);
                                }
                            } else {
                                Response response2 = new Response();
                                response2.resultCode = resultCode;
                                response2.resultMessage = jsonObject.getString("resultMessage");
                                finish(response2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Response response2 = new Response();
                            response2.resultCode = -1939003;
                            response2.resultMessage = e.getMessage();
                            finish(response2);
                        }
                    } else {
                        Response response2 = new Response();
                        response2.resultCode = result.getHttpStatusCode();
                        response2.resultMessage = result.getMessage();
                        finish(response2);
                    }
                }
            });
        } else {
            // The password branch needs the same configuration as signIn's password path:
            // serviceCode, zone, coreVersion, aesKey and aesIV, with only the URL given a default.
            Set<String> params = new HashSet<>();
            params.add("chinaPAuthUrl");
            params.add("serviceCode");
            params.add("aesKey");
            params.add("aesIV");
            params.add("coreVersion");
            params.add("zone");
            Map<String, Object> pParams = protocol.getValues(params);

            String chinaPAuthUrl = (String)pParams.get("chinaPAuthUrl");
            if (chinaPAuthUrl == null || chinaPAuthUrl.equals(NOT_FOUND))
                chinaPAuthUrl = DEFAULT_CHINA_PAUTH_URL;
            String serviceCode = (String)pParams.get("serviceCode");
            if (serviceCode == null || serviceCode.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1939011;
                response.resultMessage = "serviceCode is null";
                finish(response);
                return;
            }
            if (!Pattern.matches(FORMAT_SERVICE_CODE, serviceCode)) {
                response = new Response();
                response.resultCode = -1939031;
                response.resultMessage = "serviceCode is invalid format";
                finish(response);
                return;
            }

            String zone = (String)pParams.get("zone");
            if (zone == null || zone.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1939026;
                response.resultMessage = "zone is null";
                finish(response);
                return;
            }

            String coreVersion = (String)pParams.get("coreVersion");
            if (coreVersion == null || coreVersion.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1939027;
                response.resultMessage = "coreVersion is null";
                finish(response);
                return;
            }

            String password;
            // password is known to be present in this branch, so only its type and format are
            // checked; a null value gives -1939035.
            if (!(request.params.get("password") instanceof String)) {
                response = new Response();
                response.resultCode = -1939035;
                response.resultMessage = "password is invalid format";
                finish(response);
                return;
            }
            password = (String)request.params.get("password");

            if (!Pattern.matches(FORMAT_PASSWORD, password)) {
                response = new Response();
                response.resultCode = -1939035;
                response.resultMessage = "password is invalid format";
                finish(response);
                return;
            }

            String authorizationCode;
            if (!request.params.containsKey("authorizationCode")) {
                response = new Response();
                response.resultCode = -1939014;
                response.resultMessage = "authorizationCode is null";
                finish(response);
                return;
            }
            if (!(request.params.get("authorizationCode") instanceof String)) {
                response = new Response();
                response.resultCode = -1939034;
                response.resultMessage = "authorizationCode is invalid format";
                finish(response);
                return;
            }
            authorizationCode = (String)request.params.get("authorizationCode");

            if (!Pattern.matches(FORMAT_AUTH_CODE, authorizationCode)) {
                response = new Response();
                response.resultCode = -1939034;
                response.resultMessage = "authorizationCode is invalid format";
                finish(response);
                return;
            }

            // The decode and encrypt steps match signIn's type-2 path, in the same order (IV, then
            // key), reporting -1939301 to -1939305.
            String ivString = (String)pParams.get("aesIV");
            if (ivString == null || ivString.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1939301;
                response.resultMessage = "iv is null";
                finish(response);
                return;
            }
            String keyString = (String)pParams.get("aesKey");
            if (keyString == null || keyString.equals(NOT_FOUND)) {
                response = new Response();
                response.resultCode = -1939302;
                response.resultMessage = "key is null";
                finish(response);
                return;
            }
            byte[] ivBytes = null;
            try {
                ivBytes = Base64.decode(ivString, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (ivBytes == null || ivBytes.length == 0) {
                response = new Response();
                response.resultCode = -1939303;
                response.resultMessage = "iv base64 format error";
                finish(response);
                return;
            }

            byte[] keyBytes = null;
            try {
                keyBytes = Base64.decode(keyString, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (keyBytes == null || keyBytes.length == 0) {
                response = new Response();
                response.resultCode = -1939304;
                response.resultMessage = "key base64 format error";
                finish(response);
                return;
            }
            String encryptString = encrypt(keyBytes, ivBytes, password);
            if (TextUtils.isEmpty(encryptString)) {
                response = new Response();
                response.resultCode = -1939305;
                response.resultMessage = "password encrypt fail";
                finish(response);
                return;
            }

            // gameCode carries serviceCode, and core and zone come from configuration, as in
            // signIn. Unlike signIn, no serviceCode, phoneNumber or clientId field is sent.
            Map<String, String> bodies = new HashMap<>();
            bodies.put("password", encryptString);
            bodies.put("authorizationCode", authorizationCode);
            bodies.put("gameCode", serviceCode);
            bodies.put("core", coreVersion);
            bodies.put("zone", zone);

            String uri = chinaPAuthUrl + "/cn/phone/password";
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(uri, "POST");
            httpAsyncTask.addHeader("Authorization", "Bearer " + accessToken);
            httpAsyncTask.addHeader("Accept", "application/json");
            httpAsyncTask.execute(bodies, new HttpAsyncTask.HttpAsyncTaskListener() {

                @Override
                public void onReceive(Result result, String resultData) {
                    Response response;
                    if (result.getCode() == RESULT_NETWORK_UNAVAILABLE) {
                        response = new Response();
                        response.resultCode = -1939007;
                        response.resultMessage = "network unavailable";
                        finish(response);
                    } else if (result.getCode() == RESULT_NETWORK_TIMEOUT) {
                        response = new Response();
                        response.resultCode = -1939008;
                        response.resultMessage = "network timeout";
                        finish(response);
                    } else if (result.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultData);

                            int resultCode = jsonObject.getInt("resultCode");
                            if (resultCode == 200) {
                                Response response2 = new Response();
                                response2.resultCode = 0;
                                response2.resultMessage = "success";
                                finish(response2);

                                // sendSetPassword runs only after a server 200, and after finish.
                                if (!TextUtils.isEmpty(serviceCode)) {
                                    ChinaPAuthLog.sendSetPassword(serviceCode);
                                }
                            } else {
                                Response response2 = new Response();
                                response2.resultCode = resultCode;
                                response2.resultMessage = jsonObject.getString("resultMessage");
                                finish(response2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Response response2 = new Response();
                            response2.resultCode = -1939003;
                            response2.resultMessage = e.getMessage();
                            finish(response2);
                        }
                    } else {
                        Response response2 = new Response();
                        response2.resultCode = result.getHttpStatusCode();
                        response2.resultMessage = result.getMessage();
                        finish(response2);
                    }
                }
            });
        }
    }

    /**
     * Encrypts strToEncrypt with AES in CBC mode with PKCS7 padding and returns the ciphertext as
     * Base64 without line breaks. The key must be 16, 24 or 32 bytes and the IV 16 bytes. Any
     * other length, or any other exception, is printed and yields null, which callers map to their
     * encrypt-failure code. For example a password of 8 to 12 characters pads to one 16-byte
     * block, which encodes to 24 Base64 characters.
     */
    private String encrypt(byte[] keyBytes, byte[] ivBytes, String strToEncrypt) {
        String result = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            // getBytes() with no argument uses the platform default charset. The password pattern
            // admits only ASCII letters and digits, so each character becomes one byte.
            byte[] strBytes = cipher.doFinal(strToEncrypt.getBytes());
            result = Base64.encodeToString(strBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 액션이 실행되고 더 이상 쓰일 일이 없는 경우 finish 함수를 호출한다.
     * finish를 호출하면 callback이 response와 함께 동작하고 선적으로 finish가 호출한다.
     * finish가 호출 된 Executor는 더 이상 사용을 할 수 없으며 새로 생성을 해야 한다.
     *
     * @param response callback에 전달할 response
     */
    private void finish(@NonNull Response response) {
        // A missing callback only logs a warning, and the executor is still released, so the
        // protocol is not left holding it.
        if (request.callback == null) {
            Log.w(TAG, "callback is null");
        } else {
            request.callback.onReceived(response);
        }
        // The callback has already run, so the caller receives the Response while this executor is
        // still registered. The int returned by protocol.finish is ignored.
        protocol.finish(this);
        // Nulling both fields makes the instance unusable: a later execute, or a second finish on
        // the same instance, fails with a NullPointerException.
        request = null;
        protocol = null;
    }

    /**
     * The owner supplies these services to each executor. finish releases it, getUI supplies the
     * screen host for actions 11–17, getValues resolves configuration keys, and getToken gives the
     * session object that signIn writes and the Bearer-token actions read.
     */
    interface ExecutorProtocol {
        int finish(Executor executor);
        /**
         * A null UI is not an exception: each show method turns it into its own error Response.
         */
        @Nullable
        ChinaPUI getUI();
        @Nullable
        Context getApplicationContext();
        /**
         * Each action asks only for the keys it needs and casts every value to String. A missing
         * key is expected to come back as null or NOT_FOUND.
         */
        @NonNull
        Map<String, Object> getValues(Set<String> params);
        /**
         * Declared non-null, so the token-using actions call hashCode and isSessionValid on the
         * result without a null check.
         */
        @NonNull
        ChinaPToken getToken();
    }
}
