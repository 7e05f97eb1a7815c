package com.quarotia;

import com.quarotia.core.ConfigurationImpl;

import java.util.Locale;

/**
 * {@link QuaroTia} 설정을 담당하는 클래스
 */
public class Configuration {
    static final String TAG = "Configuration";

    /**
     * QuaroTia SDK 전체 메이져 버전
     */
    private static final String GALAXY_MX_ANDROID_SDK_VERSION = "4.2";


    /**
     * QuaroTia QA 버전
     */
    private static final String QA_VERSION = "25";


    /**
     * QuaroTia SDK 패치 버전
     */
    private static final String PATCH_VERSION = "0";

    /**
     * UIView 를 구성할때 기본적으로 사용할 Theme
     */
    public static int  UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    /**
     * Notice Activity에 Notice Title Bar 가 노출되는지에 관한 값
     */
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    /**
     * App Fullscreen 설정 여부
     */
    public static boolean IS_CLEAR_FULLSCREEN = true;

    /**
     * 사용할 Kakao SDK Version
     * false: ver 1, true: ver 2
     */
    public static boolean USE_KAKAO_SDK_VERSION_2 = false;

    /**
     * Kakao SDK ver1과 ver2가 함께 포함된 경우의 예외 처리 여부
     */
    public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;


    /**
     * 게임코드 설정함 <br/>
     *
     * @param gameCode 게임 고유 코드
     */
    public static void setGameCode(final String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }


    /**
     * 설정된 게임코드를 반환함. <br/>
     *
     * @return 게임코드
     */
    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    /**
     * Zone 설정함 <br/>
     *
     * @param zone 중국P zone
     */
    public static void setZone(final String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }


    /**
     * Zone 설정된 값 반환함. <br/>
     *
     * @return 설정된 zone
     */
    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    /**
     * 마켓 값을 설정함. <br/>
     *
     * @param market 마켓 값
     */
    public static void setMarket(final String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    /**
     * 설정된 마켓 값을 반환함. <br/>
     *
     * @return 설정된 마켓 값
     */
    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    /**
     * 로그 설정 정보 Get
     *
     * @return SDK 전체 출력 로그 설정 여부
     */
    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }


