/*
 * Holds one flat table of named int constants and nothing else, with no methods, no instance state
 * and no field that changes after class initialization. Most fields get their number inline, which
 * makes each of them a compile-time constant that Java copies into any class reading it. Five
 * fields near the middle are blank finals instead, filled in by the static block at the bottom.
 * Read in declaration order, the values climb from 2131886081 to 2131887032, so no two fields hold
 * the same number, but the climb skips some values along the way.
 */
package com.dorbelia.know_nuggets_package;

/**
 * Declared final so no subclass can add to or shadow the table. With only static fields, every
 * value is reached through the class name; for example, StringResourceIds.cancel yields
 * 2131886193.
 */
public final class StringResourceIds {
    /**
     * Lowest value in the table. Like every inline-initialized field here, this is a constant
     * variable under the Java rules. The compiler writes 2131886081 straight into any class that
     * reads it, and that read does not even trigger initialization of this class. If the number
     * here changes, each reader must be recompiled before it sees the new value.
     */
    public static final int a_minute_ago=2131886081;
    /**
     * From here the values step up by one per line for a long stretch. This field is 2131886082,
     * one above a_minute_ago, and abc_toolbar_collapse_description below reaches 2131886108, 26
     * further on.
     */
    public static final int abc_action_bar_home_description=2131886082;
    public static final int abc_action_bar_up_description=2131886083;
    public static final int abc_action_menu_overflow_description=2131886084;
    public static final int abc_action_mode_done=2131886085;
    public static final int abc_activity_chooser_view_see_all=2131886086;
    public static final int abc_activitychooserview_choose_application=2131886087;
    public static final int abc_capital_off=2131886088;
    public static final int abc_capital_on=2131886089;
    public static final int abc_menu_alt_shortcut_label=2131886090;
    public static final int abc_menu_ctrl_shortcut_label=2131886091;
    public static final int abc_menu_delete_shortcut_label=2131886092;
    public static final int abc_menu_enter_shortcut_label=2131886093;
    public static final int abc_menu_function_shortcut_label=2131886094;
    public static final int abc_menu_meta_shortcut_label=2131886095;
    public static final int abc_menu_shift_shortcut_label=2131886096;
    public static final int abc_menu_space_shortcut_label=2131886097;
    public static final int abc_menu_sym_shortcut_label=2131886098;
    public static final int abc_prepend_shortcut_label=2131886099;
    public static final int abc_search_hint=2131886100;
    public static final int abc_searchview_description_clear=2131886101;
    public static final int abc_searchview_description_query=2131886102;
    public static final int abc_searchview_description_search=2131886103;
    public static final int abc_searchview_description_submit=2131886104;
    public static final int abc_searchview_description_voice=2131886105;
    public static final int abc_shareactionprovider_share_with=2131886106;
    public static final int abc_shareactionprovider_share_with_application=2131886107;
    public static final int abc_toolbar_collapse_description=2131886108;
    /**
     * Names and values rise together, ordered by character codes. This is why accept (2131886109)
     * follows the abc_ run: after the shared leading a, the letter b (98) sorts before c (99).
     */
    public static final int accept=2131886109;
    public static final int acknowledge=2131886110;
    public static final int acknowledged=2131886111;
    public static final int acknowledged_msg=2131886112;
    /**
     * This field is 2131886114, while acknowledged_msg just above is 2131886112, and no field in
     * this class holds 2131886113. Code that steps from one field's value to the next by adding 1
     * would land on a number no name here carries.
     */
    public static final int activate_location=2131886114;
    public static final int add_a_remark=2131886115;
    public static final int add_a_task=2131886116;
    public static final int add_another=2131886117;
    public static final int add_attachment=2131886118;
    public static final int add_image=2131886119;
    public static final int add_labor=2131886120;
    public static final int add_labor_count=2131886121;
    public static final int add_labor_for=2131886122;
    public static final int add_note=2131886123;
    public static final int add_notes_optional=2131886124;
    public static final int add_photo=2131886125;
    public static final int add_recipient=2131886126;
    public static final int add_remark=2131886127;
    public static final int add_remark_small=2131886128;
    public static final int add_remark_to_close=2131886129;
    public static final int add_tag=2131886130;
    /**
     * Added (2131886131) comes after add_tag (2131886130) because the underscore (95) sorts before
     * a lower-case e (101). Every add_ name therefore precedes added and its siblings.
     */
    public static final int added=2131886131;
    public static final int added_a_remark=2131886132;
    public static final int added_an_image=2131886133;
    public static final int added_audio=2131886134;
    public static final int added_images=2131886135;
    public static final int added_video=2131886136;
    public static final int address=2131886137;
    public static final int album_name_all=2131886138;
    public static final int all_fields_are_mandatory=2131886139;
    public static final int allow_access=2131886140;
    public static final int an_hour_ago=2131886141;
    /**
     * 2131886142 lies 61 above the first constant, a_minute_ago at 2131886081. The gap only
     * reflects how many names sort before this one plus skipped values; it has no other meaning.
     */
    public static final int app_name=2131886142;
    public static final int app_running_in_background=2131886143;
    public static final int appbar_scrolling_view_behavior=2131886144;
    public static final int approve_leave=2131886145;
    public static final int are_you_sure=2131886146;
    public static final int assign_shift=2131886147;
    public static final int attach_photo=2131886148;
    public static final int attachment_options=2131886149;
    public static final int attachments=2131886150;
    public static final int attendance_no_ll_code=2131886151;
    public static final int audio=2131886152;
    public static final int audio_cant_be_translated=2131886153;
    public static final int audio_title=2131886154;
    public static final int audio_uploaded=2131886155;
    public static final int author=2131886156;
    public static final int author_name=2131886157;
    public static final int auto_checkin_msg=2131886158;
    public static final int auto_checkout_msg=2131886159;
    public static final int back=2131886160;
    /**
     * This field is 2131886161, one above back at 2131886160. It sorts before
     * background_notification_subtitle because an upper-case C (67) comes before a lower-case g
     * (103). Java names are case-sensitive, so back and backC are distinct fields with distinct
     * values.
     */
    public static final int backC=2131886161;
    public static final int background_notification_subtitle=2131886162;
    public static final int background_notification_title=2131886163;
    public static final int beaconUserName=2131886164;
    public static final int beacon_fail_message=2131886165;
    public static final int beacon_live=2131886166;
    public static final int beacon_no_user=2131886167;
    public static final int beacon_scanning_wait=2131886168;
    public static final int beacon_started=2131886169;
    public static final int become_a_responder=2131886170;
    public static final int bluetooth_location_turned_off=2131886171;
    public static final int bluetooth_location_turned_off_msg=2131886172;
    public static final int bluetooth_turn_on_msg=2131886173;
    public static final int bluetooth_turned_off=2131886174;
    public static final int bottom_sheet_behavior=2131886175;
    public static final int bt_turned_on=2131886176;
    public static final int button_apply=2131886177;
    public static final int button_apply_default=2131886178;
    public static final int button_back=2131886179;
    public static final int button_ok=2131886180;
    public static final int button_original=2131886181;
    public static final int button_preview=2131886182;
    public static final int button_sure=2131886183;
    public static final int button_sure_default=2131886184;
    public static final int calibrate_compass_text=2131886185;
    public static final int camera=2131886186;
    public static final int camera_perm_desc=2131886187;
    public static final int camera_permission_message=2131886188;
    public static final int camera_storage_permission_message=2131886189;
    public static final int camped_off=2131886190;
    public static final int camped_on=2131886191;
    public static final int can_select_10_images=2131886192;
    /**
     * Used in the class example above: 2131886193 sits between camped_on … can_select_10_images at
     * 2131886192 and cannot_create_file at 2131886194, with no skip on either side.
     */
    public static final int cancel=2131886193;
    public static final int cannot_create_file=2131886194;
    public static final int cannot_proceed=2131886195;
    public static final int cannot_upload_image_submit=2131886196;
    public static final int cant_fetch_attendance_event_for_user=2131886197;
    public static final int cant_find_front_camera=2131886198;
    public static final int changed_the_severity_to=2131886199;
    public static final int character_counter_content_description=2131886200;
    public static final int character_counter_overflowed_content_description=2131886201;
    public static final int character_counter_pattern=2131886202;
    public static final int chat=2131886203;
    public static final int chat_deleted=2131886204;
    public static final int chat_group_members=2131886205;
    public static final int chat_media=2131886206;
    public static final int chat_media_center=2131886207;
    public static final int chat_pdf=2131886208;
    public static final int chat_pdf_size_alert=2131886209;
    public static final int check_in=2131886210;
    public static final int check_in_offsite=2131886211;
    public static final int check_internet_connection=2131886212;
    public static final int check_out=2131886213;
    public static final int check_out_offsite=2131886214;
    public static final int checked_in_with_mask=2131886215;
    public static final int checked_in_without_mask=2131886216;
    public static final int checked_out_from_prj_label=2131886217;
    public static final int checked_out_from_project=2131886218;
    public static final int checked_out_with_mask=2131886219;
    public static final int checked_out_with_random_location=2131886220;
    public static final int checked_out_without_mask=2131886221;
    public static final int checkedin_with_random_location=2131886222;
    public static final int checkin_anyway=2131886223;
    public static final int checkin_msg=2131886224;
    public static final int checkin_successful=2131886225;
    public static final int checkin_unable_msg=2131886226;
    public static final int checkin_unable_title=2131886227;
    public static final int checking_out_msg=2131886228;
    public static final int checklists=2131886229;
    public static final int checkout_anyway=2131886230;
    public static final int checkout_from_same_dep=2131886231;
    public static final int checkout_successful=2131886232;
    public static final int chip_text=2131886233;
    public static final int choose=2131886234;
    public static final int choose_a_file=2131886235;
    public static final int choose_from_drafts=2131886236;
    public static final int choose_image_from=2131886237;
    public static final int choose_photo_from_gallery=2131886238;
    public static final int choose_video_from=2131886239;
    public static final int choose_video_from_gallery=2131886240;
    public static final int clear=2131886241;
    public static final int clear_s=2131886242;
    public static final int clear_selection=2131886243;
    public static final int clear_text_end_icon_content_description=2131886244;
    /**
     * This field is 2131886247, while clear_text_end_icon_content_description above is 2131886244.
     * The numbers 2131886245 and 2131886246 belong to no field here.
     */
    public static final int click_the_button_to_add_new=2131886247;
    public static final int close=2131886248;
    /**
     * This field is 2131886249, between close at 2131886248 and close_issue at 2131886250. An
     * upper-case C (67) sorts before the underscore (95), and both sort before lower-case letters.
     */
    public static final int closeC=2131886249;
    public static final int close_issue=2131886250;
    public static final int close_paranthesis=2131886251;

