package com.dorrara.android;

public final class R {

    public static final class anim {
        public static final int dialog_enter = 0x7f040002;
        public static final int dialog_exit = 0x7f040003;
    }
    public static final class bool {
        public static final int gameball_enable = 0x7f080000;
        public static final int google_ad_enable = 0x7f080001;
    }
    public static final class color {
        public static final int black = 0x7f060003;
        public static final int greytranslucent = 0x7f060005;
        public static final int mpcolor = 0x7f060001;
        public static final int pay_divider_color = 0x7f060006;
        public static final int translucent = 0x7f060000;
        public static final int transparent = 0x7f060004;
        public static final int white = 0x7f060002;
    }
    public static final class drawable {
        public static final int bg = 0x7f020001;
        public static final int channelbtn = 0x7f020007;
        public static final int com_facebook_button_blue = 0x7f020008;
        public static final int com_facebook_button_blue_focused = 0x7f020009;
        public static final int com_facebook_button_blue_normal = 0x7f02000a;
        public static final int com_facebook_button_blue_pressed = 0x7f02000b;
        public static final int effect = 0x7f02005a;
        public static final int exchange_history_bg = 0x7f02005b;
        public static final int gameballback = 0x7f02005c;
        public static final int gameballhome = 0x7f02005d;
        public static final int gameballicon = 0x7f02005e;
        public static final int gameballinfo = 0x7f02005f;
        public static final int gameballinfores = 0x7f020060;
        public static final int gameballreward = 0x7f020061;
        public static final int gameballservice = 0x7f020062;
        public static final int gameballtask = 0x7f020063;
        public static final int layout_border = 0x7f020069;
        public static final int dorrara_area_light = 0x7f02006f;
        public static final int dorrara_common_button = 0x7f020070;
        public static final int dorrara_common_button_normal = 0x7f020071;
        public static final int dorrara_common_button_pressed = 0x7f020072;
        public static final int dorrara_guest_button = 0x7f020073;
        public static final int dorrara_guest_button_red_focused = 0x7f020074;
        public static final int dorrara_guest_button_red_normal = 0x7f020075;
        public static final int dorrara_guest_button_red_pressed = 0x7f020076;
        public static final int dorrara_logout = 0x7f020077;
        public static final int dorrara_logout_grey_focused = 0x7f020078;
        public static final int dorrara_logout_grey_normal = 0x7f020079;
        public static final int dorrara_logout_grey_pressed = 0x7f02007a;
        public static final int dorrara_logout_grey_pressed2 = 0x7f02007b;
        public static final int dorrara_pay_background = 0x7f02007c;
        public static final int dorrara_pay_button = 0x7f02007d;
        public static final int dorrara_pay_button_normal = 0x7f02007e;
        public static final int dorrara_pay_button_pressed = 0x7f02007f;
        public static final int dorrara_round_corners = 0x7f020080;
        public static final int myshape = 0x7f020081;
        public static final int product = 0x7f020084;
        public static final int progress_bar_layer = 0x7f020086;
        public static final int progress_foreground = 0x7f020087;
        public static final int reward_bg = 0x7f020089;
        public static final int user_info_bg = 0x7f02008e;
    }
    public static final class id {
        public static final int btn_cancel = 0x7f0a005b;
        public static final int btn_get = 0x7f0a006f;
        public static final int btn_submit = 0x7f0a005a;
        public static final int change_email_btn = 0x7f0a0060;
        public static final int exchange_history = 0x7f0a0061;
        public static final int exchange_history_detail = 0x7f0a0063;
        public static final int exchange_history_title = 0x7f0a0062;
        public static final int img_detail = 0x7f0a0067;
        public static final int img_reward = 0x7f0a0070;
        public static final int input_email = 0x7f0a0059;
        public static final int progress = 0x7f0a0054;
        public static final int progressinfo = 0x7f0a0055;
        public static final int reward_container = 0x7f0a0066;
        public static final int reward_detail_btn = 0x7f0a006e;
        public static final int reward_detail_description = 0x7f0a0068;
        public static final int reward_detail_description_content = 0x7f0a006a;
        public static final int reward_detail_description_title = 0x7f0a0069;
        public static final int reward_detail_flow = 0x7f0a006b;
        public static final int reward_detail_flow_content = 0x7f0a006d;
        public static final int reward_detail_flow_title = 0x7f0a006c;
        public static final int reward_list = 0x7f0a0064;
        public static final int reward_list_title = 0x7f0a0065;
        public static final int reward_scroll = 0x7f0a005c;
        public static final int text_description = 0x7f0a0071;
        public static final int user_info = 0x7f0a005d;
        public static final int user_info_detail = 0x7f0a005f;
        public static final int user_info_title = 0x7f0a005e;
        public static final int webview_home = 0x7f0a007b;
        public static final int webview_service = 0x7f0a007c;
    }
    public static final class layout {
        public static final int progressbar = 0x7f030014;
        public static final int view_email_bind = 0x7f030018;
        public static final int view_reward = 0x7f030019;
        public static final int view_reward_detail = 0x7f03001a;
        public static final int view_reward_item = 0x7f03001b;
        public static final int webview_home = 0x7f03001e;
        public static final int webview_service = 0x7f03001f;
    }
    public static final class string {
        public static final int appsflyer_dev_key = 0x7f070008;
        public static final int cs_email = 0x7f07000b;
        public static final int gameball_app_id = 0x7f070004;
        public static final int gameball_home = 0x7f070005;
        public static final int google_image_ad = 0x7f07000e;
        public static final int google_public_key = 0x7f07000c;
        public static final int google_testimage_ad = 0x7f070010;
        public static final int google_testvideo_ad = 0x7f070011;
        public static final int google_video_ad = 0x7f07000f;
        public static final int dorrara_app_id = 0x7f070000;
        public static final int dorrara_keys = 0x7f070001;
        public static final int dorrara_live_head = 0x7f070002;
        public static final int dorrara_public_key = 0x7f07000d;
        public static final int dorrara_sandbox_head = 0x7f070003;
        public static final int metaps_app_id = 0x7f07000a;
        public static final int sponsorpay_app_id = 0x7f070009;
        public static final int tapjoy_app_id = 0x7f070006;
        public static final int tapjoy_secret = 0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090007;
        public static final int CustomAlertDialogStyle = 0x7f090006;
        public static final int LoginDialog = 0x7f090001;
        public static final int MyButton = 0x7f090004;
        public static final int PaymentDialog = 0x7f090003;
        public static final int ProThemeOrange = 0x7f090005;
        public static final int ProgressBar = 0x7f090002;
        public static final int myStyle = 0x7f090000;
    }
}
