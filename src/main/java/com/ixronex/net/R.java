package com.ixronex.net;

public final class R {
    public static final class attr {
        public static final int select_dialog_multichoice = 2130771985;
        public static final int select_dialog_singlechoice = 2130771986;
    }

    public static final class array {
        public static final int xwalk_resources_list = 2131296264;
    }

    public static final class color {
        public static final int color_picker_background_color = 2131623999;
        public static final int color_picker_border_color = 2131624000;
        public static final int dropdown_dark_divider_color = 2131624030;
        public static final int dropdown_divider_color = 2131624031;
    }

    public static final class dimen {
        public static final int color_button_height = 2131361882;
        public static final int color_picker_gradient_margin = 2131361883;
        public static final int config_min_scaling_span = 2131361885;
        public static final int config_min_scaling_touch_major = 2131361886;
        public static final int dropdown_item_divider_height = 2131361905;
        public static final int dropdown_item_height = 2131361906;
        public static final int link_preview_overlay_radius = 2131361919;
    }

    public static final class drawable {
        public static final int color_button_background = 2130837595;
        public static final int color_picker_advanced_select_handle = 2130837597;
        public static final int color_picker_border = 2130837598;
        public static final int dropdown_popup_background = 2130837652;
        public static final int dropdown_popup_background_down = 2130837653;
        public static final int dropdown_popup_background_up = 2130837654;
        public static final int ic_menu_share_holo_light = 2130837695;
        public static final int ic_search = 2130837696;
        public static final int ondemand_overlay = 2130838142;
        public static final int refresh_blue = 2130838182;
        public static final int refresh_gray = 2130838183;
        public static final int verify_checkmark = 2130838290;
    }

    public static final class id {
        public static final int ampm = 2131690117;
        public static final int color_button_swatch = 2131690304;
        public static final int color_picker_advanced = 2131689775;
        public static final int color_picker_simple = 2131689776;
        public static final int date_picker = 2131689785;
        public static final int date_time_suggestion = 2131689787;
        public static final int date_time_suggestion_label = 2131689789;
        public static final int date_time_suggestion_value = 2131689788;
        public static final int dropdown_icon = 2131689793;
        public static final int dropdown_label = 2131689791;
        public static final int dropdown_label_wrapper = 2131689790;
        public static final int dropdown_popup_window = 2131689478;
        public static final int dropdown_sublabel = 2131689792;
        public static final int gradient = 2131689773;
        public static final int gradient_border = 2131689772;
        public static final int hour = 2131690111;
        public static final int milli = 2131690116;
        public static final int minute = 2131690112;
        public static final int more_colors_button = 2131689778;
        public static final int more_colors_button_border = 2131689777;
        public static final int pickers = 2131690271;
        public static final int position_in_year = 2131690272;
        public static final int second = 2131690114;
        public static final int second_colon = 2131690113;
        public static final int second_dot = 2131690115;
        public static final int seek_bar = 2131689774;
        public static final int select_action_menu_copy = 2131690309;
        public static final int select_action_menu_cut = 2131690308;
        public static final int select_action_menu_paste = 2131690310;
        public static final int select_action_menu_select_all = 2131690307;
        public static final int select_action_menu_share = 2131690311;
        public static final int select_action_menu_web_search = 2131690312;
        public static final int selected_color_view = 2131689780;
        public static final int selected_color_view_border = 2131689779;
        public static final int text = 2131689771;
        public static final int time_picker = 2131689786;
        public static final int title = 2131689547;
        public static final int year = 2131690273;
    }

    public static final class layout {
        public static final int color_picker_advanced_component = 2130968651;
        public static final int color_picker_dialog_content = 2130968652;
        public static final int color_picker_dialog_title = 2130968653;
        public static final int date_time_picker_dialog = 2130968656;
        public static final int date_time_suggestion = 2130968657;
        public static final int dropdown_item = 2130968660;
        public static final int multi_field_time_picker_dialog = 2130968788;
        public static final int two_field_date_picker = 2130968841;
    }

    public static final class menu {
        public static final int select_action_menu = 2131755012;
    }

    public static final class raw {
        public static final int xwalk = 2131165188;
    }

