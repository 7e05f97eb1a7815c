package com.quarotia.termsofservice;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int nm_account_permission_denied = 2131427362;
        public static final int nm_account_permission_rationale = 2131427363;
        public static final int nm_failed_to_purchase = 2131427381;
        public static final int nm_promotion_not_show_today = 2131427386;
        public static final int nm_promotion_unexpected_error = 2131427387;
        public static final int nm_terms_of_service_accept = 2131427394;
        public static final int nm_terms_of_service_cancel = 2131427395;
        public static final int nm_terms_of_service_lbs_title = 2131427396;
        public static final int nm_terms_of_service_permission_title = 2131427397;
        public static final int nm_terms_of_service_title = 2131427398;
        public static final int nm_uiview_download_game_cancle = 2131427399;
        public static final int nm_uiview_download_game_confirm = 2131427400;
        public static final int nm_uiview_download_game_desc = 2131427401;
        public static final int nm_uiview_network_error = 2131427402;
        public static final int nm_uiview_ok = 2131427403;
        public static final int nm_uiview_start_game_cancle = 2131427404;
        public static final int nm_uiview_start_game_confirm = 2131427405;
        public static final int nm_uiview_start_game_desc = 2131427406;
        public static final int push_close = 2131427410;
        public static final int push_run = 2131427411;

        private string() {
        }
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131296265;
        public static final int nm_network_error = 2131296279;
        public static final int nm_promotion_view = 2131296286;
        public static final int nm_push_custom_notification_folded_view = 2131296287;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131296288;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131296289;
        public static final int nm_tos = 2131296290;

        private layout() {
        }
    }

    public static final class id {
        public static final int dialog_left_button = 2131165188;
        public static final int dialog_message_text = 2131165189;
        public static final int dialog_right_button = 2131165190;
        public static final int nm_promotion_bottom_layout = 2131165383;
        public static final int nm_promotion_checkbox = 2131165384;
        public static final int nm_promotion_closebutton = 2131165385;
        public static final int nm_promotion_error_layout = 2131165386;
        public static final int nm_promotion_framelayout = 2131165387;
        public static final int nm_promotion_imageview_layout = 2131165388;
        public static final int nm_promotion_layout = 2131165389;
        public static final int nm_promotion_link_webview_framelayout = 2131165390;
        public static final int nm_promotion_loading = 2131165391;
        public static final int nm_promotion_scrollview = 2131165392;
        public static final int nm_promotion_textview = 2131165393;
        public static final int nm_push_content = 2131165420;
        public static final int nm_push_content_image = 2131165421;
        public static final int nm_push_content_layout = 2131165422;
        public static final int nm_push_custom_notification = 2131165423;
        public static final int nm_push_icon_image = 2131165424;
        public static final int nm_push_time = 2131165425;
        public static final int nm_push_title = 2131165426;
        public static final int nm_tos_agree_layout = 2131165427;
        public static final int nm_tos_agree_total_layout = 2131165428;
        public static final int nm_tos_personal_button_layout = 2131165429;
        public static final int nm_tos_personal_cancel_button_layout = 2131165430;
        public static final int nm_tos_personal_cancel_imageview = 2131165431;
        public static final int nm_tos_personal_cancel_textview = 2131165432;
        public static final int nm_tos_personal_imageview = 2131165433;
        public static final int nm_tos_personal_layout = 2131165434;
        public static final int nm_tos_personal_progressbar = 2131165435;
        public static final int nm_tos_personal_textview = 2131165436;
        public static final int nm_tos_personal_webview = 2131165437;
        public static final int nm_tos_terms_button_layout = 2131165438;
        public static final int nm_tos_terms_cancel_button_layout = 2131165439;
        public static final int nm_tos_terms_cancel_imageview = 2131165440;
        public static final int nm_tos_terms_cancel_textview = 2131165441;
        public static final int nm_tos_terms_imageview = 2131165442;
        public static final int nm_tos_terms_layout = 2131165443;
        public static final int nm_tos_terms_progressbar = 2131165444;
        public static final int nm_tos_terms_textview = 2131165445;
        public static final int nm_tos_terms_webview = 2131165446;
        public static final int nm_tos_title = 2131165447;

        private id() {
        }
    }

    public static final class drawable {
        public static final int nm_dialog_background = 2131099811;
        public static final int nm_dialog_left_button = 2131099812;
        public static final int nm_dialog_right_button = 2131099813;
        public static final int nm_network_error_character = 2131099850;
        public static final int nm_progress = 2131099881;
        public static final int nm_promotion_checkbox = 2131099882;
        public static final int nm_promotion_checkbox_checked = 2131099883;
        public static final int nm_promotion_checkbox_drawable = 2131099884;
        public static final int nm_promotion_close_button = 2131099885;
        public static final int nm_promotion_close_button_drawable = 2131099886;
        public static final int nm_promotion_close_button_pressed = 2131099887;
        public static final int nm_promotion_progressbar = 2131099888;
        public static final int nm_promotion_progressbar_1 = 2131099889;
        public static final int nm_promotion_progressbar_2 = 2131099890;
        public static final int nm_promotion_progressbar_3 = 2131099891;
        public static final int nm_promotion_progressbar_4 = 2131099892;
        public static final int nm_promotion_title_background = 2131099893;
        public static final int nm_tos_agree = 2131099925;
        public static final int nm_tos_agree_background = 2131099926;
        public static final int nm_tos_agree_check = 2131099927;
        public static final int nm_tos_agree_check_pressed = 2131099928;
        public static final int nm_tos_agree_drawable = 2131099929;
        public static final int nm_tos_agree_pressed = 2131099930;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int uiview_gnb_height = 2131034176;
        public static final int uiview_gnb_left_button_width = 2131034177;
        public static final int uiview_gnb_right_button_width = 2131034178;

        private dimen() {
        }
    }
}
