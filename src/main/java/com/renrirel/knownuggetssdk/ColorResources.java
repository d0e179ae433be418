/*
 * Holds a flat set of named int values as public static final fields, grouped by prefix (kn,
 * material light and dark pairs, crop, dracula, abc, mtrl and others) for callers to read by name.
 * Most fields have a constant initializer, which makes them compile-time constants that the Java
 * compiler copies into each class that reads them. The rest are blank finals that get their value
 * once, in the static block at the end. There are no methods and no mutable state, so the only
 * ordering is class initialization, which the first read of a static-block field triggers.
 */
package com.renrirel.knownuggetssdk;

/**
 * Being final, the class cannot be subclassed, so no subclass can hide these fields behind its
 * own. No constructor is declared, so Java supplies the default one, but every member is static
 * and an instance carries nothing.
 */
public final class ColorResources {

    /**
     * Each field in this group has a constant initializer, so a caller's reference to it, such as
     * knColorWhite, is compiled as the number 2131099971 itself. Changing a value here therefore
     * reaches a calling class only when that class is recompiled too.
     */
    public static final int knColorFF = 2131099955;
    public static final int knColor9B = 2131099952;
    public static final int knColor33 = 2131099951;
    public static final int knColorWhite = 2131099971;
    public static final int knColorSnackBar = 2131099967;
    public static final int knColorShadow = 2131099966;
    public static final int knColorTabText = 2131099968;
    public static final int knColorSeekBar = 2131099965;
    public static final int knColorSecondaryText = 2131099964;
    public static final int knColorGrey = 2131099957;
    public static final int knColorYellow = 2131099972;
    public static final int knColorTag = 2131099969;
    public static final int knColorPurple = 2131099962;
    public static final int knColorSecondaryBorder = 2131099963;
    public static final int knColorBlue = 2131099954;
    public static final int knColorTransGrey = 2131099970;
    public static final int knColorGreen = 2131099956;
    public static final int knColorAccent = 2131099953;
    public static final int knColorPrimaryBorder = 2131099959;
    public static final int knColorPrimaryDark = 2131099960;
    public static final int knColorPrimary = 2131099958;
    public static final int knColorPrimaryText = 2131099961;
    /**
     * Unlike its neighbours, knaccentColor has no initializer and gets 2131100012 in the static
     * block. That makes it an ordinary static field rather than a constant variable, so it cannot
     * appear in a switch case label or an annotation value. knaccentColorLight on the next line
     * (2131100013) can, because it is initialized here.
     */
    public static final int knaccentColor;
    public static final int knaccentColorLight = 2131100013;

    /**
     * These kn crop fields are separate from the crop__ fields further down and hold different
     * numbers, for example knCropButtonBar is 2131099992 while crop__button_bar is 2131099815.
     * Swapping one name for the other changes the value a caller receives.
     */
    public static final int knCropButtonBar = 2131099992;
    public static final int knCropSelectorFocused = 2131099994;
    public static final int knCropSelectorPressed = 2131099995;
    public static final int knCropButtonText = 2131099993;

    /**
     * Several names here have a counterpart without the kn prefix that holds a different number.
     * knBubbleColor is 2131099950 against bubble_color at 2131099713, and knNewTaskColor is
     * 2131100009 against new_task_color at 2131100117.
     */
    public static final int knStatusBarColor = 2131100010;
    public static final int knBubbleColor = 2131099950;
    public static final int knNewTaskColor = 2131100009;
    /**
     * There are five left-strip fields, one for each feed item kind named: playlist, quiz/survey,
     * text/image, video and audio. The class itself maps no item kind to a field, so that choice
     * rests with each caller.
     */
    public static final int knFeedItemPlaylistLeftStrip = 2131100002;
    public static final int knFeedItemQuizSurveyLeftStrip = 2131100003;
    public static final int knFeedItemTextImageLeftStrip = 2131100004;
    public static final int knFeedItemVideoLeftStrip = 2131100005;
    public static final int knFeedItemAudioLeftStrip = 2131099999;
    public static final int knFeedListBgColor = 2131100006;
    public static final int knFeedItemBgColor = 2131100000;
    public static final int knFeedItemBottomShade = 2131100001;
    public static final int knFeedTimestampColor = 2131100007;
    public static final int knFeedTitleColor = 2131100008;
    public static final int knFeedAuthorNameColor = 2131099998;