    /**
     * This field is 2131886253, while close_paranthesis above is 2131886251. No field holds
     * 2131886252.
     */
    public static final int comment=2131886253;
    public static final int comments=2131886254;
    /**
     * The common_ run climbs one at a time from 2131886255 to common_signin_button_text_long at
     * 2131886272, a block of 18 values with no skip.
     */
    public static final int common_google_play_services_enable_button=2131886255;
    public static final int common_google_play_services_enable_text=2131886256;
    public static final int common_google_play_services_enable_title=2131886257;
    public static final int common_google_play_services_install_button=2131886258;
    public static final int common_google_play_services_install_text=2131886259;
    public static final int common_google_play_services_install_title=2131886260;
    public static final int common_google_play_services_notification_channel_name=2131886261;
    public static final int common_google_play_services_notification_ticker=2131886262;
    public static final int common_google_play_services_unknown_issue=2131886263;
    public static final int common_google_play_services_unsupported_text=2131886264;
    public static final int common_google_play_services_update_button=2131886265;
    public static final int common_google_play_services_update_text=2131886266;
    public static final int common_google_play_services_update_title=2131886267;
    public static final int common_google_play_services_updating_text=2131886268;
    public static final int common_google_play_services_wear_update_text=2131886269;
    public static final int common_open_on_phone=2131886270;
    public static final int common_signin_button_text=2131886271;
    public static final int common_signin_button_text_long=2131886272;
    public static final int complete=2131886273;
    public static final int completed=2131886274;
    public static final int confirm=2131886275;
    public static final int confirm_end_shift=2131886276;
    public static final int confirm_task_as_done=2131886277;
    public static final int congratulations=2131886278;
    public static final int connect_to_internet_load_more=2131886279;
    public static final int connect_to_internet_to_get_attendance_data=2131886280;
    public static final int connected_successfully=2131886281;
    public static final int content_not_available=2131886282;
    public static final int content_share_msg=2131886283;
    public static final int continue_str=2131886284;
    public static final int continue_wihtout_mask=2131886285;
    public static final int continue_without_bluetooth=2131886286;
    public static final int copy=2131886287;
    public static final int copy_toast_msg=2131886288;
    /**
     * This field is 2131886289 and could_not_check_out is 2131886290. Other check-in and check-out
     * names farther on hold unrelated numbers, so a stored value equal to one of them never
     * matches another.
     */
    public static final int could_not_check_in=2131886289;
    public static final int could_not_check_out=2131886290;
    public static final int could_not_connect_internet=2131886291;
    public static final int could_not_connect_server=2131886292;
    public static final int could_not_fetch_data=2131886293;
    public static final int could_not_translate=2131886294;
    /**
     * Couldnot_checkin (2131886295) and could_not_check_in (2131886289) are separate fields six
     * values apart. Failed_to_check_in (2131886453) and unable_to_checkin (2131886974) are
     * separate again. Code that compares a value by equality must name exactly the field it means.
     */
    public static final int couldnot_checkin=2131886295;
    public static final int couldnot_checkout=2131886296;
    public static final int couldnot_create_nugget=2131886297;
    public static final int couldnot_initiate_download=2131886298;
    public static final int couldnot_reach_server_msg=2131886299;
    public static final int couldnot_upload_audio=2131886300;
    public static final int couldnot_upload_image=2131886301;
    public static final int couldnot_upload_video=2131886302;
    public static final int couldnt_copy_text=2131886303;
    /**
     * This field is 2131886304, ten above could_not_translate at 2131886294. Both names exist side
     * by side as distinct constants.
     */
    public static final int coulnot_translate=2131886304;
    public static final int create=2131886305;
    public static final int create_nugget_loading_msg=2131886306;
    public static final int create_shift=2131886307;
    public static final int created_at=2131886308;
    public static final int creating=2131886309;
    public static final int creating_issue_loader_msg=2131886310;
    public static final int creating_service=2131886311;
    public static final int creating_task_please_wait=2131886312;
    public static final int credit_string=2131886313;
    public static final int crop__cancel=2131886314;
    public static final int crop__done=2131886315;
    public static final int crop__saving=2131886316;
    public static final int crop__wait=2131886317;
    public static final int cross=2131886318;
    /**
     * This field is 2131886319. H_ago (2131886516) and m_ago (2131886624) sit 197 and 305 values
     * later, placed by name order. No fixed step links the three, so one cannot be computed from
     * another.
     */
    public static final int d_ago=2131886319;
    public static final int data_sync_when_device_comes_online=2131886320;
    public static final int date=2131886321;
    /**
     * This field (2131886322) precedes day_title_yesterday (2131886323) purely by name order. The
     * position of a value says nothing about the order of the things the names suggest.
     */
    public static final int day_title_tomorrow=2131886322;
    public static final int day_title_yesterday=2131886323;
    public static final int decline=2131886324;
    public static final int defaultText=2131886325;
    /**
     * This field is 2131886328, while defaultText above is 2131886325. Values 2131886326 and
     * 2131886327 are held by no field here.
     */
    public static final int delete=2131886328;
    public static final int delete_nugget=2131886329;
    public static final int delete_nugget_from_feed_msg=2131886330;
    public static final int delete_recording=2131886331;
    public static final int delete_recording_msg=2131886332;
    public static final int deleted=2131886333;
    public static final int department=2131886334;
    public static final int description=2131886335;
    public static final int details=2131886336;
    public static final int developer_mode_msg=2131886337;
    public static final int developer_mode_on=2131886338;
    public static final int diagnostics=2131886339;
    public static final int discard=2131886340;
    public static final int discard_incident=2131886341;
    public static final int discard_incident_msg=2131886342;
    public static final int do_not_submit=2131886343;
    public static final int do_you_want_to_cancel=2131886344;
    public static final int do_you_want_to_share_more=2131886345;
    public static final int done=2131886346;
    public static final int download_storage_permission_message=2131886347;
    public static final int downloading=2131886348;
    public static final int downloading_failed=2131886349;
    public static final int downloading_image=2131886350;
    public static final int downloading_pdf=2131886351;
    public static final int drop=2131886352;
    public static final int drop_shift=2131886353;
    public static final int drop_shift_reason_text=2131886354;
    public static final int due_date_optional=2131886355;
    public static final int due_on=2131886356;
    public static final int duration=2131886357;
    public static final int edit=2131886358;
    public static final int empty=2131886359;
    public static final int empty_text=2131886360;
    public static final int enable_loc_perm_for_attendance=2131886361;
    public static final int end_shift=2131886362;
    public static final int end_time=2131886363;
    public static final int enter_comment_here=2131886364;
    public static final int enter_comments=2131886365;
    public static final int enter_desc_optional=2131886366;
    public static final int enter_description=2131886367;
    public static final int enter_keyword=2131886368;
    public static final int enter_location_optional=2131886369;
    public static final int enter_percentage_completion=2131886370;
    public static final int enter_remark_approve=2131886371;
    public static final int enter_remark_here=2131886372;
    public static final int enter_remark_reject=2131886373;
    public static final int enter_remark_required=2131886374;
    public static final int enter_remarks=2131886375;
    public static final int enter_signature=2131886376;
    public static final int enter_tags=2131886377;
    public static final int enter_tags_optional=2131886378;
    public static final int enter_task_name=2131886379;
    public static final int enter_title_required=2131886380;
    public static final int entitlement=2131886381;
    public static final int err_gif_max_size_pre_str=2131886382;
    public static final int err_img_max_size_pre_str=2131886383;
    public static final int err_max_size_post_str=2131886384;
    public static final int err_playing_video=2131886385;
    public static final int err_retrieving_projects=2131886386;
    public static final int err_retrieving_types=2131886387;
    public static final int err_vid_max_size_pre_str=2131886388;
    public static final int error=2131886389;
    public static final int error_file_type=2131886390;
    public static final int error_icon_content_description=2131886391;
    public static final int error_loading_image=2131886392;
    public static final int error_loading_video=2131886393;
    public static final int error_msg_no_internet=2131886394;
    public static final int error_msg_timeout=2131886395;
    public static final int error_msg_unknown=2131886396;
    public static final int error_no_video_activity=2131886397;
    public static final int error_occured=2131886398;
    public static final int error_over_count=2131886399;
    public static final int error_over_count_default=2131886400;
    public static final int error_over_original_count=2131886401;
    public static final int error_over_original_size=2131886402;
    public static final int error_over_quality=2131886403;
    public static final int error_retrieving_data=2131886404;
    public static final int error_retrieving_forms=2131886405;
    public static final int error_saving_image=2131886406;
    public static final int error_try_again=2131886407;
    public static final int error_type_conflict=2131886408;
    public static final int error_under_quality=2131886409;
    public static final int exit_anyway=2131886410;
    /**
     * The exo_ run covers 2131886411 through exo_track_unknown at 2131886448. That is 38
     * consecutive values, so within this run adding 1 does reach the next name.
     */
    public static final int exo_controls_fastforward_description=2131886411;
    public static final int exo_controls_fullscreen_description=2131886412;
    public static final int exo_controls_next_description=2131886413;
    public static final int exo_controls_pause_description=2131886414;
    public static final int exo_controls_play_description=2131886415;
    public static final int exo_controls_previous_description=2131886416;
    public static final int exo_controls_repeat_all_description=2131886417;
    public static final int exo_controls_repeat_off_description=2131886418;
    public static final int exo_controls_repeat_one_description=2131886419;
    public static final int exo_controls_rewind_description=2131886420;
    public static final int exo_controls_shuffle_off_description=2131886421;
    public static final int exo_controls_shuffle_on_description=2131886422;
    public static final int exo_controls_stop_description=2131886423;
    public static final int exo_controls_vr_description=2131886424;
    public static final int exo_download_completed=2131886425;
    public static final int exo_download_description=2131886426;
    public static final int exo_download_downloading=2131886427;
    public static final int exo_download_failed=2131886428;
    public static final int exo_download_notification_channel_name=2131886429;
    public static final int exo_download_removing=2131886430;
    public static final int exo_item_list=2131886431;
    public static final int exo_track_bitrate=2131886432;
    public static final int exo_track_mono=2131886433;
    public static final int exo_track_resolution=2131886434;
    public static final int exo_track_role_alternate=2131886435;
    public static final int exo_track_role_closed_captions=2131886436;
    public static final int exo_track_role_commentary=2131886437;
    public static final int exo_track_role_supplementary=2131886438;
    public static final int exo_track_selection_auto=2131886439;
    public static final int exo_track_selection_none=2131886440;
    public static final int exo_track_selection_title_audio=2131886441;
    public static final int exo_track_selection_title_text=2131886442;
    public static final int exo_track_selection_title_video=2131886443;
    public static final int exo_track_stereo=2131886444;
    public static final int exo_track_surround=2131886445;
    public static final int exo_track_surround_5_point_1=2131886446;
    public static final int exo_track_surround_7_point_1=2131886447;
    public static final int exo_track_unknown=2131886448;
    public static final int exposed_dropdown_menu_content_description=2131886449;
    public static final int fab_transformation_scrim_behavior=2131886450;
    public static final int fab_transformation_sheet_behavior=2131886451;
    public static final int failed_to_accept_shift=2131886452;
    public static final int failed_to_check_in=2131886453;
    public static final int failed_to_check_out=2131886454;
    public static final int failed_to_drop_shift=2131886455;
    public static final int failed_to_get_location=2131886456;
    public static final int failed_to_get_location_enter_manually=2131886457;
    public static final int failed_to_load_page=2131886458;
    public static final int failed_to_load_pdf=2131886459;
    public static final int failed_to_resolve_address=2131886460;
    public static final int failed_to_save_image=2131886461;
    public static final int failed_to_upload_incident=2131886462;
    public static final int fallback_menu_item_copy_link=2131886463;
    public static final int fallback_menu_item_open_in_browser=2131886464;
    public static final int fallback_menu_item_share_link=2131886465;
    public static final int fcm_fallback_notification_channel_label=2131886466;
    public static final int feed_currently_empty=2131886467;
    public static final int fetching_types_msg=2131886468;
    public static final int fetching_users=2131886469;
    public static final int field_required=2131886470;
    public static final int filter=2131886471;
    public static final int finish=2131886472;
    public static final int finish_shift_label=2131886473;

