/*
 * Names color ids as static final int fields that other code reads by name. Every value but
 * feedback_submit_btn_color is an inline literal; that one is set by the static block during class
 * initialization. The ids run from 2131099648 at the top to 2131100232 at the bottom. Fields are
 * sorted by character code, so digits come first, then uppercase letters, then '_', then lowercase
 * letters. Only the calendar pair breaks the rising values, so the rest can be checked against
 * that rule line by line.
 */
package app.resources;

/**
 * Every member is static and the class keeps no state of its own. All fields but one are constant
 * variables, so the compiler copies their numbers into each class that reads them. Editing a value
 * here therefore reaches already-compiled callers only after they are rebuilt too.
 */
public final class ColorIds {

    /**
     * Entries run in name order, and apart from the pair noted further down, their values rise
     * with that order. No two names share a value, so a number maps back to at most one name in
     * this class.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
    /**
     * The first entries, 2131099648 through 2131099671, form one unbroken run with a step of
     * exactly one; the holes in the numbering begin only after it.
     */
    public static final int abc_background_cache_hint_selector_material_light = 2131099649;
    public static final int abc_btn_colored_borderless_text_material = 2131099650;
    public static final int abc_btn_colored_text_material = 2131099651;
    public static final int abc_color_highlight_material = 2131099652;
    public static final int abc_hint_foreground_material_dark = 2131099653;
    public static final int abc_hint_foreground_material_light = 2131099654;
    public static final int abc_input_method_navigation_guard = 2131099655;
    public static final int abc_primary_text_disable_only_material_dark = 2131099656;
    public static final int abc_primary_text_disable_only_material_light = 2131099657;
    public static final int abc_primary_text_material_dark = 2131099658;
    public static final int abc_primary_text_material_light = 2131099659;
    /**
     * Whole names are compared, so abc_search_url_text sorts before its three suffixed forms
     * (_normal, _pressed, _selected) and takes the lowest of their four consecutive values,
     * 2131099660.
     */
    public static final int abc_search_url_text = 2131099660;
    public static final int abc_search_url_text_normal = 2131099661;
    public static final int abc_search_url_text_pressed = 2131099662;
    public static final int abc_search_url_text_selected = 2131099663;
    public static final int abc_secondary_text_material_dark = 2131099664;
    public static final int abc_secondary_text_material_light = 2131099665;
    public static final int abc_tint_btn_checkable = 2131099666;
    public static final int abc_tint_default = 2131099667;
    public static final int abc_tint_edittext = 2131099668;
    public static final int abc_tint_seek_thumb = 2131099669;
    public static final int abc_tint_spinner = 2131099670;
    /**
     * Last value of the unbroken run. Any value placed between this and accent_material_dark must
     * be 2131099672 or 2131099673 to keep the rising order and stay unique.
     */
    public static final int abc_tint_switch_track = 2131099671;
    /**
     * Neighbouring values need not be consecutive. 2131099672 and 2131099673 are skipped between
     * abc_tint_switch_track (2131099671) and this entry, so no id may be worked out from another
     * by adding an offset.
     */
    public static final int accent_material_dark = 2131099674;
    public static final int accent_material_light = 2131099675;
    /**
     * almost_white (2131099676) and apple_view_color (2131099679) leave 2131099677 and 2131099678
     * without a name, so neither number belongs to any field here.
     */
    public static final int almost_white = 2131099676;
    public static final int apple_view_color = 2131099679;
    public static final int apple_view_color_dark = 2131099680;
    public static final int apply_coupon_buttontextcolor = 2131099681;
    public static final int avail_fragment_bg_color = 2131099682;
    public static final int avail_loc_heading = 2131099683;
    public static final int background_floating_material_dark = 2131099684;
    public static final int background_floating_material_light = 2131099685;
    public static final int background_material_dark = 2131099686;
    public static final int background_material_light = 2131099687;
    /**
     * This is another gap: background_material_light is 2131099687 and this entry is 2131099690,
     * so a loop stepping by one from a known id would land on numbers with no name here.
     */
    public static final int black = 2131099690;
    public static final int black_new = 2131099691;
    public static final int black_overlay = 2131099692;
    public static final int black_toast_color = 2131099693;
    /**
     * A one-number hole: blue is 2131099694 and blue_selected is 2131099696, so 2131099695 has no
     * field even though the two names are adjacent.
     */
    public static final int blue = 2131099694;
    public static final int blue_selected = 2131099696;
    public static final int blueberry = 2131099697;
    public static final int border_color = 2131099698;
    /**
     * 2131099699 is unused: border_color is 2131099698 and this is 2131099700. After it the six
     * bright_foreground entries run on without a hole to 2131099705.
     */
    public static final int bright_foreground_disabled_material_dark = 2131099700;
    public static final int bright_foreground_disabled_material_light = 2131099701;
    public static final int bright_foreground_inverse_material_dark = 2131099702;
    public static final int bright_foreground_inverse_material_light = 2131099703;
    public static final int bright_foreground_material_dark = 2131099704;
    public static final int bright_foreground_material_light = 2131099705;
    /**
     * 2131099706 is skipped before brown_grey. Five more numbers, 2131099709 to 2131099713, are
     * skipped between brownish_grey (2131099708) and button_material_dark (2131099714).
     */
    public static final int brown_grey = 2131099707;
    public static final int brownish_grey = 2131099708;
    public static final int button_material_dark = 2131099714;
    public static final int button_material_light = 2131099715;
    public static final int calendar_date_month_textcolor = 2131099716;
    public static final int calendar_days_bgcolor = 2131099717;
    public static final int calendar_days_textcolor = 2131099718;
    /**
     * Declaration order is by name, not by value. This entry is 2131099720 while
     * calendar_prompt_textcolor below it is 2131099719, so a search over these values in file
     * order must not assume they are sorted.
     */
    public static final int calendar_disabled_date = 2131099720;
    /**
     * The swap stays local. The eleven values from calendar_date_month_textcolor (2131099716) to
     * call_us_cta_color (2131099726) still cover every number in that range once, so only the
     * order inside it breaks, not the set.
     */
    public static final int calendar_prompt_textcolor = 2131099719;
    public static final int calendar_range_mode_selectioncolor = 2131099721;
    public static final int calendar_range_text_color = 2131099722;
    public static final int calendar_selected_date_bg = 2131099723;
    public static final int calendar_single_mode_current_month_textcolor = 2131099724;
    public static final int calendar_single_mode_current_year_textcolor = 2131099725;
    public static final int call_us_cta_color = 2131099726;
    public static final int cancel_booking_background = 2131099727;
    public static final int canel_text_bg = 2131099728;
    public static final int card_logo_bg_color = 2131099729;
    public static final int cardview_dark_background = 2131099730;
    public static final int cardview_light_background = 2131099731;
    public static final int cardview_shadow_end_color = 2131099732;
    public static final int cardview_shadow_start_color = 2131099733;
    public static final int cashback_info_background = 2131099734;
    public static final int charges_bg = 2131099735;
    /**
     * charges_bg is 2131099735 and this is 2131099738, so 2131099736 and 2131099737 carry no name.
     */
    public static final int clear_dues_cta_text_color = 2131099738;
    public static final int clear_dues_snackbar_bg_color = 2131099739;
    public static final int closed_hub_background = 2131099740;
    /**
     * Fifteen numbers, 2131099741 through 2131099755, lie between closed_hub_background and
     * colorAccent. "closed" sorts before "colorAccent" because 'l' comes before 'o' in the second
     * letter.
     */
    public static final int colorAccent = 2131099756;
    public static final int colorAccentDark = 2131099757;
    public static final int colorAccentLight = 2131099758;
    /**
     * The color names are sparse: colorAccentLight is 2131099758, colorBlack 2131099761,
     * colorEtText 2131099770 and colorGreen 2131099772. Treating the group as one block of ids
     * would pick up unnamed numbers.
     */
    public static final int colorBlack = 2131099761;
    public static final int colorEtText = 2131099770;
    public static final int colorGreen = 2131099772;
    public static final int colorGreyTitle = 2131099774;
    public static final int colorHint = 2131099775;
    public static final int colorPrimary = 2131099777;
    public static final int colorPrimaryDark = 2131099779;
    public static final int colorPrimaryDarkTrans = 2131099780;
    public static final int colorPrimaryNew = 2131099781;
    public static final int colorTextBlack = 2131099789;
    public static final int colorTextOrange = 2131099790;
    public static final int colorWhite = 2131099791;
    /**
     * Uppercase letters come before '_' and '_' before lowercase letters, which is why colorWhite
     * (2131099791) precedes color_green_theme (2131099794). Both precede
     * common_google_signin_btn_text_dark because 'l' comes before 'm'.
     */
    public static final int color_green_theme = 2131099794;
    public static final int common_google_signin_btn_text_dark = 2131099796;
    public static final int common_google_signin_btn_text_dark_default = 2131099797;
    public static final int common_google_signin_btn_text_dark_disabled = 2131099798;
    public static final int common_google_signin_btn_text_dark_focused = 2131099799;
    public static final int common_google_signin_btn_text_dark_pressed = 2131099800;
    public static final int common_google_signin_btn_text_light = 2131099801;
    public static final int common_google_signin_btn_text_light_default = 2131099802;
    public static final int common_google_signin_btn_text_light_disabled = 2131099803;
    public static final int common_google_signin_btn_text_light_focused = 2131099804;
    public static final int common_google_signin_btn_text_light_pressed = 2131099805;
    public static final int common_google_signin_btn_tint = 2131099806;
    public static final int commutePlanColorPrimary = 2131099807;
    public static final int commute_plan_divider_color = 2131099808;
    public static final int commute_plan_payment_header_color = 2131099809;
    public static final int commute_plan_subscriptions_list_active_text_color = 2131099810;
    public static final int commute_plan_subscriptions_list_expired_text_color = 2131099811;
    public static final int commute_plan_subscriptions_list_scheduled_text_color = 2131099812;
    /**
     * Six numbers, 2131099813 through 2131099818, fall between the last commute_plan entry
     * (2131099812) and dark_grey (2131099819).
     */
    public static final int dark_grey = 2131099819;
    public static final int darker_color = 2131099820;
    public static final int dashed_line_color = 2131099821;
    public static final int datebarcolor = 2131099822;
    public static final int defaultTextColor = 2131099823;
    public static final int default__divider_color = 2131099824;
    /**
     * defaultTextColor (2131099823) sorts first because 'T' is below '_'. default__divider_color
     * (2131099824) comes next because its second '_' is below 'c'. Four numbers, 2131099825 to
     * 2131099828, are then skipped before default_color.
     */
    public static final int default_color = 2131099829;
    public static final int default_grey = 2131099830;
    public static final int design_bottom_navigation_shadow_color = 2131099831;
    /**
     * Twenty-one numbers, 2131099832 through 2131099852, lie between
     * design_bottom_navigation_shadow_color (2131099831) and this entry, the widest hole among the
     * design entries.
     */
    public static final int design_default_color_primary = 2131099853;
    public static final int design_default_color_primary_dark = 2131099854;
    public static final int design_error = 2131099859;
    public static final int design_fab_shadow_end_color = 2131099860;
    public static final int design_fab_shadow_mid_color = 2131099861;
    public static final int design_fab_shadow_start_color = 2131099862;
    public static final int design_fab_stroke_end_inner_color = 2131099863;
    public static final int design_fab_stroke_end_outer_color = 2131099864;
    public static final int design_fab_stroke_top_inner_color = 2131099865;
    public static final int design_fab_stroke_top_outer_color = 2131099866;
    /**
     * design_fab_stroke_top_outer_color is 2131099866 and this is 2131099868, so 2131099867 has no
     * field between them.
     */
    public static final int design_snackbar_background_color = 2131099868;
    public static final int dim_foreground_disabled_material_dark = 2131099869;
    public static final int dim_foreground_disabled_material_light = 2131099870;
    public static final int dim_foreground_material_dark = 2131099871;
    public static final int dim_foreground_material_light = 2131099872;
    public static final int divider_color_transparent = 2131099873;
    public static final int divider_feedback_color = 2131099874;
    public static final int document_head_color = 2131099875;
    public static final int document_upload_bg_border_color = 2131099876;
    public static final int document_upload_doc_status_text_color = 2131099877;
    /**
     * Twenty-four numbers, 2131099878 through 2131099901, are skipped between
     * document_upload_doc_status_text_color (2131099877) and editbox_bg_color (2131099902).
     */
    public static final int editbox_bg_color = 2131099902;
    public static final int emerald = 2131099903;
    public static final int error_color_material_dark = 2131099904;
    public static final int error_color_material_light = 2131099905;
    /**
     * Three numbers, 2131099906 to 2131099908, are skipped before expandable_color, and four more,
     * 2131099910 to 2131099913, before feedback_green at 2131099914.
     */
    public static final int expandable_color = 2131099909;
    public static final int feedback_green = 2131099914;
    public static final int feedback_location_text_color = 2131099915;
    public static final int feedback_rating_subtext_color = 2131099916;
    /**
     * This field is declared blank and given its value in the static block below, so unlike its
     * neighbours it is not a compile-time constant. Readers load it at run time instead of
     * inlining it, which means it cannot serve as a switch case label or an annotation argument.
     * Turning it into an initialized declaration would make it inlined like the rest.
     */
    public static final int feedback_submit_btn_color;
    /**
     * With feedback_submit_btn_color at 2131099917, the values 2131099914 through 2131099928 form
     * an unbroken run of fifteen. Only fourteen of them are literals that readers copy in; the
     * fifteenth is loaded when read.
     */
    public static final int foreground_material_dark = 2131099918;
    public static final int foreground_material_light = 2131099919;
    public static final int freshchat_category_alt_text_bg = 2131099920;
    public static final int freshchat_channel_alt_text_bg = 2131099921;
    public static final int freshchat_contact_us_btn_bg_normal = 2131099922;
    public static final int freshchat_contact_us_btn_bg_pressed = 2131099923;
    public static final int freshchat_notification_accent_color = 2131099924;
    public static final int gray_background = 2131099925;
    public static final int gray_bg = 2131099926;
    public static final int green = 2131099927;
    public static final int greenDark = 2131099928;
    public static final int greyButton = 2131099930;
    public static final int greyButtonDark = 2131099931;
    public static final int grey_darkest = 2131099932;
    public static final int grey_darkest_light = 2131099933;
    public static final int grey_darkest_medium = 2131099934;
    public static final int highlight_grey = 2131099936;
    public static final int highlighted_text_material_dark = 2131099937;
    public static final int highlighted_text_material_light = 2131099938;
    public static final int hub_intro_background = 2131099939;
    public static final int image_chooser_divider_color = 2131099940;
    public static final int indigo = 2131099941;
    public static final int instructions_bg = 2131099942;
    public static final int item_selector = 2131099949;
    /**
     * The largest hole in the class: item_selector is 2131099949 and
     * kyc_rejected_snackbar_bg_color is 2131100023, so the 73 numbers between them have no field.
     */
    public static final int kyc_rejected_snackbar_bg_color = 2131100023;
    public static final int kyc_verified_snackbar_bg_color = 2131100024;
    public static final int license_plate_color = 2131100025;
    public static final int light_mustard = 2131100026;
    public static final int line_default = 2131100027;
    public static final int line_focused = 2131100028;
    public static final int line_selected = 2131100029;
    public static final int longride_divider = 2131100030;
    public static final int marigold = 2131100031;
    public static final int material_blue_grey_800 = 2131100032;
    public static final int material_blue_grey_900 = 2131100033;
    public static final int material_blue_grey_950 = 2131100034;
    public static final int material_deep_teal_200 = 2131100035;
    public static final int material_deep_teal_500 = 2131100036;
    public static final int material_grey_100 = 2131100037;
    public static final int material_grey_300 = 2131100038;
    /**
     * Names compare as text, not as numbers. material_grey_50 (2131100039) sits between
     * material_grey_300 and material_grey_600 because "5" sorts after "3" and before "6"; the
     * trailing digits carry no numeric order of their own.
     */
    public static final int material_grey_50 = 2131100039;
    public static final int material_grey_600 = 2131100040;
    public static final int material_grey_800 = 2131100041;
    public static final int material_grey_850 = 2131100042;
    public static final int material_grey_900 = 2131100043;
    /**
     * Eighteen numbers, 2131100044 through 2131100061, are skipped here. The mtrl entries that
     * follow skip more numbers one at a time, such as 2131100063, 2131100065 and 2131100069.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 2131100062;
    public static final int mtrl_bottom_nav_item_tint = 2131100064;
    public static final int mtrl_btn_bg_color_selector = 2131100066;
    public static final int mtrl_btn_ripple_color = 2131100067;
    public static final int mtrl_btn_stroke_color_selector = 2131100068;
    public static final int mtrl_btn_text_btn_ripple_color = 2131100070;
    public static final int mtrl_btn_text_color_disabled = 2131100071;
    public static final int mtrl_btn_text_color_selector = 2131100072;
    public static final int mtrl_btn_transparent_bg_color = 2131100073;
    public static final int mtrl_chip_background_color = 2131100078;
    public static final int mtrl_chip_close_icon_tint = 2131100079;
    public static final int mtrl_chip_ripple_color = 2131100080;
    public static final int mtrl_chip_text_color = 2131100082;
    public static final int mtrl_fab_ripple_color = 2131100089;
    /**
     * Eleven numbers, 2131100090 through 2131100100, are skipped after mtrl_fab_ripple_color. Six
     * more, 2131100083 to 2131100088, were skipped just before it, after mtrl_chip_text_color.
     */
    public static final int mtrl_scrim_color = 2131100101;
    public static final int mtrl_tabs_colored_ripple_color = 2131100102;
    public static final int mtrl_tabs_icon_color_selector = 2131100103;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131100104;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131100105;
    public static final int mtrl_tabs_ripple_color = 2131100106;
    public static final int mtrl_text_btn_text_color_selector = 2131100107;
    public static final int mtrl_textinput_default_box_stroke_color = 2131100108;
    public static final int mtrl_textinput_disabled_color = 2131100109;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131100110;
    /**
     * mtrl_textinput_filled_box_default_background_color is 2131100110 and this is 2131100112, so
     * 2131100111 carries no name.
     */
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100112;
    public static final int mustard = 2131100113;
    public static final int nav_kyc_status_approved_color = 2131100114;
    public static final int nav_kyc_status_pending_color = 2131100115;
    public static final int navigationBarColor = 2131100116;
    public static final int notification_action_color_filter = 2131100118;
    public static final int notification_icon_bg_color = 2131100119;
    public static final int notification_material_background_media_default_color = 2131100120;
    public static final int orange = 2131100121;
    public static final int payment_dues_help_color = 2131100123;
    public static final int payment_red = 2131100124;
    public static final int pending_status_bg_border_color = 2131100125;
    public static final int pending_status_bg_color = 2131100126;
    public static final int pickup_alert = 2131100127;
    public static final int pipe_color = 2131100128;
    public static final int place_autocomplete_prediction_primary_text = 2131100129;
    public static final int place_autocomplete_prediction_primary_text_highlight = 2131100130;
    public static final int place_autocomplete_prediction_secondary_text = 2131100131;
    public static final int place_autocomplete_search_hint = 2131100132;
    public static final int place_autocomplete_search_text = 2131100133;
    public static final int place_autocomplete_separator = 2131100134;
    public static final int poly_line_direct = 2131100135;
    public static final int poly_line_walk = 2131100136;
    /**
     * Four numbers, 2131100137 through 2131100140, are skipped between poly_line_walk (2131100136)
     * and this entry. After it the primary entries run without a hole to 2131100154.
     */
    public static final int primary_dark_material_dark = 2131100141;
    public static final int primary_dark_material_light = 2131100142;
    public static final int primary_material_dark = 2131100143;
    public static final int primary_material_light = 2131100144;
    public static final int primary_text_default_material_dark = 2131100145;
    public static final int primary_text_default_material_light = 2131100146;
    public static final int primary_text_disabled_material_dark = 2131100147;
    public static final int primary_text_disabled_material_light = 2131100148;
    public static final int product_card_background = 2131100149;
    public static final int profile_card_bottom = 2131100150;
    public static final int profile_hint_color = 2131100151;
    public static final int profile_later_textcolor = 2131100152;
    public static final int profile_submit_background = 2131100153;
    public static final int profile_submit_textcolor = 2131100154;
    /**
     * Two numbers, 2131100155 and 2131100156, are skipped before red, and three more, 2131100158
     * to 2131100160, between red and rejected_status_bg_border_color.
     */
    public static final int red = 2131100157;
    public static final int rejected_status_bg_border_color = 2131100161;
    public static final int rejected_status_bg_color = 2131100162;
    public static final int request_bike_color = 2131100163;
    public static final int reward_done_layout_border_color = 2131100164;
    public static final int reward_done_layout_fill_color = 2131100165;
    public static final int reward_layout_border_color = 2131100166;
    public static final int reward_layout_fill_color = 2131100167;
    public static final int rich_blue = 2131100168;
    public static final int ripple_material_dark = 2131100169;
    public static final int ripple_material_light = 2131100170;
    public static final int round_button_green = 2131100171;
    public static final int rupee_color = 2131100172;
    public static final int search_item_border = 2131100173;
    /**
     * search_item_border is 2131100173 and this is 2131100175, so 2131100174 has no field.
     */
    public static final int secondary_text_default_material_dark = 2131100175;
    public static final int secondary_text_default_material_light = 2131100176;
    public static final int secondary_text_disabled_material_dark = 2131100177;
    public static final int secondary_text_disabled_material_light = 2131100178;
    public static final int selectable_cta_filled_color = 2131100179;
    public static final int semitransparent = 2131100180;
    /**
     * Four numbers, 2131100181 through 2131100184, are skipped after semitransparent.
     * side_menu_black sorts before sidemenu_bottomcolor because '_' is below 'm'.
     */
    public static final int side_menu_black = 2131100185;
    public static final int sidemenu_bottomcolor = 2131100186;
    public static final int skip_color = 2131100187;
    public static final int strike_off_color = 2131100189;
    public static final int switch_thumb_disabled_material_dark = 2131100190;
    public static final int switch_thumb_disabled_material_light = 2131100191;
    public static final int switch_thumb_material_dark = 2131100192;
    public static final int switch_thumb_material_light = 2131100193;
    public static final int switch_thumb_normal_material_dark = 2131100194;
    public static final int switch_thumb_normal_material_light = 2131100195;
    public static final int tabBarLIne = 2131100196;
    public static final int tabTextColor = 2131100198;
    public static final int taskTxtColor = 2131100199;
    public static final int term_color = 2131100200;
    public static final int terms_use = 2131100201;
    /**
     * Three numbers, 2131100202 to 2131100204, are skipped between terms_use (2131100201) and
     * textColorGrey (2131100205).
     */
    public static final int textColorGrey = 2131100205;
    public static final int textColorPrimary = 2131100206;
    public static final int text_color_black = 2131100207;
    public static final int text_dark_grey = 2131100208;
    public static final int text_default = 2131100209;
    public static final int text_focused = 2131100210;
    public static final int text_heading_color = 2131100211;
    public static final int text_hint_color = 2131100212;
    /**
     * textColorGrey, text_color_black and textcolor show the three-way order of character codes,
     * 'C' then '_' then 'c', giving 2131100205, 2131100207 and 2131100213.
     */
    public static final int textcolor = 2131100213;
    public static final int time_color = 2131100214;
    public static final int timetopickup = 2131100215;
    public static final int tooltip_background_dark = 2131100216;
    public static final int tooltip_background_light = 2131100217;
    public static final int transparent_white = 2131100218;
    public static final int true_caller_color = 2131100219;
    public static final int true_caller_selected = 2131100220;
    public static final int unselected_color_indicator = 2131100221;
    public static final int unselected_grey = 2131100222;
    public static final int verified_status_bg_border_color = 2131100223;
    public static final int verified_status_bg_color = 2131100224;
    /**
     * Four numbers, 2131100225 through 2131100228, are skipped before white. white20 then precedes
     * white_with_opacity because the digit '2' is below '_'.
     */
    public static final int white = 2131100229;
    public static final int white20 = 2131100230;
    public static final int white_with_opacity = 2131100231;
    /**
     * The highest value here. The ids span the 585 numbers from 2131099648 to 2131100232, and
     * every hole noted above lies inside that span with no field.
     */
    public static final int windowBackground = 2131100232;

    static {
        // This runs once, when the class is first initialized. Java requires a blank final field
        // to be assigned exactly once before initialization ends, so a second assignment or a
        // removed one fails to compile. 2131099917 sits between feedback_rating_subtext_color
        // (2131099916) and foreground_material_dark (2131099918), which keeps the rising order of
        // the list.
        feedback_submit_btn_color = 2131099917;
    }

}