    /**
     * All course fields in this group and the groups below have constant initializers, so they can
     * serve as switch case labels and are copied into calling classes at compile time.
     */
    public static final int knCourseCompletedStatusTextColor = 2131099974;
    public static final int knCourseStatusProgressBarColor = 2131099986;
    public static final int knCourseStartTextStatusColor = 2131099985;
    public static final int knCourseStatusTextColor = 2131099987;
    public static final int knCourseSearchBarBgColor = 2131099982;
    public static final int knCourseSearchEditTextTextColor = 2131099983;
    public static final int knCourseSearchEditTextTextHintColor = 2131099984;
    public static final int knCourseListBgColor = 2131099980;
    public static final int knCourseCardBgColor = 2131099973;
    public static final int knCourseTitleColor = 2131099991;
    public static final int knCourseDescriptionColor = 2131099975;

    /**
     * The indicator, normal-text and selected-text fields form a set for one tab row. Nothing here
     * pairs the normal and selected values automatically, so a caller reads each one separately.
     */
    public static final int knCourseTabIndicatorColor = 2131099988;
    public static final int knCourseTabNormalTextColor = 2131099989;
    public static final int knCourseTabSelectedTextColor = 2131099990;

    public static final int knCourseLoadingBg = 2131099981;

    public static final int knCourseDetailNuggetListItemBgColor = 2131099978;
    public static final int knCourseDetailNuggetListBgColor = 2131099977;
    public static final int knCourseDetailDividerColor = 2131099976;
    public static final int knCourseDetailNuggetTitleColor = 2131099979;

    public static final int knTagBgColor = 2131100011;
    public static final int knEmptyFeedBgColor = 2131099996;
    public static final int knEmptyFeedTextColor = 2131099997;

    /**
     * This lowercase kn group mixes both kinds of field. kncolorSecondaryText and
     * kntertiaryTextColor are initialized here, while the other seven are blank finals filled in
     * by the static block. Java names are case-sensitive, so kncolorSecondaryText (2131100019) and
     * knColorSecondaryText (2131099964) are distinct fields. Likewise kncolorPrimary (2131100016)
     * is not knColorPrimary (2131099958).
     */
    public static final int kncolorPrimary;
    public static final int kncolorAccent;
    public static final int kncolorPrimaryDark;
    public static final int kncolorPrimaryText;
    public static final int knprimaryTextColor;
    public static final int knsecondaryTextColor;
    public static final int kncolorSecondaryText = 2131100019;
    public static final int kntertiaryTextColor = 2131100022;
    public static final int kncolorOtherText;

    public static final int hcSelectedBgColor = 2131099935;


