/*
 * Holds the display options for the customer support dialog, which are set through Builder and
 * read through getters. Builder starts from fixed defaults, except that the floating back button
 * and rotation defaults come from session values, and build copies its fields into a new instance
 * that has no setters. toJSONObject flattens the options, the nested ControllerBarConfiguration
 * and the ImmersiveMode number into one JSON object.
 */
package com.quarotia.uiview;

import android.text.TextUtils;

import com.quarotia.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportViewConfiguration {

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
     * Holds a three-way ImmersiveMode rather than a boolean; NONE is the Builder default.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Copies each Builder field; the ControllerBarConfiguration is shared by reference, so its
     * public setters still change this configuration after build.
     */
    private CustomerSupportViewConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
        useDetailTitleBar = builder.useDetailTitleBar;
        useDim = builder.useDim;
        strokeColor = builder.strokeColor;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useRotation = builder.useRotation;

        useProgressBar = builder.useProgressBar;

        useNotShowToday = builder.useNotShowToday;
        useLocalData = builder.useLocalData;

        useImmersiveSticky = builder.useImmersiveSticky;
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

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }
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
     * Writes every option under its field name; on a JSONException the stack trace is printed and
     * the object built so far is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("useTitleBar", useTitleBar);
            json.put("useDetailTitleBar", useDetailTitleBar);
            json.put("strokeColor", strokeColor);
            json.put("useDim", useDim);
            json.put("useFloatingBackButton", useFloatingBackButton);
            json.put("useControllerBar", useControllerBar);
            json.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            json.put("useRotation", useRotation);

            json.put("useProgressBar", useProgressBar);

            json.put("useNotShowToday", useNotShowToday);
            json.put("useLocalData", useLocalData);

            // The enum is stored as its int: 0, 1 or 2.
            json.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Mutable builder; each setter returns this for chaining, and each build call makes a new
     * configuration from the current fields.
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

        public Builder() {
            useTitleBar = true;
            useDetailTitleBar = true;
            strokeColor = "#FFCC00";
            useDim = false;

            // Only a session value of false, in any letter case, turns the button off; a missing,
            // empty or other value keeps it on, e.g. FALSE gives false while no gives true.
            String value = SessionImpl.getInstance().getUrl("customerSupportFloatingBackButton");
            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("false")) {
                useFloatingBackButton = false;
            } else {
                useFloatingBackButton = true;
            }

            useControllerBar = false;
            // Each Builder gets its own all-enabled controller bar configuration, which is kept
            // even while useControllerBar is false.
            controllerBarConfiguration = new ControllerBarConfiguration();

            // Same rule for rotation, which CustomerSupport uses to open the orientation to the
            // sensor while the dialog shows.
            value = SessionImpl.getInstance().getUrl("customerSupportRotation");
            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("false")) {
                useRotation = false;
            } else {
                useRotation = true;
            }

            useProgressBar = true;

            useNotShowToday = false;
            useLocalData = false;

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

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        public Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        public CustomerSupportViewConfiguration build() {
            return new CustomerSupportViewConfiguration(this);
        }
    }

    /**
     * Mutable set of controller bar buttons; the no-argument constructor enables all five.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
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
         * Serialized as five booleans under the field names and nested inside the outer
         * configuration's JSON.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("useBack", useBack);
                json.put("useForward", useForward);
                json.put("useRefresh", useRefresh);
                json.put("useBrowser", useBrowser);
                json.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * The numbers 0, 1 and 2 are what toJSONObject writes for each mode.
     */
    public enum ImmersiveMode {
        NONE(0),

        USE(1),

        NOT_USE(2);

        int value;
        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
