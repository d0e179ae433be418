/*
 * Holds a flat table of named int identifiers, with one public static final field per entry and no
 * methods or instance state. Most fields are initialized inline, which makes them compile-time
 * constants, so any class that reads one gets the literal copied into its own bytecode. The three
 * blank finals declared without initializers get their values in the static block at the bottom,
 * which runs once when the class is first initialized; reads of those three go through the field
 * at run time. Values rise strictly from top to bottom, so declaration order and numeric order
 * agree.
 */
package app.resources;

/**
 * Every member is static, so nothing here needs an instance, and entries are read as
 * DrawableIds.name. Nothing in the class computes one value from another, so each number matters
 * only as written.
 */
public final class DrawableIds {
  /**
   * This is the first and smallest value in the table. From here down to abc_vector_test the
   * values step by exactly one per field, from 2131230729 to 2131230814, which is 86 consecutive
   * values for 86 fields. Because these are constant variables, changing a number here does not
   * change callers that are already compiled; each class that uses the field must be recompiled to
   * pick up the new value.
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
   * After abc_vector_test (2131230814) the sequence jumps to 2131230817, so 2131230815 and
   * 2131230816 belong to no field here. Gaps like this recur through the rest of the table.
   * Lookups go by field name, not by position, so the gaps do not shift any other entry.
   */
  public static final int accent_button_color = 2131230817;

  public static final int accent_button_hubs_near_me = 2131230819;

  public static final int accent_button_outline = 2131230820;

  public static final int accent_button_solid = 2131230821;

  public static final int accent_cursor = 2131230822;

  public static final int android_app_icon = 2131230825;

  public static final int avd_hide_password = 2131230826;

  public static final int avd_show_password = 2131230827;

  public static final int badge_background_for_marker = 2131230831;

  public static final int badge_background_for_marker_no_bikes = 2131230832;

  /**
   * bounce_guarantee and bounce_league_bg hold 2131230848 and 2131230849. The next inline value is
   * 2131230853, and the blank final below receives 2131230851 in the static block, so the
   * ascending order still holds even though that value is assigned apart from its neighbours.
   */
  public static final int bounce_guarantee = 2131230848;

  public static final int bounce_league_bg = 2131230849;

  /**
   * There is no initializer, so this is a blank final. Java requires the static block to assign it
   * exactly once before class initialization completes; removing that assignment, or adding a
   * second one, is a compile error. Because it is not a constant variable, it cannot be used as a
   * case label in a switch, unlike its inline neighbours.
   */
  public static final int bounce_notification_bg_icon;

  public static final int btn_checkbox_checked_mtrl = 2131230853;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230854;

  public static final int btn_checkbox_unchecked_mtrl = 2131230855;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230856;

  public static final int btn_radio_off_mtrl = 2131230857;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230858;

  public static final int btn_radio_on_mtrl = 2131230859;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230860;

  public static final int cancellation_charges_text_bg = 2131230866;

  public static final int circle_accent = 2131230890;

  public static final int circle_green = 2131230896;

  public static final int circle_grey = 2131230897;

  public static final int clear_icon = 2131230901;

  /**
   * common_full_open_on_phone takes 2131230904, and the eighteen common_google_signin_btn_* fields
   * after it run from 2131230905 to 2131230922 with no gaps, one per field in declaration order.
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

  public static final int custom_toast_bg = 2131230946;

  public static final int dark_green_rounded = 2131230949;

  public static final int dashed_line_horizontal = 2131230951;

  public static final int dashed_line_vertical = 2131230952;

  public static final int deselect_payment_method_temp = 2131230957;

  public static final int design_bottom_navigation_item_background = 2131230958;

  public static final int design_fab_background = 2131230959;

  public static final int design_ic_visibility = 2131230960;

  public static final int design_ic_visibility_off = 2131230961;

  public static final int design_password_eye = 2131230962;

  public static final int design_snackbar_background = 2131230963;

  public static final int dialog_bg = 2131230964;

  public static final int dl_front_placeholder_new_png = 2131230967;

  public static final int editbox_bg = 2131230974;

  public static final int editbox_bg_validation_failure = 2131230975;

  /**
   * This is the second blank final. The static block assigns it 2131231021, which falls between
   * editbox_bg_validation_failure (2131230975) and googleg_disabled_color_18 (2131231022),
   * directly before the latter. The same rule applies as for bounce_notification_bg_icon: exactly
   * one assignment, and no use as a switch case label.
   */
  public static final int google_play_icon;