    /**
     * This field is 2131886475, while finish_shift_label above is 2131886473. No field holds
     * 2131886474.
     */
    public static final int form_edit=2131886475;
    public static final int form_not_available=2131886476;
    public static final int form_not_submitted=2131886477;
    public static final int form_preview=2131886478;
    public static final int form_submitted_successfully=2131886479;
    public static final int fri=2131886480;
    public static final int full_screen_button=2131886481;
    public static final int gallery=2131886482;
    public static final int gallery_incident_permission_message=2131886483;
    public static final int gam_checkin=2131886484;
    public static final int gam_checkout=2131886485;
    public static final int gam_content_create=2131886486;
    public static final int gam_course_complete=2131886487;
    public static final int gam_form_submit=2131886488;
    public static final int gam_issue_report=2131886489;
    public static final int gam_issue_resolve=2131886490;
    public static final int gam_issue_update=2131886491;
    public static final int gam_nugget_consumed=2131886492;
    public static final int gam_poll_submit=2131886493;
    public static final int gam_quiz_submit=2131886494;
    public static final int gam_task_complete=2131886495;
    public static final int gam_task_create=2131886496;
    public static final int gam_task_update=2131886497;

    /**
     * This field is 2131886500, while gam_task_update above is 2131886497. 2131886498 and
     * 2131886499 belong to no field here.
     */
    public static final int general_type=2131886500;
    public static final int geofence_not_available=2131886501;
    public static final int geofence_too_many_geofences=2131886502;
    public static final int geofence_too_many_pending_intents=2131886503;
    public static final int geofence_transition_entered=2131886504;
    public static final int geofence_transition_exited=2131886505;
    public static final int geofence_transition_invalid_type=2131886506;
    public static final int geofence_transition_notification_text=2131886507;
    public static final int go_to_settings_btn_txt=2131886508;