    /**
     * Each _light field sits next to a _dark field with its own number, for example
     * primary_material_light is 2131100144 and primary_material_dark is 2131100143. Nothing in
     * this class picks between them, so a caller must choose the variant itself.
     */
    public static final int primary_material_light = 2131100144;
    public static final int primary_material_dark = 2131100143;
    public static final int primary_dark_material_light = 2131100142;
    public static final int primary_dark_material_dark = 2131100141;
    public static final int accent_material_light = 2131099675;
    public static final int accent_material_dark = 2131099674;
    public static final int primary_text_default_material_light = 2131100146;
    public static final int primary_text_default_material_dark = 2131100145;
    public static final int secondary_text_default_material_light = 2131100176;
    public static final int secondary_text_default_material_dark = 2131100175;
    public static final int primary_text_disabled_material_light = 2131100148;
    public static final int primary_text_disabled_material_dark = 2131100147;
    public static final int secondary_text_disabled_material_light = 2131100178;
    public static final int secondary_text_disabled_material_dark = 2131100177;
    public static final int background_floating_material_light = 2131099685;
    public static final int background_floating_material_dark = 2131099684;
    public static final int background_material_light = 2131099687;
    public static final int background_material_dark = 2131099686;
    public static final int bright_foreground_material_light = 2131099705;
    public static final int bright_foreground_material_dark = 2131099704;
    public static final int bright_foreground_inverse_material_light = 2131099703;
    public static final int bright_foreground_inverse_material_dark = 2131099702;
    public static final int bright_foreground_disabled_material_light = 2131099701;
    public static final int bright_foreground_disabled_material_dark = 2131099700;
    public static final int button_material_light = 2131099715;
    public static final int button_material_dark = 2131099714;
    public static final int error_color_material_light = 2131099905;
    public static final int error_color_material_dark = 2131099904;
    public static final int dim_foreground_material_light = 2131099872;
    public static final int dim_foreground_material_dark = 2131099871;
    public static final int dim_foreground_disabled_material_light = 2131099870;
    public static final int dim_foreground_disabled_material_dark = 2131099869;
    public static final int highlighted_text_material_light = 2131099938;
    public static final int highlighted_text_material_dark = 2131099937;
    public static final int foreground_material_light = 2131099919;
    public static final int foreground_material_dark = 2131099918;
    /**
     * All eleven fields from here through red are blank finals. Each gets its number in the static
     * block, so none of them is a compile-time constant, and reading any of them first causes the
     * class to be initialized.
     */
    public static final int blue_color_picker;
    public static final int brown_color_picker;
    public static final int green_color_picker;
    public static final int orange_color_picker;
    public static final int red_orange_color_picker;
    public static final int red_color_picker;
    public static final int sky_blue_color_picker;
    public static final int violet_color_picker;
    public static final int yellow_green_color_picker;
    public static final int yellow_color_picker;
    public static final int red;

    /**
     * colorBlack, colorWhite and colorYellow are assigned in the static block. colorWhite there
     * gets 2131099791, which differs from knColorWhite at 2131099971, so the two names are not
     * interchangeable.
     */
    public static final int colorBlack;
    public static final int colorWhite;
    public static final int colorYellow;
    public static final int colorPrimary = 2131099777;
    public static final int colorPrimaryDark = 2131099779;
    public static final int colorAccent = 2131099756;
    public static final int colorLink = 2131099776;
    public static final int colorGrey = 2131099773;
    public static final int colorGreen = 2131099772;
    public static final int colorTag = 2131099788;
    public static final int colorTabText = 2131099787;
    public static final int colorBlue = 2131099762;
    /**
     * Only et_hint_text_color, primaryTextColor and secondaryTextColor are blank finals here.
     * tabNormalTextColor and tertiaryTextColor are constants, so only the latter two are usable in
     * case labels.
     */
    public static final int et_hint_text_color;
    public static final int primaryTextColor;
    public static final int secondaryTextColor;
    public static final int tabNormalTextColor = 2131100197;
    public static final int tertiaryTextColor = 2131100202;
    public static final int colorShadow = 2131099785;
    public static final int colortransGrey = 2131099795;

    /**
     * accentColor is assigned 2131099672 in the static block, and accentColorLight is the constant
     * 2131099673. Both are distinct from knaccentColor (2131100012) and knaccentColorLight
     * (2131100013).
     */
    public static final int accentColor;
    public static final int accentColorLight = 2131099673;

