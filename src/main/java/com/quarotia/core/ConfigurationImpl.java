/*
 * Holds the SDK's settings in boxed fields where null means not set yet. Setters fill a field
 * directly; load later copies each missing one from the root element's attributes, so values the
 * app sets before the session exists win over the XML. Unset Boolean settings read as false and
 * the timeout as 10 seconds.
 */
package com.quarotia.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.quarotia.util.Utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * The settings behind com.quarotia.Configuration. Defaults come from the SDK's configuration,
 * res/xml/nmconfiguration (attributes of its root element), read when the session is created; a
 * value the app has already set stays.
 */
public class ConfigurationImpl {
    /**
     * Used by getHttpTimeOutSec only while httpTimeOutSec is still null.
     */
    private static final int DEFAULT_HTTP_TIME_OUT_SEC = 10;

    private String gameCode;
    private String zone;
    private String market;
    private Boolean useLog;
    private Boolean usePush;
    private Integer httpTimeOutSec;
    private String language;
    private Boolean useFixedPlayerID;
    private String gmc2Url;
    private String localizedLevel;

    private ConfigurationImpl() {
    }

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    /** Fills every setting not set yet from res/xml/nmconfiguration. */
    public void load(Context context) {
        // A 0 id means the app has no such resource, and every setting keeps its current value.
        int id = Utils.getResourceId(context, "xml", "nmconfiguration");
        if (id == 0) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            // Skips the document start and anything before the first element, whose attributes
            // hold the settings; only the root element is read.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            if (gameCode == null) gameCode = parser.getAttributeValue(null, "gameCode");
            if (zone == null) zone = parser.getAttributeValue(null, "zone");
            if (market == null) market = parser.getAttributeValue(null, "market");
            // Boolean.valueOf reads anything but a case-insensitive "true", a missing attribute
            // included, as false, so after load the field is no longer null.
            if (useLog == null) useLog = Boolean.valueOf(parser.getAttributeValue(null, "useLog"));
            if (usePush == null) usePush = Boolean.valueOf(parser.getAttributeValue(null, "usePush"));
            if (httpTimeOutSec == null) httpTimeOutSec = Integer.valueOf(parser.getAttributeValue(null, "httpTimeOutSec"));
            if (language == null) language = parser.getAttributeValue(null, "language");
            if (useFixedPlayerID == null) useFixedPlayerID = Boolean.valueOf(parser.getAttributeValue(null, "useFixedPlayerID"));
            if (gmc2Url == null) gmc2Url = parser.getAttributeValue(null, "gmc2Url");
            if (localizedLevel == null) localizedLevel = parser.getAttributeValue(null, "localizedLevel");
        } catch (Exception e) {
            // A failure here is printed and swallowed; fields already filled keep their values.
            e.printStackTrace();
        } finally {
            // Closes the parser on every path, including after an exception.
            parser.close();
        }
    }

    public String getGameCode() { return gameCode; }

    public void setGameCode(String gameCode) { this.gameCode = gameCode; }

    public String getZone() { return zone; }

    public void setZone(String zone) { this.zone = zone; }

    public String getMarket() { return market; }

    public void setMarket(String market) { this.market = market; }

    /**
     * Unset and false read the same, so a caller can't tell them apart from here.
     */
    public boolean getUseLog() { return useLog != null && useLog; }

    public void setUseLog(boolean useLog) { this.useLog = useLog; }

    public boolean getUsePush() { return usePush != null && usePush; }

    public void setUsePush(boolean usePush) { this.usePush = usePush; }

    /**
     * With nothing set and no XML value this returns 10.
     */
    public int getHttpTimeOutSec() { return httpTimeOutSec != null ? httpTimeOutSec : DEFAULT_HTTP_TIME_OUT_SEC; }

    public void setHttpTimeOutSec(int sec) { this.httpTimeOutSec = sec; }

    public String getLanguage() { return language; }

    public void setLanguage(String language) { this.language = language; }

    public boolean getUseFixedPlayerID() { return useFixedPlayerID != null && useFixedPlayerID; }

    public void setUseFixedPlayerID(boolean isFixed) { this.useFixedPlayerID = isFixed; }

    public String getGmc2Url() { return gmc2Url; }

    /**
     * The base URL that ChannelManager puts before its request paths.
     */
    public void setGmc2Url(String url) { this.gmc2Url = url; }

    public String getLocalizedLevel() { return localizedLevel; }

    public void setLocalizedLevel(String level) { this.localizedLevel = level; }
}