  public static final int googleg_disabled_color_18 = 2131231022;

  public static final int googleg_standard_color_18 = 2131231023;

  public static final int green_button_rounded = 2131231027;

  public static final int green_rounded = 2131231029;

  public static final int green_rounded_border_bg = 2131231030;

  public static final int grey_button_disabled = 2131231032;

  public static final int grey_button_solid = 2131231033;

  public static final int grey_rectangle_shape = 2131231034;

  public static final int help_button_bg = 2131231036;

  public static final int help_button_purple_bg = 2131231037;

  public static final int help_icon_blue = 2131231039;

  public static final int hub_button_selector = 2131231040;

  public static final int ic_bounce = 2131231061;

  public static final int ic_bounce_full_splash = 2131231063;

  public static final int ic_cross_fill = 2131231095;

  public static final int ic_dot_fill = 2131231105;

  public static final int ic_info_warm_grey = 2131231148;

  public static final int ic_mtrl_chip_checked_black = 2131231199;

  public static final int ic_mtrl_chip_checked_circle = 2131231200;

  public static final int ic_mtrl_chip_close_circle = 2131231201;

  public static final int ic_radio_button_selected = 2131231231;

  public static final int ic_rejected_fill = 2131231234;

  public static final int ic_tick_fill = 2131231277;

  public static final int ic_warm_close = 2131231286;

  public static final int icon_back = 2131231290;

  public static final int illustration_postpaid = 2131231291;

  public static final int illustration_refund_initiated = 2131231293;

  public static final int image_chooser_cross = 2131231296;

  public static final int info_btn_black = 2131231301;

  public static final int info_button_bg = 2131231302;

  public static final int kyc_contents_bg_not_verified = 2131231313;

  public static final int mtrl_tabs_default_indicator = 2131231348;

  public static final int navigation_empty_icon = 2131231349;

  public static final int new_tag_bg = 2131231350;

  public static final int not_rounded_top = 2131231357;

  /**
   * notification_action_background through notify_panel_notification_icon_bg cover 2131231359 to
   * 2131231371 without a break, once 2131231370 from the static block is counted for
   * notification_transparent_icon. Without that field the run would have a one-value hole.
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

  /**
   * This is the third blank final, assigned 2131231370 in the static block. Reading a non-constant
   * static field triggers this class's initialization under the Java rules. A read from another
   * class therefore always sees the assigned value and never the default 0, unless the read
   * happens during a circular initialization that starts inside this class.
   */
  public static final int notification_transparent_icon;

  public static final int notify_panel_notification_icon_bg = 2131231371;

  /**
   * ok takes 2131231373, two above notify_panel_notification_icon_bg at 2131231371, so 2131231372
   * is unused. Names in this stretch sort alphabetically in the same order as their values.
   */
  public static final int ok = 2131231373;

  public static final int payment_method_card_logo = 2131231376;

  /**
   * The five payment_method_* fields take 2131231376 to 2131231380 in a row. The
   * penalty_warning_text_bg and pin fields after them continue the run to 2131231382 before the
   * next gap.
   */
  public static final int payment_method_lazypay_logo = 2131231377;

  public static final int payment_method_paytm_logo = 2131231378;

  public static final int payment_method_postpaid_icon = 2131231379;

  public static final int payment_method_wallet_logo = 2131231380;

  public static final int penalty_warning_text_bg = 2131231381;

  public static final int pin = 2131231382;

  public static final int places_ic_clear = 2131231384;

  public static final int places_ic_search = 2131231385;

  public static final int powered_by_google_dark = 2131231393;

  public static final int powered_by_google_light = 2131231394;

  /**
   * primary_button_bg through primary_progress_drawable hold five consecutive values, 2131231398
   * to 2131231402. The progress_drawable_disabled_dark_24 field that follows skips to 2131231405.
   */
  public static final int primary_button_bg = 2131231398;