    /**
     * Every field in this run has a constant initializer except colorB9, which is a blank final
     * set to 2131099760 in the static block.
     */
    public static final int color99 = 2131099752;
    public static final int colorF0 = 2131099771;
    public static final int color44 = 2131099744;
    public static final int colorWhite70pt = 2131099792;
    public static final int colorCalendarGreyText = 2131099764;
    public static final int colorPurple = 2131099782;
    public static final int bubble_color = 2131099713;
    public static final int color33 = 2131099742;
    public static final int colorSnackBar = 2131099786;
    public static final int colorSeekBar = 2131099784;
    public static final int colorE0 = 2131099768;
    public static final int color66 = 2131099748;
    public static final int color9E = 2131099753;
    public static final int color3A = 2131099743;
    public static final int color77 = 2131099749;
    public static final int color55 = 2131099747;
    public static final int color80 = 2131099750;
    public static final int color90 = 2131099751;
    public static final int color4A = 2131099745;
    public static final int colorAA = 2131099754;
    public static final int colorE9 = 2131099769;
    public static final int colorB2 = 2131099759;
    public static final int colorB9;
    public static final int colorC2 = 2131099763;
    public static final int colorPrimaryBorder = 2131099778;
    public static final int colorSecondaryBorder = 2131099783;
    public static final int colorD5 = 2131099766;
    public static final int colorAD = 2131099755;
    public static final int colorD3 = 2131099765;
    public static final int colorD8 = 2131099767;

    /**
     * The crop__ and fab_ fields are constants, and their numbers do not follow declaration order:
     * fab_add_photo (2131099911) lies between fab_add_labor and fab_add_remark.
     */
    public static final int crop__button_bar = 2131099815;
    public static final int crop__selector_focused = 2131099817;
    public static final int crop__selector_pressed = 2131099818;
    public static final int crop__button_text = 2131099816;
    public static final int fab_add_labor = 2131099910;
    public static final int fab_add_remark = 2131099912;
    public static final int fab_add_photo = 2131099911;
    public static final int fab_label_text_color = 2131099913;

    /**
     * chat_dot_color, bg_color and bg_tag are blank finals, assigned 2131099736, 2131099688 and
     * 2131099689 in the static block.
     */
    public static final int chat_dot_color;
    public static final int bg_color;
    public static final int bg_tag;

    /**
     * androidx_core_ripple_material_light (2131099677) and ripple_material_light (2131100170) are
     * separate fields with different numbers despite the shared suffix.
     */
    public static final int ripple_material_light = 2131100170;
    public static final int androidx_core_ripple_material_light = 2131099677;
    public static final int androidx_core_secondary_text_default_material_light = 2131099678;

    /**
     * The notification fields and ripple_material_dark are plain constants.
     */
    public static final int notification_action_color_filter = 2131100118;
    public static final int notification_icon_bg_color = 2131100119;
    public static final int notification_material_background_media_default_color = 2131100120;
    public static final int ripple_material_dark = 2131100169;

    /**
     * new_task_color and the issue_ fields are constants. The issue_ group continues after the
     * blank line with issue_start_color and issue_remark_color.
     */
    public static final int new_task_color = 2131100117;
    public static final int issue_divider_dot_color = 2131099944;
    public static final int issue_close_color = 2131099943;

    public static final int issue_start_color = 2131099947;
    public static final int issue_remark_color = 2131099946;
    /**
     * course_started and course_completed are blank finals set in the static block to 2131099814
     * and 2131099813. They are separate from the knCourse fields above.
     */
    public static final int course_started;
    public static final int course_completed;

    /**
     * All three circle indicator fields are blank finals, assigned 2131099827, 2131099826 and
     * 2131099828 in the static block.
     */
    public static final int default_circle_indicator_page_color;
    public static final int default_circle_indicator_fill_color;
    public static final int default_circle_indicator_stroke_color;

    public static final int drop_shadow = 2131099901;
    public static final int item_selected = 2131099948;

    public static final int default_background_label = 2131099825;

    public static final int issue_progress_action_text_color = 2131099945;
    /**
     * There is one constant per severity level, but the numbers do not rank the levels: critical
     * is 2131100181, high 2131100182, low 2131100183 and medium 2131100184. Comparing the values
     * therefore does not order the severities.
     */
    public static final int severity_critical = 2131100181;
    public static final int severity_high = 2131100182;
    public static final int severity_medium = 2131100184;
    public static final int severity_low = 2131100183;

