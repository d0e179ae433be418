package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.layout ids, for setContentView and LayoutInflater.inflate.
 */
public final class LayoutIds {
    public static final int comment_list_item = R.layout.comment_list_item;
    public static final int feed_list_item = R.layout.feed_list_item;
    public static final int feed_list_item_v2 = R.layout.feed_list_item_v2;
    public static final int view_nuggets_list = R.layout.view_nuggets_list;
    public static final int bottom_sheet_recycler_feed = R.layout.bottom_sheet_recycler_feed;
    public static final int view_feed_v2 = R.layout.view_feed_v2;
    public static final int view_feed_paginated = R.layout.view_feed_paginated;
    public static final int activity_text_notes = R.layout.activity_text_notes;
    public static final int view_nugget = R.layout.view_nugget;
    public static final int activity_nugget = R.layout.activity_nugget;
    public static final int activity_video_player2 = R.layout.activity_video_player2;
    public static final int audio_player_dialog = R.layout.audio_player_dialog;
    public static final int audio_record_layout = R.layout.audio_record_layout;
    public static final int feed_list_item_v1 = R.layout.feed_list_item_v1;
    public static final int incident_list_item = R.layout.incident_list_item;
    public static final int item_pinned_nuggets = R.layout.item_pinned_nuggets;
    public static final int activity_carousel = R.layout.activity_carousel;
    public static final int activity_error = R.layout.activity_error;
    public static final int activity_leave_request_web_view = R.layout.activity_leave_request_web_view;
    public static final int activity_pdf_render = R.layout.activity_pdf_render;
    public static final int custom_progress_layout = R.layout.custom_progress_layout;
    public static final int dialog_image_picker = R.layout.dialog_image_picker;
    public static final int dialog_video_picker = R.layout.dialog_video_picker;
    public static final int item_leave_applications = R.layout.item_leave_applications;
    public static final int item_my_leave_balance = R.layout.item_my_leave_balance;
    public static final int save_leave_request = R.layout.save_leave_request;
    public static final int signature_dialog = R.layout.signature_dialog;
    public static final int view_leave_request_detail = R.layout.view_leave_request_detail;
    public static final int view_my_leave_balance = R.layout.view_my_leave_balance;
    public static final int view_my_leave_request = R.layout.view_my_leave_request;
    public static final int view_received_leave_appications = R.layout.view_received_leave_appications;
    public static final int view_checkin_history = R.layout.view_checkin_history;
    public static final int time_history_list_item = R.layout.time_history_list_item;
    public static final int view_time_history_detail = R.layout.view_time_history_detail;
    public static final int view_beacon_user_list = R.layout.view_beacon_user_list;
    public static final int row_view_beacon_user_list = R.layout.row_view_beacon_user_list;
    public static final int activity_share = R.layout.activity_share;
    public static final int view_share = R.layout.view_share;
    public static final int view_groups_list = R.layout.view_groups_list;
    public static final int view_users_list = R.layout.view_users_list;
    public static final int row_user_share = R.layout.row_user_share;
    public static final int row_group = R.layout.row_group;
    public static final int activity_attendance_geo_map = R.layout.activity_attendance_geo_map;
    public static final int view_checklists = R.layout.view_checklists;
    public static final int view_checklist = R.layout.view_checklist;
    public static final int row_checklist = R.layout.row_checklist;
    public static final int row_checklist_item = R.layout.row_checklist_item;
    public static final int leaderboard_layout = R.layout.leaderboard_layout;
    public static final int view_leaderboard = R.layout.view_leaderboard;
    public static final int view_leaderboard_v2 = R.layout.view_leaderboard_v2;
    public static final int row_leaderboard = R.layout.row_leaderboard;
    public static final int row_loading = R.layout.row_loading;
    public static final int view_badgesgrid = R.layout.view_badgesgrid;
    public static final int row_badge = R.layout.row_badge;
    public static final int view_badgedialog = R.layout.view_badgedialog;
    public static final int view_credit = R.layout.view_credit;
}
