/*
 * Binds names to fixed int values as public static final fields, so each is a compile-time
 * constant copied into every class compiled against it, and a changed value reaches those classes
 * only when they are recompiled. The fields sit in two blocks: the first twenty ascend from
 * 0x7f0a005d to 0x7f0a026b, and the remaining ones ascend from 0x7f0a0010 to 0x7f0a0291. Each
 * first-block value lands in a gap of the second block, so no two fields share a value. There is
 * no state and no method, and the constants can be used directly as switch case labels.
 */
package com.player;

/**
 * Final, so no subclass can add to it; Java gives it an implicit public no-argument constructor,
 * and an instance would hold nothing, since every member is static.
 */
public final class ViewIds {

    /**
     * 0x5d fills the one-value gap between audio_list_view (0x5c) and auto (0x5e) in the second
     * block.
     */
    public static final int audio_menu_item = 0x7f0a005d;
    /**
     * buffering_percent and buffering_view (0x71, 0x72) lie between bottom (0x6b) and button
     * (0x73); 0x6c through 0x70 are held by no field.
     */
    public static final int buffering_percent = 0x7f0a0071;
    public static final int buffering_view = 0x7f0a0072;
    /**
     * 0x85 sits between cast_button_type_skip_previous (0x84) and
     * cast_featurehighlight_help_text_body_view (0x86), splitting the cast_ names in the second
     * block.
     */
    public static final int cast_device_picker = 0x7f0a0085;
    /**
     * Right after image (0x10e) and before italic (0x112); 0x110 and 0x111 are used by no field.
     */
    public static final int info = 0x7f0a010f;
    /**
     * 0x1b3 falls between on (0x1b0) and parentPanel (0x1b7) of the second block.
     */
    public static final int overlay_view = 0x7f0a01b3;
    /**
     * The nine player_ fields from here to player_time take consecutive values 0x1c2 through
     * 0x1ca, all inside the second block's gap between parentPanel (0x1b7) and progressBar
     * (0x1d6).
     */
    public static final int player_aspect_ratio = 0x7f0a01c2;
    public static final int player_length = 0x7f0a01c3;
    public static final int player_play = 0x7f0a01c4;
    public static final int player_screen_lock = 0x7f0a01c5;
    public static final int player_screen_rotation = 0x7f0a01c6;
    /**
     * Separate from cast_seek_bar (0x7f0a008a) and seek_bar (0x7f0a0203) below; the three names
     * share wording but each value is its own.
     */
    public static final int player_seek_bar = 0x7f0a01c7;
    public static final int player_subtitles = 0x7f0a01c8;
    public static final int player_surface_view = 0x7f0a01c9;
    public static final int player_time = 0x7f0a01ca;
    /**
     * 0x236 sits one below subtitle_view (0x237) of the second block, and subtitles_view two lines
     * down is 0x239; these names differ by only a letter or two, so picking the wrong one silently
     * yields a different value.
     */
    public static final int subtitle_settings_number_picker = 0x7f0a0236;
    public static final int subtitles_view = 0x7f0a0239;
    /**
     * textPrimary and textSecondary (0x24f, 0x250) fill the gap between text2 (0x24d) and
     * textSpacerNoButtons (0x251); 0x24c and 0x24e are held by no field.
     */
    public static final int textPrimary = 0x7f0a024f;
    public static final int textSecondary = 0x7f0a0250;
    /**
     * Highest first-block value, 0x26b, yet several second-block fields go above it up to
     * wrap_content at 0x291; 0x26c between it and title_view (0x269) and tooltip (0x26d) is
     * unused.
     */
    public static final int toolbar = 0x7f0a026b;
    /**
     * The lowest value in the class, 0x7f0a0010, opening the second block.
     */
    public static final int accessibility_action_clickable_span = 0x7f0a0010;
    /**
     * The 32 custom actions 0 through 31 take consecutive values 0x11 through 0x30, but in the
     * text order of their names, not numeric order, so the number in a name is not an offset from
     * accessibility_custom_action_0.
     */
    public static final int accessibility_custom_action_0 = 0x7f0a0011;
    public static final int accessibility_custom_action_1 = 0x7f0a0012;
    /**
     * accessibility_custom_action_10 is 0x13, that is action_0 (0x11) plus 2, not plus 10, because
     * the string 10 sorts right after 1.
     */
    public static final int accessibility_custom_action_10 = 0x7f0a0013;
    public static final int accessibility_custom_action_11 = 0x7f0a0014;
    public static final int accessibility_custom_action_12 = 0x7f0a0015;
    public static final int accessibility_custom_action_13 = 0x7f0a0016;
    public static final int accessibility_custom_action_14 = 0x7f0a0017;
    public static final int accessibility_custom_action_15 = 0x7f0a0018;
    public static final int accessibility_custom_action_16 = 0x7f0a0019;
    public static final int accessibility_custom_action_17 = 0x7f0a001a;
    public static final int accessibility_custom_action_18 = 0x7f0a001b;
    public static final int accessibility_custom_action_19 = 0x7f0a001c;
    /**
     * Worked case: accessibility_custom_action_2 is 0x1d, twelve above action_0 (0x11), since all
     * of 10 through 19 sort before 2; code turning an index into one of these values has to look
     * up the field by name rather than add the index to action_0.
     */
    public static final int accessibility_custom_action_2 = 0x7f0a001d;
    public static final int accessibility_custom_action_20 = 0x7f0a001e;
    public static final int accessibility_custom_action_21 = 0x7f0a001f;
    public static final int accessibility_custom_action_22 = 0x7f0a0020;
    public static final int accessibility_custom_action_23 = 0x7f0a0021;
    public static final int accessibility_custom_action_24 = 0x7f0a0022;
    public static final int accessibility_custom_action_25 = 0x7f0a0023;
    public static final int accessibility_custom_action_26 = 0x7f0a0024;
    public static final int accessibility_custom_action_27 = 0x7f0a0025;
    public static final int accessibility_custom_action_28 = 0x7f0a0026;
    public static final int accessibility_custom_action_29 = 0x7f0a0027;
    public static final int accessibility_custom_action_3 = 0x7f0a0028;
    public static final int accessibility_custom_action_30 = 0x7f0a0029;
    public static final int accessibility_custom_action_31 = 0x7f0a002a;
    public static final int accessibility_custom_action_4 = 0x7f0a002b;
    public static final int accessibility_custom_action_5 = 0x7f0a002c;
    public static final int accessibility_custom_action_6 = 0x7f0a002d;
    public static final int accessibility_custom_action_7 = 0x7f0a002e;
    public static final int accessibility_custom_action_8 = 0x7f0a002f;
    public static final int accessibility_custom_action_9 = 0x7f0a0030;
    /**
     * action0 (0x31) follows accessibility_custom_action_9 (0x30) directly; despite the similar
     * ending it is a separate field from accessibility_custom_action_0.
     */
    public static final int action0 = 0x7f0a0031;
    public static final int action_bar = 0x7f0a0032;
    public static final int action_bar_activity_content = 0x7f0a0033;
    public static final int action_bar_container = 0x7f0a0034;
    public static final int action_bar_root = 0x7f0a0035;
    public static final int action_bar_spinner = 0x7f0a0036;
    public static final int action_bar_subtitle = 0x7f0a0037;
    public static final int action_bar_title = 0x7f0a0038;
    public static final int action_container = 0x7f0a0039;
    public static final int action_context_bar = 0x7f0a003a;
    public static final int action_divider = 0x7f0a003b;
    public static final int action_image = 0x7f0a003c;
    public static final int action_menu_divider = 0x7f0a003d;
    public static final int action_menu_presenter = 0x7f0a003e;
    public static final int action_mode_bar = 0x7f0a003f;
    public static final int action_mode_bar_stub = 0x7f0a0040;
    public static final int action_mode_close_button = 0x7f0a0041;
    public static final int action_text = 0x7f0a0042;
    public static final int actions = 0x7f0a0043;
    public static final int activity_chooser_view_content = 0x7f0a0044;
    public static final int ad_background_image_view = 0x7f0a0045;
    public static final int ad_container = 0x7f0a0046;
    public static final int ad_image_view = 0x7f0a0047;
    public static final int ad_in_progress_label = 0x7f0a0048;
    public static final int ad_label = 0x7f0a0049;
    public static final int ad_skip_button = 0x7f0a004a;
    public static final int ad_skip_text = 0x7f0a004b;
    /**
     * add (0x4c) closes the run of ad_ fields from 0x45; the next value, adjust_height, is 0x51,
     * so 0x4d through 0x50 are held by no field.
     */
    public static final int add = 0x7f0a004c;
    public static final int adjust_height = 0x7f0a0051;
    public static final int adjust_width = 0x7f0a0052;
    public static final int alertTitle = 0x7f0a0053;
    public static final int async = 0x7f0a005b;
    public static final int audio_list_view = 0x7f0a005c;
    public static final int auto = 0x7f0a005e;
    public static final int background_image_view = 0x7f0a0063;
    public static final int background_place_holder_image_view = 0x7f0a0064;
    public static final int blocking = 0x7f0a0069;
    public static final int blurred_background_image_view = 0x7f0a006a;
    public static final int bottom = 0x7f0a006b;
    public static final int button = 0x7f0a0073;
    public static final int buttonPanel = 0x7f0a0074;
    /**
     * Here, unlike the custom actions, suffix and value agree: button_0 through button_3 are 0x75
     * through 0x78, so button_3 = 0x75 + 3; this holds for these four fields only.
     */
    public static final int button_0 = 0x7f0a0075;
    public static final int button_1 = 0x7f0a0076;
    public static final int button_2 = 0x7f0a0077;
    public static final int button_3 = 0x7f0a0078;
    public static final int button_play_pause_toggle = 0x7f0a0079;
    public static final int cancel_action = 0x7f0a007a;
    /**
     * The cast_button_type_ fields run 0x7c through 0x84 without a break; 0x7b is unused and the
     * value right after the run, 0x85, belongs to cast_device_picker in the first block.
     */
    public static final int cast_button_type_closed_caption = 0x7f0a007c;
    public static final int cast_button_type_custom = 0x7f0a007d;
    public static final int cast_button_type_empty = 0x7f0a007e;
    public static final int cast_button_type_forward_30_seconds = 0x7f0a007f;
    public static final int cast_button_type_mute_toggle = 0x7f0a0080;
    public static final int cast_button_type_play_pause_toggle = 0x7f0a0081;
    public static final int cast_button_type_rewind_30_seconds = 0x7f0a0082;
    public static final int cast_button_type_skip_next = 0x7f0a0083;
    public static final int cast_button_type_skip_previous = 0x7f0a0084;
    public static final int cast_featurehighlight_help_text_body_view = 0x7f0a0086;
    public static final int cast_featurehighlight_help_text_header_view = 0x7f0a0087;
    public static final int cast_featurehighlight_view = 0x7f0a0088;
    public static final int cast_notification_id = 0x7f0a0089;
    /**
     * StringIds has a field of the same name with value 0x7f11004d; the two are unrelated numbers,
     * so the class name decides which is meant.
     */
    public static final int cast_seek_bar = 0x7f0a008a;
    public static final int center = 0x7f0a008b;
    public static final int checkbox = 0x7f0a0090;
    public static final int checked = 0x7f0a0091;
    public static final int chronometer = 0x7f0a0097;
    public static final int container_all = 0x7f0a00a1;
    public static final int container_current = 0x7f0a00a2;
    public static final int content = 0x7f0a00a3;
    public static final int contentPanel = 0x7f0a00a4;
    public static final int controllers = 0x7f0a00a6;
    public static final int custom = 0x7f0a00aa;
    public static final int customPanel = 0x7f0a00ab;
    public static final int dark = 0x7f0a00ad;
    public static final int decor_content_parent = 0x7f0a00b1;
    public static final int default_activity_button = 0x7f0a00b2;
    public static final int dialog_button = 0x7f0a00ba;
    public static final int edit_query = 0x7f0a00d4;
    public static final int end = 0x7f0a00d7;
    public static final int end_padder = 0x7f0a00d9;
    public static final int end_text = 0x7f0a00da;
    public static final int end_text_container = 0x7f0a00db;
    public static final int expand_activities_button = 0x7f0a00e1;
    public static final int expanded_controller_layout = 0x7f0a00e2;
    public static final int expanded_menu = 0x7f0a00e3;
    public static final int forever = 0x7f0a00f6;
    /**
     * Jumps from forever (0xf6) to 0xfe; 0xf7 through 0xfd are used by no field.
     */
    public static final int group_divider = 0x7f0a00fe;
    public static final int home = 0x7f0a0103;
    public static final int icon = 0x7f0a0106;
    public static final int icon_group = 0x7f0a0108;
    public static final int icon_only = 0x7f0a0109;
    public static final int icon_view = 0x7f0a010a;
    public static final int image = 0x7f0a010e;
    public static final int italic = 0x7f0a0112;
    public static final int item_touch_helper_previous_elevation = 0x7f0a0113;
    public static final int left = 0x7f0a011a;
    public static final int light = 0x7f0a011c;
    /**
     * line1 and line3 take adjacent values 0x11d and 0x11e; no line2 field exists, so the digits
     * in these names do not mark positions in the sequence.
     */
    public static final int line1 = 0x7f0a011d;
    public static final int line3 = 0x7f0a011e;
    public static final int listMode = 0x7f0a0120;
    public static final int list_item = 0x7f0a0121;
    public static final int live_indicator_dot = 0x7f0a0122;
    public static final int live_indicator_text = 0x7f0a0123;
    public static final int live_indicators = 0x7f0a0124;
    public static final int loading_indicator = 0x7f0a0125;
    public static final int media_actions = 0x7f0a013f;
    public static final int media_controller_compat_view_tag = 0x7f0a0140;
    public static final int message = 0x7f0a0141;
    /**
     * The mr_ fields from here to mr_volume_slider take 52 consecutive values, 0x14c through
     * 0x17f, with no value of the first block among them.
     */
    public static final int mr_art = 0x7f0a014c;
    public static final int mr_cast_checkbox = 0x7f0a014d;
    public static final int mr_cast_close_button = 0x7f0a014e;
    public static final int mr_cast_divider = 0x7f0a014f;
    public static final int mr_cast_group_icon = 0x7f0a0150;
    public static final int mr_cast_group_name = 0x7f0a0151;
    public static final int mr_cast_group_progress_bar = 0x7f0a0152;
    public static final int mr_cast_header_name = 0x7f0a0153;
    public static final int mr_cast_list = 0x7f0a0154;
    public static final int mr_cast_meta_art = 0x7f0a0155;
    public static final int mr_cast_meta_background = 0x7f0a0156;
    public static final int mr_cast_meta_black_scrim = 0x7f0a0157;
    public static final int mr_cast_meta_subtitle = 0x7f0a0158;
    public static final int mr_cast_meta_title = 0x7f0a0159;
    public static final int mr_cast_mute_button = 0x7f0a015a;
    public static final int mr_cast_route_icon = 0x7f0a015b;
    public static final int mr_cast_route_name = 0x7f0a015c;
    public static final int mr_cast_route_progress_bar = 0x7f0a015d;
    public static final int mr_cast_stop_button = 0x7f0a015e;
    public static final int mr_cast_volume_layout = 0x7f0a015f;
    public static final int mr_cast_volume_slider = 0x7f0a0160;
    public static final int mr_chooser_list = 0x7f0a0161;
    public static final int mr_chooser_route_desc = 0x7f0a0162;
    public static final int mr_chooser_route_icon = 0x7f0a0163;
    public static final int mr_chooser_route_name = 0x7f0a0164;
    /**
     * Shares its name with StringIds.mr_chooser_title (0x7f1100e1) while holding 0x7f0a0165, so
     * the two must be told apart by class.
     */
    public static final int mr_chooser_title = 0x7f0a0165;
    public static final int mr_close = 0x7f0a0166;
    public static final int mr_control_divider = 0x7f0a0167;
    public static final int mr_control_playback_ctrl = 0x7f0a0168;
    public static final int mr_control_subtitle = 0x7f0a0169;
    public static final int mr_control_title = 0x7f0a016a;
    public static final int mr_control_title_container = 0x7f0a016b;
    public static final int mr_custom_control = 0x7f0a016c;
    public static final int mr_default_control = 0x7f0a016d;
    public static final int mr_dialog_area = 0x7f0a016e;
    public static final int mr_expandable_area = 0x7f0a016f;
    public static final int mr_group_expand_collapse = 0x7f0a0170;
    public static final int mr_group_volume_route_name = 0x7f0a0171;
    public static final int mr_media_main_control = 0x7f0a0172;
    public static final int mr_name = 0x7f0a0173;
    public static final int mr_picker_close_button = 0x7f0a0174;
    public static final int mr_picker_header_name = 0x7f0a0175;
    public static final int mr_picker_list = 0x7f0a0176;
    public static final int mr_picker_route_icon = 0x7f0a0177;
    public static final int mr_picker_route_name = 0x7f0a0178;
    public static final int mr_picker_route_progress_bar = 0x7f0a0179;
    public static final int mr_playback_control = 0x7f0a017a;
    public static final int mr_title_bar = 0x7f0a017b;
    public static final int mr_volume_control = 0x7f0a017c;
    public static final int mr_volume_group_list = 0x7f0a017d;
    public static final int mr_volume_item_icon = 0x7f0a017e;
    public static final int mr_volume_slider = 0x7f0a017f;
    /**
     * Jumps from mr_volume_slider (0x17f) to 0x197; 0x180 through 0x196 are held by no field.
     */
    public static final int multiply = 0x7f0a0197;
    public static final int none = 0x7f0a01a6;
    /**
     * Same name as StringIds.normal (0x7f110121); with static imports of both classes, a bare
     * normal fails to compile as ambiguous.
     */
    public static final int normal = 0x7f0a01a7;
    public static final int notification_background = 0x7f0a01a9;
    public static final int notification_main_column = 0x7f0a01aa;
    public static final int notification_main_column_container = 0x7f0a01ab;
    public static final int off = 0x7f0a01af;
    public static final int on = 0x7f0a01b0;
    public static final int parentPanel = 0x7f0a01b7;
    /**
     * Follows the player_ run of the first block; 0x1cb through 0x1d5 are used by no field.
     */
    public static final int progressBar = 0x7f0a01d6;
    public static final int progress_circular = 0x7f0a01d7;
    public static final int progress_horizontal = 0x7f0a01d8;
    public static final int radio = 0x7f0a01d9;
    public static final int right = 0x7f0a01e3;
    public static final int right_icon = 0x7f0a01e5;
    public static final int right_side = 0x7f0a01e6;
    public static final int screen = 0x7f0a01ed;
    public static final int scrollIndicatorDown = 0x7f0a01ef;
    public static final int scrollIndicatorUp = 0x7f0a01f0;
    public static final int scrollView = 0x7f0a01f1;
    public static final int search_badge = 0x7f0a01f4;
    public static final int search_bar = 0x7f0a01f5;
    public static final int search_button = 0x7f0a01f6;
    public static final int search_close_btn = 0x7f0a01f7;
    public static final int search_edit_frame = 0x7f0a01f8;
    /**
     * Skips 0x1f9: search_edit_frame is 0x1f8 and no field in the class takes 0x1f9.
     */
    public static final int search_go_btn = 0x7f0a01fa;
    public static final int search_mag_icon = 0x7f0a01fb;
    public static final int search_plate = 0x7f0a01fc;
    public static final int search_src_text = 0x7f0a01fd;
    public static final int search_voice_btn = 0x7f0a01fe;
    /**
     * 0x203, distinct from player_seek_bar (0x1c7) and cast_seek_bar (0x8a).
     */
    public static final int seek_bar = 0x7f0a0203;
    public static final int seek_bar_indicators = 0x7f0a0204;
    public static final int select_dialog_listview = 0x7f0a0207;
    public static final int shortcut = 0x7f0a020e;
    public static final int spacer = 0x7f0a021b;
    public static final int split_action_bar = 0x7f0a021e;
    public static final int src_atop = 0x7f0a0222;
    public static final int src_in = 0x7f0a0223;
    public static final int src_over = 0x7f0a0224;
    public static final int standard = 0x7f0a0225;
    public static final int start = 0x7f0a0226;
    public static final int start_text = 0x7f0a022a;
    public static final int start_text_container = 0x7f0a022b;
    public static final int status_bar_latest_event_content = 0x7f0a022f;
    public static final int status_text = 0x7f0a0230;
    public static final int submenuarrow = 0x7f0a0233;
    public static final int submit_area = 0x7f0a0234;
    /**
     * Sits at 0x237 between subtitle_settings_number_picker (0x236) and subtitles_view (0x239) of
     * the first block; 0x238 is unused.
     */
    public static final int subtitle_view = 0x7f0a0237;
    public static final int tabMode = 0x7f0a023c;
    public static final int tab_host = 0x7f0a023d;
    /**
     * The tag_ fields occupy eight consecutive values, 0x23f through 0x246, ending at
     * tag_unhandled_key_listeners.
     */
    public static final int tag_accessibility_actions = 0x7f0a023f;
    public static final int tag_accessibility_clickable_spans = 0x7f0a0240;
    public static final int tag_accessibility_heading = 0x7f0a0241;
    public static final int tag_accessibility_pane_title = 0x7f0a0242;
    public static final int tag_screen_reader_focusable = 0x7f0a0243;
    public static final int tag_transition_group = 0x7f0a0244;
    public static final int tag_unhandled_key_event_manager = 0x7f0a0245;
    public static final int tag_unhandled_key_listeners = 0x7f0a0246;
    /**
     * text is 0x24b and text2 is 0x24d; 0x24c is used by no field, and the first block's
     * textPrimary takes 0x24f.
     */
    public static final int text = 0x7f0a024b;
    public static final int text2 = 0x7f0a024d;
    public static final int textSpacerNoButtons = 0x7f0a0251;
    public static final int textSpacerNoTitle = 0x7f0a0252;
    public static final int textTitle = 0x7f0a0254;
    public static final int text_list_view = 0x7f0a025e;
    public static final int time = 0x7f0a0265;
    public static final int title = 0x7f0a0266;
    public static final int titleDividerNoCustom = 0x7f0a0267;
    public static final int title_template = 0x7f0a0268;
    public static final int title_view = 0x7f0a0269;
    public static final int tooltip = 0x7f0a026d;
    public static final int tooltip_container = 0x7f0a026e;
    public static final int top = 0x7f0a026f;
    public static final int topPanel = 0x7f0a0270;
    public static final int unchecked = 0x7f0a027e;
    public static final int uniform = 0x7f0a027f;
    public static final int up = 0x7f0a0281;
    public static final int volume_item_container = 0x7f0a0286;
    public static final int wide = 0x7f0a028d;
    /**
     * The highest value in the class, 0x7f0a0291, closing the second block.
     */
    public static final int wrap_content = 0x7f0a0291;
}
