package com.weldevel.app.ids;

/**
 * Holds 307 int constants and nothing else: no methods and no state. The class is final, so it
 * cannot be extended. It declares no constructor, so Java gives it an implicit public one, and
 * instances can be created even though they carry nothing. Every field is static final with a
 * literal initializer, which makes it a compile-time constant. javac copies such values into each
 * class that reads them, so after changing a number here every reader must be recompiled or it
 * keeps the old value. The same property lets these fields serve as switch case labels.
 */
public final class ResourceIds {
  /**
   * Names are listed in ASCII order, which puts these all-uppercase names ahead of every lowercase
   * one. Values rise strictly along that order, so all 307 are distinct. For example, ALT is
   * 2131361792 and CTRL is 2131361795, so the numbers are not consecutive. A new entry keeps the
   * ascending pattern only if it is placed by name and given a value between its neighbours.
   */
  public static final int ALT = 2131361792;
  
  /**
   * CTRL is three above ALT, and FUNCTION is four above CTRL (2131361795 to 2131361799). No code
   * may take one key constant to be another plus one.
   */
  public static final int CTRL = 2131361795;
  
  public static final int FUNCTION = 2131361799;
  
  public static final int META = 2131361811;
  
  public static final int SHIFT = 2131361817;
  
  public static final int SYM = 2131361818;
  
  /**
   * The accessibility_ names are adjacent only because of the sort. Their values run without a
   * skip from 2131361826 to 2131361858, and no field outside that prefix falls in between.
   */
  public static final int accessibility_action_clickable_span = 2131361826;
  
  /**
   * The 32 custom action suffixes sort as text, not as numbers. _0 is 2131361827 and _1 is
   * 2131361828, but the next value, 2131361829, belongs to _10. _2 only comes at 2131361839, after
   * _10 through _19. So the id for action N cannot be computed as the _0 value plus N; it has to
   * be looked up by name.
   */
  public static final int accessibility_custom_action_0 = 2131361827;
  
  public static final int accessibility_custom_action_1 = 2131361828;
  
  public static final int accessibility_custom_action_10 = 2131361829;
  
  public static final int accessibility_custom_action_11 = 2131361830;
  
  public static final int accessibility_custom_action_12 = 2131361831;
  
  public static final int accessibility_custom_action_13 = 2131361832;
  
  public static final int accessibility_custom_action_14 = 2131361833;
  
  public static final int accessibility_custom_action_15 = 2131361834;
  
  public static final int accessibility_custom_action_16 = 2131361835;
  
  public static final int accessibility_custom_action_17 = 2131361836;
  
  public static final int accessibility_custom_action_18 = 2131361837;
  
  public static final int accessibility_custom_action_19 = 2131361838;
  
  /**
   * _2 = 2131361839 follows _19 = 2131361838 directly. Worked check: _0 plus 2 gives 2131361829,
   * which is the value of _10, so arithmetic on the suffix picks the wrong constant.
   */
  public static final int accessibility_custom_action_2 = 2131361839;
  
  public static final int accessibility_custom_action_20 = 2131361840;
  
  public static final int accessibility_custom_action_21 = 2131361841;
  
  public static final int accessibility_custom_action_22 = 2131361842;
  
  public static final int accessibility_custom_action_23 = 2131361843;
  
  public static final int accessibility_custom_action_24 = 2131361844;
  
  public static final int accessibility_custom_action_25 = 2131361845;
  
  public static final int accessibility_custom_action_26 = 2131361846;
  
  public static final int accessibility_custom_action_27 = 2131361847;
  
  public static final int accessibility_custom_action_28 = 2131361848;
  
  public static final int accessibility_custom_action_29 = 2131361849;
  
  public static final int accessibility_custom_action_3 = 2131361850;
  
  public static final int accessibility_custom_action_30 = 2131361851;
  
  public static final int accessibility_custom_action_31 = 2131361852;
  
  public static final int accessibility_custom_action_4 = 2131361853;
  
  public static final int accessibility_custom_action_5 = 2131361854;
  
  public static final int accessibility_custom_action_6 = 2131361855;
  
  public static final int accessibility_custom_action_7 = 2131361856;
  
  public static final int accessibility_custom_action_8 = 2131361857;
  