    /**
     * This field is 2131886510, while go_to_settings_btn_txt above is 2131886508. No field holds
     * 2131886509.
     */
    public static final int google_api_key_required=2131886510;

    /**
     * This field is 2131886513, which leaves 2131886511 and 2131886512 unheld between it and
     * google_api_key_required.
     */
    public static final int google_maps_key=2131886513;

    /**
     * This field is 2131886515, one past an unheld 2131886514. Groups follows google_maps_key
     * because r (114) sorts after o (111).
     */
    public static final int groups=2131886515;
    public static final int h_ago=2131886516;
    public static final int hello_blank_fragment=2131886517;
    public static final int hide_bottom_view_on_scroll_behavior=2131886518;
    public static final int icon_content_description=2131886519;
    public static final int ignore_continue_normal=2131886520;
    public static final int image=2131886521;
    public static final int image_download_completed=2131886522;
    public static final int image_saved=2131886523;
    public static final int image_upload_completed=2131886524;
    public static final int image_upload_error_msg=2131886525;
    public static final int image_uploaded=2131886526;
    public static final int image_uploading_continue_taking_images=2131886527;
    public static final int image_url_malformed=2131886528;
    public static final int images=2131886529;
    public static final int images_not_available=2131886530;
    public static final int images_small=2131886531;
    public static final int in=2131886532;
    public static final int incident_camera_permission_message=2131886533;
    public static final int incident_description=2131886534;
    public static final int incident_location=2131886535;
    public static final int incident_location_request_message=2131886536;
    public static final int incident_report_success_msg=2131886537;
    public static final int incident_share_msg=2131886538;
    public static final int incident_time_out_message=2131886539;
    public static final int incident_type=2131886540;
    public static final int incident_type_label=2131886541;
    public static final int incorrect_address=2131886542;
    public static final int initializing_beacon=2131886543;
    public static final int input_field_search=2131886544;
    public static final int insufficient_permissions=2131886545;
    public static final int internet_connection_lost=2131886546;
    public static final int invalid_data=2131886547;
    public static final int ir_location_message=2131886548;
    public static final int ir_location_title=2131886549;
    public static final int ir_title_message=2131886550;
    public static final int ir_title_title=2131886551;
    public static final int ir_type_message=2131886552;
    public static final int ir_type_title=2131886553;
    public static final int issue_added_pdf=2131886554;
    public static final int issue_alert_message_resolve=2131886555;
    public static final int issue_auto_share_body=2131886556;
    public static final int issue_auto_share_title=2131886557;
    public static final int issue_close_alert_message=2131886558;
    public static final int issue_close_alert_title=2131886559;
    public static final int issue_create_msg=2131886560;
    public static final int issue_created=2131886561;
    public static final int issue_info=2131886562;
    public static final int issue_is_completed=2131886563;
    public static final int issue_more_message=2131886564;
    public static final int issue_more_title=2131886565;
    public static final int issue_reopen=2131886566;
    public static final int issue_reopen_cancel=2131886567;
    public static final int issue_reopen_hint=2131886568;
    public static final int issue_reopen_message=2131886569;
    public static final int issue_reopen_title=2131886570;
    public static final int issue_share_msg=2131886571;
    public static final int issue_shared_successfully=2131886572;
    public static final int item_view_role_description=2131886573;
    public static final int just_now=2131886574;
    public static final int keywords=2131886575;
    /**
     * This is the first of five blank finals, declared with no initializer. Java requires exactly
     * one assignment to each of them before class initialization ends, and the static block at the
     * bottom supplies it. Leaving any one unassigned, or assigning it twice, stops the class from
     * compiling.
     */
    public static final int know_nuggets_api_key;
    /**
     * Because its value comes from a static block rather than an inline constant expression, this
     * field is not a compile-time constant. Readers load it from the class at run time, and the
     * first such read triggers class initialization. It also cannot serve as a switch case label
     * or an annotation element, unlike the inline fields around it.
     */
    public static final int know_nuggets_app_id;
    /**
     * Its value, 2131886578, falls inside the run between keywords (2131886575) and
     * language_selection (2131886581). The numbering stays unbroken through these five fields even
     * though they are assigned later.
     */
    public static final int know_nuggets_authentication_key;
    public static final int know_nuggets_db_url;
    /**
     * Names are kept exactly as spelled. A reference elsewhere must match this spelling character
     * for character, or it will not compile.
     */
    public static final int know_nuggets_strorage_bucket;

