/*
 * Maps names to fixed int values through public static final fields, so every field is a
 * compile-time constant that javac copies into each class compiled against it, and a changed value
 * takes effect there only after those classes are recompiled. The fields form two blocks: the
 * first sixteen ascend from 0x7f110025 to 0x7f110183, and the rest ascend from 0x7f110000 to
 * 0x7f110159. Each value of the first block falls into a gap of the second, so no two fields share
 * a value. The class has no state and no methods, and because the fields are constants they can
 * serve directly as switch case labels.
 */
package com.player;

/**
 * Declared final so it cannot be subclassed; no constructor is written, so Java still supplies a
 * public no-argument one, and an instance would carry nothing beyond the static fields.
 */
public final class StringIds {

    /**
     * First block: its values ascend but are not contiguous; 0x7f110025 sits in the second block's
     * gap between abc_toolbar_collapse_description (0x7f11001a) and cast_ad_label (0x7f11002d).
     */
    public static final int aspect_ratio = 0x7f110025;
    public static final int brightness = 0x7f11002a;
    /**
     * 0x7f110088 is the only field value between connect_sdk_picker_select_device (0x7f110083) and
     * extra_large (0x7f1100a1).
     */
    public static final int custom_subtitle = 0x7f110088;
    public static final int locked = 0x7f1100c5;
    /**
     * Takes 0x7f1100e1, the value skipped between mr_chooser_searching (0xe0) and
     * mr_controller_album_art (0xe2); ViewIds declares a field with this same name but value
     * 0x7f0a0165, so the class prefix decides which number a reference gets.
     */
    public static final int mr_chooser_title = 0x7f1100e1;
    /**
     * Takes 0x7f1100e6, the one value missing between mr_controller_collapse_group (0xe5) and
     * mr_controller_expand_group (0xe7).
     */
    public static final int mr_controller_disconnect = 0x7f1100e6;
    public static final int select_subtitle = 0x7f11014c;
    /**
     * subtitle_file (0x158) and subtitle_settings_language (0x15a) leave 0x159 between them, which
     * is held by subtitle_settings at the end of the second block, not by a field here.
     */
    public static final int subtitle_file = 0x7f110158;
    public static final int subtitle_settings_language = 0x7f11015a;
    public static final int subtitle_settings_shift = 0x7f11015b;
    public static final int subtitle_settings_size = 0x7f11015c;
    public static final int subtitles = 0x7f11015d;
    public static final int track_audio = 0x7f110167;
    public static final int unlocked = 0x7f11016e;
    public static final int volume = 0x7f110178;
    /**
     * The largest value in the class, 0x7f110183; it lies above the highest second-block value,
     * subtitle_settings at 0x7f110159.
     */
    public static final int without_subtitle = 0x7f110183;
    /**
     * Second block starts at 0x7f110000, the lowest value in the class; each field down to
     * abc_toolbar_collapse_description adds one, so 0x7f110000 through 0x7f11001a gives 27
     * consecutive fields.
     */
    public static final int abc_action_bar_home_description = 0x7f110000;
    public static final int abc_action_bar_up_description = 0x7f110001;
    public static final int abc_action_menu_overflow_description = 0x7f110002;
    public static final int abc_action_mode_done = 0x7f110003;
    public static final int abc_activity_chooser_view_see_all = 0x7f110004;
    public static final int abc_activitychooserview_choose_application = 0x7f110005;
    public static final int abc_capital_off = 0x7f110006;
    public static final int abc_capital_on = 0x7f110007;
    public static final int abc_menu_alt_shortcut_label = 0x7f110008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;
    public static final int abc_menu_delete_shortcut_label = 0x7f11000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f11000b;
    public static final int abc_menu_function_shortcut_label = 0x7f11000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f11000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f11000e;
    public static final int abc_menu_space_shortcut_label = 0x7f11000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f110010;
    public static final int abc_prepend_shortcut_label = 0x7f110011;
    public static final int abc_search_hint = 0x7f110012;
    public static final int abc_searchview_description_clear = 0x7f110013;
    public static final int abc_searchview_description_query = 0x7f110014;
    public static final int abc_searchview_description_search = 0x7f110015;
    public static final int abc_searchview_description_submit = 0x7f110016;
    public static final int abc_searchview_description_voice = 0x7f110017;
    public static final int abc_shareactionprovider_share_with = 0x7f110018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110019;
    public static final int abc_toolbar_collapse_description = 0x7f11001a;
    /**
     * Jump from 0x1a to 0x2d; inside that gap only aspect_ratio (0x25) and brightness (0x2a) from
     * the first block have values, and the rest of the gap is held by no field in this class.
     */
    public static final int cast_ad_label = 0x7f11002d;
    public static final int cast_casting_to_device = 0x7f11002e;
    public static final int cast_closed_captions = 0x7f11002f;
    public static final int cast_closed_captions_unavailable = 0x7f110030;
    public static final int cast_connecting_to_device = 0x7f110031;
    public static final int cast_disconnect = 0x7f110032;
    public static final int cast_dynamic_group_name_format = 0x7f110033;
    public static final int cast_expanded_controller_ad_image_description = 0x7f110034;
    public static final int cast_expanded_controller_ad_in_progress = 0x7f110035;
    public static final int cast_expanded_controller_background_image = 0x7f110036;
    public static final int cast_expanded_controller_live_head_description = 0x7f110037;
    public static final int cast_expanded_controller_live_stream_indicator = 0x7f110038;
    public static final int cast_expanded_controller_loading = 0x7f110039;
    public static final int cast_expanded_controller_skip_ad_label = 0x7f11003a;
    public static final int cast_expanded_controller_skip_ad_text = 0x7f11003b;
    public static final int cast_forward = 0x7f11003c;
    /**
     * The 10 and 30 in these names do not enter the values: cast_forward_10 and cast_forward_30
     * are simply adjacent at 0x3d and 0x3e, as cast_rewind_10 and cast_rewind_30 are at 0x4b and
     * 0x4c.
     */
    public static final int cast_forward_10 = 0x7f11003d;
    public static final int cast_forward_30 = 0x7f11003e;
    public static final int cast_intro_overlay_button_text = 0x7f11003f;
    public static final int cast_invalid_stream_duration_text = 0x7f110040;
    public static final int cast_invalid_stream_position_text = 0x7f110041;
    public static final int cast_live_label = 0x7f110042;
    public static final int cast_mute = 0x7f110043;
    public static final int cast_notification_connected_message = 0x7f110044;
    public static final int cast_notification_connecting_message = 0x7f110045;
    public static final int cast_notification_default_channel_name = 0x7f110046;
    public static final int cast_notification_disconnect = 0x7f110047;
    public static final int cast_pause = 0x7f110048;
    public static final int cast_play = 0x7f110049;
    public static final int cast_rewind = 0x7f11004a;
    public static final int cast_rewind_10 = 0x7f11004b;
    public static final int cast_rewind_30 = 0x7f11004c;
    public static final int cast_seek_bar = 0x7f11004d;
    public static final int cast_skip_next = 0x7f11004e;
    public static final int cast_skip_prev = 0x7f11004f;
    public static final int cast_stop = 0x7f110050;
    public static final int cast_stop_live_stream = 0x7f110051;
    public static final int cast_tracks_chooser_dialog_audio = 0x7f110052;
    public static final int cast_tracks_chooser_dialog_cancel = 0x7f110053;
    public static final int cast_tracks_chooser_dialog_closed_captions = 0x7f110054;
    public static final int cast_tracks_chooser_dialog_default_track_name = 0x7f110055;
    public static final int cast_tracks_chooser_dialog_none = 0x7f110056;
    public static final int cast_tracks_chooser_dialog_ok = 0x7f110057;
    public static final int cast_tracks_chooser_dialog_subtitles = 0x7f110058;
    public static final int cast_unmute = 0x7f110059;
    /**
     * Jump from 0x59 to 0x6a; no field in this class uses any value from 0x5a through 0x69.
     */
    public static final int common_google_play_services_enable_button = 0x7f11006a;
    public static final int common_google_play_services_enable_text = 0x7f11006b;
    public static final int common_google_play_services_enable_title = 0x7f11006c;
    public static final int common_google_play_services_install_button = 0x7f11006d;
    public static final int common_google_play_services_install_text = 0x7f11006e;
    public static final int common_google_play_services_install_title = 0x7f11006f;
    public static final int common_google_play_services_notification_channel_name = 0x7f110070;
    public static final int common_google_play_services_notification_ticker = 0x7f110071;
    public static final int common_google_play_services_unknown_issue = 0x7f110072;
    public static final int common_google_play_services_unsupported_text = 0x7f110073;
    public static final int common_google_play_services_update_button = 0x7f110074;
    public static final int common_google_play_services_update_text = 0x7f110075;
    public static final int common_google_play_services_update_title = 0x7f110076;
    public static final int common_google_play_services_updating_text = 0x7f110077;
    public static final int common_google_play_services_wear_update_text = 0x7f110078;
    public static final int common_open_on_phone = 0x7f110079;
    public static final int common_signin_button_text = 0x7f11007a;
    public static final int common_signin_button_text_long = 0x7f11007b;
    /**
     * Values 0x7c through 0x7e are skipped and held by no field in this class.
     */
    public static final int connect_sdk_connection_failed = 0x7f11007f;
    public static final int connect_sdk_pairing_pin_prompt_tv = 0x7f110080;
    public static final int connect_sdk_pairing_simple_prompt_tv = 0x7f110081;
    public static final int connect_sdk_pairing_simple_title_tv = 0x7f110082;
    public static final int connect_sdk_picker_select_device = 0x7f110083;
    public static final int extra_large = 0x7f1100a1;
    public static final int extra_small = 0x7f1100a2;
    /**
     * large (0xc3) and locked (0xc5) from the first block are the only values between extra_small
     * (0xa2) and mr_button_content_description (0xdb).
     */
    public static final int large = 0x7f1100c3;
    public static final int mr_button_content_description = 0x7f1100db;
    public static final int mr_cast_button_connected = 0x7f1100dc;
    public static final int mr_cast_button_connecting = 0x7f1100dd;
    public static final int mr_cast_button_disconnected = 0x7f1100de;
    public static final int mr_cast_dialog_title_view_placeholder = 0x7f1100df;
    public static final int mr_chooser_searching = 0x7f1100e0;
    /**
     * The value just below, 0xe1, is skipped here because mr_chooser_title in the first block
     * holds it.
     */
    public static final int mr_controller_album_art = 0x7f1100e2;
    public static final int mr_controller_casting_screen = 0x7f1100e3;
    public static final int mr_controller_close_description = 0x7f1100e4;
    public static final int mr_controller_collapse_group = 0x7f1100e5;
    /**
     * Steps from 0xe5 to 0xe7 because mr_controller_disconnect in the first block owns 0xe6.
     */
    public static final int mr_controller_expand_group = 0x7f1100e7;
    public static final int mr_controller_no_info_available = 0x7f1100e8;
    public static final int mr_controller_no_media_selected = 0x7f1100e9;
    public static final int mr_controller_pause = 0x7f1100ea;
    public static final int mr_controller_play = 0x7f1100eb;
    public static final int mr_controller_stop = 0x7f1100ec;
    public static final int mr_controller_stop_casting = 0x7f1100ed;
    public static final int mr_controller_volume_slider = 0x7f1100ee;
    public static final int mr_dialog_default_group_name = 0x7f1100ef;
    public static final int mr_dialog_groupable_header = 0x7f1100f0;
    public static final int mr_dialog_transferable_header = 0x7f1100f1;
    public static final int mr_system_route_name = 0x7f1100f2;
    public static final int mr_user_route_category_name = 0x7f1100f3;
    /**
     * ViewIds also has a field named normal, with value 0x7f0a01a7; statically importing both
     * classes and writing the bare name normal is a compile error for ambiguity, so qualify it
     * with the class.
     */
    public static final int normal = 0x7f110121;
    /**
     * select_subtitle (0x14c) from the first block is the only value between search_menu_title
     * (0x140) and share (0x14f).
     */
    public static final int search_menu_title = 0x7f110140;
    public static final int share = 0x7f11014f;
    public static final int small = 0x7f110153;
    public static final int status_bar_notification_info_overflow = 0x7f110157;
    /**
     * Ends the second block at 0x159, below first-block values 0x15a to 0x183; a new field must
     * avoid every value already taken in both blocks, not just the ones near its neighbours.
     */
    public static final int subtitle_settings = 0x7f110159;
}