    /**
     * 로그 설정
     * @param useLog 로그 출력 설정
     */
    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
    }


    /**
     * 푸시 사용 설정 정보 Get
     *
     * @return 푸시 사용 설정 여부
     */
    public static boolean getUsePush() {
        return ConfigurationImpl.getInstance().getUsePush();
    }


    /**
     * 푸시 사용 설정
     * @param usePush 푸시 사용 설정
     */
    public static void setUsePush(boolean usePush) {
        ConfigurationImpl.getInstance().setUsePush(usePush);
    }


    /**
     * HTTP 접속 Time Out 시간 설정 Get
     *
     * @return 초
     */
    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }


    /**
     * HTTP 접속 Time Out 시간 설정
     * @param sec  초
     */
    public static void setHttpTimeOutSec(int sec) {
        ConfigurationImpl.getInstance().setHttpTimeOutSec(sec);
    }

    /**
     * 지정한 언어 반환함.
     * 설정된 값에 해당하는 언어가 없으면 NONE 을 반환함.
     *
     * @return 설정된 언어
     */
    public static Language getLanguage() {
        return Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());
    }

    /**
     * 언어를 지정함.
     * null 인경우 NONE 으로 설정됨.
     *
     * @param language 지정할 언어
     */
    public static void setLanguage(Language language) {
        ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
        if (language == null) {
            configurationImpl.setLanguage(Language.NONE.getValue());
        } else {
            configurationImpl.setLanguage(language.getValue());
        }
    }

    /**
     * 설정된 언어를 반환함
     *
     * @return 설정된 언어
     */
    public static String getCustomLanguage() {
        return ConfigurationImpl.getInstance().getLanguage();
    }

    /**
     * 언어코드 텍스트를 직접 설정
     *
     * @param languageCode 변경하고자 하는 언어코드
     */
    public static void setCustomLanguage(String languageCode) {
        ConfigurationImpl.getInstance().setLanguage(languageCode);
    }

    /**
     * 고정적인 Player ID 사용여부
     *
     * @return true/false
     */
    public static boolean getUseFixedPlayerID() {
        return ConfigurationImpl.getInstance().getUseFixedPlayerID();
    }


    /**
     * 고정적인 Player ID 사용여부
     * @param isFixed 고정적인 Player ID 사용여부 설정
     */
    public static void setUseFixedPlayerID(boolean isFixed) {
        ConfigurationImpl.getInstance().setUseFixedPlayerID(isFixed);
    }

    /**
	 * GMC URL 을 설정 가능
	 *
	 * @param url the new gmc_2_ url
	 */
	public static void setGMC2Url(String url) {
		ConfigurationImpl.getInstance().setGmc2Url(url);
	}

    /**
     * 설정된 GMC 서버의 URL을 반환
     *
     * @return the gmc_2_ url
     */
    public static String getGMC2Url() {
        return ConfigurationImpl.getInstance().getGmc2Url();
    }

    /**
     * LocalizedLevel 을 설정
     *
     * @param level the new localized level
     */
    public static void setLocalizedLevel(String level) {
        ConfigurationImpl.getInstance().setLocalizedLevel(level);
    }

    /**
     * 설정된 LocalizedLevel 을 반환
     *
     * @return the localized level
     */
    public static String getLocalizedLevel() {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }

    /**
     * SDK 메이저 버전정보를 받아옴
     * @return  SDK 메이저 버전정보
     */
    public static String getMajorVersion() {
        return GALAXY_MX_ANDROID_SDK_VERSION;
    }

    /**
     * SDK 풀버전 정보를 받아옴
     * @return 패치 버전까지 포함되어있는 버전정보
     */
    public static String getSDKVersion() {
        return GALAXY_MX_ANDROID_SDK_VERSION + "." +PATCH_VERSION +"."+QA_VERSION;
    }




    /**
     * 언어설정 타입
     */
    public enum Language {
        NONE("", null),

        KOREAN("ko-kr", new Locale("ko", "KR")),

        JAPANESE("ja-jp", new Locale("ja", "JP")),

        ENGLISH("en-us", new Locale("en", "US")),

        THAI("th-th", new Locale("th", "TH")),

        SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),

        TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),

        TURKISH("tr-tr", new Locale("tr", "TR")),

        ARABIC("ar-eg", new Locale("ar", "EG")),

        FRENCH("fr-fr", new Locale("fr", "FR")),

        ITALIAN("it-it", new Locale("it", "IT")),

        GERMAN("de-de", new Locale("de", "DE")),

        SPANISH("es-es", new Locale("es", "ES")),

        PORTUGUESE("pt-pt", new Locale("pt", "PT")),

        INDONESIAN("id-id", new Locale("id", "ID")),

        RUSSIAN("ru-ru", new Locale("ru", "RU"));

        /**
         * 언어 코드 표기
         */
        private String value;

        /**
         * 언어에 따른 Locale 값 추출해야 할 경우 사용
         */
        private Locale locale;

        private boolean isSameValue(String value) {
            if (this.value.equals(value)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 언어 코드에 해당하는 enum 을 반환
         * ex: ko-kr -> KOREAN
         *
         * @param value the language code
         * @return the Language enum
         */
        public static Language getLanguage(String value) {
            if (KOREAN.isSameValue(value)) {
                return KOREAN;
            } else if (JAPANESE.isSameValue(value)) {
                return JAPANESE;
            } else if (ENGLISH.isSameValue(value)) {
                return ENGLISH;
            } else if (THAI.isSameValue(value)) {
                return THAI;
            } else if (SIMPLIFIED_CHINESE.isSameValue(value)) {
                return SIMPLIFIED_CHINESE;
            } else if (TRADITIONAL_CHINESE.isSameValue(value)) {
                return TRADITIONAL_CHINESE;
            } else if (TURKISH.isSameValue(value)) {
                return TURKISH;
            } else if (ARABIC.isSameValue(value)) {
                return ARABIC;
            } else if (FRENCH.isSameValue(value)) {
                return FRENCH;
            } else if (ITALIAN.isSameValue(value)) {
                return ITALIAN;
            } else if (GERMAN.isSameValue(value)) {
                return GERMAN;
            } else if (SPANISH.isSameValue(value)) {
                return SPANISH;
            } else if (PORTUGUESE.isSameValue(value)) {
                return PORTUGUESE;
            } else if (INDONESIAN.isSameValue(value)) {
                return INDONESIAN;
            } else if (RUSSIAN.isSameValue(value)) {
                return RUSSIAN;
            } else {
                return NONE;
            }
        }

        /**
         * Instantiates a new language.
         *
         * @param value the value
         * @param locale the locale
         */
        Language(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        /**
         * 해당하는 언어의 코드값을 반환.
         * ex: ko-kr
         *
         * @return 언어코드
         */
        public String getValue() {
            return this.value;
        }

        /**
         * 해당하는 언어의 Locale 을 반환
         *
         * @return the locale
         */
        public Locale getLocale() {
            return this.locale;
        }
    }


}
