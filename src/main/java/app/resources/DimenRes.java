/*
 * Holds named int constants for dimension-style entries, one public static final field per name,
 * in a final class that only carries values and has no methods. Most fields take their number in
 * the declaration, which makes them constant expressions that the Java compiler copies into each
 * class that reads them. Twelve fields are blank finals filled in by the static block at the end,
 * so reads of those go through the field at run time and first make this class initialize. Nothing
 * here changes after initialization, so callers can only read the values.
 */
package app.resources;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Instances hold no state,
 * since every field is static, and code reads the values through the class name.
 */
public final class DimenRes {

	/**
	 * Values rise by one per field in declaration order, from 2131165185 here to 2131165262 at
	 * abc_text_size_title_material_toolbar, counting the blank finals that the static block fills
	 * in. No number occurs twice in this class, so a new field must take one that no other field
	 * uses.
	 */
	public static final int abc_action_bar_content_inset_material = 2131165185;
	public static final int abc_action_bar_content_inset_with_nav = 2131165186;
	public static final int abc_action_bar_default_height_material = 2131165187;
	public static final int abc_action_bar_default_padding_end_material = 2131165188;
	public static final int abc_action_bar_default_padding_start_material = 2131165189;
	public static final int abc_action_bar_elevation_material = 2131165190;
	public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;
	public static final int abc_action_bar_overflow_padding_end_material = 2131165192;
	public static final int abc_action_bar_overflow_padding_start_material = 2131165193;
	/**
	 * Blank final with no initializer; the static block assigns 2131165194, between 2131165193
	 * above and 2131165196 below. It is not a constant expression, so it cannot serve as a switch
	 * case label or annotation value, and a reader sees the value set when this class initializes
	 * rather than a copy made at compile time.
	 */
	public static final int abc_action_bar_stacked_max_height;
	public static final int abc_action_bar_stacked_tab_max_width;
	public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
	public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
	public static final int abc_action_button_min_height_material = 2131165198;
	public static final int abc_action_button_min_width_material = 2131165199;
	public static final int abc_action_button_min_width_overflow_material = 2131165200;
	public static final int abc_alert_dialog_button_bar_height = 2131165201;
	public static final int abc_alert_dialog_button_dimen = 2131165202;
	public static final int abc_button_inset_horizontal_material = 2131165203;
	public static final int abc_button_inset_vertical_material = 2131165204;
	public static final int abc_button_padding_horizontal_material = 2131165205;
	public static final int abc_button_padding_vertical_material = 2131165206;
	/**
	 * Blank finals assigned 2131165207 and 2131165208 in the static block. Java requires each
	 * blank static final to be assigned exactly once, so removing or repeating either assignment
	 * there stops the class from compiling.
	 */
	public static final int abc_cascading_menus_min_smallest_width;
	public static final int abc_config_prefDialogWidth;
	public static final int abc_control_corner_material = 2131165209;
	public static final int abc_control_inset_material = 2131165210;
	public static final int abc_control_padding_material = 2131165211;
	public static final int abc_dialog_corner_radius_material = 2131165212;
	public static final int abc_dialog_fixed_height_major = 2131165213;
	public static final int abc_dialog_fixed_height_minor = 2131165214;
	public static final int abc_dialog_fixed_width_major = 2131165215;
	public static final int abc_dialog_fixed_width_minor = 2131165216;
	public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;
	public static final int abc_dialog_list_padding_top_no_title = 2131165218;
	public static final int abc_dialog_min_width_major = 2131165219;
	public static final int abc_dialog_min_width_minor = 2131165220;
	public static final int abc_dialog_padding_material = 2131165221;
	public static final int abc_dialog_padding_top_material = 2131165222;
	public static final int abc_dialog_title_divider_material = 2131165223;
	public static final int abc_disabled_alpha_material_dark = 2131165224;
	public static final int abc_disabled_alpha_material_light = 2131165225;
	/**
	 * The static block supplies 2131165226 and 2131165227 for these two, so the run stays unbroken
	 * up to 2131165228 on the next field.
	 */
	public static final int abc_dropdownitem_icon_width;
	public static final int abc_dropdownitem_text_padding_left;
	public static final int abc_dropdownitem_text_padding_right = 2131165228;
	public static final int abc_edit_text_inset_bottom_material = 2131165229;
	public static final int abc_edit_text_inset_horizontal_material = 2131165230;
	public static final int abc_edit_text_inset_top_material = 2131165231;
	public static final int abc_floating_window_z = 2131165232;
	public static final int abc_list_item_height_large_material = 2131165233;
	public static final int abc_list_item_height_material = 2131165234;
	public static final int abc_list_item_height_small_material = 2131165235;
	public static final int abc_list_item_padding_horizontal_material = 2131165236;
	public static final int abc_panel_menu_list_width = 2131165237;
	public static final int abc_progress_bar_height_material = 2131165238;
	/**
	 * Blank finals given 2131165239 and 2131165240 in the static block, filling the gap between
	 * 2131165238 and 2131165241.
	 */
	public static final int abc_search_view_preferred_height;
	public static final int abc_search_view_preferred_width;
	public static final int abc_seekbar_track_background_height_material = 2131165241;
	public static final int abc_seekbar_track_progress_height_material = 2131165242;
	public static final int abc_select_dialog_padding_start_material = 2131165243;
	public static final int abc_switch_padding = 2131165244;
	public static final int abc_text_size_body_1_material = 2131165245;
	public static final int abc_text_size_body_2_material = 2131165246;
	public static final int abc_text_size_button_material = 2131165247;
	public static final int abc_text_size_caption_material = 2131165248;
	public static final int abc_text_size_display_1_material = 2131165249;
	public static final int abc_text_size_display_2_material = 2131165250;
	public static final int abc_text_size_display_3_material = 2131165251;
	public static final int abc_text_size_display_4_material = 2131165252;
	public static final int abc_text_size_headline_material = 2131165253;
	public static final int abc_text_size_large_material = 2131165254;
	public static final int abc_text_size_medium_material = 2131165255;
	public static final int abc_text_size_menu_header_material = 2131165256;
	public static final int abc_text_size_menu_material = 2131165257;
	public static final int abc_text_size_small_material = 2131165258;
	public static final int abc_text_size_subhead_material = 2131165259;
	public static final int abc_text_size_subtitle_material_toolbar = 2131165260;
	public static final int abc_text_size_title_material = 2131165261;
	public static final int abc_text_size_title_material_toolbar = 2131165262;
	/**
	 * The run breaks here: after 2131165262 the next value is 2131165275, so 2131165263 through
	 * 2131165274 belong to no field in this class. Later jumps to 2131165346, 2131165355,
	 * 2131165547 and 2131165587 leave further unused stretches.
	 */
	public static final int compat_button_inset_horizontal_material = 2131165275;
	public static final int compat_button_inset_vertical_material = 2131165276;
	public static final int compat_button_padding_horizontal_material = 2131165277;
	public static final int compat_button_padding_vertical_material = 2131165278;
	public static final int compat_control_corner_material = 2131165279;
	public static final int compat_notification_large_icon_max_height = 2131165280;
	public static final int compat_notification_large_icon_max_width = 2131165281;
	/**
	 * The alpha entries come in dark and light pairs with adjacent numbers, for example 2131165346
	 * and 2131165347, and 2131165360 and 2131165361.
	 */
	public static final int disabled_alpha_material_dark = 2131165346;
	public static final int disabled_alpha_material_light = 2131165347;
	public static final int highlight_alpha_material_colored = 2131165355;
	public static final int highlight_alpha_material_dark = 2131165356;
	public static final int highlight_alpha_material_light = 2131165357;
	public static final int hint_alpha_material_dark = 2131165358;
	public static final int hint_alpha_material_light = 2131165359;
	public static final int hint_pressed_alpha_material_dark = 2131165360;
	public static final int hint_pressed_alpha_material_light = 2131165361;
	/**
	 * The notification entries take 2131165547 through 2131165561 without a gap, all assigned in
	 * their declarations.
	 */
	public static final int notification_action_icon_size = 2131165547;
	public static final int notification_action_text_size = 2131165548;
	public static final int notification_big_circle_margin = 2131165549;
	public static final int notification_content_margin_start = 2131165550;
	public static final int notification_large_icon_height = 2131165551;
	public static final int notification_large_icon_width = 2131165552;
	public static final int notification_main_column_padding_top = 2131165553;
	public static final int notification_media_narrow_margin = 2131165554;
	public static final int notification_right_icon_size = 2131165555;
	public static final int notification_right_side_padding_top = 2131165556;
	public static final int notification_small_icon_background_padding = 2131165557;
	public static final int notification_small_icon_size_as_large = 2131165558;
	public static final int notification_subtext_size = 2131165559;
	public static final int notification_top_pad = 2131165560;
	public static final int notification_top_pad_large_text = 2131165561;
	public static final int tooltip_corner_radius = 2131165587;
	public static final int tooltip_horizontal_padding = 2131165588;
	public static final int tooltip_margin = 2131165589;
	/**
	 * Blank finals set to 2131165590 and 2131165591 in the static block, so the tooltip run from
	 * 2131165587 to 2131165594 is complete only after this class has initialized.
	 */
	public static final int tooltip_precise_anchor_extra_offset;
	public static final int tooltip_precise_anchor_threshold;
	public static final int tooltip_vertical_padding = 2131165592;
	/**
	 * Last two blank finals, given 2131165593 and 2131165594 in the static block; they are the
	 * highest values in this class.
	 */
	public static final int tooltip_y_offset_non_touch;
	public static final int tooltip_y_offset_touch;

	static {
		// Runs once, when the class first initializes, and assigns each of the twelve blank finals
		// one value in their declaration order. Code run earlier in that initialization would read
		// these fields as 0, but this class has no other static code that does so.
		abc_action_bar_stacked_max_height = 2131165194;
		abc_action_bar_stacked_tab_max_width = 2131165195;
		abc_cascading_menus_min_smallest_width = 2131165207;
		abc_config_prefDialogWidth = 2131165208;
		abc_dropdownitem_icon_width = 2131165226;
		abc_dropdownitem_text_padding_left = 2131165227;
		abc_search_view_preferred_height = 2131165239;
		abc_search_view_preferred_width = 2131165240;
		tooltip_precise_anchor_extra_offset = 2131165590;
		tooltip_precise_anchor_threshold = 2131165591;
		tooltip_y_offset_non_touch = 2131165593;
		tooltip_y_offset_touch = 2131165594;
	}
}