    /**
     * The two preview_bottom fields and the long dracula_ run that follows are all constants. The
     * dracula_ names cover the page, the bottom toolbars, capture, item check circles, album views
     * and the primary pair.
     */
    public static final int preview_bottom_toolbar_bg = 2131100138;
    public static final int preview_bottom_size = 2131100137;
    public static final int dracula_page_bg = 2131099894;
    public static final int dracula_bottom_toolbar_bg = 2131099886;
    public static final int dracula_bottom_toolbar_apply = 2131099883;
    public static final int dracula_bottom_toolbar_apply_text = 2131099884;
    public static final int dracula_bottom_toolbar_apply_text_disable = 2131099885;
    public static final int dracula_bottom_toolbar_preview = 2131099887;
    public static final int dracula_bottom_toolbar_preview_text = 2131099888;
    public static final int dracula_bottom_toolbar_preview_text_disable = 2131099889;
    public static final int dracula_capture = 2131099890;
    public static final int dracula_item_checkCircle_borderColor = 2131099892;
    public static final int dracula_item_checkCircle_backgroundColor = 2131099891;
    public static final int dracula_item_placeholder = 2131099893;
    public static final int dracula_album_popup_bg = 2131099882;
    public static final int dracula_album_empty_view = 2131099881;
    public static final int dracula_album_dropdown_thumbnail_placeholder = 2131099879;
    public static final int dracula_preview_bottom_toolbar_apply_text = 2131099896;
    public static final int dracula_preview_bottom_toolbar_apply_text_disable = 2131099897;
    public static final int dracula_preview_bottom_toolbar_back_text = 2131099898;
    public static final int dracula_preview_bottom_toolbar_apply = 2131099895;
    public static final int dracula_primary = 2131099899;
    public static final int dracula_primary_dark = 2131099900;
    public static final int dracula_album_dropdown_count_text = 2131099878;
    public static final int dracula_album_dropdown_title_text = 2131099880;

    /**
     * color2D and color4D are blank finals set to 2131099741 and 2131099746 in the static block,
     * although the neighbouring two-character fields are constants.
     */
    public static final int color2D;

    public static final int color4D;
    public static final int zhihu_item_placeholder = 2131100251;

    /**
     * The four browser_actions fields and the four abc_search_url_text fields below are constants.
     */
    public static final int browser_actions_bg_grey = 2131099709;
    public static final int browser_actions_divider_color = 2131099710;
    public static final int browser_actions_text_color = 2131099711;
    public static final int browser_actions_title_color = 2131099712;

    public static final int abc_search_url_text_normal = 2131099661;
    public static final int abc_search_url_text_selected = 2131099663;
    public static final int abc_search_url_text = 2131099660;
    public static final int abc_search_url_text_pressed = 2131099662;

    /**
     * This prefix group runs down to the blank line before the exo_ fields. Its fields are
     * constants except the two item check-circle fields and the check-original-radio-disable
     * field, which the static block fills in.
     */
    public static final int zhihu_bottom_toolbar_apply = 2131100240;
    
    public static final int zhihu_preview_bottom_toolbar_apply = 2131100253;
    public static final int zhihu_bottom_toolbar_bg = 2131100243;
    public static final int zhihu_bottom_toolbar_preview = 2131100244;
    public static final int zhihu_bottom_toolbar_preview_text = 2131100245;
    public static final int zhihu_preview_bottom_toolbar_apply_text = 2131100254;
    public static final int zhihu_preview_bottom_toolbar_apply_text_disable = 2131100255;
    public static final int zhihu_preview_bottom_toolbar_back_text = 2131100256;
    public static final int zhihu_page_bg = 2131100252;

    public static final int zhihu_bottom_toolbar_preview_text_disable = 2131100246;
    public static final int zhihu_primary_dark = 2131100258;