    /**
     * This field is 2131886581, picking up inline initialization right after the five static-block
     * values 2131886576 through 2131886580.
     */
    public static final int language_selection=2131886581;
    public static final int last_check_in=2131886582;
    public static final int last_check_out=2131886583;
    public static final int last_updated_on=2131886584;

    /**
     * This field is 2131886586, while last_updated_on above is 2131886584. No field holds
     * 2131886585.
     */
    public static final int leaderboard_empty_state=2131886586;
    public static final int leave_approve=2131886587;

    /**
     * This field is 2131886588, directly after leave_approve at 2131886587, so this pair has no
     * skipped value.
     */
    public static final int leave_consumed=2131886588;
    public static final int leave_reject=2131886589;
    public static final int leave_request=2131886590;
    public static final int leave_request_approved=2131886591;
    public static final int leave_request_cancelled=2131886592;
    public static final int leave_request_not_submitted=2131886593;
    public static final int leave_request_pending=2131886594;
    public static final int leave_request_rejected=2131886595;
    public static final int leave_request_submitted_success=2131886596;

    /**
     * This field is 2131886597, one above leave_request_submitted_success at 2131886596. The
     * leave_ run flows straight into the l-i names without a skip.
     */
    public static final int like=2131886597;
    public static final int live=2131886598;
    public static final int live_tracking=2131886599;
    public static final int load=2131886600;
    public static final int load_more=2131886601;
    public static final int load_more_data=2131886602;
    public static final int load_more_messages=2131886603;
    public static final int loading=2131886604;
    public static final int loading_ellipsize=2131886605;
    public static final int loading_img=2131886606;
    public static final int loading_text=2131886607;
    public static final int loc_not_enabled=2131886608;
    public static final int loc_perm_required=2131886609;
    public static final int loc_switched_off=2131886610;
    public static final int location=2131886611;
    public static final int location_fail_alert_msg=2131886612;
    public static final int location_fail_alert_title=2131886613;
    public static final int location_label=2131886614;
    public static final int location_mode_changed=2131886615;
    public static final int location_mode_msg=2131886616;
    public static final int location_mode_to_high_accuracy=2131886617;
    public static final int location_perm_desc=2131886618;
    public static final int location_permission_required=2131886619;
    public static final int location_turned_off=2131886620;
    public static final int location_turned_off_msg=2131886621;

