/*
 * Holds the display options for a notice view and serialises them to JSON. A Builder seeds each
 * option, reading some of them from the session's URL values. Callers may then override any option
 * through chained setters and call build(), which copies every builder field into an object that
 * has no setters. The controller bar settings are a separate mutable object held by reference, so
 * the Builder, the built configuration and its getter all share one instance. toJSONObject
 * flattens everything, nesting the controller bar settings as their own object.
 */
package com.quarotia.uiview;

import android.text.TextUtils;

import com.quarotia.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeViewConfiguration {
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;

    private boolean useRotation;

    private boolean useProgressBar;

    private boolean useNotShowToday;

    private boolean useLocalData;

    /**
     * Unlike the other use-prefixed fields, this holds a three-state ImmersiveMode rather than a
     * boolean; NONE is the builder default.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Each constant carries a fixed integer (NONE 0, USE 1, NOT_USE 2), and toJSONObject writes
     * that integer rather than the constant's name.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        ImmersiveMode(int i) {
            this.value = i;
        }

        int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * Each setter returns this so calls can be chained; build() may be called more than once, and
     * each call yields a new configuration from the builder's current values.
     */
    public static class Builder {
        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private String strokeColor;
        private boolean useDim;
        private boolean useFloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;

        private boolean useRotation;

        private boolean useProgressBar;

        private boolean useNotShowToday;

        private boolean useLocalData;

        private ImmersiveMode useImmersiveSticky;

        // Defaults come from the session's URL parameters where available
        public Builder() {
            // Only a case-insensitive match on "true" turns the title bar on: "TRUE" gives true,
            // while "yes", "1", an empty value or a null value all give false.
            String temp = SessionImpl.getInstance().getUrl("useGNB");
            if(TextUtils.isEmpty(temp) == false && temp.equalsIgnoreCase("true")){
                useTitleBar = true;
            } else {
                useTitleBar = false;
            }

            useDetailTitleBar = true;

            // This default is inverted relative to useGNB: only a case-insensitive "false"
            // disables dimming, so "0" or an absent value leaves it on.
            temp = SessionImpl.getInstance().getUrl("useDim");
            if(TextUtils.isEmpty(temp) == false && temp.equalsIgnoreCase("false")){
                useDim = false;
            } else {
                useDim = true;
            }

            // Any non-empty value is taken verbatim without checking its format. Only a null or
            // empty value falls back to the fixed colour string.
            temp = SessionImpl.getInstance().getUrl("strokeColor");
            if(TextUtils.isEmpty(temp)) {
                strokeColor = "#FFCC00";
            } else {
                strokeColor = temp;
            }

            // This follows the same rule as useDim: the floating back button stays on unless the
            // session value is exactly "false", ignoring case.
            temp = SessionImpl.getInstance().getUrl("noticeFloatingBackButton");
            if(TextUtils.isEmpty(temp) == false && temp.equalsIgnoreCase("false")){
                useFloatingBackButton = false;
            } else {
                useFloatingBackButton = true;
            }

            // The controller bar is off by default, but a full-on ControllerBarConfiguration is
            // still created so the built object and toJSONObject always have one to read unless a
            // caller replaces it.
            useControllerBar = false;
            controllerBarConfiguration = new ControllerBarConfiguration();

            // This follows the same rule as useGNB: rotation is enabled only by a case-insensitive
            // "true".
            temp = SessionImpl.getInstance().getUrl("noticeRotation");
            if(TextUtils.isEmpty(temp) == false && temp.equalsIgnoreCase("true")){
                useRotation = true;
            } else {
                useRotation = false;
            }

            useProgressBar = true;

            useNotShowToday = false;

            useLocalData = false;

            // The remaining defaults ignore the session: progress bar on, the not-show-today
            // option off, local data off, immersive mode NONE.
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseDim(boolean useDim){
            this.useDim = useDim;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean useFloatingBackButton){
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * The instance is stored by reference, not copied. Calling its setters after build()
         * therefore changes what the built configuration reports. It must not be null, because
         * toJSONObject calls toJSONObject on it.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        public Builder setUseRotation(boolean useRotation){
            this.useRotation = useRotation;
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar){
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday){
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseLocalData(boolean useLocalData){
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Must not be null, because toJSONObject calls getValue on this field.
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky){
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        public NoticeViewConfiguration build() {
            return new NoticeViewConfiguration(this);
        }

    }

    /**
     * Private, so build() is the only way to create an instance. Every field is copied here, so
     * later builder setter calls do not affect objects already built, except through the shared
     * ControllerBarConfiguration.
     */
    private NoticeViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;
        this.useFloatingBackButton = builder.useFloatingBackButton;
        this.useControllerBar = builder.useControllerBar;
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;
        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim(){return useDim;}

    public boolean isUseFloatingBackButton(){return useFloatingBackButton;}

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Returns the shared instance itself, so a caller's setter calls on it affect this
     * configuration and any other configuration built from the same builder.
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    public boolean isUseLocalData() {
        return useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Unlike the outer class, this type is mutable through plain setters and can be created
     * directly.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * The no-argument form enables all five buttons. The five-argument form takes each flag in
         * field order: back, forward, refresh, browser, share.
         */
        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * If a put throws JSONException, the stack trace is printed and the object is returned
         * holding only the keys added before the failure.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("useBack", useBack);
                jsonObject.put("useForward", useForward);
                jsonObject.put("useRefresh", useRefresh);
                jsonObject.put("useBrowser", useBrowser);
                jsonObject.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

    }

    /**
     * The keys match the field names. If a put throws, the same catch-and-return rule as the
     * nested toJSONObject applies, so the result may be missing the later keys.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTitleBar", useTitleBar);
            jsonObject.put("useDetailTitleBar", useDetailTitleBar);
            jsonObject.put("strokeColor", strokeColor);
            jsonObject.put("useDim", useDim);
            jsonObject.put("useFloatingBackButton", useFloatingBackButton);
            jsonObject.put("useControllerBar", useControllerBar);
            // The controller bar settings are nested as a JSON object under one key rather than
            // flattened. They are written even when useControllerBar is false.
            jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", useRotation);
            jsonObject.put("useProgressBar", useProgressBar);
            jsonObject.put("useNotShowToday", useNotShowToday);
            jsonObject.put("useLocalData", useLocalData);
            // Written as the enum's integer, for example USE becomes 1, so a reader of this JSON
            // must map the numbers back to modes.
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