  /**
   * _9 at 2131361858 closes the run. The 32 custom actions fill 2131361827 through 2131361858 with
   * no value skipped, one value per suffix from 0 to 31, in text order.
   */
  public static final int accessibility_custom_action_9 = 2131361858;
  
  /**
   * action0 sorts before action_bar because the digit 0 (ASCII 48) comes before the underscore
   * (ASCII 95). That is why its value 2131361859 is lower than action_bar's 2131361861.
   */
  public static final int action0 = 2131361859;
  
  public static final int action_bar = 2131361861;
  
  public static final int action_bar_activity_content = 2131361862;
  
  public static final int action_bar_container = 2131361863;
  
  public static final int action_bar_root = 2131361864;
  
  public static final int action_bar_spinner = 2131361865;
  
  public static final int action_bar_subtitle = 2131361866;
  
  public static final int action_bar_title = 2131361867;
  
  public static final int action_container = 2131361868;
  
  public static final int action_context_bar = 2131361869;
  
  public static final int action_divider = 2131361870;
  
  public static final int action_image = 2131361871;
  
  public static final int action_menu_divider = 2131361872;
  
  public static final int action_menu_presenter = 2131361873;
  
  public static final int action_mode_bar = 2131361874;
  
  public static final int action_mode_bar_stub = 2131361875;
  
  public static final int action_mode_close_button = 2131361876;
  
  public static final int action_text = 2131361878;
  
  public static final int actions = 2131361879;
  
  public static final int activity_chooser_view_content = 2131361880;
  
  public static final int add = 2131361882;
  
  public static final int adjust_height = 2131361884;
  
  public static final int adjust_width = 2131361885;
  
  public static final int alertTitle = 2131361889;
  
  public static final int all = 2131361890;
  
  public static final int always = 2131361896;
  
  public static final int async = 2131361900;
  
  public static final int auto = 2131361913;
  
  public static final int back_cta = 2131361939;
  
  public static final int barrier = 2131361947;
  
  public static final int beginning = 2131361952;
  
  public static final int blocking = 2131361956;
  
  public static final int bottom = 2131361959;
  
  public static final int buttonPanel = 2131361978;
  
  public static final int button_content = 2131361982;
  
  public static final int cancel_action = 2131361987;
  
  /**
   * center, center_horizontal and center_vertical are 2131361998, 2131362001 and 2131362002. A
   * bare name sorts before any longer name it prefixes, and h sorts before v.
   */
  public static final int center = 2131361998;
  
  public static final int center_horizontal = 2131362001;
  
  public static final int center_vertical = 2131362002;
  
  public static final int chains = 2131362003;
  
  public static final int checkbox = 2131362011;
  
  public static final int chronometer = 2131362024;
  
  public static final int cl_parent = 2131362033;
  
  public static final int clear_button = 2131362035;
  
  public static final int clip_horizontal = 2131362038;
  
  public static final int clip_vertical = 2131362039;
  
  public static final int collapseActionView = 2131362041;
  
  public static final int container = 2131362056;
  
  public static final int content = 2131362062;
  
  public static final int contentPanel = 2131362063;
  
  public static final int coordinator = 2131362068;
  
  public static final int cta = 2131362093;
  
  public static final int custom = 2131362098;
  
  public static final int customPanel = 2131362103;
  
  public static final int dark = 2131362124;
  
  public static final int decor_content_parent = 2131362177;
  
  public static final int default_activity_button = 2131362178;
  
  public static final int design_bottom_sheet = 2131362181;
  
  public static final int design_menu_item_action_area = 2131362182;
  
  public static final int design_menu_item_action_area_stub = 2131362183;
  
  public static final int design_menu_item_text = 2131362184;
  
  public static final int design_navigation_view = 2131362185;
  
  public static final int dialog_button = 2131362187;
  
  public static final int dimensions = 2131362188;
  
  public static final int direct = 2131362189;
  
  public static final int disableHome = 2131362190;
  
  public static final int edit_query = 2131362208;
  
  /**
   * end, end_padder, end_trip_try_again and enterAlways rise through 2131362216, 2131362218,
   * 2131362219 and 2131362220. Comparing end_ with ent, the underscore (95) ranks below the letter
   * t (116).
   */
  public static final int end = 2131362216;
  
