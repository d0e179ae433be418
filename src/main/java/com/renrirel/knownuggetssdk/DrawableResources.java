/*
 * Gives names to int identifiers for drawables, so callers can write DrawableResources.camera
 * instead of a bare number. The class is final and holds only public static final int fields with
 * literal initializers, with no methods and no state that changes. Each initializer is a
 * compile-time constant, so javac copies the number into any class that reads the field, and an
 * edited value reaches those classes only once they are recompiled. In declaration order the
 * values rise strictly, from 2131230729 on the first field to 2131231583 on the last, with unnamed
 * integers between some neighbours.
 */
package com.renrirel.knownuggetssdk;

/**
 * Because the class is final it cannot be subclassed, so no subclass can declare a field that
 * hides one of these names. No constructor is written, so Java supplies the default public one,
 * but every member is static and an instance would carry no data of its own.
 */
public final class DrawableResources {
  /**
   * The abc_ names make one unbroken run of 86 fields, from 2131230729 here to 2131230814 on
   * abc_vector_test, each one more than the field above it, so abc_btn_check_material, three
   * fields down, is 2131230732. These are constant expressions, so they can serve as case labels
   * in a switch over an int id, and because no two share a value such a switch never hits a
   * duplicate-label error.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;
  public static final int abc_action_bar_item_background_material = 2131230730;
  public static final int abc_btn_borderless_material = 2131230731;
  public static final int abc_btn_check_material = 2131230732;
  public static final int abc_btn_check_material_anim = 2131230733;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;
  public static final int abc_btn_colored_material = 2131230736;
  public static final int abc_btn_default_mtrl_shape = 2131230737;
  public static final int abc_btn_radio_material = 2131230738;
  public static final int abc_btn_radio_material_anim = 2131230739;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;
  public static final int abc_cab_background_internal_bg = 2131230744;
  public static final int abc_cab_background_top_material = 2131230745;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230746;
  public static final int abc_control_background_material = 2131230747;
  public static final int abc_dialog_material_background = 2131230748;
  public static final int abc_edit_text_material = 2131230749;
  public static final int abc_ic_ab_back_material = 2131230750;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;
  public static final int abc_ic_clear_material = 2131230752;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230753;
  public static final int abc_ic_go_search_api_material = 2131230754;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230756;
  public static final int abc_ic_menu_overflow_material = 2131230757;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230759;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230760;
  public static final int abc_ic_search_api_material = 2131230761;
  public static final int abc_ic_star_black_16dp = 2131230762;
  public static final int abc_ic_star_black_36dp = 2131230763;
  public static final int abc_ic_star_black_48dp = 2131230764;
  public static final int abc_ic_star_half_black_16dp = 2131230765;
  public static final int abc_ic_star_half_black_36dp = 2131230766;
  public static final int abc_ic_star_half_black_48dp = 2131230767;
  public static final int abc_ic_voice_search_api_material = 2131230768;
  public static final int abc_item_background_holo_dark = 2131230769;
  public static final int abc_item_background_holo_light = 2131230770;
  public static final int abc_list_divider_material = 2131230771;
  public static final int abc_list_divider_mtrl_alpha = 2131230772;
  public static final int abc_list_focused_holo = 2131230773;
  public static final int abc_list_longpressed_holo = 2131230774;
  public static final int abc_list_pressed_holo_dark = 2131230775;
  public static final int abc_list_pressed_holo_light = 2131230776;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230777;
  public static final int abc_list_selector_background_transition_holo_light = 2131230778;
  public static final int abc_list_selector_disabled_holo_dark = 2131230779;
  public static final int abc_list_selector_disabled_holo_light = 2131230780;
  public static final int abc_list_selector_holo_dark = 2131230781;
  public static final int abc_list_selector_holo_light = 2131230782;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230783;
  public static final int abc_popup_background_mtrl_mult = 2131230784;
  public static final int abc_ratingbar_indicator_material = 2131230785;
  public static final int abc_ratingbar_material = 2131230786;
  public static final int abc_ratingbar_small_material = 2131230787;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230788;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230789;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230790;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230791;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230792;
  public static final int abc_seekbar_thumb_material = 2131230793;
  public static final int abc_seekbar_tick_mark_material = 2131230794;
  public static final int abc_seekbar_track_material = 2131230795;
  public static final int abc_spinner_mtrl_am_alpha = 2131230796;
  public static final int abc_spinner_textfield_background_material = 2131230797;
  public static final int abc_switch_thumb_material = 2131230798;
  public static final int abc_switch_track_mtrl_alpha = 2131230799;
  public static final int abc_tab_indicator_material = 2131230800;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230801;
  public static final int abc_text_cursor_material = 2131230802;
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230803;
  public static final int abc_text_select_handle_left_mtrl_light = 2131230804;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230805;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131230806;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131230807;
  public static final int abc_text_select_handle_right_mtrl_light = 2131230808;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230809;
  public static final int abc_textfield_default_mtrl_alpha = 2131230810;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230811;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230812;
  public static final int abc_textfield_search_material = 2131230813;
  public static final int abc_vector_test = 2131230814;
  /**
   * accent_bg_outline_4dp carries the count on to 2131230815 and accent_btn_outline to 2131230816,
   * but add_image_white then jumps to 2131230823, so the six integers 2131230817 through
   * 2131230822 have no name in this class. A lookup that matches an incoming int against these
   * fields must allow for numbers in the span that match nothing.
   */
  public static final int accent_bg_outline_4dp = 2131230815;
  public static final int accent_btn_outline = 2131230816;
  public static final int add_image_white = 2131230823;
  public static final int add_remark_white = 2131230824;
  /**
   * avd_hide_password and avd_show_password hold 2131230826 and 2131230827, one apart, after a
   * skipped 2131230825. Both are plain ints, so passing one where the other was meant compiles and
   * runs without error, and only the name tells them apart.
   */
  public static final int avd_hide_password = 2131230826;
  public static final int avd_show_password = 2131230827;
  public static final int back_arrow_circle = 2131230828;
  public static final int background_item_selected = 2131230829;
  public static final int background_selected_day = 2131230830;
  /**
   * From background_selected_day at 2131230830 the values step by three to badge_cardview at
   * 2131230833, leaving 2131230831 and 2131230832 unnamed.
   */
  public static final int badge_cardview = 2131230833;
  public static final int badge_holder = 2131230834;
  public static final int bar_chart_active = 2131230835;
  public static final int bg_bottom_sheet_dialog = 2131230836;
  public static final int black_border = 2131230837;
  public static final int blue_button_bg = 2131230838;
  /**
   * blue_circle_bg (2131230840) and blue_tick_selector (2131230842) each come after a single
   * skipped integer, 2131230839 and 2131230841 respectively.
   */
  public static final int blue_circle_bg = 2131230840;
  public static final int blue_tick_selector = 2131230842;
  public static final int bluetooth_disabled = 2131230843;
  public static final int bookmark_active = 2131230844;
  public static final int bookmark_inactive = 2131230845;
  public static final int bottom_rounded_bg_accent = 2131230846;
  public static final int bottom_rounded_bg_accent_3dp = 2131230847;
  /**
   * br_round_bg_placeholder jumps from 2131230847 on the field above to 2131230852, so four
   * integers, 2131230848 to 2131230851, go unnamed before the btn_ fields begin.
   */
  public static final int br_round_bg_placeholder = 2131230852;
  /**
   * The eight btn_ fields run without a break from 2131230853 to 2131230860. The next name,
   * button_lightgrey, skips 2131230861 and holds 2131230862.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230853;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230854;
  public static final int btn_checkbox_unchecked_mtrl = 2131230855;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230856;
  public static final int btn_radio_off_mtrl = 2131230857;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230858;
  public static final int btn_radio_on_mtrl = 2131230859;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230860;
  public static final int button_lightgrey = 2131230862;
  /**
   * camera and camera_old are separate fields holding 2131230863 and 2131230864, so code comparing
   * an id with one of them does not match the other.
   */
  public static final int camera = 2131230863;
  public static final int camera_old = 2131230864;
  public static final int cancel = 2131230865;
  public static final int capsule_bg_accent = 2131230867;
  public static final int capsule_bg_green = 2131230868;
  /**
   * The eleven cardview fields are consecutive, from cardview at 2131230869 up to
   * cardview_yellow_read at 2131230879. Nothing here links a name to its distance from cardview,
   * so an id formed by adding an offset to cardview depends only on the present numbers, not on
   * any stated rule.
   */
  public static final int cardview = 2131230869;
  public static final int cardview_black = 2131230870;
  public static final int cardview_deadline_yellow = 2131230871;
  public static final int cardview_green = 2131230872;
  public static final int cardview_green_read = 2131230873;
  public static final int cardview_mic_read = 2131230874;
  public static final int cardview_purple = 2131230875;
  public static final int cardview_purple_read = 2131230876;
  public static final int cardview_red = 2131230877;
  public static final int cardview_yellow = 2131230878;
  public static final int cardview_yellow_read = 2131230879;
  public static final int cb_selector_blue = 2131230880;
  /**
   * checin_button_green (2131230881) and checkin_button_red (2131230887) are spelled differently,
   * so each must be written exactly as declared, and no field named checkin_button_green exists.
   * Between them, check holds 2131230882, checkboxselector 2131230883, and checked, checkin and
   * checkin2 hold 2131230884 to 2131230886.
   */
  public static final int checin_button_green = 2131230881;
  public static final int check = 2131230882;
  public static final int checkboxselector = 2131230883;
  public static final int checked = 2131230884;
  public static final int checkin = 2131230885;
  public static final int checkin2 = 2131230886;
  public static final int checkin_button_red = 2131230887;
  public static final int checkout = 2131230888;
  public static final int checkout2 = 2131230889;
  /**
   * circle_bg_accent at 2131230891 follows a skipped 2131230890, and circle_image_bg at 2131230898
   * follows two skipped values, 2131230896 and 2131230897, so the circle_ names are not one
   * contiguous block.
   */
  public static final int circle_bg_accent = 2131230891;
  public static final int circle_bg_blue = 2131230892;
  public static final int circle_bg_primary = 2131230893;
  public static final int circle_bg_red = 2131230894;
  public static final int circle_bg_white = 2131230895;
  public static final int circle_image_bg = 2131230898;
  public static final int circle_outline = 2131230899;
  /**
   * comment_active (2131230902) and comment_inactive (2131230903) are adjacent, as are many
   * _active and _inactive pairs in this class, but each is still its own int to compare against.
   */
  public static final int comment_active = 2131230902;
  public static final int comment_inactive = 2131230903;
  /**
   * The common_ names form a run of 19 consecutive values, 2131230904 to 2131230922. Names that
   * differ only by a _normal or _normal_background ending, such as the two icon_dark_normal fields
   * at 2131230907 and 2131230908, are distinct ids.
   */
  public static final int common_full_open_on_phone = 2131230904;
  public static final int common_google_signin_btn_icon_dark = 2131230905;
  public static final int common_google_signin_btn_icon_dark_focused = 2131230906;
  public static final int common_google_signin_btn_icon_dark_normal = 2131230907;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230908;
  public static final int common_google_signin_btn_icon_disabled = 2131230909;
  public static final int common_google_signin_btn_icon_light = 2131230910;
  public static final int common_google_signin_btn_icon_light_focused = 2131230911;
  public static final int common_google_signin_btn_icon_light_normal = 2131230912;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131230913;
  public static final int common_google_signin_btn_text_dark = 2131230914;
  public static final int common_google_signin_btn_text_dark_focused = 2131230915;
  public static final int common_google_signin_btn_text_dark_normal = 2131230916;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131230917;
  public static final int common_google_signin_btn_text_disabled = 2131230918;
  public static final int common_google_signin_btn_text_light = 2131230919;
  public static final int common_google_signin_btn_text_light_focused = 2131230920;
  public static final int common_google_signin_btn_text_light_normal = 2131230921;
  public static final int common_google_signin_btn_text_light_normal_background = 2131230922;
  /**
   * corner_ind (2131230923) and corner_indicator (2131230924) are two different fields despite the
   * shared start, and the shorter name is not an alias for the longer.
   */
  public static final int corner_ind = 2131230923;
  public static final int corner_indicator = 2131230924;
  public static final int course_completed_tick = 2131230925;
  public static final int crop__divider = 2131230926;
  public static final int crop__selectable_background = 2131230927;
  public static final int crop__texture = 2131230928;
  public static final int crop__tile = 2131230929;
  public static final int cross = 2131230930;
  /**
   * This is the widest jump in the first half of the class. cross holds 2131230930 and
   * currect_date_background holds 2131230943, so the twelve integers 2131230931 through 2131230942
   * have no name here.
   */
  public static final int currect_date_background = 2131230943;
  public static final int custom_indicator_bg = 2131230944;
  public static final int custom_seekbar_thumb = 2131230945;
  /**
   * dailog_half_red_bg at 2131230947, dashed_border at 2131230950 and date_picker_border at
   * 2131230953 follow one, two and two skipped values.
   */
  public static final int dailog_half_red_bg = 2131230947;
  public static final int dashed_border = 2131230950;
  public static final int date_picker_border = 2131230953;
  public static final int deadline_background = 2131230954;
  public static final int delete = 2131230955;
  public static final int delete_black = 2131230956;
  /**
   * The design_ fields run from 2131230958 to 2131230963 after a skipped 2131230957.
   * dialog_half_rounded_bg then skips 2131230964 and takes 2131230965.
   */
  public static final int design_bottom_navigation_item_background = 2131230958;
  public static final int design_fab_background = 2131230959;
  public static final int design_ic_visibility = 2131230960;
  public static final int design_ic_visibility_off = 2131230961;
  public static final int design_password_eye = 2131230962;
  public static final int design_snackbar_background = 2131230963;
  public static final int dialog_half_rounded_bg = 2131230965;
  public static final int dialog_half_rounded_bg_6dp = 2131230966;
  public static final int done_button = 2131230968;
  public static final int download1 = 2131230969;
  public static final int download_white = 2131230970;
  public static final int drop_down_triangle = 2131230971;
  public static final int drop_shadow_bottom = 2131230972;
  public static final int drop_shadow_top = 2131230973;
  public static final int edittext_border = 2131230976;
  /**
   * et_border_1 at 2131230983 comes seven integers past edittext_border at 2131230976, leaving
   * 2131230977 to 2131230982 unnamed.
   */
  public static final int et_border_1 = 2131230983;
  public static final int et_cursor_drawable = 2131230984;
  /**
   * The exo_ names are one run of 30 consecutive values, from 2131230985 up to 2131231014 on
   * exo_notification_stop. The controls_, icon_ and notification_ variants for the same word, such
   * as exo_controls_play at 2131230990 and exo_icon_play at 2131231002, are separate ids.
   */
  public static final int exo_controls_fastforward = 2131230985;
  public static final int exo_controls_fullscreen_enter = 2131230986;
  public static final int exo_controls_fullscreen_exit = 2131230987;
  public static final int exo_controls_next = 2131230988;
  public static final int exo_controls_pause = 2131230989;
  public static final int exo_controls_play = 2131230990;
  public static final int exo_controls_previous = 2131230991;
  public static final int exo_controls_repeat_all = 2131230992;
  public static final int exo_controls_repeat_off = 2131230993;
  public static final int exo_controls_repeat_one = 2131230994;
  public static final int exo_controls_rewind = 2131230995;
  public static final int exo_controls_shuffle_off = 2131230996;
  public static final int exo_controls_shuffle_on = 2131230997;
  public static final int exo_edit_mode_logo = 2131230998;
  public static final int exo_icon_fastforward = 2131230999;
  public static final int exo_icon_next = 2131231000;
  public static final int exo_icon_pause = 2131231001;
  public static final int exo_icon_play = 2131231002;
  public static final int exo_icon_previous = 2131231003;
  public static final int exo_icon_rewind = 2131231004;
  public static final int exo_icon_stop = 2131231005;
  public static final int exo_icon_vr = 2131231006;
  public static final int exo_notification_fastforward = 2131231007;
  public static final int exo_notification_next = 2131231008;
  public static final int exo_notification_pause = 2131231009;
  public static final int exo_notification_play = 2131231010;
  public static final int exo_notification_previous = 2131231011;
  public static final int exo_notification_rewind = 2131231012;
  public static final int exo_notification_small_icon = 2131231013;
  public static final int exo_notification_stop = 2131231014;
  /**
   * failed_horizontal (2131231016) follows a skipped 2131231015, and googleg_disabled_color_18
   * (2131231022) follows three skipped values, 2131231019 to 2131231021.
   */
  public static final int failed_horizontal = 2131231016;
  public static final int feed_active = 2131231017;
  public static final int feed_inactive = 2131231018;
  public static final int googleg_disabled_color_18 = 2131231022;
  public static final int googleg_standard_color_18 = 2131231023;
  public static final int grad_bottom_black = 2131231024;
  public static final int grad_top_bot = 2131231025;
  public static final int green_button = 2131231026;
  /**
   * group_2 at 2131231035 sits nine past green_button at 2131231026, and the first ic_ field then
   * sits six further on, at 2131231041.
   */
  public static final int group_2 = 2131231035;
  /**
   * The ic_ block spans 230 fields, from 2131231041 here to 2131231289 on ic_youtube_24dp. That
   * range covers 249 integers, so 19 inside it belong to no ic_ name, for example 2131231044
   * between ic_access_time_orange_24dp and ic_add_plus.
   */
  public static final int ic_access_time_black_24dp = 2131231041;
  public static final int ic_access_time_greyf4_24dp = 2131231042;
  public static final int ic_access_time_orange_24dp = 2131231043;
  public static final int ic_add_plus = 2131231045;
  public static final int ic_add_plus_green = 2131231046;
  public static final int ic_add_white_24dp = 2131231047;
  public static final int ic_arrow_back = 2131231048;
  public static final int ic_arrow_back_white = 2131231049;
  public static final int ic_arrow_down = 2131231050;
  public static final int ic_arrow_drop_down_white_24dp = 2131231051;
  public static final int ic_arrow_right = 2131231052;
  public static final int ic_assignment_24dp = 2131231053;
  public static final int ic_attachment = 2131231054;
  public static final int ic_attachment_blue = 2131231055;
  public static final int ic_back_arrow_33 = 2131231056;
  public static final int ic_back_arrow_white = 2131231057;
  public static final int ic_badge_star = 2131231058;
  public static final int ic_beacon_blue = 2131231059;
  public static final int ic_bookmark_black_24dp = 2131231060;
  /**
   * ic_calendar at 2131231064 is four past ic_bookmark_black_24dp at 2131231060, so 2131231061 to
   * 2131231063 are unnamed.
   */
  public static final int ic_calendar = 2131231064;
  public static final int ic_calendar_shift = 2131231065;
  public static final int ic_calendar_shift_blue = 2131231066;
  public static final int ic_cam_primary = 2131231067;
  public static final int ic_camera_alt_black_24dp = 2131231068;
  public static final int ic_camera_black_24dp = 2131231069;
  public static final int ic_camera_red = 2131231070;
  public static final int ic_cancel = 2131231071;
  public static final int ic_cancel_error_24dp = 2131231072;
  public static final int ic_chat_primary = 2131231073;
  public static final int ic_chat_primary_new = 2131231074;
  public static final int ic_chat_secondary = 2131231075;
  public static final int ic_chat_secondary_new = 2131231076;
  public static final int ic_check_circle_blue = 2131231077;
  public static final int ic_check_circle_grey = 2131231078;
  public static final int ic_check_in = 2131231079;
  public static final int ic_check_out = 2131231080;
  public static final int ic_check_primary_dark = 2131231081;
  public static final int ic_check_white_18dp = 2131231082;
  public static final int ic_checklist_primary = 2131231083;
  public static final int ic_checklist_secondary = 2131231084;
  public static final int ic_clear = 2131231085;
  /**
   * ic_clear, ic_clear_99 and ic_clear_cc are three ids, 2131231085 to 2131231087, and
   * ic_clear_white_24dp adds a fourth at 2131231088. The endings make them different fields, not
   * one id with options.
   */
  public static final int ic_clear_99 = 2131231086;
  public static final int ic_clear_cc = 2131231087;
  public static final int ic_clear_white_24dp = 2131231088;
  public static final int ic_clock = 2131231089;
  public static final int ic_clock_red = 2131231090;
  public static final int ic_close_33 = 2131231091;
  public static final int ic_close_99 = 2131231092;
  public static final int ic_close_white = 2131231093;
  public static final int ic_cross_circle = 2131231094;
  public static final int ic_cross_white = 2131231096;
  public static final int ic_danger = 2131231097;
  public static final int ic_danger_red = 2131231098;
  public static final int ic_date_blue = 2131231099;
  public static final int ic_delete = 2131231100;
  public static final int ic_delete_55 = 2131231101;
  public static final int ic_delete_black_24dp = 2131231102;
  public static final int ic_delete_white = 2131231103;
  public static final int ic_done_black_24dp = 2131231104;
  public static final int ic_double_angle_pointing_to_right = 2131231106;
  public static final int ic_double_arrow_left_bb = 2131231107;
  public static final int ic_double_arrow_right_bb = 2131231108;
  public static final int ic_double_left_chevron = 2131231109;
  public static final int ic_edit_black_24dp = 2131231110;
  public static final int ic_empty_dracula = 2131231111;
  public static final int ic_empty_zhihu = 2131231112;
  public static final int ic_enter = 2131231113;
  public static final int ic_eraser_white = 2131231114;
  public static final int ic_exit = 2131231115;
  public static final int ic_exit_to_app_77 = 2131231116;
  public static final int ic_fetching_24dp = 2131231117;
  public static final int ic_file = 2131231118;
  public static final int ic_file_download_black_24dp = 2131231119;
  public static final int ic_file_upload_black_24dp = 2131231120;
  public static final int ic_filter = 2131231121;
  public static final int ic_first_place = 2131231122;
  public static final int ic_form_gray = 2131231123;
  public static final int ic_form_primary_new = 2131231124;
  public static final int ic_form_secondary_new = 2131231125;
  public static final int ic_form_white = 2131231126;
  public static final int ic_fullscreen_24dp = 2131231127;
  public static final int ic_fullscreen_exit_24dp = 2131231128;
  public static final int ic_gallery = 2131231129;
  public static final int ic_gif = 2131231130;
  public static final int ic_group_avatar = 2131231131;
  public static final int ic_group_avatar_1 = 2131231132;
  public static final int ic_hard_disk = 2131231133;
  public static final int ic_home_primary = 2131231134;
  public static final int ic_home_primary_new = 2131231135;
  public static final int ic_home_secondary = 2131231136;
  public static final int ic_home_secondary_new = 2131231137;
  public static final int ic_hourglass_empty_24px = 2131231138;
  public static final int ic_id_card = 2131231139;
  /**
   * ic_image_add_green (2131231144) comes five past ic_id_card at 2131231139, leaving four
   * integers unnamed.
   */
  public static final int ic_image_add_green = 2131231144;
  public static final int ic_image_black_24dp = 2131231145;
  public static final int ic_info_button = 2131231146;
  public static final int ic_info_outline_accent_24dp = 2131231147;
  public static final int ic_information = 2131231149;
  public static final int ic_issue = 2131231150;
  public static final int ic_issue_close = 2131231151;
  public static final int ic_issue_file_icon_svg = 2131231152;
  public static final int ic_issue_location = 2131231153;
  public static final int ic_issue_pdf_icon_svg = 2131231154;
  public static final int ic_issue_photo = 2131231155;
  public static final int ic_issue_photo_1 = 2131231156;
  public static final int ic_issue_remark = 2131231157;
  public static final int ic_issue_remark_1 = 2131231158;
  public static final int ic_issue_share = 2131231159;
  public static final int ic_issue_start = 2131231160;
  public static final int ic_issue_status = 2131231161;
  public static final int ic_keyboard_arrow_down = 2131231162;
  public static final int ic_keyboard_arrow_left_aa = 2131231163;
  public static final int ic_keyboard_arrow_right_aa = 2131231164;
  public static final int ic_keyboard_arrow_right_gray = 2131231165;
  public static final int ic_keyboard_arrow_right_primary = 2131231166;
  public static final int ic_keyboard_voice_black_24dp = 2131231167;
  public static final int ic_kn_form_primary = 2131231168;
  public static final int ic_labor = 2131231169;
  public static final int ic_launcher = 2131231170;
  /**
   * ic_learn_primary (2131231171) and ic_learn_primary_ with its trailing underscore (2131231172)
   * are different fields, as are ic_learn_secondary and ic_learn_secondary_ at 2131231175 and
   * 2131231176. Dropping or adding that underscore picks the other id.
   */
  public static final int ic_learn_primary = 2131231171;
  public static final int ic_learn_primary_ = 2131231172;
  public static final int ic_learn_primary_new1 = 2131231173;
  public static final int ic_learn_primary_old = 2131231174;
  public static final int ic_learn_secondary = 2131231175;
  public static final int ic_learn_secondary_ = 2131231176;
  public static final int ic_learn_secondary_new = 2131231177;
  public static final int ic_learn_secondary_new1 = 2131231178;
  public static final int ic_location1_red = 2131231179;
  public static final int ic_location_disabled_black_24dp = 2131231180;
  public static final int ic_location_off_black_24dp = 2131231181;
  public static final int ic_location_on_black_24dp = 2131231182;
  public static final int ic_location_red = 2131231183;
  public static final int ic_map_red = 2131231184;
  public static final int ic_menu_24dp = 2131231185;
  public static final int ic_message_white_24dp = 2131231186;
  public static final int ic_mic_accent = 2131231187;
  public static final int ic_mic_primary = 2131231188;
  public static final int ic_mic_red = 2131231189;
  public static final int ic_microphone = 2131231190;
  public static final int ic_more_33 = 2131231191;
  public static final int ic_more_90 = 2131231192;
  public static final int ic_more_black = 2131231193;
  public static final int ic_more_hori_white = 2131231194;
  public static final int ic_more_primary_new = 2131231195;
  public static final int ic_more_secondary_new = 2131231196;
  public static final int ic_more_white = 2131231197;
  public static final int ic_mtrl_chip_checked_black = 2131231199;
  public static final int ic_mtrl_chip_checked_circle = 2131231200;
  public static final int ic_mtrl_chip_close_circle = 2131231201;
  public static final int ic_mute = 2131231202;
  public static final int ic_my_location_black_24dp = 2131231203;
  /**
   * ic_next at 2131231205 follows a skipped 2131231204. ic_previous later holds 2131231228, and
   * the two are unrelated ints.
   */
  public static final int ic_next = 2131231205;
  public static final int ic_notification = 2131231206;
  public static final int ic_notify_know = 2131231207;
  public static final int ic_pause_36dp = 2131231208;
  public static final int ic_pause_circle_filled_accent = 2131231209;
  public static final int ic_pause_circle_outline_black_24dp = 2131231210;
  public static final int ic_pdf_active = 2131231211;
  public static final int ic_pdf_file_black = 2131231212;
  public static final int ic_pdf_file_white = 2131231213;
  public static final int ic_pdf_inactive = 2131231214;
  public static final int ic_pdf_red = 2131231215;
  public static final int ic_pencil_white = 2131231216;
  public static final int ic_photo = 2131231217;
  public static final int ic_photo_camera_white_24dp = 2131231218;
  public static final int ic_play_36dp = 2131231219;
  public static final int ic_play_circle_filled = 2131231220;
  public static final int ic_play_circle_filled_accent = 2131231221;
  public static final int ic_play_circle_outline_black_24dp = 2131231222;
  public static final int ic_play_circle_outline_white_48dp = 2131231223;
  public static final int ic_plus_green = 2131231224;
  public static final int ic_plus_white = 2131231225;
  public static final int ic_preview_radio_off = 2131231226;
  public static final int ic_preview_radio_on = 2131231227;
  public static final int ic_previous = 2131231228;
  /**
   * The step changes often here: ic_qr_scan skips one value to 2131231230, ic_redo_white skips two
   * to 2131231233, and ic_remove_date skips one to 2131231235.
   */
  public static final int ic_qr_scan = 2131231230;
  public static final int ic_redo_white = 2131231233;
  public static final int ic_remove_date = 2131231235;
  public static final int ic_right_arrow_primary = 2131231236;
  public static final int ic_round_tick = 2131231237;
  public static final int ic_round_tick_primary = 2131231238;
  public static final int ic_save_white = 2131231239;
  public static final int ic_schedule_primary = 2131231240;
  public static final int ic_schedule_secondary = 2131231241;
  public static final int ic_search = 2131231242;
  public static final int ic_search_77 = 2131231243;
  public static final int ic_search_black = 2131231244;
  public static final int ic_search_primary = 2131231245;
  public static final int ic_search_secondary = 2131231246;
  public static final int ic_search_white = 2131231247;
  public static final int ic_second_place = 2131231248;
  public static final int ic_send_accent = 2131231249;
  public static final int ic_send_black_24dp = 2131231250;
  public static final int ic_send_blue = 2131231251;
  public static final int ic_send_green_24dp = 2131231252;
  public static final int ic_send_primary = 2131231253;
  public static final int ic_settings_tools_77 = 2131231254;
  public static final int ic_settings_tools_white = 2131231255;
  public static final int ic_severity_primary_24dp = 2131231256;
  public static final int ic_share_55 = 2131231257;
  public static final int ic_share_black_24dp = 2131231258;
  public static final int ic_share_white = 2131231259;
  public static final int ic_shift_break_icon = 2131231260;
  public static final int ic_shift_group_24px = 2131231261;
  public static final int ic_shift_primary_new = 2131231262;
  public static final int ic_shift_secondary_new = 2131231263;
  public static final int ic_shift_time_icon = 2131231264;
  public static final int ic_skip_next_black_24dp = 2131231265;
  public static final int ic_skip_previous_black_24dp = 2131231266;
  public static final int ic_star = 2131231267;
  public static final int ic_stop = 2131231268;
  public static final int ic_stop_black_24px = 2131231269;
  public static final int ic_task_primary = 2131231270;
  public static final int ic_task_primary_new = 2131231271;
  public static final int ic_task_secondary = 2131231272;
  public static final int ic_task_secondary_new = 2131231273;
  public static final int ic_task_status_active = 2131231274;
  public static final int ic_task_status_inactive = 2131231275;
  public static final int ic_third_place = 2131231276;
  public static final int ic_time_primary = 2131231278;
  public static final int ic_time_secondary = 2131231279;
  public static final int ic_time_secondary_new = 2131231280;
  public static final int ic_undo_white = 2131231281;
  public static final int ic_user = 2131231282;
  public static final int ic_user_avatar_1 = 2131231283;
  public static final int ic_video_cam_primary = 2131231284;
  public static final int ic_videocam_red = 2131231285;
  public static final int ic_warning = 2131231287;
  public static final int ic_warning_white_24dp = 2131231288;
  public static final int ic_youtube_24dp = 2131231289;
  /**
   * image_add_btn at 2131231294 is five past ic_youtube_24dp, the last ic_ field, so 2131231290 to
   * 2131231293 are unnamed.
   */
  public static final int image_add_btn = 2131231294;
  public static final int image_button_background = 2131231295;
  public static final int images_active = 2131231297;
  public static final int images_inactive = 2131231298;
  public static final int imgshadow = 2131231299;
  public static final int inaccurate = 2131231300;
  public static final int information = 2131231303;
  /**
   * The issue_ fields run from 2131231304 to 2131231307. The ic_issue fields are a separate run,
   * 2131231150 to 2131231161, so a name with the ic_ start is never the same id as one without it.
   */
  public static final int issue_divider_dot = 2131231304;
  public static final int issue_start_bg = 2131231305;
  public static final int issue_stop_bg = 2131231306;
  public static final int issue_type_round_corner_bg = 2131231307;
  public static final int iv_bg_selected = 2131231308;
  public static final int kn_audio_icon_read = 2131231309;
  public static final int kn_audio_icon_unread = 2131231310;
  public static final int kn_holo_circle = 2131231311;
  public static final int kn_solid_circle = 2131231312;
  /**
   * like_active at 2131231315 is three past kn_solid_circle at 2131231312, skipping 2131231313 and
   * 2131231314.
   */
  public static final int like_active = 2131231315;
  public static final int like_inactive = 2131231316;
  public static final int line_divider = 2131231317;
  public static final int line_gradient = 2131231318;
  public static final int line_indicator = 2131231319;
  public static final int loader = 2131231320;
  public static final int loader_placeholder = 2131231321;
  public static final int loading = 2131231322;
  public static final int loading_image = 2131231323;
  public static final int location = 2131231324;
  public static final int location_off = 2131231325;
  public static final int macro_notification_bg = 2131231326;
  /**
   * medal at 2131231334 comes eight integers after macro_notification_bg at 2131231326, and
   * mtrl_tabs_default_indicator at 2131231348 comes nine after micro_notification_bg at
   * 2131231339.
   */
  public static final int medal = 2131231334;
  public static final int media_edit_bg = 2131231335;
  public static final int mic_black = 2131231336;
  public static final int mic_blue = 2131231337;
  public static final int mic_white = 2131231338;
  public static final int micro_notification_bg = 2131231339;
  public static final int mtrl_tabs_default_indicator = 2131231348;
  public static final int navigation_empty_icon = 2131231349;
  public static final int new_task_active = 2131231351;
  public static final int new_task_inactive = 2131231352;
  public static final int new_task_inactive_grey = 2131231353;
  /**
   * next_icon (2131231354) and next_icon_ (2131231355) differ only by a trailing underscore, as do
   * prev_icon and prev_icon_ at 2131231395 and 2131231396. Each spelling names its own id.
   */
  public static final int next_icon = 2131231354;
  public static final int next_icon_ = 2131231355;
  public static final int no_internet = 2131231356;
  /**
   * The notification_ fields run consecutively from 2131231359 to 2131231369.
   * notify_panel_notification_icon_bg then skips one value to 2131231371.
   */
  public static final int notification_action_background = 2131231359;
  public static final int notification_bg = 2131231360;
  public static final int notification_bg_low = 2131231361;
  public static final int notification_bg_low_normal = 2131231362;
  public static final int notification_bg_low_pressed = 2131231363;
  public static final int notification_bg_normal = 2131231364;
  public static final int notification_bg_normal_pressed = 2131231365;
  public static final int notification_icon_background = 2131231366;
  public static final int notification_template_icon_bg = 2131231367;
  public static final int notification_template_icon_low_bg = 2131231368;
  public static final int notification_tile_bg = 2131231369;
  public static final int notify_panel_notification_icon_bg = 2131231371;
  public static final int nps_bg = 2131231372;
  /**
   * pause_blue at 2131231374 skips one value after nps_bg at 2131231372, and placeholderpattern at
   * 2131231383, two fields on, is eight past pause_button at 2131231375.
   */
  public static final int pause_blue = 2131231374;
  public static final int pause_button = 2131231375;
  public static final int placeholderpattern = 2131231383;
  public static final int places_ic_clear = 2131231384;
  public static final int places_ic_search = 2131231385;
  public static final int plane = 2131231386;
  public static final int play = 2131231387;
  public static final int play_arrow_36 = 2131231388;
  public static final int play_arrow_48 = 2131231389;
  public static final int play_button = 2131231390;
  public static final int plus_black = 2131231391;
  public static final int plus_green = 2131231392;
  public static final int powered_by_google_dark = 2131231393;
  public static final int powered_by_google_light = 2131231394;
  public static final int prev_icon = 2131231395;
  public static final int prev_icon_ = 2131231396;
  public static final int previous = 2131231397;
  /**
   * prime_button at 2131231403 skips five values past previous at 2131231397. previous and
   * prev_icon are separate ids despite the related names.
   */
  public static final int prime_button = 2131231403;
  public static final int progress = 2131231404;
  public static final int pull_indicator_bg = 2131231406;
  public static final int qr_overlay = 2131231407;
  /**
   * The six rating_ fields are consecutive, 2131231409 to 2131231414, and each _unselect_ field is
   * one above the field named without it, for example rating_min_bg at 2131231411 and
   * rating_min_unselect_bg at 2131231412.
   */
  public static final int rating_max_bg = 2131231409;
  public static final int rating_max_unselect_bg = 2131231410;
  public static final int rating_min_bg = 2131231411;
  public static final int rating_min_unselect_bg = 2131231412;
  public static final int rating_value_bg = 2131231413;
  public static final int rating_value_unselect_bg = 2131231414;
  /**
   * The rec_ and rect_ names form a run of 28 consecutive values, from 2131231415 here to
   * 2131231442 on rectangle_border.
   */
  public static final int rec_bg_inactive_accent = 2131231415;
  public static final int rec_dot = 2131231416;
  public static final int received_msg_bg = 2131231417;
  public static final int rect_bg_accent = 2131231418;
  public static final int rect_bg_black = 2131231419;
  public static final int rect_bg_blue = 2131231420;
  public static final int rect_bg_d8 = 2131231421;
  public static final int rect_bg_de = 2131231422;
  public static final int rect_bg_gray = 2131231423;
  public static final int rect_bg_green = 2131231424;
  public static final int rect_bg_grey_f4 = 2131231425;
  public static final int rect_bg_inactive_orange = 2131231426;
  public static final int rect_bg_leave_approve = 2131231427;
  public static final int rect_bg_leave_cancel = 2131231428;
  public static final int rect_bg_leave_reject = 2131231429;
  public static final int rect_bg_orange = 2131231430;
  public static final int rect_bg_orange_3dp = 2131231431;
  public static final int rect_bg_placeholder = 2131231432;
  public static final int rect_bg_primary = 2131231433;
  public static final int rect_bg_red = 2131231434;
  public static final int rect_bg_rounded = 2131231435;
  public static final int rect_bg_stroke_99 = 2131231436;
  public static final int rect_bg_white = 2131231437;
  public static final int rect_bg_yellow = 2131231438;
  public static final int rect_border_33 = 2131231439;
  public static final int rect_border_solid_white = 2131231440;
  public static final int rect_image_bg = 2131231441;
  public static final int rectangle_border = 2131231442;
  /**
   * red_box at 2131231445 skips two values after rectangle_border, and related_placeholder at
   * 2131231449 skips one after red_circle_bg.
   */
  public static final int red_box = 2131231445;
  public static final int red_button = 2131231446;
  public static final int red_circle_bg = 2131231447;
  public static final int related_placeholder = 2131231449;
  public static final int remark_active = 2131231450;
  public static final int remark_inactive = 2131231451;
  public static final int remark_seekbar_thumb = 2131231452;
  public static final int remark_text_box = 2131231453;
  public static final int retry_horizontal = 2131231454;
  public static final int reward = 2131231455;
  public static final int ripple_image_bg = 2131231456;
  public static final int rotate_left = 2131231457;
  public static final int rotate_right = 2131231458;
  public static final int round_bg = 2131231459;
  public static final int round_bg_placeholder_2dp = 2131231460;
  public static final int round_pause = 2131231461;
  public static final int round_play = 2131231462;
  public static final int round_progress_blue = 2131231463;
  public static final int round_rect_bg_blue = 2131231464;
  /**
   * This is the largest jump in the class. round_rect_bg_blue holds 2131231464 and
   * rounded_black_background holds 2131231478, so 13 integers are unnamed.
   * rounded_black_background and rounded_black_bg, at 2131231478 and 2131231479, are separate ids.
   */
  public static final int rounded_black_background = 2131231478;
  public static final int rounded_black_bg = 2131231479;
  public static final int rounded_corner1 = 2131231481;
  public static final int rounded_corner2 = 2131231482;
  public static final int rounded_corner_shift_absent = 2131231483;
  public static final int rounded_corner_shift_attended = 2131231484;
  public static final int rounded_corner_shift_late = 2131231485;
  public static final int rounded_corner_shift_scheduled = 2131231486;
  public static final int rounded_dialog_bg = 2131231487;
  public static final int rounded_dialog_bg_1 = 2131231488;
  public static final int rounded_dialog_bg_6dp = 2131231489;
  public static final int rounded_greenbutton = 2131231491;
  public static final int rounded_grey_border = 2131231493;
  public static final int rounded_indicator = 2131231497;
  public static final int rounded_rect_bg_accent = 2131231499;
  /**
   * roundedbutton_colorprimary at 2131231506 is seven past rounded_rect_bg_accent at 2131231499,
   * so 2131231500 to 2131231505 are unnamed.
   */
  public static final int roundedbutton_colorprimary = 2131231506;
  public static final int save_active = 2131231507;
  public static final int save_inactive = 2131231508;
  public static final int scrim = 2131231509;
  public static final int search_active = 2131231510;
  public static final int search_inactive = 2131231511;
  /**
   * The nine seekbar_ fields run consecutively from 2131231512 to 2131231520. The fill_ and
   * progress_ names for the same colour, such as seekbar_fill_blue at 2131231515 and
   * seekbar_progress_blue at 2131231518, are different ids.
   */
  public static final int seekbar_bg = 2131231512;
  public static final int seekbar_chat_primary = 2131231513;
  public static final int seekbar_fill_accent_light = 2131231514;
  public static final int seekbar_fill_blue = 2131231515;
  public static final int seekbar_fill_green = 2131231516;
  public static final int seekbar_fill_primary = 2131231517;
  public static final int seekbar_progress_blue = 2131231518;
  public static final int seekbar_progress_green = 2131231519;
  public static final int seekbar_progress_primary = 2131231520;
  public static final int send = 2131231523;
  public static final int sent_msg_bg = 2131231524;
  /**
   * The six severity_ fields, 2131231525 to 2131231530, are consecutive in the order the names
   * appear. severity_low (2131231527) is numerically above severity_high (2131231526) and below
   * severity_medium (2131231528), so comparing two of them with < reflects only declaration order.
   */
  public static final int severity_critical = 2131231525;
  public static final int severity_high = 2131231526;
  public static final int severity_low = 2131231527;
  public static final int severity_medium = 2131231528;
  public static final int severity_selected = 2131231529;
  public static final int severity_unselected = 2131231530;
  public static final int shape_rounded_corners = 2131231531;
  public static final int solid_circle = 2131231532;
  public static final int solid_white = 2131231533;
  /**
   * start_button and started_button hold 2131231536 and 2131231537 after two skipped values. The
   * names differ by two letters, and a slip between them still compiles.
   */
  public static final int start_button = 2131231536;
  public static final int started_button = 2131231537;
  public static final int stop_black = 2131231538;
  public static final int stop_icon = 2131231539;
  public static final int stop_white = 2131231540;
  public static final int stroke_circle = 2131231541;
  public static final int stroke_rect_accent = 2131231542;
  public static final int task_deadline_bg = 2131231543;
  public static final int task_icon = 2131231544;
  public static final int task_view_card = 2131231545;
  /**
   * text at 2131231547 follows a skipped 2131231546, and text_black at 2131231548 is a separate
   * id.
   */
  public static final int text = 2131231547;
  public static final int text_black = 2131231548;
  public static final int tick = 2131231549;
  public static final int title_message_toast_bg = 2131231550;
  public static final int tl_round_bg_placeholder = 2131231551;
  public static final int toolbar_gradient = 2131231553;
  public static final int tooltip_frame_dark = 2131231554;
  public static final int tooltip_frame_light = 2131231555;
  public static final int trans_buttonbg = 2131231557;
  public static final int transparentcircle = 2131231558;
  public static final int triangle = 2131231559;
  public static final int triangle_down = 2131231560;
  public static final int triangle_green = 2131231561;
  public static final int triangle_primary_color = 2131231562;
  /**
   * trophy at 2131231565 and unchecked at 2131231567 follow two skipped values and one skipped
   * value. unchecked and checked (2131230884) are unrelated numbers far apart.
   */
  public static final int trophy = 2131231565;
  public static final int unchecked = 2131231567;
  /**
   * vertical_failed at 2131231572 skips four values after unchecked, and vertical_loading and
   * vertical_retry follow at 2131231573 and 2131231574. The horizontal-ending names
   * failed_horizontal and retry_horizontal hold 2131231016 and 2131231454, far from these.
   */
  public static final int vertical_failed = 2131231572;
  public static final int vertical_loading = 2131231573;
  public static final int vertical_retry = 2131231574;
  public static final int video_cam_black = 2131231575;
  public static final int video_cam_green = 2131231576;
  public static final int video_cam_white = 2131231577;
  public static final int white_button = 2131231578;
  public static final int white_circle_bg = 2131231579;
  public static final int white_shape = 2131231581;
  /**
   * yellow_box ends the class at 2131231583, the largest value. From 2131230729 to here is a span
   * of 855 integers holding 681 names, so 174 integers in the span are unnamed. The top value is
   * 16252064 below Integer.MAX_VALUE, so every field is a positive int, and the difference between
   * any two fields is at most 854.
   */
  public static final int yellow_box = 2131231583;
}