    /**
     * This field is 2131886623, while location_turned_off_msg above is 2131886621. No field holds
     * 2131886622.
     */
    public static final int logs=2131886623;
    /**
     * This field is 2131886624, 108 above h_ago at 2131886516. These values are not time units and
     * carry no numeric relation to the names.
     */
    public static final int m_ago=2131886624;
    public static final int mark_task_as_done=2131886625;
    /**
     * This field (2131886626) precedes material_slider_range_start (2131886627) because e sorts
     * before s. Pairs named start and end here are not ordered start-first.
     */
    public static final int material_slider_range_end=2131886626;
    public static final int material_slider_range_start=2131886627;
    public static final int media_being_uploaded=2131886628;
    public static final int media_will_upload_when_internet_connected=2131886629;
    public static final int message=2131886630;
    public static final int micro_loc_label=2131886631;
    public static final int micro_loc_scanning_text=2131886632;
    public static final int microphone_permission_message=2131886633;
    /**
     * The day-like names hold values set by spelling, not by week order. Mon is 2131886634, tue
     * 2131886967, wed 2131887008, thu 2131886952, fri 2131886480, sat 2131886833 and sun
     * 2131886935. Adding 1 to mon lands on msg_empty (2131886635), not on tue.
     */
    public static final int mon=2131886634;
    public static final int msg_empty=2131886635;
    public static final int msg_will_be_sent_when_internet_available=2131886636;
    public static final int mtrl_badge_numberless_content_description=2131886637;
    public static final int mtrl_chip_close_icon_content_description=2131886638;
    public static final int mtrl_exceed_max_badge_number_content_description=2131886639;
    public static final int mtrl_exceed_max_badge_number_suffix=2131886640;
    public static final int mtrl_picker_a11y_next_month=2131886641;
    public static final int mtrl_picker_a11y_prev_month=2131886642;
    public static final int mtrl_picker_announce_current_selection=2131886643;
    public static final int mtrl_picker_cancel=2131886644;
    public static final int mtrl_picker_confirm=2131886645;
    public static final int mtrl_picker_date_header_selected=2131886646;
    public static final int mtrl_picker_date_header_title=2131886647;
    public static final int mtrl_picker_date_header_unselected=2131886648;
    public static final int mtrl_picker_day_of_week_column_header=2131886649;
    public static final int mtrl_picker_invalid_format=2131886650;
    public static final int mtrl_picker_invalid_format_example=2131886651;
    public static final int mtrl_picker_invalid_format_use=2131886652;
    public static final int mtrl_picker_invalid_range=2131886653;
    public static final int mtrl_picker_navigate_to_year_description=2131886654;
    public static final int mtrl_picker_out_of_range=2131886655;
    public static final int mtrl_picker_range_header_only_end_selected=2131886656;
    public static final int mtrl_picker_range_header_only_start_selected=2131886657;
    public static final int mtrl_picker_range_header_selected=2131886658;
    public static final int mtrl_picker_range_header_title=2131886659;
    public static final int mtrl_picker_range_header_unselected=2131886660;
    public static final int mtrl_picker_save=2131886661;
    public static final int mtrl_picker_text_input_date_hint=2131886662;
    public static final int mtrl_picker_text_input_date_range_end_hint=2131886663;
    public static final int mtrl_picker_text_input_date_range_start_hint=2131886664;
    public static final int mtrl_picker_text_input_day_abbr=2131886665;
    public static final int mtrl_picker_text_input_month_abbr=2131886666;
    public static final int mtrl_picker_text_input_year_abbr=2131886667;
    public static final int mtrl_picker_toggle_to_calendar_input_mode=2131886668;
    public static final int mtrl_picker_toggle_to_day_selection=2131886669;
    public static final int mtrl_picker_toggle_to_text_input_mode=2131886670;
    public static final int mtrl_picker_toggle_to_year_selection=2131886671;
    public static final int mute=2131886672;
    public static final int my_nuggets_delete_msg=2131886673;
    public static final int na=2131886674;
    public static final int name=2131886675;

    /**
     * This field is 2131886677, while name above is 2131886675. No field holds 2131886676.
     */
    public static final int new_incident=2131886677;
    public static final int new_message=2131886678;
    public static final int new_task=2131886679;
    public static final int next=2131886680;
    public static final int no=2131886681;
    public static final int no_attendance_history_found=2131886682;
    public static final int no_attendance_report=2131886683;
    public static final int no_comments=2131886684;
    public static final int no_completed_course=2131886685;
    public static final int no_completed_tasks=2131886686;
    public static final int no_content_in_list=2131886687;
    public static final int no_content_shift=2131886688;
    public static final int no_course=2131886689;
    public static final int no_editable_forms=2131886690;
    public static final int no_feeds_found=2131886691;
    public static final int no_forms=2131886692;
    public static final int no_groups_found=2131886693;
    public static final int no_images_found=2131886694;

    /**
     * This field is 2131886696, while no_images_found above is 2131886694. 2131886695 belongs to
     * no field here.
     */
    public static final int no_internet_connection=2131886696;
    public static final int no_internet_connection_available=2131886697;
    public static final int no_issue_type_message=2131886698;
    public static final int no_issue_type_title=2131886699;
    public static final int no_learn_data_found=2131886700;
    public static final int no_location_info=2131886701;
    /**
     * This field is 2131886702 and no_maps_application_found is 2131886703. The two are adjacent
     * but distinct values.
     */
    public static final int no_maps_app_founs=2131886702;
    public static final int no_maps_application_found=2131886703;
    public static final int no_matching_types=2131886704;
    public static final int no_matching_users=2131886705;
    public static final int no_messages_found=2131886706;
    public static final int no_notification_to_show=2131886707;
    public static final int no_notifications=2131886708;
    public static final int no_recipient_msg=2131886709;
    public static final int no_remark=2131886710;
    public static final int no_search_results=2131886711;
    public static final int no_small=2131886712;
    public static final int no_status=2131886713;
    public static final int no_tasks_found=2131886714;
    public static final int no_todo_found=2131886715;
    public static final int no_updates_found_issue=2131886716;
    public static final int no_user_found=2131886717;
    public static final int no_users_found=2131886718;
    public static final int not_checked_in=2131886719;
    public static final int not_checked_out=2131886720;
    public static final int not_inside_area=2131886721;
    public static final int not_started=2131886722;
    public static final int not_wearning_mask=2131886723;
    public static final int notes=2131886724;
    public static final int nugget_create_alert_message=2131886725;
    public static final int nugget_create_alert_title=2131886726;
    public static final int nugget_creation_audio_perm_message=2131886727;
    public static final int nugget_creation_audio_storage_perm_message=2131886728;
    public static final int nugget_creation_storage_perm_message=2131886729;
    public static final int nugget_creation_video_permission_message=2131886730;
    public static final int nugget_not_available=2131886731;
    public static final int nugget_removed_from_feed_msg=2131886732;
    public static final int nugget_title=2131886733;
    public static final int nugget_title_message=2131886734;
    public static final int null_time=2131886735;
    public static final int ok=2131886736;
    public static final int open=2131886737;
    public static final int open_audio_attachment=2131886738;
    public static final int open_paranthesis=2131886739;
    public static final int open_settings=2131886740;
    public static final int open_shift=2131886741;
    public static final int open_video_in_youtube=2131886742;
    public static final int out=2131886743;

    /**
     * This field is 2131886745, while out above is 2131886743. No field holds 2131886744.
     */
    public static final int password_toggle_content_description=2131886745;
    public static final int path_password_eye=2131886746;
    public static final int path_password_eye_mask_strike_through=2131886747;
    public static final int path_password_eye_mask_visible=2131886748;
    public static final int path_password_strike_through=2131886749;
    public static final int pause=2131886750;
    public static final int paused=2131886751;