  public static final int end_padder = 2131362218;
  
  public static final int end_trip_try_again = 2131362219;
  
  public static final int enterAlways = 2131362220;
  
  public static final int enterAlwaysCollapsed = 2131362221;
  
  public static final int et_currency = 2131362238;
  
  public static final int exitUntilCollapsed = 2131362245;
  
  public static final int expand_activities_button = 2131362270;
  
  public static final int expanded_menu = 2131362271;
  
  /**
   * fill, fill_horizontal, fill_vertical and filled take 2131362282 through 2131362285 in that
   * order. filled comes last because the underscore (95) ranks below the lowercase e (101).
   */
  public static final int fill = 2131362282;
  
  public static final int fill_horizontal = 2131362283;
  
  public static final int fill_vertical = 2131362284;
  
  public static final int filled = 2131362285;
  
  public static final int fixed = 2131362296;
  
  public static final int forever = 2131362323;
  
  public static final int ghost_view = 2131362330;
  
  public static final int gone = 2131362336;
  
  public static final int group_divider = 2131362341;
  
  public static final int hero_content = 2131362365;
  
  public static final int home = 2131362368;
  
  public static final int homeAsUp = 2131362369;
  
  public static final int hybrid = 2131362372;
  
  public static final int icon = 2131362374;
  
  public static final int icon_group = 2131362375;
  
  public static final int icon_only = 2131362378;
  
  public static final int ifRoom = 2131362380;
  
  public static final int im_tick_row = 2131362381;
  
  public static final int image = 2131362382;
  
  public static final int image_content = 2131362388;
  
  public static final int image_expand = 2131362389;
  
  public static final int image_title = 2131362392;
  
  public static final int info = 2131362409;
  
  public static final int info_content = 2131362410;
  
  public static final int info_icon = 2131362411;
  
  public static final int invisible = 2131362421;
  
  public static final int italic = 2131362429;
  
  public static final int item_touch_helper_previous_elevation = 2131362431;
  
  public static final int iv_check_state = 2131362499;
  
  public static final int iv_icon = 2131362500;
  
  public static final int label = 2131362502;
  
  public static final int labeled = 2131362503;
  
  public static final int largeLabel = 2131362504;
  
  public static final int left = 2131362520;
  
  public static final int light = 2131362523;
  
  /**
   * line1 and line3 are 2131362531 and 2131362533, and linearLayout follows at 2131362535. Digits
   * rank below letters, so numbered names come ahead of longer words with the same stem.
   */
  public static final int line1 = 2131362531;
  
  public static final int line3 = 2131362533;
  
  public static final int linearLayout = 2131362535;
  
  public static final int link_cta = 2131362537;
  
  /**
   * listMode (2131362539) precedes list_item (2131362540) because uppercase M (77) ranks below the
   * underscore (95). listview_background_shape follows at 2131362545 because the underscore ranks
   * below lowercase v.
   */
  public static final int listMode = 2131362539;
  
  public static final int list_item = 2131362540;
  
  public static final int listview_background_shape = 2131362545;
  
  public static final int ll_bike_details_parking = 2131362642;
  
  public static final int ll_content = 2131362643;
  
  public static final int low_balance_text = 2131362651;
  
  public static final int mainText = 2131362666;
  
  public static final int markDownText = 2131362670;
  
  public static final int masked = 2131362671;
  
  public static final int media_actions = 2131362677;
  
  public static final int message = 2131362691;
  
  public static final int messageTextView = 2131362693;
  
  public static final int middle = 2131362696;
  
  public static final int mini = 2131362698;
  
  public static final int mtrl_child_content_container = 2131362718;
  
  public static final int mtrl_internal_children_alpha_tag = 2131362719;
  
  public static final int multiply = 2131362730;
  
  public static final int navigation_header_container = 2131362734;
  
  public static final int negativeActionButton = 2131362736;
  
  public static final int nestedScrollView = 2131362737;
  
  public static final int never = 2131362738;
  
  public static final int none = 2131362745;
  
  public static final int normal = 2131362746;
  
  public static final int notification_background = 2131362753;
  
  public static final int notification_main_column = 2131362754;
  
  public static final int notification_main_column_container = 2131362755;
  
  public static final int outline = 2131362776;
  
  public static final int packed = 2131362777;
  
