/*
 * Publishes the package's view id resources as public static final int fields of one final class,
 * each set by reading the R.id field with exactly the same name. The class has no methods and no
 * instance state, so other code reads these fields wherever a view id int is expected instead of
 * naming R.id itself. Every value comes from the resource build, not from this file. Each field
 * therefore tracks its R.id counterpart, and a field whose resource disappears makes this class
 * fail to compile instead of keeping an old number.
 */
package com.renrirel.knownuggetssdk;

/**
 * No explicit constructor is declared, so Java supplies a public no-argument one, yet every member
 * is static and none needs an instance. R is written without a package and there are no imports,
 * so it resolves to the R class of this same package; moving the class to another package means
 * importing that R, or every initializer below stops compiling.
 */
public final class ViewIds {
    /**
     * Each initializer copies the R.id field of the same name, case included. For example,
     * Comment_Label holds whatever integer the resource build gave R.id.Comment_Label. Renaming
     * only the left-hand field keeps the value, while changing the right-hand name requires a
     * resource with that exact name to exist.
     */
    public static final int Comment_Label = R.id.Comment_Label;
    /**
     * Whether these fields are compile-time constants depends on R.id. If R.id.CreateAt_Label is
     * itself a constant variable, javac folds its value into this field and into callers. If not,
     * the value is read when ViewIds is first initialized, and callers cannot use the field as a
     * switch case label.
     */
    public static final int CreateAt_Label = R.id.CreateAt_Label;
    /**
     * CommentsArea is listed after CreateAt_Label even though "Co" precedes "Cr" by character.
     * Lookups in this capitalized block should therefore scan it rather than assume sorted order.
     */
    public static final int CommentsArea = R.id.CommentsArea;
    /**
     * GifImageView with a capital G and gifImageView further down are different Java identifiers,
     * because Java names are case-sensitive. The two fields carry the ids of two separately named
     * resources, so choosing the wrong spelling targets a different view.
     */
    public static final int GifImageView = R.id.GifImageView;
    public static final int IconFeedBookmark = R.id.IconFeedBookmark;
    public static final int IconFeedLike = R.id.IconFeedLike;
    public static final int IconFeedSaved = R.id.IconFeedSaved;
    public static final int ImgContainer = R.id.ImgContainer;
    /**
     * LeaderAvatar, LeaderAvatarDesignation and LeaderAvatarName are three distinct ids. The
     * longer names are not sub-parts of the first, since each R.id entry is an independent
     * integer.
     */
    public static final int LeaderAvatar = R.id.LeaderAvatar;
    public static final int LeaderAvatarDesignation = R.id.LeaderAvatarDesignation;
    public static final int LeaderAvatarName = R.id.LeaderAvatarName;
    public static final int LeaderBoardList = R.id.LeaderBoardList;
    public static final int LeaderBoardScore = R.id.LeaderBoardScore;
    public static final int LeaderSerial = R.id.LeaderSerial;
    /**
     * MainScroller and the lower-case mainScroll later in the class are different resource names.
     * Each maps to its own id, so code must use the spelling the layout declares.
     */
    public static final int MainScroller = R.id.MainScroller;
    /**
     * NameText, NotesText and SendText share the Text suffix only by name; nothing here links
     * their values.
     */
    public static final int NameText = R.id.NameText;
    public static final int NotesCounter = R.id.NotesCounter;
    public static final int NotesText = R.id.NotesText;
    public static final int OtherView = R.id.OtherView;
    public static final int SelectedImageView = R.id.SelectedImageView;
    public static final int SendText = R.id.SendText;
    public static final int TitleCounter = R.id.TitleCounter;
    public static final int UserId_Label = R.id.UserId_Label;
    /**
     * VideoView here and videoView near the end differ only in the case of the first letter. They
     * are two fields and two ids, in the same way as GifImageView and gifImageView.
     */
    public static final int VideoView = R.id.VideoView;
    /**
     * Every name starting with a capital letter sits before this line, and the lower-case names
     * start here. A capitalized id therefore has to be looked up in the short block above.
     */
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * accessibility_custom_action_0 through accessibility_custom_action_31 form one run of
     * thirty-two fields, one for each suffix from 0 to 31 with none skipped: 31 minus 0 plus 1
     * gives 32. They are ordered as text, not as numbers, so the block reads 0, 1, 10 to 19, 2, 20
     * to 29, 3, 30, 31, 4 to 9.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    /**
     * Suffix _2 comes after _19 because the comparison is character by character: '1' sorts before
     * '2' whatever the length, so "_19" precedes "_2".
     */
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    /**
     * Suffix _3 follows _29 for the same reason, and _30 and _31 follow it directly because "_3"
     * is a prefix of both.
     */
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    /**
     * Suffixes _4 to _9 close the run. They are the only single-digit suffixes without two-digit
     * neighbours, since no suffix above 31 exists here.
     */
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    /**
     * action0 has no underscore and is a separate name from every action_ field below. Its digit
     * does not put it in the numbered accessibility run.
     */
    public static final int action0 = R.id.action0;
    public static final int action_add_request = R.id.action_add_request;
    /**
     * The action_bar names that follow (action_bar, _activity_content, _container, _root,
     * _spinner, _subtitle, _title) are seven distinct ids. Sharing a prefix gives them no shared
     * value.
     */
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    /**
     * action_menu_presenter and action_menu_divider are distinct ids despite the shared
     * action_menu_ stem.
     */
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    /**
     * action_mode_bar_stub is its own id, separate from action_mode_bar on the previous line.
     */
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_share = R.id.action_share;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int activity_video = R.id.activity_video;
    /**
     * add is a one-word id like always, async and auto below. These short names are resource names
     * like any other and follow the same copy-from-R.id rule.
     */
    public static final int add = R.id.add;
    public static final int addRemarkImage = R.id.addRemarkImage;
    public static final int adjust_height = R.id.adjust_height;
    public static final int adjust_width = R.id.adjust_width;
    public static final int album_cover = R.id.album_cover;
    public static final int album_media_count = R.id.album_media_count;
    public static final int album_name = R.id.album_name;
    public static final int alertTitle = R.id.alertTitle;
    public static final int allShiftDetailView = R.id.allShiftDetailView;
    public static final int all_shift_detail_rv = R.id.all_shift_detail_rv;
    public static final int all_shift_row_layout = R.id.all_shift_row_layout;
    public static final int all_shift_rv = R.id.all_shift_rv;
    public static final int allowAccessButton = R.id.allowAccessButton;
    public static final int always = R.id.always;
    public static final int appBarLayout = R.id.appBarLayout;
    public static final int async = R.id.async;
    public static final int attachMedia = R.id.attachMedia;
    public static final int attendanceCameraView = R.id.attendanceCameraView;
    public static final int attendanceListView = R.id.attendanceListView;
    public static final int attendanceUserName = R.id.attendanceUserName;
    public static final int attendance_btn_layout = R.id.attendance_btn_layout;
    public static final int audioLayout = R.id.audioLayout;
    public static final int audioNameTextView = R.id.audioNameTextView;
    public static final int audioPermissionLayout = R.id.audioPermissionLayout;
    public static final int audioPlayLayout = R.id.audioPlayLayout;
    public static final int authorName = R.id.authorName;
    /**
     * The trailing underscore is part of the resource name. authorName and authorName_ are two
     * ids, and dropping the underscore silently switches to the other one.
     */
    public static final int authorName_ = R.id.authorName_;
    public static final int authorText = R.id.authorText;
    public static final int auto = R.id.auto;
    public static final int avatarGrp = R.id.avatarGrp;
    public static final int avatarUser = R.id.avatarUser;
    /**
     * The b-prefixed fields from bAccept to bTryLater are twenty-two separate ids. Several share
     * wording with fields spelled differently elsewhere, such as bStartShift, btn_start_shift and
     * tvStartShift.
     */
    public static final int bAccept = R.id.bAccept;
    public static final int bAcknowledge = R.id.bAcknowledge;
    public static final int bAllowAccess = R.id.bAllowAccess;
    public static final int bBack = R.id.bBack;
    public static final int bCancel = R.id.bCancel;
    public static final int bClear = R.id.bClear;
    public static final int bClose = R.id.bClose;
    public static final int bComplete = R.id.bComplete;
    public static final int bCompleteActive = R.id.bCompleteActive;
    public static final int bContinue = R.id.bContinue;
    public static final int bDecline = R.id.bDecline;
    /**
     * bEndShift, btn_end_shift and tvEndShift are three unrelated ids with similar wording. Code
     * must pick the one its layout actually declares, since each holds a different value.
     */
    public static final int bEndShift = R.id.bEndShift;
    public static final int bPause = R.id.bPause;
    public static final int bReopen = R.id.bReopen;
    public static final int bRetry = R.id.bRetry;
    public static final int bSave = R.id.bSave;
    public static final int bSettings = R.id.bSettings;
    public static final int bStart = R.id.bStart;
    /**
     * bStartShift and btn_start_shift are different names, one camel-case and one with
     * underscores, and so resolve to different ids.
     */
    public static final int bStartShift = R.id.bStartShift;
    public static final int bSubmit = R.id.bSubmit;
    public static final int bSubmitNewForm = R.id.bSubmitNewForm;
    public static final int bTryLater = R.id.bTryLater;
    public static final int badge_grid = R.id.badge_grid;
    /**
     * badge_imageView and badge_imgView differ only in the middle word and are separate ids.
     */
    public static final int badge_imageView = R.id.badge_imageView;
    public static final int badge_imgView = R.id.badge_imgView;
    public static final int badge_messageLabel = R.id.badge_messageLabel;
    public static final int badge_nameLabel = R.id.badge_nameLabel;
    public static final int badge_textLabel = R.id.badge_textLabel;
    public static final int beaconUserDepartment = R.id.beaconUserDepartment;
    public static final int beaconUserName = R.id.beaconUserName;
    public static final int beaconUserProgress = R.id.beaconUserProgress;
    public static final int beaconUserRecyclerView = R.id.beaconUserRecyclerView;
    public static final int beginning = R.id.beginning;
    public static final int blocking = R.id.blocking;
    public static final int bookmarkCount = R.id.bookmarkCount;
    public static final int bottom = R.id.bottom;
    public static final int bottomSpace = R.id.bottomSpace;
    public static final int bottom_toolbar = R.id.bottom_toolbar;
    /**
     * The five browser_actions_ fields (header_text, menu_item_icon, menu_item_text, menu_items,
     * menu_view) are one group by name only.
     */
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    /**
     * btnCheckIn and btnCheckOut have counterparts spelled tvCheckOut and the check-in labels
     * under tv. Each spelling is its own id.
     */
    public static final int btnCheckIn = R.id.btnCheckIn;
    public static final int btnCheckOut = R.id.btnCheckOut;
    public static final int btnSearch = R.id.btnSearch;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_done = R.id.btn_done;
    public static final int btn_end_shift = R.id.btn_end_shift;
    public static final int btn_next = R.id.btn_next;
    public static final int btn_previous = R.id.btn_previous;
    public static final int btn_qr_checkin = R.id.btn_qr_checkin;
    /**
     * btn_qr_checkin and btn_start_shift use the underscore style, while btnCheckIn uses camel
     * case. Both styles coexist, and the exact spelling decides the id.
     */
    public static final int btn_start_shift = R.id.btn_start_shift;
    public static final int buttonLayout = R.id.buttonLayout;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int buttonWrap = R.id.buttonWrap;
    public static final int button_apply = R.id.button_apply;
    public static final int button_back = R.id.button_back;
    public static final int button_preview = R.id.button_preview;
    /**
     * cameraPermissionLayout, audioPermissionLayout, locationPermissionLayout and
     * storagePermissionLayout are four separate permission-layout ids spread over the class by
     * first letter.
     */
    public static final int cameraPermissionLayout = R.id.cameraPermissionLayout;
    public static final int cameraSurface = R.id.cameraSurface;
    public static final int cancelButton = R.id.cancelButton;
    public static final int cancel_action = R.id.cancel_action;
    public static final int cancel_retry_layout = R.id.cancel_retry_layout;
    public static final int card = R.id.card;
    public static final int carouselContainer = R.id.carouselContainer;
    /**
     * cbOpenShift and cbSelect use the cb prefix, while checkBox and checkbox below spell the word
     * out. These are all different ids.
     */
    public static final int cbOpenShift = R.id.cbOpenShift;
    public static final int cbSelect = R.id.cbSelect;
    public static final int center = R.id.center;
    public static final int centerCrop = R.id.centerCrop;
    public static final int centerInside = R.id.centerInside;
    public static final int changing = R.id.changing;
    public static final int chatParentLayout = R.id.chatParentLayout;
    public static final int chatView = R.id.chatView;
    public static final int chat_media_center_sdv = R.id.chat_media_center_sdv;
    public static final int chat_mute = R.id.chat_mute;
    /**
     * checkBox, check_view and checkbox appear in that order because 'B' has a lower character
     * code than '_', which is lower than 'b'. checkBox and checkbox differ only in that one
     * letter's case and are two ids.
     */
    public static final int checkBox = R.id.checkBox;
    public static final int check_view = R.id.check_view;
    public static final int checkbox = R.id.checkbox;
    /**
     * checked and unchecked near the end are independent ids, not two states of one id.
     */
    public static final int checked = R.id.checked;
    public static final int checklistIcon = R.id.checklistIcon;
    public static final int checklistItemBox = R.id.checklistItemBox;
    public static final int checklistItemView = R.id.checklistItemView;
    public static final int checklistLabel = R.id.checklistLabel;
    public static final int checklistName = R.id.checklistName;
    public static final int checklistView = R.id.checklistView;
    public static final int chronometer = R.id.chronometer;
    /**
     * civFirst, civSecond and civThird give three ordinal positions their own ids. The same First,
     * Second and Third naming recurs in flFirst, flSecond and flThird and in the tvFirstPlace to
     * tvThirdPlace fields.
     */
    public static final int civAvatar = R.id.civAvatar;
    public static final int civFirst = R.id.civFirst;
    public static final int civGroupIcon = R.id.civGroupIcon;
    public static final int civSecond = R.id.civSecond;
    public static final int civThird = R.id.civThird;
    public static final int civUserIcon = R.id.civUserIcon;
    public static final int cl_header = R.id.cl_header;
    public static final int cl_staff = R.id.cl_staff;
    public static final int collapseActionView = R.id.collapseActionView;
    public static final int collapseBar = R.id.collapseBar;
    public static final int collapsingToolbar = R.id.collapsingToolbar;
    /**
     * The comment-related names here (commentButton to commentsList) plus comment_count_tv,
     * tvCommentCount, commentCount and CommentsArea are all distinct. commentCount and
     * tvCommentCount in particular are separate ids.
     */
    public static final int commentButton = R.id.commentButton;
    public static final int commentCount = R.id.commentCount;
    public static final int commentEditText = R.id.commentEditText;
    public static final int commentLabel = R.id.commentLabel;
    public static final int commentLayout = R.id.commentLayout;
    public static final int commentText = R.id.commentText;
    public static final int commentView = R.id.commentView;
    public static final int comment_count_tv = R.id.comment_count_tv;
    public static final int comment_header = R.id.comment_header;
    public static final int comment_layout = R.id.comment_layout;
    public static final int commentsList = R.id.commentsList;
    /**
     * container without a number is separate from container1 to container4, and no container0
     * exists. The numbered ones start at 1.
     */
    public static final int container = R.id.container;
    public static final int container1 = R.id.container1;
    public static final int container2 = R.id.container2;
    public static final int container3 = R.id.container3;
    public static final int container4 = R.id.container4;
    public static final int containerViewPager = R.id.containerViewPager;
    public static final int content = R.id.content;
    public static final int contentPanel = R.id.contentPanel;
    public static final int content_playlist = R.id.content_playlist;
    public static final int controlView = R.id.controlView;
    public static final int controls_root = R.id.controls_root;
    public static final int coordinator = R.id.coordinator;
    public static final int course_complete_tick_imageview = R.id.course_complete_tick_imageview;
    public static final int course_description = R.id.course_description;
    public static final int course_detail_description = R.id.course_detail_description;
    public static final int course_detail_progress = R.id.course_detail_progress;
    public static final int course_detail_recycler_view = R.id.course_detail_recycler_view;
    public static final int course_detail_thumbnail = R.id.course_detail_thumbnail;
    public static final int course_detail_title = R.id.course_detail_title;
    public static final int course_detail_view = R.id.course_detail_view;
    public static final int course_image_layout = R.id.course_image_layout;
    public static final int course_nugget_imageview = R.id.course_nugget_imageview;
    public static final int course_progress = R.id.course_progress;
    public static final int course_status = R.id.course_status;
    public static final int course_thumbnail = R.id.course_thumbnail;
    public static final int course_title = R.id.course_title;
    /**
     * crop_image is a single id name. No other crop_ field appears here.
     */
    public static final int crop_image = R.id.crop_image;
    public static final int custom = R.id.custom;
    /**
     * The four customCamera fields include customCamerasnapButton with a lower-case s, which must
     * be written exactly that way, while snapButton further down is a different id.
     */
    public static final int customCameraCancelButton = R.id.customCameraCancelButton;
    public static final int customCameraOkButton = R.id.customCameraOkButton;
    public static final int customCameraTextureView = R.id.customCameraTextureView;
    public static final int customCamerasnapButton = R.id.customCamerasnapButton;
    public static final int customPanel = R.id.customPanel;
    public static final int custom_action_left_button = R.id.custom_action_left_button;
    public static final int custom_action_right_button = R.id.custom_action_right_button;
    /**
     * The cv-prefixed fields from cvAddress to cvStatus are seventeen ids. mCVLoadMore, mCVSearch
     * and mCVStatus later in the class are different names from cvLoadMore, cvSearch and cvStatus.
     */
    public static final int cvAddress = R.id.cvAddress;
    public static final int cvDetails = R.id.cvDetails;
    public static final int cvDraw = R.id.cvDraw;
    public static final int cvErrorFooter = R.id.cvErrorFooter;
    public static final int cvFooter = R.id.cvFooter;
    public static final int cvHeader = R.id.cvHeader;
    public static final int cvItem = R.id.cvItem;
    public static final int cvLoadMore = R.id.cvLoadMore;
    public static final int cvNotes = R.id.cvNotes;
    public static final int cvProgress = R.id.cvProgress;
    public static final int cvRemark = R.id.cvRemark;
    public static final int cvRetry = R.id.cvRetry;
    public static final int cvRole = R.id.cvRole;
    public static final int cvSearch = R.id.cvSearch;
    public static final int cvShiftAttendance = R.id.cvShiftAttendance;
    public static final int cvShiftDetails = R.id.cvShiftDetails;
    public static final int cvStatus = R.id.cvStatus;
    public static final int dark = R.id.dark;
    /**
     * dash1 and dash2 are numbered from 1 with no dash0. Their values come from R.id, so no
     * arithmetic relation between them holds.
     */
    public static final int dash1 = R.id.dash1;
    public static final int dash2 = R.id.dash2;
    public static final int date = R.id.date;
    public static final int dateLayout = R.id.dateLayout;
    public static final int datePicker = R.id.datePicker;
    public static final int dateSpinner = R.id.dateSpinner;
    public static final int datetime = R.id.datetime;
    /**
     * day is a standalone id. daytext, dateSpinner and the dayOne to daySeven block are all
     * different names.
     */
    public static final int day = R.id.day;
    /**
     * The day block holds seven spelled-out day names, each followed by Date, Day, HighLight and
     * Month variants, for 7 times 5, or 35, fields. Because names are compared as text, the order
     * is Five, Four, One, Seven, Six, Three, Two, so the third day's fields sit under dayThree
     * near the end of the block.
     */
    public static final int dayFive = R.id.dayFive;
    public static final int dayFiveDate = R.id.dayFiveDate;
    public static final int dayFiveDay = R.id.dayFiveDay;
    public static final int dayFiveHighLight = R.id.dayFiveHighLight;
    public static final int dayFiveMonth = R.id.dayFiveMonth;
    public static final int dayFour = R.id.dayFour;
    public static final int dayFourDate = R.id.dayFourDate;
    public static final int dayFourDay = R.id.dayFourDay;
    public static final int dayFourHighLight = R.id.dayFourHighLight;
    public static final int dayFourMonth = R.id.dayFourMonth;
    /**
     * dayOne comes after dayFour because 'O' follows 'F', not because of its position as a day.
     */
    public static final int dayOne = R.id.dayOne;
    public static final int dayOneDate = R.id.dayOneDate;
    public static final int dayOneDay = R.id.dayOneDay;
    public static final int dayOneHighLight = R.id.dayOneHighLight;
    public static final int dayOneMonth = R.id.dayOneMonth;
    /**
     * daySeven comes before daySix because "Sev" and "Six" differ at 'e' versus 'i'.
     */
    public static final int daySeven = R.id.daySeven;
    public static final int daySevenDate = R.id.daySevenDate;
    public static final int daySevenDay = R.id.daySevenDay;
    public static final int daySevenHighLight = R.id.daySevenHighLight;
    public static final int daySevenMonth = R.id.daySevenMonth;
    public static final int daySix = R.id.daySix;
    public static final int daySixDate = R.id.daySixDate;
    public static final int daySixDay = R.id.daySixDay;
    public static final int daySixHighLight = R.id.daySixHighLight;
    public static final int daySixMonth = R.id.daySixMonth;
    public static final int dayThree = R.id.dayThree;
    public static final int dayThreeDate = R.id.dayThreeDate;
    public static final int dayThreeDay = R.id.dayThreeDay;
    public static final int dayThreeHighLight = R.id.dayThreeHighLight;
    public static final int dayThreeMonth = R.id.dayThreeMonth;
    /**
     * dayTwo closes the block because 'T' then 'w' sorts after "Thr". Its five variants are the
     * last day fields before daytext.
     */
    public static final int dayTwo = R.id.dayTwo;
    public static final int dayTwoDate = R.id.dayTwoDate;
    public static final int dayTwoDay = R.id.dayTwoDay;
    public static final int dayTwoHighLight = R.id.dayTwoHighLight;
    public static final int dayTwoMonth = R.id.dayTwoMonth;
    /**
     * daytext has a lower-case t and is not one of the day block's variants.
     */
    public static final int daytext = R.id.daytext;
    public static final int ddtvIncidentType = R.id.ddtvIncidentType;
    public static final int ddtvSeverity = R.id.ddtvSeverity;
    /**
     * deadLineLayout and deadLineTv use a capital L, while deadline, deadlineImage and
     * deadline_layout use a lower-case l. deadLineLayout and deadline_layout are two different
     * ids.
     */
    public static final int deadLineLayout = R.id.deadLineLayout;
    public static final int deadLineTv = R.id.deadLineTv;
    public static final int deadline = R.id.deadline;
    public static final int deadlineImage = R.id.deadlineImage;
    public static final int deadline_layout = R.id.deadline_layout;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int delete_nugget_layout = R.id.delete_nugget_layout;
    public static final int depth = R.id.depth;
    /**
     * The design_ fields are five separate ids. design_menu_item_action_area_stub is distinct from
     * design_menu_item_action_area.
     */
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    /**
     * The name is kept exactly as the resource spells it, since the right-hand side must match
     * R.id character for character.
     */
    public static final int destinatioName = R.id.destinatioName;
    public static final int dialog_button = R.id.dialog_button;
    public static final int disableHome = R.id.disableHome;
    public static final int dismissLabel = R.id.dismissLabel;
    public static final int doc_image = R.id.doc_image;
    public static final int doc_name = R.id.doc_name;
    public static final int doc_size = R.id.doc_size;
    public static final int doc_timestamp = R.id.doc_timestamp;
    public static final int done_cancel_bar = R.id.done_cancel_bar;
    public static final int downloadButton = R.id.downloadButton;
    public static final int downloadCount = R.id.downloadCount;
    public static final int downloadView = R.id.downloadView;
    /**
     * download_btn, downloadButton, downloadView and downloadCount are separate ids, as are
     * tvDownloadCount and rlDownloadLayout.
     */
    public static final int download_btn = R.id.download_btn;
    public static final int drop_shadow_bottom = R.id.drop_shadow_bottom;
    public static final int drop_shadow_top = R.id.drop_shadow_top;
    public static final int duration = R.id.duration;
    public static final int edit = R.id.edit;
    public static final int editSubmitLayout = R.id.editSubmitLayout;
    public static final int edit_query = R.id.edit_query;
    public static final int edit_tag_view = R.id.edit_tag_view;
    /**
     * emptyFeedList, emptyList, empty_message, empty_message_doc, empty_view and
     * empty_view_content are six ids. The underscore and camel-case spellings never alias each
     * other.
     */
    public static final int emptyFeedList = R.id.emptyFeedList;
    public static final int emptyList = R.id.emptyList;
    public static final int empty_message = R.id.empty_message;
    public static final int empty_message_doc = R.id.empty_message_doc;
    public static final int empty_view = R.id.empty_view;
    public static final int empty_view_content = R.id.empty_view_content;
    /**
     * end and start here are plain ids, distinct from endTimeLayout, startTimeLayout and the
     * end_padder id that follows.
     */
    public static final int end = R.id.end;
    public static final int endTimeLayout = R.id.endTimeLayout;
    public static final int end_padder = R.id.end_padder;
    public static final int errorMessageTextView = R.id.errorMessageTextView;
    /**
     * The et-prefixed fields from etComment to etTitle are fifteen ids, and etSearch,
     * etSearchContacts and etSearchGroups are three of them. mETSearch later is a further separate
     * name.
     */
    public static final int etComment = R.id.etComment;
    public static final int etDescription = R.id.etDescription;
    public static final int etInput = R.id.etInput;
    public static final int etLocation = R.id.etLocation;
    public static final int etMessage = R.id.etMessage;
    public static final int etNotes = R.id.etNotes;
    public static final int etReason = R.id.etReason;
    public static final int etRemark = R.id.etRemark;
    public static final int etRole = R.id.etRole;
    public static final int etSearch = R.id.etSearch;
    public static final int etSearchContacts = R.id.etSearchContacts;
    public static final int etSearchGroups = R.id.etSearchGroups;
    public static final int etSpecialField = R.id.etSpecialField;
    public static final int etTags = R.id.etTags;
    public static final int etTitle = R.id.etTitle;
    public static final int eventImage = R.id.eventImage;
    public static final int eventLocation = R.id.eventLocation;
    public static final int eventNameTextView = R.id.eventNameTextView;
    public static final int eventNoDataTv = R.id.eventNoDataTv;
    public static final int eventProgress = R.id.eventProgress;
    public static final int eventTime = R.id.eventTime;
    /**
     * The exo_ fields run from exo_ad_overlay to exo_vr, twenty-four in all.
     * exo_controller_placeholder and exo_progress_placeholder are ids of their own, not aliases of
     * exo_controller and exo_progress.
     */
    public static final int exo_ad_overlay = R.id.exo_ad_overlay;
    public static final int exo_artwork = R.id.exo_artwork;
    public static final int exo_buffering = R.id.exo_buffering;
    public static final int exo_content_frame = R.id.exo_content_frame;
    public static final int exo_controller = R.id.exo_controller;
    public static final int exo_controller_placeholder = R.id.exo_controller_placeholder;
    public static final int exo_duration = R.id.exo_duration;
    public static final int exo_error_message = R.id.exo_error_message;
    public static final int exo_ffwd = R.id.exo_ffwd;
    public static final int exo_next = R.id.exo_next;
    public static final int exo_overlay = R.id.exo_overlay;
    public static final int exo_pause = R.id.exo_pause;
    public static final int exo_play = R.id.exo_play;
    public static final int exo_position = R.id.exo_position;
    public static final int exo_prev = R.id.exo_prev;
    public static final int exo_progress = R.id.exo_progress;
    public static final int exo_progress_placeholder = R.id.exo_progress_placeholder;
    public static final int exo_repeat_toggle = R.id.exo_repeat_toggle;
    public static final int exo_rew = R.id.exo_rew;
    public static final int exo_shuffle = R.id.exo_shuffle;
    public static final int exo_shutter = R.id.exo_shutter;
    public static final int exo_subtitles = R.id.exo_subtitles;
    public static final int exo_track_selection_view = R.id.exo_track_selection_view;
    public static final int exo_vr = R.id.exo_vr;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int extra_views_container = R.id.extra_views_container;
    /**
     * fabAddImage, fabAddLabor, fabAddRemark and fabMain have matching llFab names further down
     * (llFabAddImage, llFabAddLabor, llFabAddRemark, llMainFab). The pairs are different ids, so
     * each pair member must be looked up by its full name.
     */
    public static final int fabAddImage = R.id.fabAddImage;
    public static final int fabAddLabor = R.id.fabAddLabor;
    public static final int fabAddRemark = R.id.fabAddRemark;
    public static final int fabMain = R.id.fabMain;
    public static final int failure_title = R.id.failure_title;
    public static final int favArea = R.id.favArea;
    public static final int favButton = R.id.favButton;
    public static final int fill = R.id.fill;
    public static final int filled = R.id.filled;
    public static final int filter = R.id.filter;
    public static final int filterBar = R.id.filterBar;
    public static final int finishTask = R.id.finishTask;
    /**
     * fit, fitBottomStart, fitCenter, fitEnd, fitStart and fitXY are six ids. fit is its own name
     * and not a prefix shared with the rest.
     */
    public static final int fit = R.id.fit;
    public static final int fitBottomStart = R.id.fitBottomStart;
    public static final int fitCenter = R.id.fitCenter;
    public static final int fitEnd = R.id.fitEnd;
    public static final int fitStart = R.id.fitStart;
    public static final int fitXY = R.id.fitXY;
    public static final int fixed = R.id.fixed;
    public static final int fixed_height = R.id.fixed_height;
    public static final int fixed_width = R.id.fixed_width;
    /**
     * The fl-prefixed fields are eight ids. flPlayer and flVideoPlayer are distinct, as are
     * flProgress and the progress fields later.
     */
    public static final int flBackground = R.id.flBackground;
    public static final int flContainer = R.id.flContainer;
    public static final int flFirst = R.id.flFirst;
    public static final int flPlayer = R.id.flPlayer;
    public static final int flProgress = R.id.flProgress;
    public static final int flSecond = R.id.flSecond;
    public static final int flThird = R.id.flThird;
    public static final int flVideoPlayer = R.id.flVideoPlayer;
    public static final int flow = R.id.flow;
    public static final int focusCrop = R.id.focusCrop;
    public static final int fontTextView = R.id.fontTextView;
    public static final int footer = R.id.footer;
    public static final int footer_constraintLayout = R.id.footer_constraintLayout;
    public static final int forever = R.id.forever;
    public static final int formView = R.id.formView;
    public static final int fragment_history_menu_bottom = R.id.fragment_history_menu_bottom;
    public static final int freetext = R.id.freetext;
    public static final int freetextAnswer = R.id.freetextAnswer;
    public static final int freetextSubmit = R.id.freetextSubmit;
    public static final int fullscreen_button = R.id.fullscreen_button;
    public static final int ghost_view = R.id.ghost_view;
    /**
     * gif and gifImageView are two more distinct ids beside the capitalized GifImageView at the
     * top, giving three gif-named fields in all.
     */
    public static final int gif = R.id.gif;
    public static final int gifImageView = R.id.gifImageView;
    public static final int glOptions = R.id.glOptions;
    public static final int gone = R.id.gone;
    public static final int greenTag = R.id.greenTag;
    public static final int gridView = R.id.gridView;
    public static final int groupInfoIv = R.id.groupInfoIv;
    public static final int groupName = R.id.groupName;
    public static final int group_divider = R.id.group_divider;
    public static final int group_member_list_action = R.id.group_member_list_action;
    public static final int group_member_list_view = R.id.group_member_list_view;
    public static final int hcv = R.id.hcv;
    public static final int hint = R.id.hint;
    public static final int home = R.id.home;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int horizontal = R.id.horizontal;
    public static final int horizontalCalendarRv = R.id.horizontalCalendarRv;
    public static final int hybrid = R.id.hybrid;
    /**
     * ibPlay is the only ib-prefixed field. Play controls also appear as ivPlay, ivPlayIcon,
     * ivPlayPause, playButton, playIcon and play_pause_button, each with its own id.
     */
    public static final int ibPlay = R.id.ibPlay;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int icon_only = R.id.icon_only;
    public static final int ifRoom = R.id.ifRoom;
    public static final int image = R.id.image;
    public static final int imageCarousel = R.id.imageCarousel;
    /**
     * imageView and imageView_ differ only by the trailing underscore and hold two ids, as with
     * authorName_.
     */
    public static final int imageView = R.id.imageView;
    public static final int imageView_ = R.id.imageView_;
    public static final int image_layout = R.id.image_layout;
    public static final int imgPreview = R.id.imgPreview;
    public static final int img_commentSend = R.id.img_commentSend;
    public static final int indicator = R.id.indicator;
    public static final int info = R.id.info;
    public static final int initDuration = R.id.initDuration;
    public static final int invisible = R.id.invisible;
    public static final int isb_progress = R.id.isb_progress;
    public static final int issueTime = R.id.issueTime;
    public static final int issueTitle = R.id.issueTitle;
    public static final int issue_location = R.id.issue_location;
    public static final int issue_location_imageview = R.id.issue_location_imageview;
    public static final int issue_type = R.id.issue_type;
    public static final int issue_view = R.id.issue_view;
    public static final int italic = R.id.italic;
    public static final int item_pdf_download = R.id.item_pdf_download;
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    /**
     * The iv-prefixed fields from ivArrowRight to ivVideo are sixty-seven ids, the second largest
     * prefix group after tv.
     */
    public static final int ivArrowRight = R.id.ivArrowRight;
    public static final int ivAttachment = R.id.ivAttachment;
    public static final int ivAudio = R.id.ivAudio;
    public static final int ivBack = R.id.ivBack;
    public static final int ivBeacon = R.id.ivBeacon;
    public static final int ivBookmark = R.id.ivBookmark;
    public static final int ivCaptured = R.id.ivCaptured;
    public static final int ivCheck = R.id.ivCheck;
    public static final int ivClear = R.id.ivClear;
    public static final int ivClearSpecialField = R.id.ivClearSpecialField;
    public static final int ivClose = R.id.ivClose;
    public static final int ivComment = R.id.ivComment;
    public static final int ivCross = R.id.ivCross;
    public static final int ivDate = R.id.ivDate;
    public static final int ivDelete = R.id.ivDelete;
    public static final int ivDeleteAudio = R.id.ivDeleteAudio;
    public static final int ivDeletePhoto = R.id.ivDeletePhoto;
    public static final int ivDownload = R.id.ivDownload;
    public static final int ivDraw = R.id.ivDraw;
    public static final int ivEmptyState = R.id.ivEmptyState;
    public static final int ivEventIcon = R.id.ivEventIcon;
    public static final int ivEventImage = R.id.ivEventImage;
    public static final int ivFormIcon = R.id.ivFormIcon;
    public static final int ivGroupIcon = R.id.ivGroupIcon;
    public static final int ivIcon = R.id.ivIcon;
    /**
     * ivIcon1 and ivIcon2 are numbered from 1 and are separate from the unnumbered ivIcon above.
     * No ivIcon0 exists.
     */
    public static final int ivIcon1 = R.id.ivIcon1;
    public static final int ivIcon2 = R.id.ivIcon2;
    public static final int ivImage = R.id.ivImage;
    public static final int ivInfo = R.id.ivInfo;
    public static final int ivLike = R.id.ivLike;
    public static final int ivMore = R.id.ivMore;
    public static final int ivMute = R.id.ivMute;
    public static final int ivNext = R.id.ivNext;
    public static final int ivNotes = R.id.ivNotes;
    public static final int ivOpenMap = R.id.ivOpenMap;
    public static final int ivOpenShift = R.id.ivOpenShift;
    public static final int ivPause = R.id.ivPause;
    /**
     * ivPauseAudio, ivPauseIcon and ivPause are separate from pauseButton, pauseIcon and pauseTask
     * later in the class.
     */
    public static final int ivPauseAudio = R.id.ivPauseAudio;
    public static final int ivPauseIcon = R.id.ivPauseIcon;
    public static final int ivPdfAttachment = R.id.ivPdfAttachment;
    public static final int ivPdfIcon = R.id.ivPdfIcon;
    public static final int ivPlay = R.id.ivPlay;
    public static final int ivPlayAudio = R.id.ivPlayAudio;
    public static final int ivPlayIcon = R.id.ivPlayIcon;
    public static final int ivPlayPause = R.id.ivPlayPause;
    public static final int ivPrevious = R.id.ivPrevious;
    public static final int ivRedo = R.id.ivRedo;
    /**
     * ivRemarkImage, ivRemarkImage1 and ivRemarkImage2 are three ids. The unnumbered one is not
     * index 0 of the numbered pair.
     */
    public static final int ivRemarkImage = R.id.ivRemarkImage;
    public static final int ivRemarkImage1 = R.id.ivRemarkImage1;
    public static final int ivRemarkImage2 = R.id.ivRemarkImage2;
    public static final int ivRemove = R.id.ivRemove;
    public static final int ivRemoveDate = R.id.ivRemoveDate;
    public static final int ivRotateLeft = R.id.ivRotateLeft;
    public static final int ivRotateRight = R.id.ivRotateRight;
    public static final int ivSave = R.id.ivSave;
    public static final int ivSearch = R.id.ivSearch;
    public static final int ivSend = R.id.ivSend;
    public static final int ivStop = R.id.ivStop;
    public static final int ivTabImage = R.id.ivTabImage;
    public static final int ivTaskImage = R.id.ivTaskImage;
    public static final int ivThumbnail = R.id.ivThumbnail;
    public static final int ivType = R.id.ivType;
    public static final int ivTypeIcon = R.id.ivTypeIcon;
    public static final int ivUndo = R.id.ivUndo;
    public static final int ivUser = R.id.ivUser;
    public static final int ivUserAvatar = R.id.ivUserAvatar;
    public static final int ivVideo = R.id.ivVideo;
    /**
     * iv_shift_user_count uses underscores and shares its stem with tv_shift_user_count. The two
     * differ only in the iv/tv prefix and are separate ids.
     */
    public static final int iv_shift_user_count = R.id.iv_shift_user_count;
    public static final int labeled = R.id.labeled;
    public static final int largeLabel = R.id.largeLabel;
    public static final int lastCheckInProgress = R.id.lastCheckInProgress;
    public static final int layout_shift_duration = R.id.layout_shift_duration;
    public static final int leaveRequestButtonLayout = R.id.leaveRequestButtonLayout;
    public static final int leaveRequestDetailView = R.id.leaveRequestDetailView;
    /**
     * The leave_ fields from leave_applications_recyclerview to leave_title_layout are eleven ids.
     * my_leave_balance_recyclerview and tv_leave_type sit elsewhere because their names begin
     * differently.
     */
    public static final int leave_applications_recyclerview = R.id.leave_applications_recyclerview;
    public static final int leave_consumed = R.id.leave_consumed;
    public static final int leave_consumed_layout = R.id.leave_consumed_layout;
    public static final int leave_consumed_title = R.id.leave_consumed_title;
    public static final int leave_entitlement = R.id.leave_entitlement;
    public static final int leave_entitlement_layout = R.id.leave_entitlement_layout;
    public static final int leave_entitlement_title = R.id.leave_entitlement_title;
    public static final int leave_remaining = R.id.leave_remaining;
    public static final int leave_request_recyclerview = R.id.leave_request_recyclerview;
    public static final int leave_title = R.id.leave_title;
    public static final int leave_title_layout = R.id.leave_title_layout;
    public static final int left = R.id.left;
    public static final int leftIndicator = R.id.leftIndicator;
    public static final int left_image_view = R.id.left_image_view;
    public static final int light = R.id.light;
    /**
     * Like-related ids are spread across likeArea to likeThumb, likecount_tv, ivLike, llLike,
     * rlLikeLayout, rlLikes, tvLikeCount and IconFeedLike. likeCount and likecount_tv differ in
     * case and suffix and are separate.
     */
    public static final int likeArea = R.id.likeArea;
    public static final int likeButton = R.id.likeButton;
    public static final int likeCount = R.id.likeCount;
    public static final int likeLayout = R.id.likeLayout;
    public static final int likeNumber = R.id.likeNumber;
    public static final int likeThumb = R.id.likeThumb;
    /**
     * likecount_tv follows likeThumb because the capital T has a lower character code than the
     * lower-case c.
     */
    public static final int likecount_tv = R.id.likecount_tv;
    /**
     * line1 to line3 are numbered from 1. line_divider is a separate id whose name happens to
     * share the stem.
     */
    public static final int line1 = R.id.line1;
    public static final int line2 = R.id.line2;
    public static final int line3 = R.id.line3;
    public static final int line_divider = R.id.line_divider;
    /**
     * linearLayout and linearLayout2 have no linearLayout1 between them. The unnumbered name is
     * its own id.
     */
    public static final int linearLayout = R.id.linearLayout;
    public static final int linearLayout2 = R.id.linearLayout2;
    public static final int list = R.id.list;
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int live_video_indicator = R.id.live_video_indicator;
    /**
     * The ll-prefixed fields from llAddMedia to llViewHistoryWrap are ninety-five ids. Search them
     * by full name, since many pair with rl or tv names built on the same word.
     */
    public static final int llAddMedia = R.id.llAddMedia;
    public static final int llAttachment = R.id.llAttachment;
    public static final int llAttachmentLabel = R.id.llAttachmentLabel;
    public static final int llAudio = R.id.llAudio;
    public static final int llAudioAttach = R.id.llAudioAttach;
    public static final int llBookmark = R.id.llBookmark;
    public static final int llBtn = R.id.llBtn;
    public static final int llButton = R.id.llButton;
    public static final int llCamera = R.id.llCamera;
    public static final int llCancel = R.id.llCancel;
    public static final int llClear = R.id.llClear;
    public static final int llControl = R.id.llControl;
    public static final int llControls = R.id.llControls;
    public static final int llDateTime = R.id.llDateTime;
    public static final int llDeadline = R.id.llDeadline;
    public static final int llDepartment = R.id.llDepartment;
    public static final int llDesignation = R.id.llDesignation;
    public static final int llDrawing = R.id.llDrawing;
    public static final int llError = R.id.llError;
    public static final int llFab = R.id.llFab;
    public static final int llFabAddImage = R.id.llFabAddImage;
    public static final int llFabAddLabor = R.id.llFabAddLabor;
    public static final int llFabAddRemark = R.id.llFabAddRemark;
    public static final int llFooter = R.id.llFooter;
    public static final int llGallery = R.id.llGallery;
    public static final int llGroupsList = R.id.llGroupsList;
    public static final int llHeader = R.id.llHeader;
    public static final int llHeaderLayout = R.id.llHeaderLayout;
    public static final int llIconNameTimeLayout = R.id.llIconNameTimeLayout;
    public static final int llImage = R.id.llImage;
    public static final int llImages = R.id.llImages;
    public static final int llIncidentType = R.id.llIncidentType;
    public static final int llIssue = R.id.llIssue;
    public static final int llIssueInfo = R.id.llIssueInfo;
    public static final int llKioskLastEvent = R.id.llKioskLastEvent;
    public static final int llLabel = R.id.llLabel;
    public static final int llLeaderBoardToppers = R.id.llLeaderBoardToppers;
    public static final int llLike = R.id.llLike;
    /**
     * llLoadMore, llLoadMoreData and llLoadMoreError are three ids, separate from cvLoadMore and
     * mCVLoadMore.
     */
    public static final int llLoadMore = R.id.llLoadMore;
    public static final int llLoadMoreData = R.id.llLoadMoreData;
    public static final int llLoadMoreError = R.id.llLoadMoreError;
    public static final int llLocation = R.id.llLocation;
    public static final int llMainFab = R.id.llMainFab;
    public static final int llMessage = R.id.llMessage;
    public static final int llMuteLayout = R.id.llMuteLayout;
    public static final int llName = R.id.llName;
    public static final int llNameDesignation = R.id.llNameDesignation;
    public static final int llNameMessage = R.id.llNameMessage;
    public static final int llNoData = R.id.llNoData;
    public static final int llNotes = R.id.llNotes;
    public static final int llOpenShift = R.id.llOpenShift;
    public static final int llOptions = R.id.llOptions;
    public static final int llPdfAttach = R.id.llPdfAttach;
    public static final int llPercent = R.id.llPercent;
    public static final int llPhotoFromGallery = R.id.llPhotoFromGallery;
    public static final int llPlayerControlsLayout = R.id.llPlayerControlsLayout;
    public static final int llProgress = R.id.llProgress;
    public static final int llRecordAudio = R.id.llRecordAudio;
    public static final int llRemark = R.id.llRemark;
    public static final int llReportedOn = R.id.llReportedOn;
    public static final int llReset = R.id.llReset;
    public static final int llRetry = R.id.llRetry;
    public static final int llRoot = R.id.llRoot;
    public static final int llRotate = R.id.llRotate;
    public static final int llSearch = R.id.llSearch;
    public static final int llSearchBar = R.id.llSearchBar;
    public static final int llSelect = R.id.llSelect;
    public static final int llSelectOrderNumber = R.id.llSelectOrderNumber;
    public static final int llSelectProject = R.id.llSelectProject;
    public static final int llSelectSvc = R.id.llSelectSvc;
    public static final int llSelectTurbo = R.id.llSelectTurbo;
    public static final int llSelectUser = R.id.llSelectUser;
    public static final int llSeverity = R.id.llSeverity;
    public static final int llShare = R.id.llShare;
    public static final int llSlider = R.id.llSlider;
    public static final int llSpecialField = R.id.llSpecialField;
    public static final int llStatus = R.id.llStatus;
    public static final int llSubFabContainer = R.id.llSubFabContainer;
    public static final int llSurvey = R.id.llSurvey;
    public static final int llTabIndicator = R.id.llTabIndicator;
    public static final int llTabs = R.id.llTabs;
    public static final int llTagLayout = R.id.llTagLayout;
    public static final int llTags = R.id.llTags;
    public static final int llTakePhoto = R.id.llTakePhoto;
    public static final int llTakeVideo = R.id.llTakeVideo;
    public static final int llTask = R.id.llTask;
    public static final int llText = R.id.llText;
    public static final int llTitle = R.id.llTitle;
    public static final int llUnMute = R.id.llUnMute;
    public static final int llUpdateSeverity = R.id.llUpdateSeverity;
    public static final int llUserScore = R.id.llUserScore;
    public static final int llUsersList = R.id.llUsersList;
    public static final int llVideo = R.id.llVideo;
    public static final int llVideoFromGallery = R.id.llVideoFromGallery;
    public static final int llViewHistoryWrap = R.id.llViewHistoryWrap;
    /**
     * lleRemark carries an extra e after ll and is a different name from llRemark above it.
     */
    public static final int lleRemark = R.id.lleRemark;
    public static final int loadingSpinner = R.id.loadingSpinner;
    public static final int locationLayout = R.id.locationLayout;
    public static final int locationPermissionLayout = R.id.locationPermissionLayout;
    public static final int location_imageview = R.id.location_imageview;
    public static final int location_progress_bar = R.id.location_progress_bar;
    /**
     * The lv-prefixed fields are four ids. lvGroupsList and lvUsersList are distinct from
     * llGroupsList, llUsersList, rvGroupsList and rvUsersList.
     */
    public static final int lvCheckInHistory = R.id.lvCheckInHistory;
    public static final int lvGroupsList = R.id.lvGroupsList;
    public static final int lvItems = R.id.lvItems;
    public static final int lvUsersList = R.id.lvUsersList;
    /**
     * The m-prefixed fields from mCBRetry to mTVStatus are nine ids. Each is separate from the
     * lower-case name it resembles, so mTVStatus is not tvStatus and mRVList is not rvList.
     */
    public static final int mCBRetry = R.id.mCBRetry;
    public static final int mCVLoadMore = R.id.mCVLoadMore;
    public static final int mCVSearch = R.id.mCVSearch;
    public static final int mCVStatus = R.id.mCVStatus;
    public static final int mETSearch = R.id.mETSearch;
    public static final int mIVClear = R.id.mIVClear;
    public static final int mProgressBar = R.id.mProgressBar;
    public static final int mRVList = R.id.mRVList;
    public static final int mTVStatus = R.id.mTVStatus;
    public static final int mainScroll = R.id.mainScroll;
    public static final int main_background = R.id.main_background;
    public static final int managerButtonLayout = R.id.managerButtonLayout;
    public static final int map = R.id.map;
    public static final int masked = R.id.masked;
    public static final int maxRatingLabel = R.id.maxRatingLabel;
    /**
     * mcq, mcqMultiQuestion and mcqQuestion are three ids, and random_mcq further down is a
     * fourth.
     */
    public static final int mcq = R.id.mcq;
    public static final int mcqMultiQuestion = R.id.mcqMultiQuestion;
    public static final int mcqQuestion = R.id.mcqQuestion;
    public static final int media_action = R.id.media_action;
    public static final int media_actions = R.id.media_actions;
    /**
     * The media_ fields are eight ids. media_thumbnail is unrelated by value to thumbnail and to
     * the rl thumbnail layouts.
     */
    public static final int media_center_Tabs = R.id.media_center_Tabs;
    public static final int media_center_doc_rv = R.id.media_center_doc_rv;
    public static final int media_center_view_pager = R.id.media_center_view_pager;
    public static final int media_image_empty_tv = R.id.media_image_empty_tv;
    public static final int media_image_recyclerView = R.id.media_image_recyclerView;
    public static final int media_thumbnail = R.id.media_thumbnail;
    public static final int media_video_empty_tv = R.id.media_video_empty_tv;
    public static final int media_video_recyclerView = R.id.media_video_recyclerView;
    public static final int medium = R.id.medium;
    public static final int menu_button = R.id.menu_button;
    public static final int menu_root = R.id.menu_root;
    public static final int message = R.id.message;
    public static final int message_items = R.id.message_items;
    public static final int middle = R.id.middle;
    public static final int minRatingLabel = R.id.minRatingLabel;
    public static final int mini = R.id.mini;
    public static final int mnav_time_layout = R.id.mnav_time_layout;
    public static final int month = R.id.month;
    public static final int moreImageView = R.id.moreImageView;
    public static final int more_layout = R.id.more_layout;
    /**
     * The two mtrl_ fields are copied like all others. Their names carry no extra meaning in this
     * class.
     */
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int multiply = R.id.multiply;
    public static final int myUserName = R.id.myUserName;
    public static final int my_leave_balance_recyclerview = R.id.my_leave_balance_recyclerview;
    public static final int navigation_header_container = R.id.navigation_header_container;
    public static final int needSpace = R.id.needSpace;
    public static final int never = R.id.never;
    public static final int newMsg_notify = R.id.newMsg_notify;
    /**
     * nextNugget and nextNuggetaudio differ by a lower-case audio suffix. prevNugget and
     * prevNuggetaudio mirror them later, making four ids.
     */
    public static final int nextNugget = R.id.nextNugget;
    public static final int nextNuggetaudio = R.id.nextNuggetaudio;
    public static final int nextTask = R.id.nextTask;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int normal_time_layout = R.id.normal_time_layout;
    public static final int notes = R.id.notes;
    public static final int notesArea = R.id.notesArea;
    public static final int notesButton = R.id.notesButton;
    public static final int notesTv = R.id.notesTv;
    public static final int notes_layout = R.id.notes_layout;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    /**
     * nuggetTitle, nuggetTitle_ and nugget_title are three spellings and three ids. Only the exact
     * spelling picks the intended view.
     */
    public static final int nuggetTitle = R.id.nuggetTitle;
    public static final int nuggetTitle_ = R.id.nuggetTitle_;
    public static final int nuggetView = R.id.nuggetView;
    public static final int nugget_author_name = R.id.nugget_author_name;
    public static final int nugget_name = R.id.nugget_name;
    public static final int nugget_status = R.id.nugget_status;
    public static final int nugget_title = R.id.nugget_title;
    /**
     * off and on are plain ids like the rest, unrelated to each other in value.
     */
    public static final int off = R.id.off;
    public static final int okButton = R.id.okButton;
    public static final int on = R.id.on;
    public static final int optionGroup = R.id.optionGroup;
    /**
     * option_1 to option_4 start at 1, unlike the accessibility run that starts at 0, so option_0
     * does not exist.
     */
    public static final int option_1 = R.id.option_1;
    public static final int option_2 = R.id.option_2;
    public static final int option_3 = R.id.option_3;
    public static final int option_4 = R.id.option_4;
    public static final int original = R.id.original;
    public static final int originalLayout = R.id.originalLayout;
    public static final int outline = R.id.outline;
    public static final int packed = R.id.packed;
    public static final int pager = R.id.pager;
    public static final int panel = R.id.panel;
    public static final int parallax = R.id.parallax;
    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int pauseButton = R.id.pauseButton;
    public static final int pauseIcon = R.id.pauseIcon;
    public static final int pauseTask = R.id.pauseTask;
    /**
     * The pdf-named fields (pdfLayout to pdf_title) are eleven ids mixing camel case and
     * underscores. pdfProgressBar and pdf_progress_bar are two separate ids.
     */
    public static final int pdfLayout = R.id.pdfLayout;
    public static final int pdfProgressBar = R.id.pdfProgressBar;
    public static final int pdfRenderView = R.id.pdfRenderView;
    public static final int pdfTitleTv = R.id.pdfTitleTv;
    public static final int pdfWebView = R.id.pdfWebView;
    public static final int pdf_attach_pin = R.id.pdf_attach_pin;
    public static final int pdf_attach_view = R.id.pdf_attach_view;
    public static final int pdf_delete = R.id.pdf_delete;
    public static final int pdf_progress_bar = R.id.pdf_progress_bar;
    public static final int pdf_size = R.id.pdf_size;
    public static final int pdf_title = R.id.pdf_title;
    public static final int percent = R.id.percent;
    public static final int percentageEditText = R.id.percentageEditText;
    public static final int percentagetCompletion = R.id.percentagetCompletion;
    public static final int permissionMessage = R.id.permissionMessage;
    public static final int permissionSettingTextView = R.id.permissionSettingTextView;
    public static final int photoCancelButton = R.id.photoCancelButton;
    public static final int photoOkButton = R.id.photoOkButton;
    public static final int pin = R.id.pin;
    /**
     * The place_autocomplete_ fields are eight ids from clear_button to separator.
     */
    public static final int place_autocomplete_clear_button = R.id.place_autocomplete_clear_button;
    public static final int place_autocomplete_powered_by_google = R.id.place_autocomplete_powered_by_google;
    public static final int place_autocomplete_prediction_primary_text = R.id.place_autocomplete_prediction_primary_text;
    public static final int place_autocomplete_prediction_secondary_text = R.id.place_autocomplete_prediction_secondary_text;
    public static final int place_autocomplete_progress = R.id.place_autocomplete_progress;
    public static final int place_autocomplete_search_button = R.id.place_autocomplete_search_button;
    public static final int place_autocomplete_search_input = R.id.place_autocomplete_search_input;
    public static final int place_autocomplete_separator = R.id.place_autocomplete_separator;
    public static final int plannedStartDate = R.id.plannedStartDate;
    public static final int playButton = R.id.playButton;
    public static final int playIcon = R.id.playIcon;
    /**
     * playbackSubtitle, playbackTimestamp and playbackTitle have tv-prefixed twins
     * (tvPlaybackSubtitle and the rest). Each twin is a separate id.
     */
    public static final int playbackSubtitle = R.id.playbackSubtitle;
    public static final int playbackTimestamp = R.id.playbackTimestamp;
    public static final int playbackTitle = R.id.playbackTitle;
    public static final int playerControlView = R.id.playerControlView;
    public static final int playerSeekBar = R.id.playerSeekBar;
    public static final int playerTypeView = R.id.playerTypeView;
    public static final int playerView = R.id.playerView;
    public static final int play_pause_button = R.id.play_pause_button;
    public static final int posterImageCarousel = R.id.posterImageCarousel;
    public static final int prevNugget = R.id.prevNugget;
    public static final int prevNuggetaudio = R.id.prevNuggetaudio;
    public static final int prevTask = R.id.prevTask;
    public static final int primaryBorder = R.id.primaryBorder;
    /**
     * progress, progressBar, progressLoading, progress_circular, progress_horizontal and the
     * others here are separate ids, as are mProgressBar, quizProgressBar and taskProgressBar
     * elsewhere.
     */
    public static final int progress = R.id.progress;
    public static final int progressBar = R.id.progressBar;
    public static final int progressLoading = R.id.progressLoading;
    public static final int progress_cancel_button = R.id.progress_cancel_button;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_font_textview = R.id.progress_font_textview;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int projectNameTextView = R.id.projectNameTextView;
    public static final int qr_message_tv = R.id.qr_message_tv;
    public static final int question = R.id.question;
    /**
     * quizContainer, quizFooter, quizFrameLayout and quizProgressBar use camel case, while the
     * quiz_ fields that follow use underscores. The two styles never share an id.
     */
    public static final int quizContainer = R.id.quizContainer;
    public static final int quizFooter = R.id.quizFooter;
    public static final int quizFrameLayout = R.id.quizFrameLayout;
    public static final int quizProgressBar = R.id.quizProgressBar;
    public static final int quiz_attempt_tv = R.id.quiz_attempt_tv;
    public static final int quiz_deadline_tv = R.id.quiz_deadline_tv;
    public static final int quiz_description_tv = R.id.quiz_description_tv;
    public static final int quiz_instruction = R.id.quiz_instruction;
    public static final int quiz_instruction_tv = R.id.quiz_instruction_tv;
    public static final int quiz_instruction_view = R.id.quiz_instruction_view;
    public static final int quiz_result_footer = R.id.quiz_result_footer;
    public static final int quiz_result_view = R.id.quiz_result_view;
    public static final int quiz_scroll_view = R.id.quiz_scroll_view;
    public static final int quiz_start_button = R.id.quiz_start_button;
    public static final int quiz_time_limit_tv = R.id.quiz_time_limit_tv;
    public static final int quiz_title = R.id.quiz_title;
    public static final int radio = R.id.radio;
    public static final int radio_button_quiz_image_option_view = R.id.radio_button_quiz_image_option_view;
    public static final int random_mcq = R.id.random_mcq;
    public static final int ratingQuestion = R.id.ratingQuestion;
    public static final int ratingSliderView = R.id.ratingSliderView;
    /**
     * received_layout and its two video fields mirror sent_layout and the sent_msg_ fields further
     * down. Each side has its own ids.
     */
    public static final int received_layout = R.id.received_layout;
    public static final int received_message_videoLayout = R.id.received_message_videoLayout;
    public static final int received_msg_video_thumbnail_sdv = R.id.received_msg_video_thumbnail_sdv;
    /**
     * recycler_view and recyclerview differ only by the underscore and are two ids.
     */
    public static final int recycler_view = R.id.recycler_view;
    public static final int recyclerview = R.id.recyclerview;
    public static final int regular = R.id.regular;
    public static final int relativeLayout = R.id.relativeLayout;
    /**
     * The remark fields from remarkAuthorName to remarkTypeIcon are eight ids, separate from
     * rvRemarks, tvRemarks and the ivRemarkImage fields.
     */
    public static final int remarkAuthorName = R.id.remarkAuthorName;
    public static final int remarkCancel = R.id.remarkCancel;
    public static final int remarkEditText = R.id.remarkEditText;
    public static final int remarkSave = R.id.remarkSave;
    public static final int remarkTaskTitle = R.id.remarkTaskTitle;
    public static final int remarkThumbnail = R.id.remarkThumbnail;
    public static final int remarkTimeStamp = R.id.remarkTimeStamp;
    public static final int remarkTypeIcon = R.id.remarkTypeIcon;
    public static final int reportRowll = R.id.reportRowll;
    public static final int right = R.id.right;
    public static final int right_icon = R.id.right_icon;
    public static final int right_image_view = R.id.right_image_view;
    public static final int right_side = R.id.right_side;
    /**
     * The rl-prefixed fields from rlAttachments to rlUser are thirty-five ids. Names such as
     * rlBookmark and rlBookmarkLayout are distinct rather than nested.
     */
    public static final int rlAttachments = R.id.rlAttachments;
    public static final int rlBookmark = R.id.rlBookmark;
    public static final int rlBookmarkLayout = R.id.rlBookmarkLayout;
    public static final int rlCheckInHeader = R.id.rlCheckInHeader;
    public static final int rlComments = R.id.rlComments;
    public static final int rlCommentsLayout = R.id.rlCommentsLayout;
    public static final int rlDownloadLayout = R.id.rlDownloadLayout;
    public static final int rlFormContent = R.id.rlFormContent;
    public static final int rlFormListItem = R.id.rlFormListItem;
    public static final int rlImage = R.id.rlImage;
    public static final int rlItem = R.id.rlItem;
    public static final int rlKioskCheckInHeader = R.id.rlKioskCheckInHeader;
    public static final int rlLeaveApplicationContent = R.id.rlLeaveApplicationContent;
    public static final int rlLikeLayout = R.id.rlLikeLayout;
    public static final int rlLikes = R.id.rlLikes;
    public static final int rlMinMaxPercents = R.id.rlMinMaxPercents;
    public static final int rlNotes = R.id.rlNotes;
    public static final int rlNotesLayout = R.id.rlNotesLayout;
    public static final int rlOrderNumber = R.id.rlOrderNumber;
    public static final int rlPauseBtnLayout = R.id.rlPauseBtnLayout;
    public static final int rlPdfAttachmentLayout = R.id.rlPdfAttachmentLayout;
    public static final int rlPlay = R.id.rlPlay;
    public static final int rlPlayBtnLayout = R.id.rlPlayBtnLayout;
    public static final int rlPlayerControlsLayout = R.id.rlPlayerControlsLayout;
    public static final int rlPlayerThumbnailContainer = R.id.rlPlayerThumbnailContainer;
    public static final int rlRoot = R.id.rlRoot;
    public static final int rlSeekBarLayout = R.id.rlSeekBarLayout;
    public static final int rlServiceCheckInHeader = R.id.rlServiceCheckInHeader;
    public static final int rlSignature = R.id.rlSignature;
    public static final int rlSvc = R.id.rlSvc;
    public static final int rlThumbnail = R.id.rlThumbnail;
    public static final int rlThumbnailLayout = R.id.rlThumbnailLayout;
    public static final int rlTurbo = R.id.rlTurbo;
    public static final int rlType = R.id.rlType;
    public static final int rlUser = R.id.rlUser;
    public static final int roleLayout = R.id.roleLayout;
    public static final int root = R.id.root;
    public static final int row_course_parent_layout = R.id.row_course_parent_layout;
    public static final int row_doc_parent_layout = R.id.row_doc_parent_layout;
    /**
     * The rv-prefixed fields from rvChatList to rvUsersList are nineteen ids, followed by
     * rv_shift_detail_user_list in underscore style.
     */
    public static final int rvChatList = R.id.rvChatList;
    public static final int rvColorPicker = R.id.rvColorPicker;
    public static final int rvComments = R.id.rvComments;
    public static final int rvContactsList = R.id.rvContactsList;
    public static final int rvFeed = R.id.rvFeed;
    public static final int rvGroupsList = R.id.rvGroupsList;
    public static final int rvImages = R.id.rvImages;
    public static final int rvIssueProgress = R.id.rvIssueProgress;
    public static final int rvItems = R.id.rvItems;
    public static final int rvLaborType = R.id.rvLaborType;
    public static final int rvLeaderBoard = R.id.rvLeaderBoard;
    public static final int rvList = R.id.rvList;
    public static final int rvMediaList = R.id.rvMediaList;
    public static final int rvRemarks = R.id.rvRemarks;
    public static final int rvSearchList = R.id.rvSearchList;
    public static final int rvSlider = R.id.rvSlider;
    public static final int rvTaskImages = R.id.rvTaskImages;
    public static final int rvTaskStatusList = R.id.rvTaskStatusList;
    public static final int rvUsersList = R.id.rvUsersList;
    public static final int rv_shift_detail_user_list = R.id.rv_shift_detail_user_list;
    public static final int satellite = R.id.satellite;
    public static final int sbAudio = R.id.sbAudio;
    public static final int sbPercent = R.id.sbPercent;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int screen = R.id.screen;
    /**
     * scrollIndicatorDown comes before scrollIndicatorUp because 'D' precedes 'U'. Both are
     * separate from scrollView and scrollable.
     */
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int scrollable = R.id.scrollable;
    public static final int sdv_shift_detail_user_avatar = R.id.sdv_shift_detail_user_avatar;
    public static final int searchView = R.id.searchView;
    /**
     * The search_ fields from search_badge to search_voice_btn are ten ids, distinct from
     * searchView, btnSearch, ivSearch and the et search fields.
     */
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    /**
     * seekBar, seekBarSurvey, seekBarView, seek_bar and seekbar include three spellings of the
     * same words. Each is its own id, and playerSeekBar and sbAudio are two more.
     */
    public static final int seekBar = R.id.seekBar;
    public static final int seekBarSurvey = R.id.seekBarSurvey;
    public static final int seekBarView = R.id.seekBarView;
    public static final int seek_bar = R.id.seek_bar;
    public static final int seekbar = R.id.seekbar;
    public static final int seenIndicator = R.id.seenIndicator;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int select_user_icon_iv = R.id.select_user_icon_iv;
    public static final int select_user_icon_tv = R.id.select_user_icon_tv;
    public static final int selected = R.id.selected;
    public static final int selected_album = R.id.selected_album;
    public static final int send_commentView = R.id.send_commentView;
    /**
     * sent_layout, sent_msg_video_frame_layout and sent_msg_video_thumbnail_sdv are three ids.
     * received_msg_video_thumbnail_sdv uses the same suffix and is a different id.
     */
    public static final int sent_layout = R.id.sent_layout;
    public static final int sent_msg_video_frame_layout = R.id.sent_msg_video_frame_layout;
    public static final int sent_msg_video_thumbnail_sdv = R.id.sent_msg_video_thumbnail_sdv;
    public static final int shareView = R.id.shareView;
    public static final int share_nugget_layout = R.id.share_nugget_layout;
    public static final int shiftDetailLayout = R.id.shiftDetailLayout;
    public static final int shiftDetailView = R.id.shiftDetailView;
    public static final int shift_break_duration_layout = R.id.shift_break_duration_layout;
    public static final int shift_detail_notes = R.id.shift_detail_notes;
    public static final int shift_duration_layout = R.id.shift_duration_layout;
    public static final int shortcut = R.id.shortcut;
    public static final int showCustom = R.id.showCustom;
    public static final int showHome = R.id.showHome;
    public static final int showTitle = R.id.showTitle;
    public static final int signatureView = R.id.signatureView;
    public static final int simpleExoPlayerView = R.id.simpleExoPlayerView;
    public static final int simple_drawee_quiz_image_option_view = R.id.simple_drawee_quiz_image_option_view;
    /**
     * singleLetter and threeLetters are two independent ids.
     */
    public static final int singleLetter = R.id.singleLetter;
    public static final int size = R.id.size;
    public static final int slide_over = R.id.slide_over;
    public static final int smallLabel = R.id.smallLabel;
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int snapButton = R.id.snapButton;
    public static final int spCnt = R.id.spCnt;
    public static final int spDate = R.id.spDate;
    public static final int spacer = R.id.spacer;
    public static final int spinnerLayout = R.id.spinnerLayout;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    public static final int start = R.id.start;
    public static final int startTask = R.id.startTask;
    public static final int startTimeLayout = R.id.startTimeLayout;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int storagePermissionLayout = R.id.storagePermissionLayout;
    public static final int stretch = R.id.stretch;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    /**
     * surfaceView and surface_view differ only in style and hold two ids. cameraSurface is a
     * third.
     */
    public static final int surfaceView = R.id.surfaceView;
    public static final int surface_view = R.id.surface_view;
    /**
     * The survey fields are six ids, and seekBarSurvey, llSurvey and tvSubmitSurvey elsewhere are
     * further separate names.
     */
    public static final int surveyBackButton = R.id.surveyBackButton;
    public static final int surveyFooter = R.id.surveyFooter;
    public static final int surveyFrameLayout = R.id.surveyFrameLayout;
    public static final int surveyList = R.id.surveyList;
    public static final int surveyProgressBar = R.id.surveyProgressBar;
    public static final int surveyView = R.id.surveyView;
    public static final int svNotes = R.id.svNotes;
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int swipe_left = R.id.swipe_left;
    public static final int swipe_right = R.id.swipe_right;
    public static final int swipeableView = R.id.swipeableView;
    public static final int tabMode = R.id.tabMode;
    /**
     * The tag_ fields are nine ids. They share only the word tag with the four tags_ colour fields
     * that follow.
     */
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_state_description = R.id.tag_state_description;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    /**
     * tags_blue, tags_green, tags_purple and tags_yellow have tg-prefixed twins (tgBlue and the
     * rest) and also greenTag. The same colour word thus names up to three different ids.
     */
    public static final int tags_blue = R.id.tags_blue;
    public static final int tags_green = R.id.tags_green;
    public static final int tags_purple = R.id.tags_purple;
    public static final int tags_yellow = R.id.tags_yellow;
    /**
     * task and the task-prefixed fields from taskCardView to taskRemarkView are separate from
     * task_label, which sits after them because '_' sorts after every letter used here.
     */
    public static final int task = R.id.task;
    public static final int taskCardView = R.id.taskCardView;
    public static final int taskDetailView = R.id.taskDetailView;
    public static final int taskFooter = R.id.taskFooter;
    public static final int taskFrameLayout = R.id.taskFrameLayout;
    public static final int taskLaborAddView = R.id.taskLaborAddView;
    public static final int taskProgressBar = R.id.taskProgressBar;
    public static final int taskRemarkAddView = R.id.taskRemarkAddView;
    public static final int taskRemarkView = R.id.taskRemarkView;
    public static final int task_label = R.id.task_label;
    public static final int terrain = R.id.terrain;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textAnswer = R.id.textAnswer;
    public static final int textQuestion = R.id.textQuestion;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int texture_view = R.id.texture_view;
    /**
     * tgBlue, tgGreen, tgPurple and tgYellow come in the same colour order as the tags_ fields.
     */
    public static final int tgBlue = R.id.tgBlue;
    public static final int tgGreen = R.id.tgGreen;
    public static final int tgPurple = R.id.tgPurple;
    public static final int tgYellow = R.id.tgYellow;
    public static final int threeLetters = R.id.threeLetters;
    public static final int thumbnail = R.id.thumbnail;
    /**
     * time, timeMask, timeStamp, timeTextView, time_header, timestamp and timestamp_ are all
     * separate. timeStamp, timestamp and timestamp_ differ only in case or a trailing underscore.
     */
    public static final int time = R.id.time;
    public static final int timeMask = R.id.timeMask;
    public static final int timeStamp = R.id.timeStamp;
    public static final int timeTextView = R.id.timeTextView;
    public static final int time_header = R.id.time_header;
    public static final int timestamp = R.id.timestamp;
    public static final int timestamp_ = R.id.timestamp_;
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int tlShare = R.id.tlShare;
    public static final int tlTasks = R.id.tlTasks;
    public static final int tool_label = R.id.tool_label;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarTv = R.id.toolbarTv;
    public static final int toolsList = R.id.toolsList;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int topView = R.id.topView;
    public static final int top_toolbar = R.id.top_toolbar;
    public static final int total_time_layout = R.id.total_time_layout;
    public static final int touch_outside = R.id.touch_outside;
    /**
     * The five transition_ fields are plain ids copied like the rest.
     */
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    public static final int trimModeLength = R.id.trimModeLength;
    public static final int trimModeLine = R.id.trimModeLine;
    /**
     * The tv-prefixed fields from tvAddAnother to tvYes are the largest group, 241 ids in all.
     * Count: 1356 minus 1116 plus 1.
     */
    public static final int tvAddAnother = R.id.tvAddAnother;
    public static final int tvAddImageLabel = R.id.tvAddImageLabel;
    public static final int tvAddLaborLabel = R.id.tvAddLaborLabel;
    public static final int tvAddRemarkLabel = R.id.tvAddRemarkLabel;
    public static final int tvAddress = R.id.tvAddress;
    public static final int tvAddressLabel = R.id.tvAddressLabel;
    public static final int tvAllShiftDay = R.id.tvAllShiftDay;
    public static final int tvAllShiftEmployeeCount = R.id.tvAllShiftEmployeeCount;
    public static final int tvAllShiftLocation = R.id.tvAllShiftLocation;
    public static final int tvApprove = R.id.tvApprove;
    public static final int tvAssignShift = R.id.tvAssignShift;
    public static final int tvAudio = R.id.tvAudio;
    public static final int tvAuthorName = R.id.tvAuthorName;
    public static final int tvBeaconName = R.id.tvBeaconName;
    public static final int tvBeaconScanning = R.id.tvBeaconScanning;
    public static final int tvBody = R.id.tvBody;
    public static final int tvBookmarkCount = R.id.tvBookmarkCount;
    public static final int tvCamera = R.id.tvCamera;
    public static final int tvCancel = R.id.tvCancel;
    public static final int tvCheckInDate = R.id.tvCheckInDate;
    public static final int tvCheckInMsg = R.id.tvCheckInMsg;
    public static final int tvCheckInOrderNumber = R.id.tvCheckInOrderNumber;
    public static final int tvCheckInOutAnyway = R.id.tvCheckInOutAnyway;
    public static final int tvCheckInProjectName = R.id.tvCheckInProjectName;
    public static final int tvCheckInSvc = R.id.tvCheckInSvc;
    public static final int tvCheckInTime = R.id.tvCheckInTime;
    public static final int tvCheckInTurbo = R.id.tvCheckInTurbo;
    public static final int tvCheckOut = R.id.tvCheckOut;
    public static final int tvClear = R.id.tvClear;
    public static final int tvClockInOutTime = R.id.tvClockInOutTime;
    public static final int tvClose = R.id.tvClose;
    public static final int tvCloseIssue = R.id.tvCloseIssue;
    public static final int tvComment = R.id.tvComment;
    public static final int tvCommentCount = R.id.tvCommentCount;
    public static final int tvCommentLabel = R.id.tvCommentLabel;
    public static final int tvContinue = R.id.tvContinue;
    public static final int tvCopy = R.id.tvCopy;
    public static final int tvCreatedAt = R.id.tvCreatedAt;
    public static final int tvCritical = R.id.tvCritical;
    public static final int tvCurrentDuration = R.id.tvCurrentDuration;
    public static final int tvCurrentPage = R.id.tvCurrentPage;
    public static final int tvDate = R.id.tvDate;
    public static final int tvDateLabel = R.id.tvDateLabel;
    public static final int tvDateTime = R.id.tvDateTime;
    public static final int tvDay = R.id.tvDay;
    public static final int tvDeadline = R.id.tvDeadline;
    public static final int tvDelete = R.id.tvDelete;
    public static final int tvDepartment = R.id.tvDepartment;
    public static final int tvDepartmentLabel = R.id.tvDepartmentLabel;
    public static final int tvDepartmentName = R.id.tvDepartmentName;
    public static final int tvDescription = R.id.tvDescription;
    public static final int tvDesignation = R.id.tvDesignation;
    public static final int tvDoNotSubmit = R.id.tvDoNotSubmit;
    public static final int tvDownloadCount = R.id.tvDownloadCount;
    public static final int tvDrop = R.id.tvDrop;
    public static final int tvDropShiftText = R.id.tvDropShiftText;
    public static final int tvDropText = R.id.tvDropText;
    public static final int tvDropTitle = R.id.tvDropTitle;
    public static final int tvDuration = R.id.tvDuration;
    public static final int tvDurationLabel = R.id.tvDurationLabel;
    public static final int tvEdit = R.id.tvEdit;
    public static final int tvEmptyFeed = R.id.tvEmptyFeed;
    public static final int tvEmptyList = R.id.tvEmptyList;
    public static final int tvEndShift = R.id.tvEndShift;
    public static final int tvEndShiftLabel = R.id.tvEndShiftLabel;
    public static final int tvEndShiftMessage = R.id.tvEndShiftMessage;
    public static final int tvEndTime = R.id.tvEndTime;
    public static final int tvEndTimeLabel = R.id.tvEndTimeLabel;
    public static final int tvError = R.id.tvError;
    public static final int tvEventName = R.id.tvEventName;
    /**
     * tvFirstPlacePoints and tvFirstPlaceUserName start a set of six fields, points and user name
     * for first, second and third place, placed by name among the other tv fields.
     */
    public static final int tvFirstPlacePoints = R.id.tvFirstPlacePoints;
    public static final int tvFirstPlaceUserName = R.id.tvFirstPlaceUserName;
    public static final int tvFormDate = R.id.tvFormDate;
    public static final int tvFormName = R.id.tvFormName;
    public static final int tvFromToDate = R.id.tvFromToDate;
    public static final int tvGallery = R.id.tvGallery;
    public static final int tvGroupName = R.id.tvGroupName;
    public static final int tvGroupTabName = R.id.tvGroupTabName;
    public static final int tvHigh = R.id.tvHigh;
    public static final int tvImage = R.id.tvImage;
    public static final int tvIncidentType = R.id.tvIncidentType;
    public static final int tvInfoMessage = R.id.tvInfoMessage;
    public static final int tvInfoTitle = R.id.tvInfoTitle;
    public static final int tvIssueLocation = R.id.tvIssueLocation;
    public static final int tvIssueSeverity = R.id.tvIssueSeverity;
    public static final int tvIssueStatus = R.id.tvIssueStatus;
    public static final int tvIssueStatusLabel = R.id.tvIssueStatusLabel;
    public static final int tvIssueTitle = R.id.tvIssueTitle;
    public static final int tvIssueType = R.id.tvIssueType;
    public static final int tvKioskLastEventTime = R.id.tvKioskLastEventTime;
    public static final int tvLabel = R.id.tvLabel;
    public static final int tvLabel1 = R.id.tvLabel1;
    public static final int tvLabelMax = R.id.tvLabelMax;
    public static final int tvLabelMin = R.id.tvLabelMin;
    public static final int tvLaborType = R.id.tvLaborType;
    public static final int tvLastCheckedInProjectName = R.id.tvLastCheckedInProjectName;
    public static final int tvLastCheckedInTime = R.id.tvLastCheckedInTime;
    public static final int tvLastEventTitle = R.id.tvLastEventTitle;
    public static final int tvLastMessage = R.id.tvLastMessage;
    public static final int tvLeaveStatus = R.id.tvLeaveStatus;
    public static final int tvLikeCount = R.id.tvLikeCount;
    public static final int tvLoadMoreError = R.id.tvLoadMoreError;
    public static final int tvLoaderText = R.id.tvLoaderText;
    public static final int tvLoading = R.id.tvLoading;
    public static final int tvLoadingText = R.id.tvLoadingText;
    public static final int tvLocation = R.id.tvLocation;
    public static final int tvLocationLabel = R.id.tvLocationLabel;
    public static final int tvLow = R.id.tvLow;
    public static final int tvMask = R.id.tvMask;
    public static final int tvMedium = R.id.tvMedium;
    public static final int tvMessage = R.id.tvMessage;
    public static final int tvMore = R.id.tvMore;
    public static final int tvMuteUnMute = R.id.tvMuteUnMute;
    public static final int tvName = R.id.tvName;
    public static final int tvNegativeBtn = R.id.tvNegativeBtn;
    public static final int tvNo = R.id.tvNo;
    public static final int tvNoData = R.id.tvNoData;
    public static final int tvNoGroups = R.id.tvNoGroups;
    public static final int tvNoGroupsFound = R.id.tvNoGroupsFound;
    public static final int tvNoImages = R.id.tvNoImages;
    public static final int tvNoList = R.id.tvNoList;
    public static final int tvNoRemarks = R.id.tvNoRemarks;
    public static final int tvNoStatus = R.id.tvNoStatus;
    public static final int tvNoUsers = R.id.tvNoUsers;
    public static final int tvNoUsersFound = R.id.tvNoUsersFound;
    public static final int tvNotes = R.id.tvNotes;
    public static final int tvNotesLabel = R.id.tvNotesLabel;
    public static final int tvNotesWordCount = R.id.tvNotesWordCount;
    public static final int tvOk = R.id.tvOk;
    public static final int tvOpenAttachment = R.id.tvOpenAttachment;
    public static final int tvOption = R.id.tvOption;
    public static final int tvOptionalField = R.id.tvOptionalField;
    public static final int tvOrderNumber = R.id.tvOrderNumber;
    /**
     * tvPDF and tvPdf differ only in letter case and are two ids. tvPDF comes first because 'D'
     * has a lower code than 'a' in tvPageNo, which sits between them.
     */
    public static final int tvPDF = R.id.tvPDF;
    public static final int tvPageNo = R.id.tvPageNo;
    public static final int tvPdf = R.id.tvPdf;
    public static final int tvPdfName = R.id.tvPdfName;
    public static final int tvPdfSize = R.id.tvPdfSize;
    public static final int tvPercent = R.id.tvPercent;
    public static final int tvPercentComplete = R.id.tvPercentComplete;
    public static final int tvPhotoFromGallery = R.id.tvPhotoFromGallery;
    public static final int tvPlaybackSubtitle = R.id.tvPlaybackSubtitle;
    public static final int tvPlaybackTimestamp = R.id.tvPlaybackTimestamp;
    public static final int tvPlaybackTitle = R.id.tvPlaybackTitle;
    public static final int tvPlaylistTitle = R.id.tvPlaylistTitle;
    public static final int tvPopupMessage = R.id.tvPopupMessage;
    public static final int tvPopupTitle = R.id.tvPopupTitle;
    public static final int tvPositive = R.id.tvPositive;
    public static final int tvPositiveBtn = R.id.tvPositiveBtn;
    public static final int tvPreview = R.id.tvPreview;
    public static final int tvProceed = R.id.tvProceed;
    public static final int tvProgressMessage = R.id.tvProgressMessage;
    public static final int tvProgressTitle = R.id.tvProgressTitle;
    public static final int tvProgressUserAction = R.id.tvProgressUserAction;
    public static final int tvPullRefreshIndicator = R.id.tvPullRefreshIndicator;
    public static final int tvQuestion = R.id.tvQuestion;
    public static final int tvQuizResultOk = R.id.tvQuizResultOk;
    public static final int tvQuizResultRetry = R.id.tvQuizResultRetry;
    public static final int tvQuizRetryMessage = R.id.tvQuizRetryMessage;
    public static final int tvRecordAudio = R.id.tvRecordAudio;
    public static final int tvReject = R.id.tvReject;
    public static final int tvRemarkLabel = R.id.tvRemarkLabel;
    public static final int tvRemarkedOn = R.id.tvRemarkedOn;
    public static final int tvRemarks = R.id.tvRemarks;
    public static final int tvRemoveAll = R.id.tvRemoveAll;
    public static final int tvReportedOn = R.id.tvReportedOn;
    public static final int tvReportedOnLabel = R.id.tvReportedOnLabel;
    public static final int tvRequestName = R.id.tvRequestName;
    public static final int tvResolvedBy = R.id.tvResolvedBy;
    public static final int tvRetry = R.id.tvRetry;
    public static final int tvRole = R.id.tvRole;
    public static final int tvRoleLabel = R.id.tvRoleLabel;
    public static final int tvSave = R.id.tvSave;
    public static final int tvScheduledOnLabel = R.id.tvScheduledOnLabel;
    public static final int tvSearchLabel = R.id.tvSearchLabel;
    public static final int tvSearchText = R.id.tvSearchText;
    public static final int tvSecondPlacePoints = R.id.tvSecondPlacePoints;
    public static final int tvSecondPlaceUserName = R.id.tvSecondPlaceUserName;
    public static final int tvSelect = R.id.tvSelect;
    public static final int tvSelectDueDate = R.id.tvSelectDueDate;
    public static final int tvSelectDueDateLabel = R.id.tvSelectDueDateLabel;
    public static final int tvSelectOrderNumber = R.id.tvSelectOrderNumber;
    public static final int tvSelectProject = R.id.tvSelectProject;
    public static final int tvSelectSvc = R.id.tvSelectSvc;
    public static final int tvSelectTurbo = R.id.tvSelectTurbo;
    public static final int tvSelectUser = R.id.tvSelectUser;
    public static final int tvSend = R.id.tvSend;
    public static final int tvServiceLastCheckedInTime = R.id.tvServiceLastCheckedInTime;
    public static final int tvSettings = R.id.tvSettings;
    public static final int tvSettingsMsg = R.id.tvSettingsMsg;
    public static final int tvSeverity = R.id.tvSeverity;
    public static final int tvSeverityLabel = R.id.tvSeverityLabel;
    public static final int tvShiftDate = R.id.tvShiftDate;
    public static final int tvShiftDay = R.id.tvShiftDay;
    public static final int tvSlider = R.id.tvSlider;
    public static final int tvStartDate = R.id.tvStartDate;
    public static final int tvStartShift = R.id.tvStartShift;
    public static final int tvStartTime = R.id.tvStartTime;
    public static final int tvStartTimeLabel = R.id.tvStartTimeLabel;
    public static final int tvStartedAtLabel = R.id.tvStartedAtLabel;
    public static final int tvStatus = R.id.tvStatus;
    public static final int tvStatusText = R.id.tvStatusText;
    public static final int tvSubmit = R.id.tvSubmit;
    public static final int tvSubmitSurvey = R.id.tvSubmitSurvey;
    public static final int tvSubmitterName = R.id.tvSubmitterName;
    public static final int tvSvc = R.id.tvSvc;
    public static final int tvTabName = R.id.tvTabName;
    public static final int tvTakePhoto = R.id.tvTakePhoto;
    public static final int tvTakeVideo = R.id.tvTakeVideo;
    public static final int tvTaskTitle = R.id.tvTaskTitle;
    public static final int tvText = R.id.tvText;
    public static final int tvThirdPlacePoints = R.id.tvThirdPlacePoints;
    public static final int tvThirdPlaceUserName = R.id.tvThirdPlaceUserName;
    public static final int tvTime = R.id.tvTime;
    public static final int tvTimer = R.id.tvTimer;
    public static final int tvTimestamp = R.id.tvTimestamp;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvToolbarTitle = R.id.tvToolbarTitle;
    public static final int tvTotalDuration = R.id.tvTotalDuration;
    public static final int tvTranslate = R.id.tvTranslate;
    public static final int tvTryLater = R.id.tvTryLater;
    public static final int tvTurbo = R.id.tvTurbo;
    public static final int tvTurboCharger = R.id.tvTurboCharger;
    public static final int tvTurnOn = R.id.tvTurnOn;
    public static final int tvType = R.id.tvType;
    public static final int tvTypeLabel = R.id.tvTypeLabel;
    public static final int tvUploadedBy = R.id.tvUploadedBy;
    public static final int tvUploadedOn = R.id.tvUploadedOn;
    public static final int tvUser = R.id.tvUser;
    public static final int tvUserDepartment = R.id.tvUserDepartment;
    public static final int tvUserDesignation = R.id.tvUserDesignation;
    public static final int tvUserDetail = R.id.tvUserDetail;
    public static final int tvUserName = R.id.tvUserName;
    public static final int tvUserRank = R.id.tvUserRank;
    public static final int tvUserScore = R.id.tvUserScore;
    public static final int tvUserTabName = R.id.tvUserTabName;
    public static final int tvVideo = R.id.tvVideo;
    public static final int tvVideoFromGallery = R.id.tvVideoFromGallery;
    public static final int tvViewHistory = R.id.tvViewHistory;
    public static final int tvWordCount = R.id.tvWordCount;
    public static final int tvYes = R.id.tvYes;
    /**
     * The tv_ fields with an underscore after tv are fifteen ids. They sort after every camel-case
     * tv field because '_' follows all capital letters.
     */
    public static final int tv_deactive_message = R.id.tv_deactive_message;
    public static final int tv_leave_type = R.id.tv_leave_type;
    public static final int tv_qr_location = R.id.tv_qr_location;
    public static final int tv_read_more = R.id.tv_read_more;
    /**
     * The tv_shift_ fields from tv_shift_break_duration to tv_shift_user_count are eleven ids.
     * tv_shift_user_count and iv_shift_user_count differ only in prefix.
     */
    public static final int tv_shift_break_duration = R.id.tv_shift_break_duration;
    public static final int tv_shift_detail_actual_start_end = R.id.tv_shift_detail_actual_start_end;
    public static final int tv_shift_detail_status = R.id.tv_shift_detail_status;
    public static final int tv_shift_detail_user_clockin_out = R.id.tv_shift_detail_user_clockin_out;
    public static final int tv_shift_detail_user_name = R.id.tv_shift_detail_user_name;
    public static final int tv_shift_duration = R.id.tv_shift_duration;
    public static final int tv_shift_location = R.id.tv_shift_location;
    public static final int tv_shift_mask = R.id.tv_shift_mask;
    public static final int tv_shift_staff = R.id.tv_shift_staff;
    public static final int tv_shift_timing = R.id.tv_shift_timing;
    public static final int tv_shift_user_count = R.id.tv_shift_user_count;
    public static final int typeContainer = R.id.typeContainer;
    public static final int typeIcon = R.id.typeIcon;
    public static final int unchecked = R.id.unchecked;
    public static final int uniform = R.id.uniform;
    public static final int unlabeled = R.id.unlabeled;
    public static final int up = R.id.up;
    public static final int uploadImage = R.id.uploadImage;
    public static final int useLogo = R.id.useLogo;
    public static final int userAvatar = R.id.userAvatar;
    public static final int userDesignation = R.id.userDesignation;
    public static final int userListRow = R.id.userListRow;
    public static final int userName = R.id.userName;
    public static final int usersAutoComplete = R.id.usersAutoComplete;
    /**
     * The v-prefixed fields from vCircle to vUserTabIndicator are nine ids. vGroupTabIndicator and
     * vUserTabIndicator are separate from llTabIndicator.
     */
    public static final int vCircle = R.id.vCircle;
    public static final int vColorPicker = R.id.vColorPicker;
    public static final int vGroupTabIndicator = R.id.vGroupTabIndicator;
    public static final int vIndicator = R.id.vIndicator;
    public static final int vLine = R.id.vLine;
    public static final int vSeenUnseen = R.id.vSeenUnseen;
    public static final int vSeverity = R.id.vSeverity;
    public static final int vStrip = R.id.vStrip;
    public static final int vUserTabIndicator = R.id.vUserTabIndicator;
    public static final int vertical = R.id.vertical;
    public static final int verticalViewLikeButton = R.id.verticalViewLikeButton;
    /**
     * videoPlayer, videoView and the video_ fields are separate from VideoView at the top,
     * flVideoPlayer, and simpleExoPlayerView.
     */
    public static final int videoPlayer = R.id.videoPlayer;
    public static final int videoView = R.id.videoView;
    public static final int video_current_time = R.id.video_current_time;
    public static final int video_duration = R.id.video_duration;
    public static final int video_play_button = R.id.video_play_button;
    public static final int video_title = R.id.video_title;
    /**
     * view1 to view3 are numbered from 1, and viewImages, viewOverlay and viewPager are unrelated
     * by value.
     */
    public static final int view1 = R.id.view1;
    public static final int view2 = R.id.view2;
    public static final int view3 = R.id.view3;
    public static final int viewImages = R.id.viewImages;
    public static final int viewOverlay = R.id.viewOverlay;
    public static final int viewPager = R.id.viewPager;
    public static final int view_offset_helper = R.id.view_offset_helper;
    public static final int visible = R.id.visible;
    /**
     * vpShare and vpTasks have tl-prefixed counterparts, tlShare and tlTasks, that are distinct
     * ids.
     */
    public static final int vpShare = R.id.vpShare;
    public static final int vpTasks = R.id.vpTasks;
    /**
     * webview_quiz_result, wvForm and pdfWebView are three web-view ids spelled three different
     * ways.
     */
    public static final int webview_quiz_result = R.id.webview_quiz_result;
    public static final int when_playing = R.id.when_playing;
    public static final int wide = R.id.wide;
    public static final int withText = R.id.withText;
    public static final int wordCount = R.id.wordCount;
    public static final int wrap = R.id.wrap;
    /**
     * wrap_content is a resource id name here, distinct from wrap on the previous line.
     */
    public static final int wrap_content = R.id.wrap_content;
    public static final int wvForm = R.id.wvForm;
    /**
     * youtube_button and youtube_player_view are two separate ids.
     */
    public static final int youtube_button = R.id.youtube_button;
    public static final int youtube_player_view = R.id.youtube_player_view;
    /**
     * zoom is the final field. A new id can go anywhere in the class, since Java does not require
     * ordering, but it must match an existing R.id name exactly.
     */
    public static final int zoom = R.id.zoom;
}
