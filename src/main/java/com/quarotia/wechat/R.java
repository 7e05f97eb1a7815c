package com.quarotia.wechat;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {
        }

        public static final int nm_confirm_dialog_no_titlebar = 0x7f090009;

        public static final int nm_network_error = 0x7f090017;

        public static final int nm_promotion_view = 0x7f09001e;
        
        public static final int nm_push_custom_notification_folded_view = 0x7f09001f;

        public static final int nm_push_custom_notification_unfolded_image_view = 0x7f090020;

        public static final int nm_push_custom_notification_unfolded_text_view = 0x7f090021;
    }
    
    public static final class id {
        private id() {
        }

        public static final int dialog_left_button = 0x7f070004;

        public static final int dialog_message_text = 0x7f070005;

        public static final int dialog_right_button = 0x7f070006;

        public static final int nm_promotion_bottom_layout = 0x7f0700c7;

        public static final int nm_promotion_checkbox = 0x7f0700c8;

        public static final int nm_promotion_closebutton = 0x7f0700c9;

        public static final int nm_promotion_error_layout = 0x7f0700ca;

        public static final int nm_promotion_framelayout = 0x7f0700cb;

        public static final int nm_promotion_imageview_layout = 0x7f0700cc;

        public static final int nm_promotion_layout = 0x7f0700cd;

        public static final int nm_promotion_link_webview_framelayout = 0x7f0700ce;

        public static final int nm_promotion_loading = 0x7f0700cf;

        public static final int nm_promotion_scrollview = 0x7f0700d0;

        public static final int nm_promotion_textview = 0x7f0700d1;

        public static final int nm_push_content = 0x7f0700ec;

        public static final int nm_push_content_image = 0x7f0700ed;

        public static final int nm_push_content_layout = 0x7f0700ee;

        public static final int nm_push_custom_notification = 0x7f0700ef;

        public static final int nm_push_icon_image = 0x7f0700f0;

        public static final int nm_push_time = 0x7f0700f1;

        public static final int nm_push_title = 0x7f0700f2;
    }

    public static final class string {
        private string() {
        }

        public static final int nm_account_permission_denied = 0x7f0b0022;

        public static final int nm_account_permission_rationale = 0x7f0b0023;

        public static final int nm_failed_to_purchase = 0x7f0b0035;

        public static final int nm_promotion_not_show_today = 0x7f0b003a;

        public static final int nm_promotion_unexpected_error = 0x7f0b003b;

        public static final int nm_uiview_download_game_cancle = 0x7f0b0047;

        public static final int nm_uiview_download_game_confirm = 0x7f0b0048;

        public static final int nm_uiview_download_game_desc = 0x7f0b0049;

        public static final int nm_uiview_network_error = 0x7f0b004a;

        public static final int nm_uiview_ok = 0x7f0b004b;

        public static final int nm_uiview_start_game_cancle = 0x7f0b004c;

        public static final int nm_uiview_start_game_confirm = 0x7f0b004d;

        public static final int nm_uiview_start_game_desc = 0x7f0b004e;

        public static final int push_close = 0x7f0b0052;

        public static final int push_run = 0x7f0b0053;
    }
    
    public static final class drawable {
        private drawable() {
        }

        public static final int nm_dialog_background = 0x7f0600a3;

        public static final int nm_dialog_left_button = 0x7f0600a4;
        
        public static final int nm_dialog_right_button = 0x7f0600a5;
        
        public static final int nm_network_error_character = 0x7f0600ca;
        
        public static final int nm_progress = 0x7f0600e9;
        
        public static final int nm_promotion_checkbox = 0x7f0600ea;

        public static final int nm_promotion_checkbox_checked = 0x7f0600eb;

        public static final int nm_promotion_checkbox_drawable = 0x7f0600ec;

        public static final int nm_promotion_close_button = 0x7f0600ed;

        public static final int nm_promotion_close_button_drawable = 0x7f0600ee;

        public static final int nm_promotion_close_button_pressed = 0x7f0600ef;

        public static final int nm_promotion_progressbar = 0x7f0600f0;

        public static final int nm_promotion_progressbar_1 = 0x7f0600f1;

        public static final int nm_promotion_progressbar_2 = 0x7f0600f2;

        public static final int nm_promotion_progressbar_3 = 0x7f0600f3;
        
        public static final int nm_promotion_progressbar_4 = 0x7f0600f4;
        
        public static final int nm_promotion_title_background = 0x7f0600f5;
    }
    
    public static final class dimen {
        private dimen() {
        }

        public static final int uiview_gnb_height = 0x7f050040;

        public static final int uiview_gnb_left_button_width = 0x7f050041;

        public static final int uiview_gnb_right_button_width = 0x7f050042;
    }
}