  public static final int parallax = 2131362780;
  
  /**
   * parent, parentPanel and parent_matrix take 2131362781, 2131362782 and 2131362783 in that
   * order. The bare name comes first, then uppercase P (77), then the underscore (95).
   */
  public static final int parent = 2131362781;
  
  public static final int parentPanel = 2131362782;
  
  public static final int parent_matrix = 2131362783;
  
  public static final int payment_method_icon = 2131362788;
  
  public static final int payment_method_paytm_balance = 2131362789;
  
  public static final int payment_method_title = 2131362790;
  
  public static final int percent = 2131362803;
  
  public static final int pin = 2131362810;
  
  /**
   * The eight place_autocomplete_ names occupy 2131362811 through 2131362818 with no value
   * skipped. Their order follows the letter after the prefix: c, p, p, p, p, s, s, s, with ties
   * broken by the next letters.
   */
  public static final int place_autocomplete_clear_button = 2131362811;
  
  public static final int place_autocomplete_powered_by_google = 2131362812;
  
  public static final int place_autocomplete_prediction_primary_text = 2131362813;
  
  public static final int place_autocomplete_prediction_secondary_text = 2131362814;
  
  public static final int place_autocomplete_progress = 2131362815;
  
  public static final int place_autocomplete_search_button = 2131362816;
  
  public static final int place_autocomplete_search_input = 2131362817;
  
  public static final int place_autocomplete_separator = 2131362818;
  
  public static final int positiveActionButton = 2131362830;
  
  public static final int progressBar = 2131362837;
  
  public static final int progress_circular = 2131362840;
  
  public static final int progress_horizontal = 2131362842;
  
  public static final int radio = 2131362862;
  
  public static final int right = 2131362886;
  
  public static final int right_icon = 2131362887;
  
  public static final int right_side = 2131362889;
  
  public static final int rupee_prefix = 2131362931;
  
  public static final int satellite = 2131362952;
  
  public static final int save_non_transition_alpha = 2131362953;
  
  public static final int screen = 2131362958;
  
  /**
   * scroll through scrollable run from 2131362959 to 2131362963 with no skipped value. scroll
   * comes first, then scrollIndicatorDown and scrollIndicatorUp (D before U), then scrollView,
   * then scrollable, because uppercase letters rank below lowercase ones.
   */
  public static final int scroll = 2131362959;
  
  public static final int scrollIndicatorDown = 2131362960;
  
  public static final int scrollIndicatorUp = 2131362961;
  
  public static final int scrollView = 2131362962;
  
  public static final int scrollable = 2131362963;
  
  public static final int search_badge = 2131362966;
  
  public static final int search_bar = 2131362967;
  
  public static final int search_button = 2131362968;
  
  public static final int search_close_btn = 2131362969;
  
  public static final int search_edit_frame = 2131362970;
  
  public static final int search_go_btn = 2131362971;
  
  public static final int search_mag_icon = 2131362972;
  
  public static final int search_plate = 2131362973;
  
  public static final int search_src_text = 2131362974;
  
  public static final int search_voice_btn = 2131362975;
  
  public static final int select_dialog_listview = 2131362982;
  
  public static final int select_icon_balance_group = 2131362983;
  
  /**
   * selected (2131362986) comes after select_dialog_listview and select_icon_balance_group
   * (2131362982 and 2131362983) because the underscore (95) ranks below e (101).
   */
  public static final int selected = 2131362986;
  
  public static final int selected_icon = 2131362988;
  
  public static final int shortcut = 2131363001;
  
  public static final int showCustom = 2131363002;
  
  public static final int showHome = 2131363003;
  
  public static final int showTitle = 2131363004;
  
  public static final int smallLabel = 2131363017;
  
  public static final int snackbar_action = 2131363018;
  
  public static final int snackbar_text = 2131363019;
  
  public static final int snap = 2131363020;
  
  public static final int spacer = 2131363026;
  
  public static final int split_action_bar = 2131363029;
  
  public static final int spread = 2131363030;
  
  public static final int spread_inside = 2131363031;
  
  public static final int src_atop = 2131363034;
  
  public static final int src_in = 2131363035;
  
  public static final int src_over = 2131363036;
  
  public static final int standard = 2131363037;
  
