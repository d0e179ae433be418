/*
 * Holds a fixed table of named int constants that other code uses by field name instead of by raw
 * number. Every value has the same upper sixteen bits, 0x7f06. The values rise strictly in the
 * order the fields are listed, so no two names share a value. The class holds no mutable state and
 * has no methods. Two fields, primary and red, get their values in the static block at the end
 * instead of in their declarations.
 */
package com.dorbelia.know_nuggets_package;

/**
 * Marked final, so it cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one. Every member is static, so callers read the values through the class name and
 * an instance would carry nothing.
 */
public final class ColorIds {
    /**
     * 0x7f060000 is the lowest value in the table. Its initializer is a constant expression, so
     * javac copies the number into every class that reads the field. A class compiled earlier
     * keeps the old number until it is recompiled against this one.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;
    public static final int abc_btn_colored_text_material = 0x7f060003;
    public static final int abc_color_highlight_material = 0x7f060004;
    public static final int abc_hint_foreground_material_dark = 0x7f060005;
    public static final int abc_hint_foreground_material_light = 0x7f060006;
    public static final int abc_input_method_navigation_guard = 0x7f060007;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f060008;
    public static final int abc_primary_text_disable_only_material_light = 0x7f060009;
    public static final int abc_primary_text_material_dark = 0x7f06000a;
    public static final int abc_primary_text_material_light = 0x7f06000b;
    public static final int abc_search_url_text = 0x7f06000c;
    public static final int abc_search_url_text_normal = 0x7f06000d;
    public static final int abc_search_url_text_pressed = 0x7f06000e;
    public static final int abc_search_url_text_selected = 0x7f06000f;
    public static final int abc_secondary_text_material_dark = 0x7f060010;
    public static final int abc_secondary_text_material_light = 0x7f060011;
    public static final int abc_tint_btn_checkable = 0x7f060012;
    public static final int abc_tint_default = 0x7f060013;
    public static final int abc_tint_edittext = 0x7f060014;
    public static final int abc_tint_seek_thumb = 0x7f060015;
    public static final int abc_tint_spinner = 0x7f060016;
    public static final int abc_tint_switch_track = 0x7f060017;
    /**
     * accentColor (0x7f060018), colorAccent (0x7f06006c), knColorAccent (0x7f060131),
     * knaccentColor (0x7f06016c) and kncolorAccent (0x7f06016e) are five separate fields with five
     * different values. Java names are case-sensitive, so choosing the wrong spelling still
     * compiles but hands over a different number.
     */
    public static final int accentColor = 0x7f060018;
    public static final int accentColorLight = 0x7f060019;
    public static final int accent_material_dark = 0x7f06001a;
    public static final int accent_material_light = 0x7f06001b;
    /**
     * The value jumps from 0x7f06001b on the line above to 0x7f06001d here, skipping 0x7f06001c.
     * The numbers are not contiguous, so a field's value cannot be worked out by counting lines
     * from a known one.
     */
    public static final int androidx_core_ripple_material_light = 0x7f06001d;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f06001e;
    public static final int background_floating_material_dark = 0x7f060024;
    public static final int background_floating_material_light = 0x7f060025;
    public static final int background_material_dark = 0x7f060026;
    public static final int background_material_light = 0x7f060027;
    public static final int bg_color = 0x7f060028;
    public static final int bg_tag = 0x7f060029;
    /**
     * black (0x7f06002a) and colorBlack (0x7f060071) are distinct ids, so swapping one for the
     * other changes the number passed along.
     */
    public static final int black = 0x7f06002a;
    /**
     * One of ten fields whose names end in _color_picker. They sit at scattered values, from
     * 0x7f06002f here to 0x7f06024a for yellow_green_color_picker, because each takes its place by
     * name. Code that needs all ten must list them by name, since no numeric range covers just
     * them.
     */
    public static final int blue_color_picker = 0x7f06002f;
    public static final int bottomDialogOptionTextColor = 0x7f060033;
    public static final int bright_foreground_disabled_material_dark = 0x7f060034;
    public static final int bright_foreground_disabled_material_light = 0x7f060035;
    public static final int bright_foreground_inverse_material_dark = 0x7f060036;
    public static final int bright_foreground_inverse_material_light = 0x7f060037;
    public static final int bright_foreground_material_dark = 0x7f060038;
    public static final int bright_foreground_material_light = 0x7f060039;
    public static final int brown_color_picker = 0x7f06003a;
    public static final int browser_actions_bg_grey = 0x7f06003d;
    public static final int browser_actions_divider_color = 0x7f06003e;
    public static final int browser_actions_text_color = 0x7f06003f;
    public static final int browser_actions_title_color = 0x7f060040;
    public static final int bubble_color = 0x7f060041;
    public static final int button_material_dark = 0x7f060042;
    public static final int button_material_light = 0x7f060043;
    public static final int cardview_dark_background = 0x7f060052;
    public static final int cardview_light_background = 0x7f060053;
    public static final int cardview_shadow_end_color = 0x7f060054;
    public static final int cardview_shadow_start_color = 0x7f060055;
    public static final int chat_dot_color = 0x7f060058;
    public static final int checkbox_themeable_attribute_color = 0x7f060059;
    /**
     * The characters after color in these names are not part of the value. color2D is 0x7f06005d
     * and colorAA is 0x7f06006a, each assigned by its position in the list like every other field.
     */
    public static final int color2D = 0x7f06005d;
    public static final int color33 = 0x7f06005e;
    public static final int color3A = 0x7f06005f;
    public static final int color44 = 0x7f060060;
    public static final int color4A = 0x7f060061;
    public static final int color4D = 0x7f060062;
    public static final int color55 = 0x7f060063;
    public static final int color66 = 0x7f060064;
    public static final int color77 = 0x7f060065;
    public static final int color80 = 0x7f060066;
    public static final int color90 = 0x7f060067;
    public static final int color99 = 0x7f060068;
    public static final int color9E = 0x7f060069;
    public static final int colorAA = 0x7f06006a;
    public static final int colorAD = 0x7f06006b;
    public static final int colorAccent = 0x7f06006c;
    /**
     * The gap from colorAccent (0x7f06006c) to colorB2 (0x7f06006f) is another skipped stretch.
     * The ordering holds across such gaps, but neighbouring fields do not always differ by one.
     */
    public static final int colorB2 = 0x7f06006f;
    public static final int colorB9 = 0x7f060070;
    public static final int colorBlack = 0x7f060071;
    public static final int colorBlue = 0x7f060072;
    public static final int colorC2 = 0x7f060073;
    public static final int colorCalendarGreyText = 0x7f060074;
    public static final int colorD3 = 0x7f060075;
    public static final int colorD5 = 0x7f060076;
    public static final int colorD8 = 0x7f060077;
    public static final int colorE0 = 0x7f060078;
    public static final int colorE9 = 0x7f060079;
    public static final int colorF0 = 0x7f06007b;
    public static final int colorGreen = 0x7f06007c;
    public static final int colorGrey = 0x7f06007d;
    public static final int colorLink = 0x7f060080;
    /**
     * colorPrimary (0x7f060081), knColorPrimary (0x7f060136), kncolorPrimary (0x7f060170) and
     * primary (0x7f0601eb, set in the static block) are four different ids despite the similar
     * names.
     */
    public static final int colorPrimary = 0x7f060081;
    public static final int colorPrimaryBorder = 0x7f060082;
    public static final int colorPrimaryDark = 0x7f060083;
    public static final int colorPurple = 0x7f060086;
    public static final int colorSecondaryBorder = 0x7f060087;
    public static final int colorSeekBar = 0x7f060088;
    public static final int colorShadow = 0x7f060089;
    public static final int colorSnackBar = 0x7f06008a;
    public static final int colorTabText = 0x7f06008b;
    public static final int colorTag = 0x7f06008c;
    /**
     * colorWhite (0x7f06008f), knColorWhite (0x7f060143) and white (0x7f060245) are three separate
     * values, so replacing one name with another is never a no-op.
     */
    public static final int colorWhite = 0x7f06008f;
    public static final int colorWhite70pt = 0x7f060090;
    public static final int colorYellow = 0x7f060091;
    public static final int colortransGrey = 0x7f060093;
    /**
     * These eleven fields run without gaps from 0x7f060094 to 0x7f06009e, one apart, in the
     * character order of their suffixes: dark before light, and default, disabled, focused,
     * pressed within each.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f060094;
    public static final int common_google_signin_btn_text_dark_default = 0x7f060095;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f060096;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f060097;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f060098;
    public static final int common_google_signin_btn_text_light = 0x7f060099;
    public static final int common_google_signin_btn_text_light_default = 0x7f06009a;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f06009b;
    public static final int common_google_signin_btn_text_light_focused = 0x7f06009c;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f06009d;
    public static final int common_google_signin_btn_tint = 0x7f06009e;
    public static final int course_completed = 0x7f0600a5;
    public static final int course_started = 0x7f0600a6;
    /**
     * The double underscore is part of these names. crop__button_bar (0x7f0600a7) and the
     * similarly named knCropButtonBar (0x7f060158) are unrelated values, and the same holds for
     * the other three crop__ fields and their knCrop counterparts.
     */
    public static final int crop__button_bar = 0x7f0600a7;
    public static final int crop__button_text = 0x7f0600a8;
    public static final int crop__selector_focused = 0x7f0600a9;
    public static final int crop__selector_pressed = 0x7f0600aa;
    public static final int default_background_label = 0x7f0600b1;
    public static final int default_circle_indicator_fill_color = 0x7f0600b2;
    public static final int default_circle_indicator_page_color = 0x7f0600b3;
    public static final int default_circle_indicator_stroke_color = 0x7f0600b4;
    public static final int design_bottom_navigation_shadow_color = 0x7f0600b7;
    public static final int design_box_stroke_color = 0x7f0600b8;
    /**
     * The thirteen design_dark_default_color_ fields (0x7f0600b9 to 0x7f0600c5) line up with the
     * thirteen design_default_color_ fields that follow (0x7f0600c6 to 0x7f0600d2). Each matching
     * pair sits exactly 13 apart, for example design_dark_default_color_error 0x7f0600ba and
     * design_default_color_error 0x7f0600c7. This spacing follows only from the present list and
     * would shift if a name were added inside either block.
     */
    public static final int design_dark_default_color_background = 0x7f0600b9;
    public static final int design_dark_default_color_error = 0x7f0600ba;
    public static final int design_dark_default_color_on_background = 0x7f0600bb;
    public static final int design_dark_default_color_on_error = 0x7f0600bc;
    public static final int design_dark_default_color_on_primary = 0x7f0600bd;
    public static final int design_dark_default_color_on_secondary = 0x7f0600be;
    public static final int design_dark_default_color_on_surface = 0x7f0600bf;
    public static final int design_dark_default_color_primary = 0x7f0600c0;
    public static final int design_dark_default_color_primary_dark = 0x7f0600c1;
    public static final int design_dark_default_color_primary_variant = 0x7f0600c2;
    public static final int design_dark_default_color_secondary = 0x7f0600c3;
    public static final int design_dark_default_color_secondary_variant = 0x7f0600c4;
    public static final int design_dark_default_color_surface = 0x7f0600c5;
    public static final int design_default_color_background = 0x7f0600c6;
    public static final int design_default_color_error = 0x7f0600c7;
    public static final int design_default_color_on_background = 0x7f0600c8;
    public static final int design_default_color_on_error = 0x7f0600c9;
    public static final int design_default_color_on_primary = 0x7f0600ca;
    public static final int design_default_color_on_secondary = 0x7f0600cb;
    public static final int design_default_color_on_surface = 0x7f0600cc;
    public static final int design_default_color_primary = 0x7f0600cd;
    public static final int design_default_color_primary_dark = 0x7f0600ce;
    public static final int design_default_color_primary_variant = 0x7f0600cf;
    public static final int design_default_color_secondary = 0x7f0600d0;
    public static final int design_default_color_secondary_variant = 0x7f0600d1;
    public static final int design_default_color_surface = 0x7f0600d2;
    /**
     * design_error (0x7f0600d3), error_color_material_dark (0x7f060100),
     * error_color_material_light (0x7f060101) and mtrl_error (0x7f0601b6) are four distinct
     * values.
     */
    public static final int design_error = 0x7f0600d3;
    public static final int design_fab_shadow_end_color = 0x7f0600d4;
    public static final int design_fab_shadow_mid_color = 0x7f0600d5;
    public static final int design_fab_shadow_start_color = 0x7f0600d6;
    public static final int design_fab_stroke_end_inner_color = 0x7f0600d7;
    public static final int design_fab_stroke_end_outer_color = 0x7f0600d8;
    public static final int design_fab_stroke_top_inner_color = 0x7f0600d9;
    public static final int design_fab_stroke_top_outer_color = 0x7f0600da;
    public static final int design_icon_tint = 0x7f0600db;
    public static final int design_snackbar_background_color = 0x7f0600dc;
    public static final int dim_foreground_disabled_material_dark = 0x7f0600dd;
    public static final int dim_foreground_disabled_material_light = 0x7f0600de;
    public static final int dim_foreground_material_dark = 0x7f0600df;
    public static final int dim_foreground_material_light = 0x7f0600e0;
    /**
     * The twenty-three dracula_ fields, 0x7f0600e6 to 0x7f0600fc with no gaps, mirror the zhihu_
     * fields near the end of the table name for name. The zhihu_ block has one extra entry, so the
     * distance between matching names is not fixed.
     */
    public static final int dracula_album_dropdown_count_text = 0x7f0600e6;
    public static final int dracula_album_dropdown_thumbnail_placeholder = 0x7f0600e7;
    public static final int dracula_album_dropdown_title_text = 0x7f0600e8;
    public static final int dracula_album_empty_view = 0x7f0600e9;
    public static final int dracula_album_popup_bg = 0x7f0600ea;
    public static final int dracula_bottom_toolbar_apply = 0x7f0600eb;
    public static final int dracula_bottom_toolbar_apply_text = 0x7f0600ec;
    public static final int dracula_bottom_toolbar_apply_text_disable = 0x7f0600ed;
    public static final int dracula_bottom_toolbar_bg = 0x7f0600ee;
    public static final int dracula_bottom_toolbar_preview = 0x7f0600ef;
    public static final int dracula_bottom_toolbar_preview_text = 0x7f0600f0;
    public static final int dracula_bottom_toolbar_preview_text_disable = 0x7f0600f1;
    public static final int dracula_capture = 0x7f0600f2;
    public static final int dracula_item_checkCircle_backgroundColor = 0x7f0600f3;
    public static final int dracula_item_checkCircle_borderColor = 0x7f0600f4;
    public static final int dracula_item_placeholder = 0x7f0600f5;
    public static final int dracula_page_bg = 0x7f0600f6;
    public static final int dracula_preview_bottom_toolbar_apply = 0x7f0600f7;
    public static final int dracula_preview_bottom_toolbar_apply_text = 0x7f0600f8;
    public static final int dracula_preview_bottom_toolbar_apply_text_disable = 0x7f0600f9;
    public static final int dracula_preview_bottom_toolbar_back_text = 0x7f0600fa;
    public static final int dracula_primary = 0x7f0600fb;
    public static final int dracula_primary_dark = 0x7f0600fc;
    public static final int drop_shadow = 0x7f0600fd;
    /**
     * The value jumps from drop_shadow (0x7f0600fd) to 0x7f060100, skipping two numbers.
     */
    public static final int error_color_material_dark = 0x7f060100;
    public static final int error_color_material_light = 0x7f060101;
    public static final int et_hint_text_color = 0x7f060102;
    public static final int exo_edit_mode_background_color = 0x7f060103;
    public static final int exo_error_message_background_color = 0x7f060104;
    /**
     * fab_add_labor, fab_add_photo and fab_add_remark run 0x7f060106 to 0x7f060108, followed
     * directly by fab_label_text_color at 0x7f060109.
     */
    public static final int fab_add_labor = 0x7f060106;
    public static final int fab_add_photo = 0x7f060107;
    public static final int fab_add_remark = 0x7f060108;
    public static final int fab_label_text_color = 0x7f060109;
    public static final int foreground_material_dark = 0x7f06010e;
    public static final int foreground_material_light = 0x7f06010f;
    public static final int green_color_picker = 0x7f060119;
    public static final int hcSelectedBgColor = 0x7f06011f;
    public static final int highlighted_text_material_dark = 0x7f060121;
    public static final int highlighted_text_material_light = 0x7f060122;
    public static final int issue_close_color = 0x7f060127;
    public static final int issue_divider_dot_color = 0x7f060128;
    public static final int issue_progress_action_text_color = 0x7f060129;
    public static final int issue_remark_color = 0x7f06012a;
    public static final int issue_start_color = 0x7f06012b;
    public static final int item_selected = 0x7f06012c;
    /**
     * The kn-prefixed block runs without gaps from 0x7f06012e to 0x7f060176, seventy-three fields.
     * Within it, upper-case names come before lower-case ones because the order follows character
     * codes, where C precedes c. That is why knColorPrimary (0x7f060136) sits far from
     * kncolorPrimary (0x7f060170).
     */
    public static final int knBubbleColor = 0x7f06012e;
    public static final int knColor33 = 0x7f06012f;
    public static final int knColor9B = 0x7f060130;
    public static final int knColorAccent = 0x7f060131;
    public static final int knColorBlue = 0x7f060132;
    public static final int knColorFF = 0x7f060133;
    public static final int knColorGreen = 0x7f060134;
    public static final int knColorGrey = 0x7f060135;
    public static final int knColorPrimary = 0x7f060136;
    public static final int knColorPrimaryBorder = 0x7f060137;
    public static final int knColorPrimaryDark = 0x7f060138;
    /**
     * knColorPrimaryText (0x7f060139), kncolorPrimaryText (0x7f060172), knprimaryTextColor
     * (0x7f060174) and primaryTextColor (0x7f0601ec) are four separate values with near-identical
     * names.
     */
    public static final int knColorPrimaryText = 0x7f060139;
    public static final int knColorPurple = 0x7f06013a;
    public static final int knColorSecondaryBorder = 0x7f06013b;
    public static final int knColorSecondaryText = 0x7f06013c;
    public static final int knColorSeekBar = 0x7f06013d;
    public static final int knColorShadow = 0x7f06013e;
    public static final int knColorSnackBar = 0x7f06013f;
    public static final int knColorTabText = 0x7f060140;
    public static final int knColorTag = 0x7f060141;
    public static final int knColorTransGrey = 0x7f060142;
    public static final int knColorWhite = 0x7f060143;
    public static final int knColorYellow = 0x7f060144;
    /**
     * The knCourse fields run from 0x7f060145 to 0x7f060157 in name order. Names that differ only
     * in a middle word, such as knCourseStatusTextColor and knCourseStartTextStatusColor, are
     * unrelated values, 0x7f060153 and 0x7f060151.
     */
    public static final int knCourseCardBgColor = 0x7f060145;
    public static final int knCourseCompletedStatusTextColor = 0x7f060146;
    public static final int knCourseDescriptionColor = 0x7f060147;
    public static final int knCourseDetailDividerColor = 0x7f060148;
    public static final int knCourseDetailNuggetListBgColor = 0x7f060149;
    public static final int knCourseDetailNuggetListItemBgColor = 0x7f06014a;
    public static final int knCourseDetailNuggetTitleColor = 0x7f06014b;
    public static final int knCourseListBgColor = 0x7f06014c;
    public static final int knCourseLoadingBg = 0x7f06014d;
    public static final int knCourseSearchBarBgColor = 0x7f06014e;
    public static final int knCourseSearchEditTextTextColor = 0x7f06014f;
    public static final int knCourseSearchEditTextTextHintColor = 0x7f060150;
    public static final int knCourseStartTextStatusColor = 0x7f060151;
    public static final int knCourseStatusProgressBarColor = 0x7f060152;
    public static final int knCourseStatusTextColor = 0x7f060153;
    public static final int knCourseTabIndicatorColor = 0x7f060154;
    public static final int knCourseTabNormalTextColor = 0x7f060155;
    public static final int knCourseTabSelectedTextColor = 0x7f060156;
    public static final int knCourseTitleColor = 0x7f060157;
    public static final int knCropButtonBar = 0x7f060158;
    public static final int knCropButtonText = 0x7f060159;
    public static final int knCropSelectorFocused = 0x7f06015a;
    public static final int knCropSelectorPressed = 0x7f06015b;
    public static final int knEmptyFeedBgColor = 0x7f06015c;
    public static final int knEmptyFeedTextColor = 0x7f06015d;
    public static final int knFeedAuthorNameColor = 0x7f06015e;
    /**
     * The five knFeedItem...LeftStrip fields are not contiguous. knFeedItemAudioLeftStrip is
     * 0x7f06015f, while the other four occupy 0x7f060162 to 0x7f060165, because knFeedItemBgColor
     * and knFeedItemBottomShade sort between them.
     */
    public static final int knFeedItemAudioLeftStrip = 0x7f06015f;
    public static final int knFeedItemBgColor = 0x7f060160;
    public static final int knFeedItemBottomShade = 0x7f060161;
    public static final int knFeedItemPlaylistLeftStrip = 0x7f060162;
    public static final int knFeedItemQuizSurveyLeftStrip = 0x7f060163;
    public static final int knFeedItemTextImageLeftStrip = 0x7f060164;
    public static final int knFeedItemVideoLeftStrip = 0x7f060165;
    public static final int knFeedListBgColor = 0x7f060166;
    public static final int knFeedTimestampColor = 0x7f060167;
    public static final int knFeedTitleColor = 0x7f060168;
    /**
     * knNewTaskColor (0x7f060169) and new_task_color (0x7f0601d5) are separate ids.
     */
    public static final int knNewTaskColor = 0x7f060169;
    public static final int knStatusBarColor = 0x7f06016a;
    public static final int knTagBgColor = 0x7f06016b;
    public static final int knaccentColor = 0x7f06016c;
    public static final int knaccentColorLight = 0x7f06016d;
    public static final int kncolorAccent = 0x7f06016e;
    public static final int kncolorOtherText = 0x7f06016f;
    public static final int kncolorPrimary = 0x7f060170;
    public static final int kncolorPrimaryDark = 0x7f060171;
    public static final int kncolorPrimaryText = 0x7f060172;
    public static final int kncolorSecondaryText = 0x7f060173;
    public static final int knprimaryTextColor = 0x7f060174;
    public static final int knsecondaryTextColor = 0x7f060175;
    public static final int kntertiaryTextColor = 0x7f060176;
    /**
     * Names are ordered character by character, not by the numbers they contain. material_grey_50
     * (0x7f060187) therefore comes after material_grey_300 (0x7f060186) and before
     * material_grey_600 (0x7f060188), and material_grey_850 follows material_grey_800.
     */
    public static final int material_blue_grey_800 = 0x7f060180;
    public static final int material_blue_grey_900 = 0x7f060181;
    public static final int material_blue_grey_950 = 0x7f060182;
    public static final int material_deep_teal_200 = 0x7f060183;
    public static final int material_deep_teal_500 = 0x7f060184;
    public static final int material_grey_100 = 0x7f060185;
    public static final int material_grey_300 = 0x7f060186;
    public static final int material_grey_50 = 0x7f060187;
    public static final int material_grey_600 = 0x7f060188;
    public static final int material_grey_800 = 0x7f060189;
    public static final int material_grey_850 = 0x7f06018a;
    public static final int material_grey_900 = 0x7f06018b;
    /**
     * The value jumps from material_grey_900 (0x7f06018b) to 0x7f06018c with no gap, and the
     * material_on_ and material_slider_ fields continue one apart up to 0x7f06019b.
     */
    public static final int material_on_background_disabled = 0x7f06018c;
    public static final int material_on_background_emphasis_high_type = 0x7f06018d;
    public static final int material_on_background_emphasis_medium = 0x7f06018e;
    public static final int material_on_primary_disabled = 0x7f06018f;
    public static final int material_on_primary_emphasis_high_type = 0x7f060190;
    public static final int material_on_primary_emphasis_medium = 0x7f060191;
    public static final int material_on_surface_disabled = 0x7f060192;
    public static final int material_on_surface_emphasis_high_type = 0x7f060193;
    public static final int material_on_surface_emphasis_medium = 0x7f060194;
    public static final int material_on_surface_stroke = 0x7f060195;
    public static final int material_slider_active_tick_marks_color = 0x7f060196;
    public static final int material_slider_active_track_color = 0x7f060197;
    public static final int material_slider_halo_color = 0x7f060198;
    public static final int material_slider_inactive_tick_marks_color = 0x7f060199;
    public static final int material_slider_inactive_track_color = 0x7f06019a;
    public static final int material_slider_thumb_color = 0x7f06019b;
    public static final int menu_icons = 0x7f06019c;
    public static final int menu_text = 0x7f06019d;
    /**
     * The mtrl_ block runs without gaps from 0x7f06019e to 0x7f0601d0, fifty-one fields. It is
     * separate from the material_ block above, though both start with m.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f06019e;
    public static final int mtrl_bottom_nav_colored_ripple_color = 0x7f06019f;
    public static final int mtrl_bottom_nav_item_tint = 0x7f0601a0;
    public static final int mtrl_bottom_nav_ripple_color = 0x7f0601a1;
    public static final int mtrl_btn_bg_color_selector = 0x7f0601a2;
    public static final int mtrl_btn_ripple_color = 0x7f0601a3;
    public static final int mtrl_btn_stroke_color_selector = 0x7f0601a4;
    public static final int mtrl_btn_text_btn_bg_color_selector = 0x7f0601a5;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f0601a6;
    public static final int mtrl_btn_text_color_disabled = 0x7f0601a7;
    public static final int mtrl_btn_text_color_selector = 0x7f0601a8;
    public static final int mtrl_btn_transparent_bg_color = 0x7f0601a9;
    public static final int mtrl_calendar_item_stroke_color = 0x7f0601aa;
    public static final int mtrl_calendar_selected_range = 0x7f0601ab;
    public static final int mtrl_card_view_foreground = 0x7f0601ac;
    public static final int mtrl_card_view_ripple = 0x7f0601ad;
    public static final int mtrl_chip_background_color = 0x7f0601ae;
    public static final int mtrl_chip_close_icon_tint = 0x7f0601af;
    public static final int mtrl_chip_ripple_color = 0x7f0601b0;
    public static final int mtrl_chip_surface_color = 0x7f0601b1;
    public static final int mtrl_chip_text_color = 0x7f0601b2;
    public static final int mtrl_choice_chip_background_color = 0x7f0601b3;
    public static final int mtrl_choice_chip_ripple_color = 0x7f0601b4;
    public static final int mtrl_choice_chip_text_color = 0x7f0601b5;
    public static final int mtrl_error = 0x7f0601b6;
    public static final int mtrl_fab_bg_color_selector = 0x7f0601b7;
    public static final int mtrl_fab_icon_text_color_selector = 0x7f0601b8;
    public static final int mtrl_fab_ripple_color = 0x7f0601b9;
    public static final int mtrl_filled_background_color = 0x7f0601ba;
    public static final int mtrl_filled_icon_tint = 0x7f0601bb;
    public static final int mtrl_filled_stroke_color = 0x7f0601bc;
    public static final int mtrl_indicator_text_color = 0x7f0601bd;
    public static final int mtrl_navigation_item_background_color = 0x7f0601be;
    public static final int mtrl_navigation_item_icon_tint = 0x7f0601bf;
    public static final int mtrl_navigation_item_text_color = 0x7f0601c0;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 0x7f0601c1;
    public static final int mtrl_outlined_icon_tint = 0x7f0601c2;
    public static final int mtrl_outlined_stroke_color = 0x7f0601c3;
    public static final int mtrl_popupmenu_overlay_color = 0x7f0601c4;
    public static final int mtrl_scrim_color = 0x7f0601c5;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f0601c6;
    public static final int mtrl_tabs_icon_color_selector = 0x7f0601c7;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f0601c8;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f0601c9;
    public static final int mtrl_tabs_ripple_color = 0x7f0601ca;
    public static final int mtrl_text_btn_text_color_selector = 0x7f0601cb;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f0601cc;
    public static final int mtrl_textinput_disabled_color = 0x7f0601cd;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f0601ce;
    public static final int mtrl_textinput_focused_box_stroke_color = 0x7f0601cf;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f0601d0;
    /**
     * After mtrl_textinput_hovered_box_stroke_color (0x7f0601d0) the values skip to 0x7f0601d5
     * here.
     */
    public static final int new_task_color = 0x7f0601d5;
    public static final int notification_action_color_filter = 0x7f0601d6;
    public static final int notification_icon_bg_color = 0x7f0601d7;
    public static final int notification_material_background_media_default_color = 0x7f0601d8;
    public static final int orange_color_picker = 0x7f0601da;
    /**
     * The six place_autocomplete_ fields run one apart from 0x7f0601e1 to 0x7f0601e6.
     */
    public static final int place_autocomplete_prediction_primary_text = 0x7f0601e1;
    public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f0601e2;
    public static final int place_autocomplete_prediction_secondary_text = 0x7f0601e3;
    public static final int place_autocomplete_search_hint = 0x7f0601e4;
    public static final int place_autocomplete_search_text = 0x7f0601e5;
    public static final int place_autocomplete_separator = 0x7f0601e6;
    public static final int preview_bottom_size = 0x7f0601e9;
    public static final int preview_bottom_toolbar_bg = 0x7f0601ea;
    /**
     * Declared with no initializer, this blank final gets 0x7f0601eb in the static block. That
     * value falls between preview_bottom_toolbar_bg (0x7f0601ea) and primaryTextColor
     * (0x7f0601ec), so the ascending order still holds. It is not a constant expression, so it
     * cannot serve as a case label in a switch. Every read goes through this class at run time and
     * first triggers the class's static initialization.
     */
    public static final int primary;
    public static final int primaryTextColor = 0x7f0601ec;
    public static final int primary_dark_material_dark = 0x7f0601ed;
    public static final int primary_dark_material_light = 0x7f0601ee;
    public static final int primary_material_dark = 0x7f0601ef;
    public static final int primary_material_light = 0x7f0601f0;
    public static final int primary_text_default_material_dark = 0x7f0601f1;
    public static final int primary_text_default_material_light = 0x7f0601f2;
    public static final int primary_text_disabled_material_dark = 0x7f0601f3;
    public static final int primary_text_disabled_material_light = 0x7f0601f4;
    public static final int radiobutton_themeable_attribute_color = 0x7f0601fc;
    /**
     * Like primary, this blank final gets its value, 0x7f0601fd, only in the static block, just
     * below red2 (0x7f0601fe). red, red2, red_color_picker and red_orange_color_picker are four
     * different ids.
     */
    public static final int red;
    public static final int red2 = 0x7f0601fe;
    public static final int red_color_picker = 0x7f0601ff;
    public static final int red_orange_color_picker = 0x7f060200;
    public static final int ripple_material_dark = 0x7f060209;
    public static final int ripple_material_light = 0x7f06020a;
    public static final int secondaryTextColor = 0x7f06020e;
    public static final int secondary_text_default_material_dark = 0x7f06020f;
    public static final int secondary_text_default_material_light = 0x7f060210;
    public static final int secondary_text_disabled_material_dark = 0x7f060211;
    public static final int secondary_text_disabled_material_light = 0x7f060212;
    /**
     * These four values follow the alphabetical order of their suffixes: critical 0x7f060215, high
     * 0x7f060216, low 0x7f060217, medium 0x7f060218. Comparing them with less-than or greater-than
     * gives name order, so severity_low ranks above severity_high numerically.
     */
    public static final int severity_critical = 0x7f060215;
    public static final int severity_high = 0x7f060216;
    public static final int severity_low = 0x7f060217;
    public static final int severity_medium = 0x7f060218;
    public static final int sky_blue_color_picker = 0x7f06021c;
    public static final int switch_thumb_disabled_material_dark = 0x7f06021e;
    public static final int switch_thumb_disabled_material_light = 0x7f06021f;
    public static final int switch_thumb_material_dark = 0x7f060220;
    public static final int switch_thumb_material_light = 0x7f060221;
    public static final int switch_thumb_normal_material_dark = 0x7f060222;
    public static final int switch_thumb_normal_material_light = 0x7f060223;
    /**
     * tabNormalTextColor (0x7f060225) and knCourseTabNormalTextColor (0x7f060155) are distinct
     * values.
     */
    public static final int tabNormalTextColor = 0x7f060225;
    public static final int tertiaryTextColor = 0x7f06022a;
    public static final int test_mtrl_calendar_day = 0x7f06022b;
    public static final int test_mtrl_calendar_day_selected = 0x7f06022c;
    /**
     * The two tooltip_ fields sit at 0x7f060238 and 0x7f060239, after a gap following
     * test_mtrl_calendar_day_selected at 0x7f06022c.
     */
    public static final int tooltip_background_dark = 0x7f060238;
    public static final int tooltip_background_light = 0x7f060239;
    public static final int violet_color_picker = 0x7f060244;
    public static final int white = 0x7f060245;
    public static final int yellow_color_picker = 0x7f060249;
    public static final int yellow_green_color_picker = 0x7f06024a;
    /**
     * Here begins the zhihu_ block that mirrors the dracula_ block.
     * zhihu_album_dropdown_count_text is 0x7f06024b and dracula_album_dropdown_count_text is
     * 0x7f0600e6, a difference of 0x165 that holds for each pair up to the capture entries.
     */
    public static final int zhihu_album_dropdown_count_text = 0x7f06024b;
    public static final int zhihu_album_dropdown_thumbnail_placeholder = 0x7f06024c;
    public static final int zhihu_album_dropdown_title_text = 0x7f06024d;
    public static final int zhihu_album_empty_view = 0x7f06024e;
    public static final int zhihu_album_popup_bg = 0x7f06024f;
    public static final int zhihu_bottom_toolbar_apply = 0x7f060250;
    public static final int zhihu_bottom_toolbar_apply_text = 0x7f060251;
    public static final int zhihu_bottom_toolbar_apply_text_disable = 0x7f060252;
    public static final int zhihu_bottom_toolbar_bg = 0x7f060253;
    public static final int zhihu_bottom_toolbar_preview = 0x7f060254;
    public static final int zhihu_bottom_toolbar_preview_text = 0x7f060255;
    public static final int zhihu_bottom_toolbar_preview_text_disable = 0x7f060256;
    public static final int zhihu_capture = 0x7f060257;
    /**
     * This field has no dracula_ counterpart. Every zhihu_ field after it is one further from its
     * dracula_ match: zhihu_item_checkCircle_backgroundColor is 0x7f060259 against 0x7f0600f3, a
     * difference of 0x166 rather than 0x165.
     */
    public static final int zhihu_check_original_radio_disable = 0x7f060258;
    public static final int zhihu_item_checkCircle_backgroundColor = 0x7f060259;
    public static final int zhihu_item_checkCircle_borderColor = 0x7f06025a;
    public static final int zhihu_item_placeholder = 0x7f06025b;
    public static final int zhihu_page_bg = 0x7f06025c;
    public static final int zhihu_preview_bottom_toolbar_apply = 0x7f06025d;
    public static final int zhihu_preview_bottom_toolbar_apply_text = 0x7f06025e;
    public static final int zhihu_preview_bottom_toolbar_apply_text_disable = 0x7f06025f;
    public static final int zhihu_preview_bottom_toolbar_back_text = 0x7f060260;
    public static final int zhihu_primary = 0x7f060261;
    /**
     * 0x7f060262 is the highest value in the table and this is the last field with an initializer.
     * A name that sorts after it would need a larger value to keep the order rising.
     */
    public static final int zhihu_primary_dark = 0x7f060262;

    // Assigned here, so these two are not compile-time constants.
    static {
        // A static final with no initializer must be assigned exactly once in a static
        // initializer. Deleting this line, or assigning primary a second time, makes the class
        // fail to compile. The block runs once, when the class is first initialized.
        primary = 0x7f0601eb;
        // red is set at run time, unlike the fields above. A class compiled against this one reads
        // red's current value each time instead of a copy of the number. Neither assignment here
        // reads the other field, so the two lines can be swapped without changing either value.
        red = 0x7f0601fd;
    }
}