    public static final int zhihu_bottom_toolbar_apply_text = 2131100241;
    public static final int zhihu_bottom_toolbar_apply_text_disable = 2131100242;
    public static final int zhihu_album_popup_bg = 2131100239;
    public static final int zhihu_item_checkCircle_backgroundColor;
    public static final int zhihu_item_checkCircle_borderColor;
    public static final int zhihu_capture = 2131100247;

    public static final int zhihu_primary = 2131100257;

    public static final int zhihu_album_dropdown_count_text = 2131100235;
    public static final int zhihu_album_dropdown_thumbnail_placeholder = 2131100236;
    public static final int zhihu_album_dropdown_title_text = 2131100237;
    public static final int zhihu_check_original_radio_disable;
    public static final int zhihu_album_empty_view = 2131100238;

    /**
     * The exo_ and tooltip fields are constants, and the tooltip pair again leaves the light or
     * dark choice to the caller.
     */
    public static final int exo_edit_mode_background_color = 2131099907;
    public static final int exo_error_message_background_color = 2131099908;
    public static final int tooltip_background_light = 2131100217;
    public static final int tooltip_background_dark = 2131100216;

    /**
     * The numbers in the grey names do not follow the stored values: material_grey_50 is
     * 2131100039, material_grey_100 is 2131100037 and material_grey_300 is 2131100038. One field's
     * value cannot be derived from another's by arithmetic, so each must be read by name.
     */
    public static final int material_blue_grey_800 = 2131100032;
    public static final int material_blue_grey_900 = 2131100033;
    public static final int material_blue_grey_950 = 2131100034;
    public static final int material_deep_teal_200 = 2131100035;
    public static final int material_deep_teal_500 = 2131100036;
    public static final int material_grey_50 = 2131100039;
    public static final int material_grey_100 = 2131100037;
    public static final int material_grey_300 = 2131100038;
    public static final int material_grey_600 = 2131100040;
    public static final int material_grey_800 = 2131100041;
    public static final int material_grey_850 = 2131100042;
    public static final int material_grey_900 = 2131100043;

    /**
     * bottomDialogOptionTextColor and mtrl_scrim_color are standalone constants with no light or
     * dark partner.
     */
    public static final int bottomDialogOptionTextColor = 2131099699;

    public static final int mtrl_scrim_color = 2131100101;

    /**
     * The abc_ fields here run in one consecutive numeric block. The four abc_search_url_text
     * fields declared earlier fill the gap between abc_primary_text_material_light and
     * abc_secondary_text_material_dark.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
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
    public static final int abc_secondary_text_material_dark = 2131099664;
    public static final int abc_secondary_text_material_light = 2131099665;
    public static final int abc_tint_btn_checkable = 2131099666;
    public static final int abc_tint_default = 2131099667;
    public static final int abc_tint_edittext = 2131099668;
    public static final int abc_tint_seek_thumb = 2131099669;
    public static final int abc_tint_spinner = 2131099670;
    public static final int abc_tint_switch_track = 2131099671;

    /**
     * There are four cardview constants: a dark and a light background and a start and end shadow
     * value.
     */
    public static final int cardview_dark_background = 2131099730;
    public static final int cardview_light_background = 2131099731;
    public static final int cardview_shadow_end_color = 2131099732;
    public static final int cardview_shadow_start_color = 2131099733;

    /**
     * This group holds a dark and a light text set, each with base, default, disabled, focused and
     * pressed fields, plus one tint field, for eleven constants in all.
     */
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

    /**
     * The design_ fields are constants, and the fab shadow and stroke fields come in start/mid/end
     * and inner/outer sets.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099831;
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
    public static final int design_snackbar_background_color = 2131099868;

    /**
     * menu_icons and menu_text are adjacent constants, 2131100060 and 2131100061.
     */
    public static final int menu_icons = 2131100060;
    public static final int menu_text = 2131100061;