  public static final int primary_button_round_disabled = 2131231399;

  public static final int primary_button_round_selected = 2131231400;

  public static final int primary_button_round_unselected = 2131231401;

  public static final int primary_progress_drawable = 2131231402;

  public static final int progress_drawable_disabled_dark_24 = 2131231405;

  public static final int radio_button_selector = 2131231408;

  public static final int red_border_rounded_bg = 2131231443;

  public static final int red_bordered_bg = 2131231444;

  public static final int referral_image = 2131231448;

  /**
   * In the rounded_accent_* run, 2131231466 and 2131231468 are skipped, so rounded_accent_24,
   * rounded_accent_dark_24 and rounded_accent_dark_solid sit two apart. From
   * rounded_accent_dark_solid at 2131231469, the fields step by one up to rounded_accent_solid at
   * 2131231475.
   */
  public static final int rounded_accent_24 = 2131231465;

  public static final int rounded_accent_dark_24 = 2131231467;

  public static final int rounded_accent_dark_solid = 2131231469;

  public static final int rounded_accent_disabled_24 = 2131231470;

  public static final int rounded_accent_gray_24 = 2131231471;

  public static final int rounded_accent_outline_24 = 2131231472;

  public static final int rounded_accent_outline_fill = 2131231473;

  public static final int rounded_accent_outline_fill_green = 2131231474;

  public static final int rounded_accent_solid = 2131231475;

  public static final int rounded_black = 2131231477;

  public static final int rounded_button_yellow = 2131231480;

  public static final int rounded_grey_dark_solid = 2131231494;

  public static final int rounded_grey_recharge = 2131231495;

  public static final int rounded_grey_solid = 2131231496;

  public static final int rounded_top_only_12 = 2131231500;

  public static final int rounded_yello_background = 2131231502;

  public static final int rounded_yello_background_white_border = 2131231503;

  public static final int rounded_yellow_24 = 2131231504;

  public static final int rounded_yellow_dark_24 = 2131231505;

  public static final int select_payment_method_temp = 2131231521;

  public static final int selectable_payment_method_tick = 2131231522;

  /**
   * splash_drawable at 2131231534 is followed by tooltip_frame_dark at 2131231554, a gap of twenty
   * values. It is one of the widest jumps between adjacent fields in the file.
   */
  public static final int splash_drawable = 2131231534;

  public static final int tooltip_frame_dark = 2131231554;

  public static final int tooltip_frame_light = 2131231555;

  public static final int trip_history_end_address_marker = 2131231563;

  public static final int trip_history_start_address_marker = 2131231564;

  public static final int upi_icon = 2131231568;

  public static final int upi_validated_icon = 2131231569;

  public static final int upload_icon = 2131231570;

  public static final int white_rounded_top_bg = 2131231580;

  public static final int yellow_border_bg = 2131231582;

  /**
   * This is the last and largest value, 2131231584. From 2131230729 to here the range holds 856
   * possible values, while the class declares 249 fields, so 607 numbers in the range belong to
   * none of them.
   */
  public static final int yellow_rounded_border_bg = 2131231584;

  // Assigned here rather than inline so these are not compile-time constants.
  static {
    // The existing note gives the reason for assigning here. The consequence is that this block is
    // the only place these three values are set, and it runs once, after the inline initializers
    // above, in textual order. 2131230851 keeps bounce_notification_bg_icon between
    // bounce_league_bg and btn_checkbox_checked_mtrl in the ascending sequence.
    bounce_notification_bg_icon = 2131230851;
    // 2131231021 places google_play_icon just before googleg_disabled_color_18 at 2131231022. A
    // second assignment to this field anywhere would not compile, because a blank final may be
    // definitely assigned only once.
    google_play_icon = 2131231021;
    // 2131231370 fills the slot between notification_tile_bg (2131231369) and
    // notify_panel_notification_icon_bg (2131231371). All three fields are set in this block, so
    // it must keep all three assignments for the class to compile.
    notification_transparent_icon = 2131231370;
  }
}