    /**
     * This field is 2131886754, while paused above is 2131886751. 2131886752 and 2131886753 are
     * held by no field.
     */
    public static final int pdf=2131886754;
    public static final int pdf_download=2131886755;
    public static final int percent_completion=2131886756;
    public static final int perm_denied_msg=2131886757;
    public static final int perm_req_clock_in=2131886758;
    public static final int perm_req_clock_out=2131886759;
    public static final int perm_turn_cam_loc_on=2131886760;
    public static final int perm_turn_cam_on=2131886761;
    public static final int perm_turn_loc_on=2131886762;
    public static final int permission_denied_explanation=2131886763;
    public static final int permission_rationale=2131886764;
    public static final int permission_warning_message=2131886765;
    public static final int perms_required=2131886766;
    public static final int photo_grid_capture=2131886767;
    public static final int place_autocomplete_clear_button=2131886768;
    public static final int place_autocomplete_search_hint=2131886769;
    public static final int planned_start=2131886770;
    public static final int play_audio=2131886771;
    public static final int play_button=2131886772;
    public static final int play_services_error=2131886773;
    public static final int play_services_not_available=2131886774;
    public static final int play_video=2131886775;
    public static final int player_error=2131886776;
    public static final int please_checkout_from=2131886777;
    public static final int please_connect_try_again=2131886778;
    public static final int please_enter_comment=2131886779;
    public static final int please_enter_task_name=2131886780;
    public static final int please_sign_below=2131886781;
    public static final int please_specify_reason=2131886782;
    public static final int please_try_again=2131886783;
    public static final int please_turn_on_bluetooth=2131886784;
    public static final int please_turn_on_location=2131886785;
    public static final int please_wait=2131886786;
    public static final int previous=2131886787;
    public static final int proceed=2131886788;
    public static final int processing_please_wait=2131886789;
    public static final int project=2131886790;

    /**
     * This field is 2131886792, while project above is 2131886790. No field holds 2131886791.
     */
    public static final int pull_to_refresh_label_groups=2131886792;
    public static final int pull_to_refresh_label_users=2131886793;

    /**
     * This field is 2131886794, directly after pull_to_refresh_label_users at 2131886793, so there
     * is no skip here.
     */
    public static final int question=2131886794;
    public static final int quiz_attempts_more=2131886795;
    public static final int quiz_completed=2131886796;
    public static final int received=2131886797;
    public static final int received_a_new_nugget=2131886798;
    public static final int record=2131886799;
    public static final int record_audio=2131886800;
    public static final int record_chat_audio=2131886801;
    public static final int recording=2131886802;
    public static final int recording_ellipsize=2131886803;

    /**
     * This field is 2131886805, while recording_ellipsize above is 2131886803. No field holds
     * 2131886804.
     */
    public static final int reject_leave=2131886805;
    public static final int remark_added=2131886806;
    public static final int remark_added_when_online=2131886807;
    public static final int remark_dialog_message=2131886808;
    public static final int remark_dialog_title=2131886809;

    /**
     * This field is 2131886810, between remark_dialog_title at 2131886809 and remarks at
     * 2131886811. All three values are consecutive.
     */
    public static final int remark_image_uploading_background=2131886810;

    public static final int remarks=2131886811;
    public static final int remove=2131886812;
    public static final int remove_all=2131886813;
    public static final int remove_attachment_msg=2131886814;
    public static final int remove_completed_task=2131886815;
    public static final int reopened_this_issue=2131886816;
    public static final int replace_recording=2131886817;
    public static final int replace_recording_msg=2131886818;
    public static final int reported_an_issue=2131886819;
    public static final int reported_on=2131886820;
    public static final int request_leave=2131886821;
    public static final int resolved_by=2131886822;
    public static final int resolved_this_issue=2131886823;
    public static final int retrieving_location_msg=2131886824;
    public static final int retrieving_projects_msg=2131886825;
    public static final int retry=2131886826;
    public static final int retry_checkin_btn_txt=2131886827;
    public static final int retry_checkout_btn_txt=2131886828;
    public static final int retry_now=2131886829;
    public static final int retry_s=2131886830;
    public static final int retun_to_message=2131886831;
    public static final int role=2131886832;
    public static final int sat=2131886833;
    public static final int save=2131886834;
    public static final int save_as_draft=2131886835;
    public static final int save_caps=2131886836;
    public static final int save_recording=2131886837;
    public static final int save_recording_msg=2131886838;
    public static final int saving=2131886839;
    public static final int scheduled_on=2131886840;
    public static final int search=2131886841;
    public static final int search_contact=2131886842;
    public static final int search_description=2131886843;
    public static final int search_for_types=2131886844;
    public static final int search_for_users=2131886845;
    public static final int search_group=2131886846;
    public static final int search_groups_to_start_chat=2131886847;
    public static final int search_incident_types=2131886848;
    public static final int search_keywords=2131886849;
    public static final int search_menu_title=2131886850;
    public static final int search_projects=2131886851;
    public static final int search_text=2131886852;
    public static final int search_users=2131886853;
    public static final int search_users_to_send=2131886854;
    public static final int search_users_to_start_chat=2131886855;

    /**
     * This field is 2131886865, while search_users_to_start_chat above is 2131886855. Nine values,
     * 2131886856 through 2131886864, belong to no field here, which makes this the widest skip in
     * the table.
     */
    public static final int see_more=2131886865;
    public static final int seek_to=2131886866;
    public static final int seek_to_hint=2131886867;
    public static final int select=2131886868;
    public static final int select_a_project=2131886869;
    public static final int select_a_type=2131886870;
    public static final int select_date=2131886871;
    public static final int select_deadline=2131886872;
    public static final int select_due_date=2131886873;
    public static final int select_image=2131886874;
    public static final int select_issue_type=2131886875;
    public static final int select_location=2131886876;
    public static final int select_project_checkin=2131886877;
    public static final int select_role=2131886878;
    public static final int select_severity=2131886879;
    public static final int select_type_checkin=2131886880;
    public static final int select_user=2131886881;
    public static final int select_user_to_proceed=2131886882;
    public static final int select_user_to_view_attendance=2131886883;
    public static final int select_video=2131886884;

    /**
     * This field is 2131886888, while select_video above is 2131886884. 2131886885 through
     * 2131886887 are held by no field.
     */
    public static final int send=2131886888;
    public static final int send_image=2131886889;
    public static final int send_issue=2131886890;
    public static final int send_nugget=2131886891;
    public static final int send_small=2131886892;
    public static final int send_task=2131886893;
    public static final int sending_wait=2131886894;
    public static final int sent_to_supervisor=2131886895;
    public static final int settings=2131886896;
    public static final int severity=2131886897;
    /**
     * The severity_ names are ordered critical, high, low, medium (2131886898 to 2131886901), that
     * is, alphabetically. Their values give no ranking, so comparing them with less-than or
     * greater-than says nothing about severity.
     */
    public static final int severity_critical=2131886898;
    public static final int severity_high=2131886899;
    public static final int severity_low=2131886900;
    public static final int severity_medium=2131886901;
    public static final int share=2131886902;
    public static final int shared_this_issue_to=2131886903;
    public static final int shift_end_at_success=2131886904;
    public static final int shift_notes_hint_text=2131886905;
    public static final int shift_share_message=2131886906;
    public static final int shift_share_toolbar_title=2131886907;
    public static final int shift_start_at_success=2131886908;
    public static final int show_in_map=2131886909;
    public static final int show_me_how=2131886910;
    public static final int signature=2131886911;
    public static final int signature_required=2131886912;
    public static final int something_went_wrong=2131886913;

