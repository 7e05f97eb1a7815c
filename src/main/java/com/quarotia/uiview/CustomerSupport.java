/*
 * Opens a customer support web page in a dialog over the current activity, as a lazily created
 * singleton plug-in driven by the host's lifecycle callbacks. show takes the configuration (a
 * default one if setViewConfiguration was never called) and the activity from ActivityManager.
 * showConsult then checks the INTERNET permission, loads gameCode and pinId, reads consultUrl from
 * the session and builds the query string in getConsultUrl. Unless the stored mark for that URL
 * equals today, it sets cookies and opens the dialog on the UI thread. setLocation must run first
 * so the static page ids map locations to page names; show, close and the forwarded lifecycle
 * calls share the one customerSupportDialog field.
 */
package com.quarotia.uiview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quarotia.UIView;
import com.quarotia.cache.NetworkExtensionCache;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ChannelManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.plugin.IUIView;
import com.quarotia.uiview.customersupport.CustomerSupportDataManager;
import com.quarotia.uiview.customersupport.CustomerSupportDialog;
import com.quarotia.uiview.customersupport.CustomerSupportLog;
import com.quarotia.util.CookieHelper;
import com.quarotia.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class CustomerSupport implements IUIView {

    /**
     * Written to the log at construction and compared in isNewVersion with the version stored on
     * the device.
     */
    private static final String VERSION = "1.2.0.4200.4";

    private static final String TAG = CustomerSupport.class.getName();

    private final String osType = "DVTY0001";

    // Page locations stay 0 until setLocation assigns them
    private static int DEFAULT_LOCATION;
    /**
     * Public page ids, each equal to the base passed to setLocation plus a LOC_ offset; e.g.
     * setLocation(100, 0) gives HOME 100, FAQ 101, INQUIRY 102, GUIDE 103 and INQUIRY_HISTORY 104.
     */
    public static int HOME;
    public static int FAQ;
    public static int INQUIRY;
    public static int GUIDE;
    public static int INQUIRY_HISTORY;
    /**
     * Offsets into CUSTOMER_SUPPORT_PAGE_NAMES; they must stay consecutive from 0, because
     * getPageName uses location minus the base as the array index and INQUIRY_HISTORY as the upper
     * bound.
     */
    private static final int LOC_HOME = 0;
    private static final int LOC_FAQ = 1;
    private static final int LOC_INQUIRY = LOC_FAQ + 1;
    private static final int LOC_GUIDE = LOC_INQUIRY + 1;
    private static final int LOC_INQUIRY_HISTORY = LOC_GUIDE + 1;

    /**
     * Sent as urlparam, in the same order as the LOC_ offsets, so inserting or reordering an entry
     * changes which page every location opens.
     */
    private static final String[] CUSTOMER_SUPPORT_PAGE_NAMES = new String[] {
            "home",
            "faq",
            "consult",
            "guide",
            "myList",
    };

    /**
     * At most one dialog is referenced at a time; it is replaced on each show and dismissed by
     * close, onDestroy and showCustomerSupportDialog.
     */
    private CustomerSupportDialog customerSupportDialog;

    /**
     * gameCode and pinId are set by initializeConsult on every show and read by getConsultUrl, so
     * the URL uses the values from the latest show.
     */
    private String gameCode;
    private String consultType = "SDTY0003";
    private String pinId;

    private String partnerCode = "quarotia";
    /**
     * Appended as mobileNumber only when non-empty.
     */
    private String mobileNumber;

    private CustomerSupportViewConfiguration configuration;

    /**
     * Private so that the holder's instance is the only one; it logs the plug-in version.
     */
    private CustomerSupport() {
        Log.i(TAG, "[Plug-in Version] CustomerSupport : " + VERSION);
    }

    public static CustomerSupport getInstance() {
        return CustomerSupportHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates instance when this class is first loaded on the first
     * getInstance call, and class initialization makes that happen once even across threads.
     */
    private static class CustomerSupportHolder {
        static final CustomerSupport instance = new CustomerSupport();
    }

    /**
     * Writes static fields, so the page ids are shared by every caller; getPageName reads them on
     * each show.
     */
    @Override
    public void setLocation(final int location, int offset) {
        DEFAULT_LOCATION = location;
        HOME = DEFAULT_LOCATION + LOC_HOME;
        FAQ = DEFAULT_LOCATION + LOC_FAQ;
        INQUIRY = DEFAULT_LOCATION + LOC_INQUIRY;
        GUIDE = DEFAULT_LOCATION + LOC_GUIDE;
        INQUIRY_HISTORY = DEFAULT_LOCATION + LOC_INQUIRY_HISTORY;
    }

    /**
     * A default is built only when no configuration was set; because the Builder reads session
     * values, that default reflects the session at the first show and is then kept.
     */
    @Override
    public void show(final int location, final UIView.UIViewListener uiViewListener) {
        if (null == configuration) {
            configuration = new CustomerSupportViewConfiguration.Builder().build();
        }

        // May be null when no activity is tracked; showConsult then reports onFailed.
        Activity activity = ActivityManager.getInstance().getActivity();
        showConsult(activity, location, configuration, uiViewListener);
    }

    /**
     * Dismissing fires the dialog's dismiss listener (orientation restore and onClosed) unless
     * showCustomerSupportDialog cleared it first; the field itself is not cleared here.
     */
    @Override
    public void close() {
        if (null != customerSupportDialog) {
            customerSupportDialog.dismiss();
        }
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(final int code) {
    }

    @Override
    public void onDestroy() {
        close();
    }

    /**
     * Forwarded only while the dialog is on screen.
     */
    @Override
    public void onConfigurationChanged(final Configuration config) {
        if (null != customerSupportDialog && customerSupportDialog.isShowing()) {
            customerSupportDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Only the dialog's file chooser request is forwarded; other request codes, or results that
     * arrive with no dialog, are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == CustomerSupportDialog.FILE_CHOOSER_REQUEST_CODE && null != customerSupportDialog) {
            customerSupportDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    }

    /**
     * Reports the plug-in version once per change: isNewVersion stores the new version as it
     * answers true, so later sessions with the same version send nothing.
     */
    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(context)) {
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            CustomerSupportLog.sendNewVersion(this.getClass().getSimpleName(), VERSION, gameCode);
        }
    }

    /**
     * Returns true when the stored version differs from VERSION and stores VERSION at once; after
     * an update the first call returns true and every later call returns false until VERSION
     * changes again.
     */
    boolean isNewVersion(Context context) {
        String loadVersion = CustomerSupportDataManager.getVersion(context);
        if (!loadVersion.equals(VERSION)) {
            CustomerSupportDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Each early exit reports to the listener: onFailed for a missing activity, a missing INTERNET
     * permission or a missing consultUrl, and onClosed when the page is marked not to show today.
     */
    private void showConsult(final Activity topActivity, final int location, final CustomerSupportViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        if (null == topActivity) {
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Must run before getConsultUrl, which reads the gameCode and pinId fields set here.
        boolean initialized = initializeConsult(topActivity.getApplicationContext());
        if (!initialized) {
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        String consultUrl = session.getUrl("consultUrl");

        if (null == consultUrl) {
            com.quarotia.Log.e(TAG, "consultUrl: " + consultUrl);
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }
            return;
        } else {
            com.quarotia.Log.d(TAG, "consultUrl: " + consultUrl);
        }

        Context context = topActivity.getApplicationContext();
        String url = getConsultUrl(context, consultUrl, location);
        com.quarotia.Log.d(TAG, "url: " + url);

        // The stored mark is looked up by the full URL, so a different location or any changed
        // parameter gives a different key.
        String transactions = CustomerSupportDataManager.loadTransactions(topActivity.getApplicationContext(), url);
        // Formats today as yyyyMMdd in the default locale; a mark equal to it means the page is
        // suppressed for today, so the listener gets onClosed and no dialog is shown.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (transactions.equals(today)) {
            com.quarotia.Log.i(TAG, "Not Show Today");
            if (null != uiViewListener) {
                uiViewListener.onClosed();
            }
            return;
        }

        // Session cookies are set before the dialog is built with the URL.
        CookieHelper.setZalvovanCookies(topActivity, session.getCommonCookies());

        showCustomerSupportDialog(topActivity, url, location, configuration, uiViewListener);

        // Runs right after the UI-thread task is handed off; when this is called off the UI
        // thread, the log is sent before the dialog actually shows.
        CustomerSupportLog.showConsultView();
    }

    /**
     * When INTERNET is not granted, returns false and logs the manifest line to add; otherwise it
     * caches gameCode and pinId for the URL build.
     */
    private boolean initializeConsult(final Context context) {
        boolean hasPermission = Utils.checkPermission(context, Manifest.permission.INTERNET);

        StringBuffer warningBuffer = new StringBuffer();
        if (!hasPermission) {
            warningBuffer.append("Permission Denied\n");
            warningBuffer.append("Please Check AndroidManifest\n");
            warningBuffer.append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
        }

        if (!hasPermission) {
            com.quarotia.Log.i(TAG, warningBuffer.toString());
            return false;
        }

        gameCode = com.quarotia.Configuration.getGameCode();
        pinId = SessionImpl.getInstance().getPlayerID();

        return true;
    }

    /**
     * All dialog work runs on the UI thread, and onOpened is sent right after show returns.
     */
    private void showCustomerSupportDialog(final Activity activity, final String url, final int location, final CustomerSupportViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Captured before rotation is opened to the sensor so the dismiss listener can put
                // it back.
                final int requestedOrientation = activity.getRequestedOrientation();

                if (configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                // A dialog still showing is dismissed quietly: its listener hears no onClosed after
                // the new onOpened, and the new dialog keeps the orientation it found.
                if (null != customerSupportDialog) {
                    customerSupportDialog.setOnDismissListener(null);
                }
                close();
                customerSupportDialog = null;

                com.quarotia.Log.d(TAG, "consultUrl : " + url);

                // Built with the default UIView theme; the configuration object is passed through
                // as given.
                customerSupportDialog = new CustomerSupportDialog(activity, com.quarotia.Configuration.UIVIEW_DEFAULT_THEME, url, configuration);
                customerSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (configuration.isUseRotation()) {
                            activity.setRequestedOrientation(requestedOrientation);
                        }

                        if (null != uiViewListener) {
                            uiViewListener.onClosed();
                        }
                    }
                });

                customerSupportDialog.show();

                if (null != uiViewListener) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Builds consultUrl plus a query string of encoded values; e.g. a base URL and location FAQ
     * give base?urlparam=faq&gameCode=..., followed by the session, device and SDK fields and any
     * extension entries.
     */
    private String getConsultUrl(Context context, String consultUrl, int location) {
        SessionImpl session = SessionImpl.getInstance();
        String countryCode = session.getCountryCode();
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        String language = config.getLanguage();
        // An empty configured language falls back to the default locale's string, e.g. en_US.
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().toString();
        }

        String osVersion = Build.VERSION.RELEASE;
        String appVersion = Utils.getAppVersion(context);
        String device = Build.MODEL;

        StringBuffer url = new StringBuffer();

        url.append(consultUrl);
        url.append("?urlparam=");
        url.append(Uri.encode(getPageName(location)));
        url.append("&gameCode=");
        url.append(Uri.encode(gameCode));
        url.append("&consultType=");
        url.append(Uri.encode(consultType));
        // The player id fills four parameters: consultUserPinId, pinId, nickName and userId.
        url.append("&consultUserPinId=");
        url.append(Uri.encode(pinId));
        url.append("&pinId=");
        url.append(Uri.encode(pinId));
        url.append("&nickName=");
        url.append(Uri.encode(pinId));
        url.append("&userId=");
        url.append(Uri.encode(pinId));
        url.append("&partnerCode=");
        url.append(Uri.encode(partnerCode));
        url.append("&osType=");
        url.append(Uri.encode(osType));
        url.append("&osVersion=");
        url.append(Uri.encode(osVersion));
        url.append("&gameVersion=");
        url.append(Uri.encode(appVersion));
        url.append("&lcCountry=");
        url.append(Uri.encode(countryCode));
        url.append("&lcLocale=");
        url.append(Uri.encode(language));
        url.append("&device=");
        url.append(Uri.encode(device));
        url.append("&channelUserId=");
        url.append(Uri.encode(getChannelUserIDList()));
        url.append("&nickNameOpenFlag=");
        url.append("1");

        if (!TextUtils.isEmpty(mobileNumber)) {
            url.append("&mobileNumber=");
            url.append(Uri.encode(mobileNumber));
        }

        url.append("&store=");
        String appStore = com.quarotia.Configuration.getMarket();
        url.append(Uri.encode(appStore));

        url.append("&sdkVer=");
        String sdkVer = com.quarotia.Configuration.getSDKVersion();
        url.append(Uri.encode(sdkVer));

        url.append("&nmlocalizedlevel=");
        String localizedLevel = com.quarotia.Configuration.getLocalizedLevel();
        url.append(Uri.encode(localizedLevel));

        // Each cached extension pair is appended in the set's iteration order, with the key as is
        // and only the value encoded.
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if (null != keySet) {
            for (String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
                url.append("&");
                url.append(key);
                url.append("=");
                url.append(Uri.encode(value));
            }
        }

        return url.toString();
    }

    /**
     * Maps a location inside the range set by setLocation to its page name and returns null
     * outside it; e.g. base 100 and location 103 give index 3, guide, while 105 gives null. Before
     * setLocation every bound is 0, so only location 0 maps, to home.
     */
    private String getPageName(int location) {
        if (DEFAULT_LOCATION <= location && INQUIRY_HISTORY >= location) {
            return CUSTOMER_SUPPORT_PAGE_NAMES[location - DEFAULT_LOCATION];
        }
        return null;
    }

    /**
     * Builds a JSON-style object of channel keys to ids, skipping empty ids; e.g. a→1, b→empty,
     * c→3 gives {"a":"1","c":"3"}.
     */
    private String getChannelUserIDList() {
        StringBuilder channelUserId = new StringBuilder();
        for (String key : ChannelManager.getInstance().getChannelKeys()) {
            String value = ChannelManager.getInstance().getChannelID(key);
            if (!TextUtils.isEmpty(value)) {
                // The first entry opens the object; each later one closes the previous value and
                // adds a comma.
                if (0 == channelUserId.length()) {
                    channelUserId.append("{\"");
                }
                else {
                    channelUserId.append("\",\"");
                }
                channelUserId.append(key);
                channelUserId.append("\":\"");
                channelUserId.append(value);
            }
        }
        // Closed only when something was written, so no non-empty channel id yields an empty
        // string, not {}.
        if (0 != channelUserId.length()) {
            channelUserId.append("\"}");
        }

        return channelUserId.toString();
    }


    /**
     * Replaces the configuration read by the next show; a dialog already open keeps the object it
     * was built with.
     */
    public static void setViewConfiguration(CustomerSupportViewConfiguration configuration) {
        getInstance().configuration = configuration;
    }
}
