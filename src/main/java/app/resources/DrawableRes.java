/*
 * Holds named int constants for drawable-style entries, one public static final field per name, in
 * a final class with no methods. Fields that get a number in their declaration are constant
 * expressions, which the Java compiler copies into each reading class. The other 46 fields are
 * blank finals assigned in the static block at the end, so a read of one of them goes through the
 * field at run time and first makes this class initialize. Every value is fixed once
 * initialization ends, and no number occurs twice.
 */
package app.resources;

/**
 * No constructor is declared, so Java supplies a public no-argument one; every field is static, so
 * instances hold nothing and callers read values through the class name.
 */
public final class DrawableRes {

	/**
	 * Blank final assigned 2131230729 in the static block; it opens a run that rises by one per
	 * field, counting both kinds of assignment, up to 2131230814 at abc_vector_test.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
	public static final int abc_action_bar_item_background_material = 2131230730;
	public static final int abc_btn_borderless_material;
	public static final int abc_btn_check_material;
	public static final int abc_btn_check_material_anim;
	/**
	 * These two take 2131230734 and 2131230735 directly, between blank finals at 2131230733 above
	 * and 2131230736 below, so both kinds of assignment share one numbering.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;
	public static final int abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material;
	public static final int abc_btn_radio_material_anim;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;
	/**
	 * Three blank finals in a row, given 2131230744, 2131230745 and 2131230746 in the static
	 * block.
	 */
	public static final int abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha;
	public static final int abc_control_background_material = 2131230747;
	public static final int abc_dialog_material_background;
	public static final int abc_edit_text_material;
	public static final int abc_ic_ab_back_material;
	/**
	 * 2131230751 here follows abc_ic_ab_back_material at 2131230750, whose value comes from the
	 * static block, so the order of numbers only shows when both parts are read together.
	 */
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;
	public static final int abc_ic_clear_material = 2131230752;
	public static final int abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_go_search_api_material = 2131230754;
	public static final int abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_overflow_material = 2131230757;
	public static final int abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha;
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
	public static final int abc_list_divider_mtrl_alpha;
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
	/**
	 * Five blank finals in a row, 2131230783 through 2131230787, all assigned in the static block.
	 */
	public static final int abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material;
	public static final int abc_ratingbar_small_material;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230788;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230789;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230790;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230791;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230792;
	/**
	 * Eight blank finals from 2131230793 through 2131230800; the run is broken only by
	 * abc_tab_indicator_mtrl_alpha, which takes 2131230801 directly.
	 */
	public static final int abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material;
	public static final int abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230801;
	/**
	 * Twelve blank finals from 2131230802 through 2131230813, the longest stretch that depends on
	 * the static block. None of them can be a switch case label or annotation value, since none is
	 * a constant expression.
	 */
	public static final int abc_text_cursor_material;
	public static final int abc_text_select_handle_left_mtrl_dark;
	public static final int abc_text_select_handle_left_mtrl_light;
	public static final int abc_text_select_handle_middle_mtrl_dark;
	public static final int abc_text_select_handle_middle_mtrl_light;
	public static final int abc_text_select_handle_right_mtrl_dark;
	public static final int abc_text_select_handle_right_mtrl_light;
	public static final int abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material;
	/**
	 * Last field of the unbroken run at 2131230814; the next value, 2131230853, skips 2131230815
	 * through 2131230852.
	 */
	public static final int abc_vector_test = 2131230814;
	/**
	 * The btn entries take 2131230853 through 2131230860 directly, with each still state next to
	 * the animation that leaves it.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131230853;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230854;
	public static final int btn_checkbox_unchecked_mtrl = 2131230855;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230856;
	public static final int btn_radio_off_mtrl = 2131230857;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230858;
	public static final int btn_radio_on_mtrl = 2131230859;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230860;
	/**
	 * The notification entries run from 2131231359 to 2131231369;
	 * notify_panel_notification_icon_bg then takes 2131231371, so 2131231370 is held by no field
	 * here.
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
	/**
	 * Highest values in this class, 2131231554 and 2131231555, as a dark and light pair.
	 */
	public static final int tooltip_frame_dark = 2131231554;
	public static final int tooltip_frame_light = 2131231555;

	static {
		// Runs once, when the class first initializes, and assigns each of the 46 blank finals
		// exactly one value in declaration order. Java rejects the class if any blank final is
		// left unassigned or assigned twice, so a field added without an initializer needs a line
		// here.
		abc_ab_share_pack_mtrl_alpha = 2131230729;
		abc_btn_borderless_material = 2131230731;
		abc_btn_check_material = 2131230732;
		abc_btn_check_material_anim = 2131230733;
		abc_btn_colored_material = 2131230736;
		abc_btn_default_mtrl_shape = 2131230737;
		abc_btn_radio_material = 2131230738;
		abc_btn_radio_material_anim = 2131230739;
		abc_cab_background_internal_bg = 2131230744;
		abc_cab_background_top_material = 2131230745;
		abc_cab_background_top_mtrl_alpha = 2131230746;
		abc_dialog_material_background = 2131230748;
		abc_edit_text_material = 2131230749;
		abc_ic_ab_back_material = 2131230750;
		abc_ic_commit_search_api_mtrl_alpha = 2131230753;
		abc_ic_menu_copy_mtrl_am_alpha = 2131230755;
		abc_ic_menu_cut_mtrl_alpha = 2131230756;
		abc_ic_menu_paste_mtrl_am_alpha = 2131230758;
		abc_ic_menu_selectall_mtrl_alpha = 2131230759;
		abc_ic_menu_share_mtrl_alpha = 2131230760;
		abc_list_divider_mtrl_alpha = 2131230772;
		abc_menu_hardkey_panel_mtrl_mult = 2131230783;
		abc_popup_background_mtrl_mult = 2131230784;
		abc_ratingbar_indicator_material = 2131230785;
		abc_ratingbar_material = 2131230786;
		abc_ratingbar_small_material = 2131230787;
		abc_seekbar_thumb_material = 2131230793;
		abc_seekbar_tick_mark_material = 2131230794;
		abc_seekbar_track_material = 2131230795;
		abc_spinner_mtrl_am_alpha = 2131230796;
		abc_spinner_textfield_background_material = 2131230797;
		abc_switch_thumb_material = 2131230798;
		abc_switch_track_mtrl_alpha = 2131230799;
		abc_tab_indicator_material = 2131230800;
		abc_text_cursor_material = 2131230802;
		abc_text_select_handle_left_mtrl_dark = 2131230803;
		abc_text_select_handle_left_mtrl_light = 2131230804;
		abc_text_select_handle_middle_mtrl_dark = 2131230805;
		abc_text_select_handle_middle_mtrl_light = 2131230806;
		abc_text_select_handle_right_mtrl_dark = 2131230807;
		abc_text_select_handle_right_mtrl_light = 2131230808;
		abc_textfield_activated_mtrl_alpha = 2131230809;
		abc_textfield_default_mtrl_alpha = 2131230810;
		abc_textfield_search_activated_mtrl_alpha = 2131230811;
		abc_textfield_search_default_mtrl_alpha = 2131230812;
		abc_textfield_search_material = 2131230813;
	}
}