    /**
     * This field is 2131886915, while something_went_wrong above is 2131886913. No field holds
     * 2131886914.
     */
    public static final int sorry_no_results_found=2131886915;
    public static final int start=2131886916;
    public static final int start_shift=2131886917;
    public static final int start_shift_label=2131886918;
    public static final int start_time=2131886919;
    public static final int started=2131886920;
    public static final int started_to_work_on_issue=2131886921;
    public static final int status=2131886922;
    public static final int status_bar_notification_info_overflow=2131886923;
    public static final int storage=2131886924;
    public static final int storage_mic_permission_message=2131886925;
    public static final int storage_perm_description=2131886926;
    public static final int storage_permission_message=2131886927;
    public static final int storage_permission_message_pdf=2131886928;
    public static final int storage_permission_required_time=2131886929;
    public static final int submit=2131886930;
    public static final int submit_a_new_form=2131886931;
    public static final int submit_update=2131886932;
    public static final int submitted=2131886933;
    public static final int success=2131886934;
    public static final int sun=2131886935;
    public static final int survey_completed=2131886936;
    public static final int survey_proceed=2131886937;
    public static final int survey_submitted_success=2131886938;
    public static final int tags=2131886939;
    public static final int take_photo=2131886940;
    public static final int take_video=2131886941;
    public static final int tap_to_reload=2131886942;
    public static final int task_camera_permission_message=2131886943;
    public static final int task_name=2131886944;
    public static final int task_not_assigned_to_you=2131886945;
    public static final int task_remark_camera_permission_message=2131886946;
    public static final int task_remark_storage_permission_message=2131886947;
    public static final int task_storage_permission_message=2131886948;
    public static final int task_title=2131886949;
    public static final int text_copied=2131886950;
    public static final int thank_you_for_answering=2131886951;
    public static final int thu=2131886952;
    public static final int time=2131886953;
    public static final int time_colon=2131886954;
    public static final int time_select=2131886955;
    public static final int title=2131886956;
    public static final int title_activity_playlist=2131886957;
    public static final int title_mandate=2131886958;
    public static final int to_record_audio=2131886959;
    public static final int today=2131886960;
    public static final int todo=2131886961;
    public static final int translate=2131886962;
    public static final int translating=2131886963;
    public static final int try_again=2131886964;
    public static final int try_later=2131886965;
    public static final int try_later_s=2131886966;
    public static final int tue=2131886967;
    public static final int turn_on_location=2131886968;
    public static final int type=2131886969;
    public static final int type_your_message=2131886970;
    public static final int unable_checkout_msg=2131886971;
    public static final int unable_checkout_title=2131886972;
    public static final int unable_retry=2131886973;
    public static final int unable_to_checkin=2131886974;
    public static final int unable_to_checkout=2131886975;
    public static final int unable_to_create_task=2131886976;
    public static final int unable_to_end_shift=2131886977;
    public static final int unable_to_start_shift=2131886978;
    public static final int unable_to_upload_task_photo=2131886979;
    public static final int unalbe_to_range_beacons=2131886980;
    public static final int unknown_geofence_error=2131886981;
    public static final int unknown_geofence_transition=2131886982;
    public static final int unmute=2131886983;
    public static final int update_severity=2131886984;

    /**
     * This field is 2131886987, while update_severity above is 2131886984. 2131886985 and
     * 2131886986 belong to no field.
     */
    public static final int upload_cancelled=2131886987;
    public static final int upload_failed=2131886988;

    /**
     * This field is 2131886990, while upload_failed above is 2131886988. No field holds
     * 2131886989.
     */
    public static final int uploaded=2131886990;
    public static final int uploaded_percent=2131886991;
    public static final int uploading=2131886992;
    public static final int uploading_audio=2131886993;
    public static final int uploading_normal=2131886994;
    public static final int uploading_photo=2131886995;
    public static final int uploading_video=2131886996;
    public static final int user=2131886997;
    public static final int users=2131886998;
    public static final int video=2131886999;
    public static final int video_storage_permission_message=2131887000;
    public static final int video_uploaded=2131887001;
    public static final int view_attendance_for=2131887002;
    public static final int view_history=2131887003;
    public static final int view_image_attachment=2131887004;
    public static final int view_less=2131887005;
    public static final int view_video_attachment=2131887006;
    public static final int warning=2131887007;
    public static final int wed=2131887008;

    /**
     * This field is 2131887010, while wed above is 2131887008. No field holds 2131887009.
     */
    public static final int with_app_loc=2131887010;
    public static final int write_a_message=2131887011;
    public static final int write_note=2131887012;
    public static final int wrong_beacon_msg=2131887013;
    public static final int yes=2131887014;
    public static final int yesterday=2131887015;
    public static final int you=2131887016;
    public static final int you_are_checked_in=2131887017;
    public static final int you_are_checked_out=2131887018;
    public static final int you_cancelled_incident_upload=2131887019;
    public static final int you_cancelled_photo_upload=2131887020;
    public static final int you_have_been=2131887021;
    public static final int you_have_cancelled_audio_upload=2131887022;
    public static final int you_have_cancelled_file_upload=2131887023;
    public static final int you_have_cancelled_photo_upload=2131887024;
    public static final int you_have_cancelled_video_upload=2131887025;
    public static final int you_have_earned=2131887026;
    public static final int you_have_signed_out=2131887027;
    public static final int you_havent_submitted_form=2131887028;
    public static final int you_scored=2131887029;
    public static final int you_started_shift_at=2131887030;
    public static final int your_answer=2131887031;
    /**
     * Highest value in the table, 2131887032, which lies 951 above the lowest. It leaves 15596615
     * of headroom below Integer.MAX_VALUE (2147483647). Adding 20000000 to it overflows int and
     * wraps to -2143080264.
     */
    public static final int your_checkin_at_qr_loc=2131887032;

    static {
        // This static block runs once, when the class is first initialized. The
        // class-initialization rules of the JVM make the five assignments visible to every thread
        // before any of them can read these fields.
        know_nuggets_api_key=2131886576;
        know_nuggets_app_id=2131886577;
        know_nuggets_authentication_key=2131886578;
        know_nuggets_db_url=2131886579;
        // The block ends with the last of the five assignments, 2131886580, which sits one below
        // language_selection. None of the five lines reads another field, so their order inside
        // the block does not affect the results.
        know_nuggets_strorage_bucket=2131886580;
    }
}