  public static final int start = 2131363038;
  
  public static final int status_bar_latest_event_content = 2131363041;
  
  public static final int stretch = 2131363043;
  
  public static final int submenuarrow = 2131363044;
  
  public static final int submit_area = 2131363045;
  
  public static final int subtext_content = 2131363046;
  
  public static final int sv_flex_parent = 2131363056;
  
  public static final int tabMode = 2131363061;
  
  /**
   * The tag_ names run from 2131363064 to 2131363072, but 2131363069 is skipped between
   * tag_screen_reader_focusable and tag_transition_group. A shared prefix therefore does not
   * promise a gap-free block.
   */
  public static final int tag_accessibility_actions = 2131363064;
  
  public static final int tag_accessibility_clickable_spans = 2131363065;
  
  public static final int tag_accessibility_heading = 2131363066;
  
  public static final int tag_accessibility_pane_title = 2131363067;
  
  public static final int tag_screen_reader_focusable = 2131363068;
  
  public static final int tag_transition_group = 2131363070;
  
  public static final int tag_unhandled_key_event_manager = 2131363071;
  
  public static final int tag_unhandled_key_listeners = 2131363072;
  
  public static final int tandcLayout = 2131363077;
  
  public static final int terrain = 2131363090;
  
  /**
   * The text group shows the full character ranking used throughout: digit, then uppercase, then
   * underscore, then lowercase. text2 is 2131363096, textSpacerNoButtons 2131363100, textView
   * 2131363103, text_content 2131363105 and textinput_counter 2131363108.
   */
  public static final int text = 2131363095;
  
  public static final int text2 = 2131363096;
  
  public static final int textSpacerNoButtons = 2131363100;
  
  public static final int textSpacerNoTitle = 2131363101;
  
  public static final int textView = 2131363103;
  
  public static final int text_content = 2131363105;
  
  public static final int textinput_counter = 2131363108;
  
  public static final int textinput_error = 2131363109;
  
  public static final int textinput_helper_text = 2131363110;
  
  public static final int time = 2131363121;
  
  public static final int title = 2131363130;
  
  public static final int titleDividerNoCustom = 2131363131;
  
  public static final int titleTextView = 2131363132;
  
  public static final int title_content = 2131363133;
  
  public static final int title_template = 2131363134;
  
  public static final int toast_message = 2131363137;
  
  public static final int top = 2131363142;
  
  public static final int topPanel = 2131363144;
  
  public static final int touch_outside = 2131363148;
  
  /**
   * The five transition_ names fill 2131363150 through 2131363154 with no skipped value, sorted c,
   * l, p, s, t by the letter after the prefix.
   */
  public static final int transition_current_scene = 2131363150;
  
  public static final int transition_layout_save = 2131363151;
  
  public static final int transition_position = 2131363152;
  
  public static final int transition_scene_layoutid_cache = 2131363153;
  
  public static final int transition_transform = 2131363154;
  
  /**
   * tv_tick_row jumps to 2131363413, which is 259 above transition_transform at 2131363154. That
   * is the widest step between neighbouring values here; uniform then resumes at 2131363417.
   */
  public static final int tv_tick_row = 2131363413;
  
  public static final int uniform = 2131363417;
  
  public static final int unlabeled = 2131363418;
  
  public static final int up = 2131363419;
  
  public static final int useLogo = 2131363421;
  
  public static final int validation_msg = 2131363436;
  
  public static final int validation_progress = 2131363437;
  
  public static final int validation_success_icn = 2131363438;
  
  public static final int video_content = 2131363443;
  
  public static final int video_progress = 2131363448;
  
  public static final int view = 2131363450;
  
  public static final int view_offset_helper = 2131363457;
  
  public static final int visible = 2131363459;
  
  public static final int warning_content = 2131363462;
  
  public static final int wide = 2131363465;
  
  public static final int withText = 2131363466;
  
  public static final int wrap = 2131363469;
  
  public static final int wrap_content = 2131363470;
  
  /**
   * zoomImage holds the largest value, 2131363476, exactly 1684 above ALT's 2131361792. Every
   * constant lies in that range, below Integer.MAX_VALUE (2147483647), so all are positive and
   * none overflows an int.
   */
  public static final int zoomImage = 2131363476;
}
