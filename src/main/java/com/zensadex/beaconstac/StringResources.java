/*
 * Maps string names to fixed int IDs, so code can refer to text by a Java name instead of a
 * number. The class holds only static int constants and one static initializer. Every field except
 * the two background_notification_ fields is a compile-time constant, which javac copies into each
 * class that reads it. The two background_notification_ fields are blank finals set in the static
 * block, so they are read from this class at run time.
 */
package com.zensadex.beaconstac;

/**
 * String resource IDs.
 */

public final class StringResources {
    /**
     * Names run in alphabetical order and values rise strictly with them, so no two fields share
     * an ID. Keep both orders when adding a field. The values have gaps, for example from
     * abc_toolbar_collapse_description to app_name, so an ID must not be worked out from a
     * neighbouring field.
     */
    public static final int abc_action_bar_home_description = 2131886082;
    public static final int abc_action_bar_up_description = 2131886083;
    public static final int abc_action_menu_overflow_description = 2131886084;
    public static final int abc_action_mode_done = 2131886085;
    public static final int abc_activity_chooser_view_see_all = 2131886086;
    public static final int abc_activitychooserview_choose_application = 2131886087;
    public static final int abc_capital_off = 2131886088;
    public static final int abc_capital_on = 2131886089;
    public static final int abc_menu_alt_shortcut_label = 2131886090;
    public static final int abc_menu_ctrl_shortcut_label = 2131886091;
    public static final int abc_menu_delete_shortcut_label = 2131886092;
    public static final int abc_menu_enter_shortcut_label = 2131886093;
    public static final int abc_menu_function_shortcut_label = 2131886094;
    public static final int abc_menu_meta_shortcut_label = 2131886095;
    public static final int abc_menu_shift_shortcut_label = 2131886096;
    public static final int abc_menu_space_shortcut_label = 2131886097;
    public static final int abc_menu_sym_shortcut_label = 2131886098;
    public static final int abc_prepend_shortcut_label = 2131886099;
    public static final int abc_search_hint = 2131886100;
    public static final int abc_searchview_description_clear = 2131886101;
    public static final int abc_searchview_description_query = 2131886102;
    public static final int abc_searchview_description_search = 2131886103;
    public static final int abc_searchview_description_submit = 2131886104;
    public static final int abc_searchview_description_voice = 2131886105;
    public static final int abc_shareactionprovider_share_with = 2131886106;
    public static final int abc_shareactionprovider_share_with_application = 2131886107;
    public static final int abc_toolbar_collapse_description = 2131886108;
    public static final int app_name = 2131886142;
    /**
     * Declared without a value, so the static block must assign each of these two fields exactly
     * once. They are not constant expressions and cannot be used as switch case labels.
     */
    public static final int background_notification_subtitle;
    public static final int background_notification_title;
    public static final int common_google_play_services_enable_button = 2131886255;
    public static final int common_google_play_services_enable_text = 2131886256;
    public static final int common_google_play_services_enable_title = 2131886257;
    public static final int common_google_play_services_install_button = 2131886258;
    public static final int common_google_play_services_install_text = 2131886259;
    public static final int common_google_play_services_install_title = 2131886260;
    public static final int common_google_play_services_notification_channel_name = 2131886261;
    public static final int common_google_play_services_notification_ticker = 2131886262;
    public static final int common_google_play_services_unknown_issue = 2131886263;
    public static final int common_google_play_services_unsupported_text = 2131886264;
    public static final int common_google_play_services_update_button = 2131886265;
    public static final int common_google_play_services_update_text = 2131886266;
    public static final int common_google_play_services_update_title = 2131886267;
    public static final int common_google_play_services_updating_text = 2131886268;
    public static final int common_google_play_services_wear_update_text = 2131886269;
    public static final int common_open_on_phone = 2131886270;
    public static final int common_signin_button_text = 2131886271;
    public static final int common_signin_button_text_long = 2131886272;
    public static final int place_autocomplete_clear_button = 2131886768;
    public static final int place_autocomplete_search_hint = 2131886769;
    public static final int search_menu_title = 2131886850;
    public static final int status_bar_notification_info_overflow = 2131886923;

    static {
        // Runs once, when the class is initialized, which happens on the first read of either
        // field. Their values, 2131886162 and 2131886163, lie between app_name and the common_
        // fields, so the ordering holds here too.
        background_notification_subtitle = 2131886162;
        background_notification_title = 2131886163;
    }
}