    /**
     * Every mtrl_ field here is a constant. The selector-named fields are still plain ints in this
     * class, and nothing here resolves a state.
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
    public static final int mtrl_tabs_colored_ripple_color = 2131100102;
    public static final int mtrl_tabs_icon_color_selector = 2131100103;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131100104;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131100105;
    public static final int mtrl_tabs_ripple_color = 2131100106;
    public static final int mtrl_text_btn_text_color_selector = 2131100107;
    public static final int mtrl_textinput_default_box_stroke_color = 2131100108;
    public static final int mtrl_textinput_disabled_color = 2131100109;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131100110;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100112;

    /**
     * There are six place_autocomplete constants, covering prediction primary text, its highlight,
     * secondary text, search hint, search text and separator.
     */
    public static final int place_autocomplete_prediction_primary_text = 2131100129;
    public static final int place_autocomplete_prediction_primary_text_highlight = 2131100130;
    public static final int place_autocomplete_prediction_secondary_text = 2131100131;
    public static final int place_autocomplete_search_hint = 2131100132;
    public static final int place_autocomplete_search_text = 2131100133;
    public static final int place_autocomplete_separator = 2131100134;

    /**
     * The switch thumb fields cover three forms (plain, disabled and normal), each with a dark and
     * a light field, for six constants.
     */
    public static final int switch_thumb_disabled_material_dark = 2131100190;
    public static final int switch_thumb_disabled_material_light = 2131100191;
    public static final int switch_thumb_material_dark = 2131100192;
    public static final int switch_thumb_material_light = 2131100193;
    public static final int switch_thumb_normal_material_dark = 2131100194;
    public static final int switch_thumb_normal_material_light = 2131100195;

    static {
        // This block runs once, when the class is initialized, after every field with a constant
        // initializer already holds its value. It must assign each blank final exactly once:
        // dropping a line or also giving that field an initializer makes compilation fail. No
        // assignment here reads another field, so the alphabetical order of these lines can change
        // freely. A read of any field set here triggers this block, while a read of a constant
        // field does not, because that value was already copied into the caller.
        accentColor = 2131099672;
        bg_color = 2131099688;
        bg_tag = 2131099689;
        blue_color_picker = 2131099695;
        brown_color_picker = 2131099706;
        chat_dot_color = 2131099736;
        color2D = 2131099741;
        color4D = 2131099746;
        colorB9 = 2131099760;
        colorBlack = 2131099761;
        colorWhite = 2131099791;
        colorYellow = 2131099793;
        course_completed = 2131099813;
        course_started = 2131099814;
        default_circle_indicator_fill_color = 2131099826;
        default_circle_indicator_page_color = 2131099827;
        default_circle_indicator_stroke_color = 2131099828;
        et_hint_text_color = 2131099906;
        green_color_picker = 2131099929;
        // The kn fields assigned here (knaccentColor through knsecondaryTextColor) take numbers
        // from 2131100012 to 2131100021, next to the constants kncolorSecondaryText (2131100019)
        // and kntertiaryTextColor (2131100022).
        knaccentColor = 2131100012;
        kncolorAccent = 2131100014;
        kncolorOtherText = 2131100015;
        kncolorPrimary = 2131100016;
        kncolorPrimaryDark = 2131100017;
        kncolorPrimaryText = 2131100018;
        knprimaryTextColor = 2131100020;
        knsecondaryTextColor = 2131100021;
        orange_color_picker = 2131100122;
        primaryTextColor = 2131100140;
        red = 2131100157;
        red_color_picker = 2131100159;
        red_orange_color_picker = 2131100160;
        secondaryTextColor = 2131100174;
        sky_blue_color_picker = 2131100188;
        violet_color_picker = 2131100228;
        yellow_color_picker = 2131100233;
        yellow_green_color_picker = 2131100234;
        // These last three assignments complete the blank finals of the prefix group declared
        // among that group's constants further up, giving 2131100248, 2131100249 and 2131100250.
        zhihu_check_original_radio_disable = 2131100248;
        zhihu_item_checkCircle_backgroundColor = 2131100249;
        zhihu_item_checkCircle_borderColor = 2131100250;
    }
}
