package com.quarotia.billing.adapter;

public final class R {
	
	private R(){}

	public static final class string{
		private string(){}
		public final static int app_name = 0x7f0b0004;
		public final static int network_error = 0x7f0b0021;
    }
	
	public static final class layout {
		private layout(){}
		public final static int activity_officialcn = 0x7f090000;
		public final static int network_error = 0x7f090003;	}
	
	public static final class id{
		private id(){}
		public final static int error_layout = 0x7f070016;
		public final static int webview_Frame = 0x7f070134;
		public final static int webview_webview = 0x7f070138;
		public final static int webview_dimmed_stroke_view = 0x7f070136;
		public final static int webview_progressbar = 0x7f070137;
		public final static int webview_close = 0x7f070135;
    }
	
	public static final class drawable {
		private drawable(){}
		public final static int network_error_character = 0x7f060027;
		public final static int webview_dimmed_back_button = 0x7f06012b;
		public final static int webview_back_button = 0x7f060120;
		public final static int webview_close_button = 0x7f06012a;
		public final static int webview_do_not_show_today = 0x7f06012c;
		public final static int webview_progressbar = 0x7f060130;
		public final static int webview_refresh_button_drawable = 0x7f060132;
		public final static int webview_checkbox_drawable = 0x7f060129;
		public final static int webview_back_button_enabled = 0x7f060123;
		public final static int webview_share_button_enabled = 0x7f060137;
		public final static int webview_checkbox_checked = 0x7f060128;
		public final static int webview_forward_button_disabled = 0x7f06012d;
		public final static int webview_forward_button_enabled = 0x7f06012f;
		public final static int webview_refresh_button_enabled = 0x7f060133;
		public final static int webview_share_button_disabled = 0x7f060135;
		public final static int webview_stop_button_disabled = 0x7f060138;
		public final static int webview_round_rect = 0x7f060134;
		public final static int webview_forward_button_drawable = 0x7f06012e;
		public final static int webview_back_button_disabled = 0x7f060121;
		public final static int webview_stop_button_enabled = 0x7f06013a;
		public final static int webview_share_button_drawable = 0x7f060136;
		public final static int webview_refresh_button_disabled = 0x7f060131;
		public final static int webview_browser_button_enabled = 0x7f060126;
		public final static int webview_stop_button_drawable = 0x7f060139;
		public final static int webview_checkbox = 0x7f060127;
		public final static int webview_back_button_drawable = 0x7f060122;
		public final static int webview_browser_button_drawable = 0x7f060125;
		public final static int webview_browser_button_disabled = 0x7f060124;
	}
	
	public static final class dimen {
		private dimen(){}
		public final static int webview_controller_height = 0x7f050043;
		public static final int webview_progressbar_height = 0x7f050047;
		public static final int webview_gnb_button_height = 0x7f050044;
		public static final int webview_gnb_button_width = 0x7f050045;		public static final int webview_gnb_height = 0x7f050046;
	}
}