    public static final class string {
        public static final int accessibility_date_picker_month = 2131230734;
        public static final int accessibility_date_picker_week = 2131230735;
        public static final int accessibility_date_picker_year = 2131230736;
        public static final int accessibility_datetime_picker_date = 2131230737;
        public static final int accessibility_datetime_picker_time = 2131230738;
        public static final int accessibility_time_picker_ampm = 2131230739;
        public static final int accessibility_time_picker_hour = 2131230740;
        public static final int accessibility_time_picker_milli = 2131230741;
        public static final int accessibility_time_picker_minute = 2131230742;
        public static final int accessibility_time_picker_second = 2131230743;
        public static final int actionbar_share = 2131230744;
        public static final int actionbar_web_search = 2131230745;
        public static final int autofill_popup_content_description = 2131230746;
        public static final int color_picker_button_black = 2131230747;
        public static final int color_picker_button_blue = 2131230748;
        public static final int color_picker_button_cancel = 2131230749;
        public static final int color_picker_button_cyan = 2131230750;
        public static final int color_picker_button_green = 2131230751;
        public static final int color_picker_button_magenta = 2131230752;
        public static final int color_picker_button_more = 2131230753;
        public static final int color_picker_button_red = 2131230754;
        public static final int color_picker_button_set = 2131230755;
        public static final int color_picker_button_white = 2131230756;
        public static final int color_picker_button_yellow = 2131230757;
        public static final int color_picker_dialog_title = 2131230758;
        public static final int color_picker_hue = 2131230759;
        public static final int color_picker_saturation = 2131230760;
        public static final int color_picker_value = 2131230761;
        public static final int copy_to_clipboard_failure_message = 2131230762;
        public static final int crosswalk_install_title = 2131231069;
        public static final int date_picker_dialog_clear = 2131230763;
        public static final int date_picker_dialog_other_button_label = 2131230764;
        public static final int date_picker_dialog_set = 2131230765;
        public static final int date_picker_dialog_title = 2131230766;
        public static final int date_time_picker_dialog_title = 2131230767;
        public static final int decompression_progress_message = 2131231070;
        public static final int download_already_exists_toast = 2131231076;
        public static final int download_failed_device_not_found = 2131231077;
        public static final int download_failed_insufficient_space = 2131231078;
        public static final int download_failed_message = 2131231079;
        public static final int download_failed_time_out = 2131231080;
        public static final int download_failed_toast = 2131231081;
        public static final int download_finished_toast = 2131231082;
        public static final int download_no_permission_toast = 2131231083;
        public static final int download_progress_message = 2131231084;
        public static final int download_start_toast = 2131231085;
        public static final int http_auth_log_in = 2131231120;
        public static final int http_auth_password = 2131231121;
        public static final int http_auth_title = 2131231122;
        public static final int http_auth_user_name = 2131231123;
        public static final int js_alert_title = 2131231139;
        public static final int js_confirm_title = 2131231140;
        public static final int js_prompt_title = 2131231141;
        public static final int low_memory_error = 2131230768;
        public static final int market_open_failed_message = 2131231168;
        public static final int media_player_error_button = 2131230769;
        public static final int media_player_error_text_invalid_progressive_playback = 2131230770;
        public static final int media_player_error_text_unknown = 2131230771;
        public static final int media_player_error_title = 2131230772;
        public static final int media_player_loading_video = 2131230773;
        public static final int month_picker_dialog_title = 2131230774;
        public static final int opening_file_error = 2131230775;
        public static final int password_generation_popup_content_description = 2131230776;
        public static final int profiler_error_toast = 2131230777;
        public static final int profiler_no_storage_toast = 2131230778;
        public static final int profiler_started_toast = 2131230779;
        public static final int profiler_stopped_toast = 2131230780;
        public static final int ssl_alert_title = 2131231382;
        public static final int startup_architecture_mismatch_message = 2131231383;
        public static final int startup_architecture_mismatch_title = 2131231384;
        public static final int startup_newer_version_message = 2131231385;
        public static final int startup_newer_version_title = 2131231386;
        public static final int startup_not_found_message = 2131231387;
        public static final int startup_not_found_title = 2131231388;
        public static final int startup_older_version_message = 2131231389;
        public static final int startup_older_version_title = 2131231390;
        public static final int startup_signature_check_error_message = 2131231391;
        public static final int startup_signature_check_error_title = 2131231392;
        public static final int time_picker_dialog_am = 2131230781;
        public static final int time_picker_dialog_hour_minute_separator = 2131230782;
        public static final int time_picker_dialog_minute_second_separator = 2131230783;
        public static final int time_picker_dialog_pm = 2131230784;
        public static final int time_picker_dialog_second_subsecond_separator = 2131230785;
        public static final int time_picker_dialog_title = 2131230786;
        public static final int week_picker_dialog_title = 2131230787;
        public static final int xwalk_cancel = 2131231459;
        public static final int xwalk_close = 2131231460;
        public static final int xwalk_continue = 2131231461;
        public static final int xwalk_retry = 2131231462;
    }

    public static final class style {
        public static final int DropdownPopupWindow = 2131427363;
        public static final int SelectActionMenuShare = 2131427378;
        public static final int SelectActionMenuWebSearch = 2131427379;
        public static final int SelectPopupDialog = 2131427380;
    }

}
