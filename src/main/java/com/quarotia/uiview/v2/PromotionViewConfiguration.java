/*
 * Holds the display options for a promotion view as an immutable value built through a nested
 * Builder. The Builder's constructor seeds defaults. It reads useDim, strokeColor,
 * promotionFloatingBackButton and promotionRotation from the session through SessionImpl.getUrl,
 * and setter calls can then override them before build copies every field into the private
 * constructor. toJSONObject serializes the options, nesting the controller bar settings as their
 * own object and writing the immersive mode as its integer. ControllerBarConfiguration is a
 * mutable holder for five button flags, and ImmersiveMode maps three choices to the integers 0, 1
 * and 2.
 */
package com.quarotia.uiview.v2;

import android.text.TextUtils;

import com.quarotia.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionViewConfiguration {

    private boolean useTitleBar; // 타이틀바 활성 여부 (defalut : false)
    private boolean useDetailTitleBar; // 상위 타이틀바 활성 여부 (defalut : false)
    private String strokeColor; // 상위 타이틀바 색상 (defalut : #FFCC00)
    private boolean useDim; // 배경 화면 어둡게 여부 (defalut : true)
    private boolean useFloatingBackButton; // 좌측 상단 닫기 버튼 활성 여부 (defalut : false)
    private boolean useControllerBar; // 컨트롤러바 활성 여부 (defalut : false)
    /**
     * This is the same reference the Builder held, not a copy. ControllerBarConfiguration has
     * setters, so changes made through the builder's instance or the getter's result are seen by
     * both.
     */
    private ControllerBarConfiguration controllerBarConfiguration; // 버튼 설정
    private boolean useRotation; // 기기 회전 활성 여부 (defalut : false)
    private boolean useProgressBar; // 프로그레스바 활성 여부 (defalut : true)
    private boolean useNotShowToday; // N시간 동안 보지 않기 활성 여부 (defalut : false)
    private boolean useLocalData; // 로컬의 데이터 사용 여부 (defalut : false)
    private ImmersiveMode useImmersiveSticky; // immersive module 사용 여부 (default : NONE)

    /**
     * Only Builder.build calls this. Later changes to the builder's boolean and String fields do
     * not reach a configuration that is already built.
     */
    private PromotionViewConfiguration(Builder builder) {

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
        return this.useTitleBar;
    }

    @Deprecated
    public boolean isUseDetailTitleBar() {
        return this.useDetailTitleBar;
    }

    public String getStrokeColor() {
        return this.strokeColor;
    }

    public boolean isUseDim() {
        return this.useDim;
    }

    public boolean isUseFloatingBackButton() {
        return this.useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return this.useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return this.controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return this.useRotation;
    }

    public boolean isUseProgressBar() {
        return this.useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return this.useNotShowToday;
    }

    public boolean isUseLocalData() {
        return this.useLocalData;
    }

    /**
     * Returns the ImmersiveMode choice rather than a flag. It is NONE unless the builder set
     * another value.
     */
    public ImmersiveMode getUseImmersiveSticky() {
        return this.useImmersiveSticky;
    }

    /**
     * Builds a new JSONObject on each call, with one key per field named exactly like the field. A
     * JSONException from put is printed and swallowed, and the partly filled object is still
     * returned.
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
            // Nested as an object, e.g. {"useBack":true,"useForward":true,...}, instead of a
            // single flag.
            json.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            json.put("useRotation", useRotation);
            json.put("useProgressBar", useProgressBar);
            json.put("useNotShowToday", useNotShowToday);
            json.put("useLocalData", useLocalData);
            // Written as the enum's integer rather than its name, e.g. USE becomes 1.
            json.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Collects options before build. A Builder can build more than once, and each build uses the
     * values current at that moment.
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

        /**
         * Defaults: both title bars, the controller bar, not-show-today and local data are off,
         * the progress bar is on, and immersive mode is NONE. The remaining four values come from
         * session strings looked up by key.
         */
        public Builder() {

            useTitleBar = false;
            useDetailTitleBar = false;

            // Dimming stays on unless the session value is the text "false" in any case. An empty
            // or missing value, or any other text such as "no", gives true.
            String useDim = SessionImpl.getInstance().getUrl("useDim");
            if (!TextUtils.isEmpty(useDim) && useDim.equalsIgnoreCase("false"))
                this.useDim = false;
            else this.useDim = true;

            String strokeColor = SessionImpl.getInstance().getUrl("strokeColor");
            // An empty or absent session value falls back to #FFCC00. Any non-empty string is used
            // as given, without checking that it is a color.
            if (TextUtils.isEmpty(strokeColor))
                this.strokeColor = "#FFCC00";
            else this.strokeColor = strokeColor;

            // This uses the opposite rule to useDim: only the text "true" in any case turns it on,
            // and anything else leaves it off.
            String useFloatingBackButton = SessionImpl.getInstance().getUrl("promotionFloatingBackButton");
            if (!TextUtils.isEmpty(useFloatingBackButton) && useFloatingBackButton.equalsIgnoreCase("true"))
                this.useFloatingBackButton = true;
            else this.useFloatingBackButton = false;

            useControllerBar = false;
            // Each Builder gets its own new instance, with all five buttons enabled.
            controllerBarConfiguration = new ControllerBarConfiguration();

            // Same rule as the back button: only "true" in any case enables rotation.
            String useRotation = SessionImpl.getInstance().getUrl("promotionRotation");
            if (!TextUtils.isEmpty(useRotation) && useRotation.equalsIgnoreCase("true"))
                this.useRotation = true;
            else this.useRotation = false;

            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean value) {
            this.useTitleBar = value;
            return this;
        }

        @Deprecated
        public Builder setUseDetailTitleBar(boolean value) {
            this.useDetailTitleBar = value;
            return this;
        }

        /**
         * Stored as given. This overrides both the session value and the #FFCC00 default.
         */
        public Builder setStrokeColor(String code) {
            this.strokeColor = code;
            return this;
        }

        public Builder setUseDim(boolean value) {
            this.useDim = value;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean value) {
            this.useFloatingBackButton = value;
            return this;
        }

        public Builder setUseControllerBar(boolean value) {
            this.useControllerBar = value;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration value) {
            this.controllerBarConfiguration = value;
            return this;
        }

        public Builder setUseRotation(boolean value) {
            this.useRotation = value;
            return this;
        }

        public Builder setUseProgressBar(boolean value) {
            this.useProgressBar = value;
            return this;
        }

        public Builder setUseNotShowToday(boolean value) {
            this.useNotShowToday = value;
            return this;
        }

        public Builder setUseLocalData(boolean value) {
            this.useLocalData = value;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode value) {
            this.useImmersiveSticky = value;
            return this;
        }

        /**
         * Returns a new object on every call. The session-derived defaults were read once, in the
         * Builder constructor, and are not read again here.
         */
        public PromotionViewConfiguration build() {
            return new PromotionViewConfiguration(this);
        }
    }

    /**
     * toJSONObject emits these integers, so reordering the constants leaves the output unchanged
     * but changing the numbers does not.
     */
    public static enum ImmersiveMode {
        NONE(0),    // 동작 없음
        USE(1),        // immersive사용
        NOT_USE(2);    // immersive 사용 안함

        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Unlike the outer class this is mutable, and an instance passed to the Builder is shared by
     * reference with the built configuration.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack; // 뒤로가기 버튼 활성 여부
        private boolean useForward; // 앞으로가기 버튼 활성 여부
        private boolean useRefresh; // 새로고침 버튼 활성 여부
        private boolean useBrowser; // 기본 브라우저로 열기 활성화 여부
        private boolean useShare; // 공유하기 버튼 여부

        /**
         * Every button starts enabled.
         */
        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

        /**
         * Arguments are in the order back, forward, refresh, browser, share.
         */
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
         * Same pattern as the outer toJSONObject: one key per flag, with a JSONException printed
         * and the object still returned.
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
}
