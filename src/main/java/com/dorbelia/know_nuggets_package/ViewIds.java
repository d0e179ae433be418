/*
 * Gives each identifier name a fixed int so that code can look up or compare elements by a
 * readable name instead of a raw number. Every member is a public static final int with a literal
 * initializer. The class has no methods, no mutable state and no required call order. The names
 * run in character-code order: uppercase letters come first, then the underscore, then lowercase
 * letters. The values rise along with the names, with some gaps, so no two constants share a
 * value.
 */
package com.dorbelia.know_nuggets_package;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance adds nothing because every member is static. Each field
 * is a static final primitive with a constant initializer, so the compiler copies its value into
 * every class that reads it. After a value here changes, every class using it must be recompiled
 * or it keeps the old number.
 */
public final class ViewIds {
    /**
     * Smallest value in the class, 2131361793. The last constant, zoom, is 2131363475, so the set
     * spans 2131363475 − 2131361793 = 1682, which is 1683 integers counting both ends. There are
     * 1491 constants, so 192 integers in that range belong to no name here. Any code that walks
     * the range must expect holes.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    /**
     * The values are not always one apart. BOTTOM_START is 2131361794, but this constant is
     * 2131361796, and no name here holds 2131361795. An id must therefore never be derived by
     * adding to or subtracting from a neighbour's value. Each one has to be read from its own
     * constant.
     */
    public static final int Comment_Label = 2131361796;
    /**
     * Comment_Label sorts ahead of CommentsArea because both share the prefix "Comment" and then
     * '_' (code 95) is lower than 's' (code 115). That is why its value, 2131361796, is one below
     * this one, 2131361797.
     */
    public static final int CommentsArea = 2131361797;
    public static final int CreateAt_Label = 2131361798;
    /**
     * GifImageView differs from gifImageView (2131362334) only in the case of its first letter.
     * Java names are case-sensitive, so these are two separate constants 534 apart. Writing one
     * where the other was meant still compiles and points at a different id.
     */
    public static final int GifImageView = 2131361800;
    public static final int IconFeedBookmark = 2131361801;
    public static final int IconFeedLike = 2131361802;
    public static final int IconFeedSaved = 2131361803;
    public static final int ImgContainer = 2131361804;
    public static final int LeaderAvatar = 2131361805;
    public static final int LeaderAvatarDesignation = 2131361806;
    public static final int LeaderAvatarName = 2131361807;
    public static final int LeaderBoardList = 2131361808;
    public static final int LeaderBoardScore = 2131361809;
    public static final int LeaderSerial = 2131361810;
    /**
     * MainScroller (2131361812) and mainScroll (2131362665) are separate constants, 853 apart. The
     * names look alike but are not interchangeable.
     */
    public static final int MainScroller = 2131361812;
    public static final int NameText = 2131361813;
    public static final int NotesCounter = 2131361814;
    public static final int NotesText = 2131361815;
    public static final int OtherView = 2131361816;
    public static final int SelectedImageView = 2131361819;
    public static final int SendText = 2131361820;
    /**
     * TOP_END and TOP_START take 2131361821 and 2131361822, which is 28 above BOTTOM_END and
     * BOTTOM_START. Their place comes only from name sorting, so no fixed offset links a TOP_
     * constant to its BOTTOM_ counterpart.
     */
    public static final int TOP_END = 2131361821;
    public static final int TOP_START = 2131361822;
    public static final int TitleCounter = 2131361823;
    public static final int UserId_Label = 2131361824;
    /**
     * VideoView is 2131361825, and videoView further down is 2131363442, a difference of 1617.
     * Only the case of the first letter tells them apart. This is the last of the
     * uppercase-initial names.
     */
    public static final int VideoView = 2131361825;
    /**
     * Lowercase-initial names begin here. Uppercase letters (codes 65–90) sort before lowercase
     * ones (97–122), which is why VideoView comes just before this line even though 'V' follows
     * 'a' in the alphabet.
     */
    public static final int accessibility_action_clickable_span = 2131361826;
    /**
     * accessibility_custom_action_0 through _31 are 32 constants with consecutive values from
     * 2131361827 to 2131361858. Their suffixes are sorted as text, not as numbers, so the order
     * runs _0, _1, _10 to _19, _2, _20 to _29, _3, _30, _31, _4 to _9. As a result, the number in
     * a name cannot be added to this value to find that constant.
     */
    public static final int accessibility_custom_action_0 = 2131361827;
    public static final int accessibility_custom_action_1 = 2131361828;
    /**
     * Here the text ordering first shows: _10 takes 2131361829, directly after _1 at 2131361828,
     * because "10" begins with '1' and is longer than "1". Suffixes _11 to _19 then follow at
     * 2131361830 to 2131361838.
     */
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
     * Suffix _2 is 2131361839, which is 12 above _0 (2131361827), not 2. The ten suffixes _10 to
     * _19 sort between _1 and _2 and take the values in between.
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
    /**
     * Suffix _3 is 2131361850, which is 23 above _0. The ten twenties sort ahead of it, and _30
     * and _31 come right after it at 2131361851 and 2131361852.
     */
    public static final int accessibility_custom_action_3 = 2131361850;
    public static final int accessibility_custom_action_30 = 2131361851;
    public static final int accessibility_custom_action_31 = 2131361852;
    /**
     * Suffixes _4 through _9 close the block at 2131361853 to 2131361858. So _9 holds the largest
     * of the 32 values, even though _31 has the larger number in its name.
     */
    public static final int accessibility_custom_action_4 = 2131361853;
    public static final int accessibility_custom_action_5 = 2131361854;
    public static final int accessibility_custom_action_6 = 2131361855;
    public static final int accessibility_custom_action_7 = 2131361856;
    public static final int accessibility_custom_action_8 = 2131361857;
    public static final int accessibility_custom_action_9 = 2131361858;
    /**
     * action0 (2131361859) comes before action_add_request (2131361860) because '0' is code 48 and
     * '_' is code 95. A digit after a shared prefix always sorts ahead of an underscore.
     */
    public static final int action0 = 2131361859;
    public static final int action_add_request = 2131361860;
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
    public static final int action_share = 2131361877;
    public static final int action_text = 2131361878;
    public static final int actions = 2131361879;
    public static final int activity_chooser_view_content = 2131361880;
    public static final int activity_video = 2131361881;
    /**
     * add is 2131361882 and addRemarkImage is 2131361883. When one name is a prefix of another,
     * the shorter name sorts first and takes the lower value.
     */
    public static final int add = 2131361882;
    public static final int addRemarkImage = 2131361883;
    public static final int adjust_height = 2131361884;
    public static final int adjust_width = 2131361885;
    public static final int album_cover = 2131361886;
    public static final int album_media_count = 2131361887;
    public static final int album_name = 2131361888;
    public static final int alertTitle = 2131361889;
    public static final int allShiftDetailView = 2131361891;
    public static final int all_shift_detail_rv = 2131361892;
    public static final int all_shift_row_layout = 2131361893;
    public static final int all_shift_rv = 2131361894;
    public static final int allowAccessButton = 2131361895;
    /**
     * always is an id like its neighbours, holding the int 2131361896. It is not a boolean or a
     * mode flag. Testing it for truth, or comparing it with a setting, compares against that
     * number.
     */
    public static final int always = 2131361896;
    public static final int announcements = 2131361897;
    public static final int appBarLayout = 2131361898;
    public static final int appbar = 2131361899;
    public static final int async = 2131361900;
    public static final int attachMedia = 2131361901;
    public static final int attendanceCameraView = 2131361902;
    public static final int attendanceListView = 2131361903;
    public static final int attendanceUserName = 2131361904;
    public static final int attendance_btn_layout = 2131361905;
    public static final int audioLayout = 2131361906;
    public static final int audioNameTextView = 2131361907;
    public static final int audioPermissionLayout = 2131361908;
    public static final int audioPlayLayout = 2131361909;
    /**
     * authorName (2131361910) and authorName_ (2131361911) differ only by a trailing underscore. A
     * dropped or added underscore still compiles and silently targets the other id, one value
     * away.
     */
    public static final int authorName = 2131361910;
    public static final int authorName_ = 2131361911;
    public static final int authorText = 2131361912;
    public static final int auto = 2131361913;
    public static final int avatarGrp = 2131361915;
    public static final int avatarUser = 2131361916;
    /**
     * The names from bAccept to bTryLater form 22 constants with consecutive values from
     * 2131361917 to 2131361938. Each has 'b' followed by an uppercase letter, and they sort ahead
     * of every "ba…" name because uppercase codes are lower than 'a'.
     */
    public static final int bAccept = 2131361917;
    public static final int bAcknowledge = 2131361918;
    public static final int bAllowAccess = 2131361919;
    public static final int bBack = 2131361920;
    public static final int bCancel = 2131361921;
    public static final int bClear = 2131361922;
    public static final int bClose = 2131361923;
    public static final int bComplete = 2131361924;
    public static final int bCompleteActive = 2131361925;
    public static final int bContinue = 2131361926;
    public static final int bDecline = 2131361927;
    public static final int bEndShift = 2131361928;
    public static final int bPause = 2131361929;
    public static final int bReopen = 2131361930;
    public static final int bRetry = 2131361931;
    public static final int bSave = 2131361932;
    public static final int bSettings = 2131361933;
    public static final int bStart = 2131361934;
    public static final int bStartShift = 2131361935;
    public static final int bSubmit = 2131361936;
    public static final int bSubmitNewForm = 2131361937;
    public static final int bTryLater = 2131361938;
    /**
     * badge_grid is 2131361941, three above bTryLater (2131361938). The values 2131361939 and
     * 2131361940 belong to no constant here, so this is another point where neighbours are not one
     * apart.
     */
    public static final int badge_grid = 2131361941;
    public static final int badge_imageView = 2131361942;
    public static final int badge_imgView = 2131361943;
    public static final int badge_messageLabel = 2131361944;
    public static final int badge_nameLabel = 2131361945;
    public static final int badge_textLabel = 2131361946;
    public static final int beaconUserDepartment = 2131361948;
    public static final int beaconUserName = 2131361949;
    public static final int beaconUserProgress = 2131361950;
    public static final int beaconUserRecyclerView = 2131361951;
    public static final int beginning = 2131361952;
    public static final int blocking = 2131361956;
    public static final int bookmarkCount = 2131361958;
    public static final int bottom = 2131361959;
    public static final int bottomSpace = 2131361960;
    public static final int bottom_toolbar = 2131361961;
    public static final int browser_actions_header_text = 2131361962;
    public static final int browser_actions_menu_item_icon = 2131361963;
    public static final int browser_actions_menu_item_text = 2131361964;
    public static final int browser_actions_menu_items = 2131361965;
    public static final int browser_actions_menu_view = 2131361966;
    /**
     * The camel-case names btnCheckIn, btnCheckOut and btnSearch (2131361967 to 2131361969) come
     * before the underscore names starting at btn_cancel (2131361970). 'C' (67) and 'S' (83) are
     * both lower than '_' (95).
     */
    public static final int btnCheckIn = 2131361967;
    public static final int btnCheckOut = 2131361968;
    public static final int btnSearch = 2131361969;
    public static final int btn_cancel = 2131361970;
    public static final int btn_done = 2131361971;
    public static final int btn_end_shift = 2131361972;
    public static final int btn_next = 2131361973;
    public static final int btn_previous = 2131361974;
    public static final int btn_qr_checkin = 2131361975;
    public static final int btn_start_shift = 2131361976;
    public static final int buttonLayout = 2131361977;
    public static final int buttonPanel = 2131361978;
    public static final int buttonWrap = 2131361979;
    public static final int button_apply = 2131361980;
    public static final int button_back = 2131361981;
    public static final int button_preview = 2131361983;
    public static final int cameraPermissionLayout = 2131361984;
    public static final int cameraSurface = 2131361985;
    /**
     * cancelButton (2131361986), cancel_action (2131361987) and cancel_button (2131361988) are
     * three distinct ids with near-identical names. Choosing between them must follow the exact
     * spelling used where each element is defined.
     */
    public static final int cancelButton = 2131361986;
    public static final int cancel_action = 2131361987;
    public static final int cancel_button = 2131361988;
    public static final int cancel_retry_layout = 2131361989;
    public static final int card = 2131361990;
    public static final int carouselContainer = 2131361991;
    public static final int cbOpenShift = 2131361996;
    public static final int cbSelect = 2131361997;
    public static final int center = 2131361998;
    public static final int centerCrop = 2131361999;
    public static final int centerInside = 2131362000;
    public static final int changing = 2131362004;
    public static final int chatParentLayout = 2131362005;
    public static final int chatView = 2131362006;
    public static final int chat_media_center_sdv = 2131362007;
    public static final int chat_mute = 2131362008;
    /**
     * checkBox (2131362009), check_view (2131362010) and checkbox (2131362011) sort in that order
     * because 'B' (66) < '_' (95) < 'b' (98). checkBox and checkbox differ only by case, yet they
     * are separate values two apart.
     */
    public static final int checkBox = 2131362009;
    public static final int check_view = 2131362010;
    public static final int checkbox = 2131362011;
    /**
     * checked is 2131362012 and unchecked is 2131363416, which is 1404 higher. Both are plain ids,
     * not state values, so neither stands for the opposite of the other.
     */
    public static final int checked = 2131362012;
    public static final int checklistIcon = 2131362013;
    public static final int checklistItemBox = 2131362014;
    public static final int checklistItemView = 2131362015;
    public static final int checklistLabel = 2131362016;
    public static final int checklistName = 2131362017;
    public static final int checklistView = 2131362018;
    public static final int chip = 2131362019;
    /**
     * chip is 2131362019, and chip1, chip2 and chip3 follow at 2131362020 to 2131362022. The
     * single-digit suffixes line up with the offset from chip. chip_group comes after them at
     * 2131362023 because digits sort before '_'.
     */
    public static final int chip1 = 2131362020;
    public static final int chip2 = 2131362021;
    public static final int chip3 = 2131362022;
    public static final int chip_group = 2131362023;
    public static final int chronometer = 2131362024;
    public static final int civAvatar = 2131362026;
    public static final int civFirst = 2131362027;
    public static final int civGroupIcon = 2131362028;
    public static final int civSecond = 2131362029;
    public static final int civThird = 2131362030;
    public static final int civUserIcon = 2131362031;
    public static final int cl_header = 2131362032;
    public static final int cl_staff = 2131362034;
    public static final int clear_text = 2131362036;
    public static final int collapseActionView = 2131362041;
    public static final int collapseBar = 2131362042;
    public static final int collapsingToolbar = 2131362043;
    public static final int commentButton = 2131362044;
    public static final int commentCount = 2131362045;
    public static final int commentEditText = 2131362046;
    public static final int commentLabel = 2131362047;
    public static final int commentLayout = 2131362048;
    public static final int commentText = 2131362049;
    public static final int commentView = 2131362050;
    public static final int comment_count_tv = 2131362051;
    public static final int comment_header = 2131362052;
    public static final int comment_layout = 2131362053;
    public static final int commentsList = 2131362054;
    public static final int confirm_button = 2131362055;
    /**
     * container is 2131362056, and container1 to container4 follow at 2131362057 to 2131362060, so
     * each single-digit suffix equals the offset from container. This holds only because no suffix
     * has two digits, unlike the accessibility_custom_action block. containerViewPager comes next
     * at 2131362061.
     */
    public static final int container = 2131362056;
    public static final int container1 = 2131362057;
    public static final int container2 = 2131362058;
    public static final int container3 = 2131362059;
    public static final int container4 = 2131362060;
    public static final int containerViewPager = 2131362061;
    public static final int content = 2131362062;
    public static final int contentPanel = 2131362063;
    public static final int content_playlist = 2131362064;
    public static final int controlView = 2131362066;
    public static final int controls_root = 2131362067;
    public static final int coordinator = 2131362068;
    public static final int course_complete_tick_imageview = 2131362069;
    public static final int course_description = 2131362070;
    public static final int course_detail_description = 2131362071;
    public static final int course_detail_progress = 2131362072;
    public static final int course_detail_recycler_view = 2131362073;
    public static final int course_detail_thumbnail = 2131362074;
    public static final int course_detail_title = 2131362075;
    public static final int course_detail_view = 2131362076;
    public static final int course_image_layout = 2131362077;
    public static final int course_nugget_imageview = 2131362078;
    public static final int course_progress = 2131362079;
    public static final int course_status = 2131362080;
    public static final int course_thumbnail = 2131362081;
    public static final int course_title = 2131362082;
    /**
     * createIssue is 2131362091, nine above course_title (2131362082). The eight integers between
     * them belong to no name in this class.
     */
    public static final int createIssue = 2131362091;
    public static final int crop_image = 2131362092;
    public static final int custom = 2131362098;
    public static final int customCameraCancelButton = 2131362099;
    public static final int customCameraOkButton = 2131362100;
    public static final int customCameraTextureView = 2131362101;
    public static final int customCamerasnapButton = 2131362102;
    public static final int customPanel = 2131362103;
    public static final int custom_action_left_button = 2131362104;
    public static final int custom_action_right_button = 2131362105;
    public static final int cut = 2131362106;
    /**
     * The names from cvAddress to cvStatus form 17 constants with consecutive values, 2131362107
     * to 2131362123. The uppercase letter after "cv" keeps them in the same sort order as their
     * values.
     */
    public static final int cvAddress = 2131362107;
    public static final int cvDetails = 2131362108;
    public static final int cvDraw = 2131362109;
    public static final int cvErrorFooter = 2131362110;
    public static final int cvFooter = 2131362111;
    public static final int cvHeader = 2131362112;
    public static final int cvItem = 2131362113;
    public static final int cvLoadMore = 2131362114;
    public static final int cvNotes = 2131362115;
    public static final int cvProgress = 2131362116;
    public static final int cvRemark = 2131362117;
    public static final int cvRetry = 2131362118;
    public static final int cvRole = 2131362119;
    public static final int cvSearch = 2131362120;
    public static final int cvShiftAttendance = 2131362121;
    public static final int cvShiftDetails = 2131362122;
    public static final int cvStatus = 2131362123;
    public static final int dark = 2131362124;
    public static final int dash1 = 2131362125;
    public static final int dash2 = 2131362126;
    public static final int date = 2131362127;
    public static final int dateLayout = 2131362128;
    public static final int datePicker = 2131362129;
    public static final int dateSpinner = 2131362130;
    public static final int date_picker_actions = 2131362131;
    public static final int datetime = 2131362132;
    /**
     * day (2131362133) comes right before the dayFive group because a name that is a prefix sorts
     * first. daytext, which starts with the same three letters, lands after every day group
     * because lowercase 't' is higher than any uppercase letter.
     */
    public static final int day = 2131362133;
    /**
     * Each day group has five consecutive values: the base name, then Date at +1, Day at +2,
     * HighLight at +3 and Month at +4. For example, dayFive is 2131362134 and dayFiveMonth is
     * 2131362138. The groups are ordered by the spelling of the day word.
     */
    public static final int dayFive = 2131362134;
    public static final int dayFiveDate = 2131362135;
    public static final int dayFiveDay = 2131362136;
    public static final int dayFiveHighLight = 2131362137;
    public static final int dayFiveMonth = 2131362138;
    public static final int dayFour = 2131362139;
    public static final int dayFourDate = 2131362140;
    public static final int dayFourDay = 2131362141;
    public static final int dayFourHighLight = 2131362142;
    public static final int dayFourMonth = 2131362143;
    /**
     * dayOne is 2131362144, ten above dayFive, because "Five" and "Four" sort before "One". The
     * order of the groups is Five, Four, One, Seven, Six, Three, Two, so the values do not follow
     * counting order.
     */
    public static final int dayOne = 2131362144;
    public static final int dayOneDate = 2131362145;
    public static final int dayOneDay = 2131362146;
    public static final int dayOneHighLight = 2131362147;
    public static final int dayOneMonth = 2131362148;
    public static final int daySeven = 2131362149;
    public static final int daySevenDate = 2131362150;
    public static final int daySevenDay = 2131362151;
    public static final int daySevenHighLight = 2131362152;
    public static final int daySevenMonth = 2131362153;
    public static final int daySix = 2131362154;
    public static final int daySixDate = 2131362155;
    public static final int daySixDay = 2131362156;
    public static final int daySixHighLight = 2131362157;
    public static final int daySixMonth = 2131362158;
    public static final int dayThree = 2131362159;
    public static final int dayThreeDate = 2131362160;
    public static final int dayThreeDay = 2131362161;
    public static final int dayThreeHighLight = 2131362162;
    public static final int dayThreeMonth = 2131362163;
    /**
     * dayTwo is the last group, at 2131362164 to 2131362168. Across the seven groups the 35 values
     * run without a break from 2131362134 to 2131362168.
     */
    public static final int dayTwo = 2131362164;
    public static final int dayTwoDate = 2131362165;
    public static final int dayTwoDay = 2131362166;
    public static final int dayTwoHighLight = 2131362167;
    public static final int dayTwoMonth = 2131362168;
    /**
     * daytext is 2131362169, directly after dayTwoMonth (2131362168). Every "day" name with an
     * uppercase fourth letter sorts ahead of the lowercase 't'.
     */
    public static final int daytext = 2131362169;
    public static final int ddtvIncidentType = 2131362170;
    public static final int ddtvSeverity = 2131362171;
    public static final int deadLineLayout = 2131362172;
    public static final int deadLineTv = 2131362173;
    public static final int deadline = 2131362174;
    public static final int deadlineImage = 2131362175;
    public static final int deadline_layout = 2131362176;
    public static final int decor_content_parent = 2131362177;
    public static final int default_activity_button = 2131362178;
    public static final int delete_nugget_layout = 2131362179;
    public static final int depth = 2131362180;
    public static final int design_bottom_sheet = 2131362181;
    public static final int design_menu_item_action_area = 2131362182;
    public static final int design_menu_item_action_area_stub = 2131362183;
    public static final int design_menu_item_text = 2131362184;
    public static final int design_navigation_view = 2131362185;
    public static final int destinatioName = 2131362186;
    public static final int dialog_button = 2131362187;
    public static final int disableHome = 2131362190;
    public static final int dismissLabel = 2131362191;
    public static final int doc_image = 2131362193;
    public static final int doc_name = 2131362194;
    public static final int doc_size = 2131362195;
    public static final int doc_timestamp = 2131362196;
    public static final int done_cancel_bar = 2131362197;
    public static final int downloadButton = 2131362198;
    public static final int downloadCount = 2131362199;
    public static final int downloadView = 2131362200;
    public static final int download_btn = 2131362201;
    public static final int drop_shadow_bottom = 2131362202;
    public static final int drop_shadow_top = 2131362203;
    public static final int dropdown_menu = 2131362204;
    public static final int duration = 2131362205;
    public static final int edit = 2131362206;
    public static final int editSubmitLayout = 2131362207;
    public static final int edit_query = 2131362208;
    public static final int edit_tag_view = 2131362209;
    public static final int emptyFeedList = 2131362210;
    public static final int emptyList = 2131362211;
    public static final int empty_message = 2131362212;
    public static final int empty_message_doc = 2131362213;
    public static final int empty_view = 2131362214;
    public static final int empty_view_content = 2131362215;
    public static final int end = 2131362216;
    public static final int endTimeLayout = 2131362217;
    public static final int end_padder = 2131362218;
    /**
     * errorMessageTextView is 2131362222, four above end_padder (2131362218). The values
     * 2131362219 to 2131362221 belong to no constant in this class.
     */
    public static final int errorMessageTextView = 2131362222;
    public static final int etComment = 2131362223;
    public static final int etDescription = 2131362224;
    public static final int etInput = 2131362225;
    public static final int etLocation = 2131362226;
    public static final int etMessage = 2131362227;
    public static final int etNotes = 2131362228;
    public static final int etReason = 2131362229;
    public static final int etRemark = 2131362230;
    public static final int etRole = 2131362231;
    public static final int etSearch = 2131362232;
    public static final int etSearchContacts = 2131362233;
    public static final int etSearchGroups = 2131362234;
    public static final int etSpecialField = 2131362235;
    public static final int etTags = 2131362236;
    public static final int etTitle = 2131362237;
    public static final int eventImage = 2131362239;
    public static final int eventLocation = 2131362240;
    public static final int eventNameTextView = 2131362241;
    public static final int eventNoDataTv = 2131362242;
    public static final int eventProgress = 2131362243;
    public static final int eventTime = 2131362244;
    /**
     * The exo_ names form 24 constants, from exo_ad_overlay at 2131362246 to exo_vr at 2131362269,
     * with consecutive values. Within the block the names follow plain lowercase alphabetical
     * order.
     */
    public static final int exo_ad_overlay = 2131362246;
    public static final int exo_artwork = 2131362247;
    public static final int exo_buffering = 2131362248;
    public static final int exo_content_frame = 2131362249;
    public static final int exo_controller = 2131362250;
    public static final int exo_controller_placeholder = 2131362251;
    public static final int exo_duration = 2131362252;
    public static final int exo_error_message = 2131362253;
    public static final int exo_ffwd = 2131362254;
    public static final int exo_next = 2131362255;
    public static final int exo_overlay = 2131362256;
    public static final int exo_pause = 2131362257;
    public static final int exo_play = 2131362258;
    public static final int exo_position = 2131362259;
    public static final int exo_prev = 2131362260;
    public static final int exo_progress = 2131362261;
    public static final int exo_progress_placeholder = 2131362262;
    public static final int exo_repeat_toggle = 2131362263;
    public static final int exo_rew = 2131362264;
    public static final int exo_shuffle = 2131362265;
    public static final int exo_shutter = 2131362266;
    public static final int exo_subtitles = 2131362267;
    public static final int exo_track_selection_view = 2131362268;
    public static final int exo_vr = 2131362269;
    public static final int expand_activities_button = 2131362270;
    public static final int expanded_menu = 2131362271;
    public static final int extended_fab = 2131362272;
    public static final int extra_views_container = 2131362273;
    public static final int fabAddImage = 2131362274;
    public static final int fabAddLabor = 2131362275;
    public static final int fabAddRemark = 2131362276;
    public static final int fabMain = 2131362277;
    public static final int fade = 2131362278;
    public static final int failure_title = 2131362279;
    public static final int favArea = 2131362280;
    public static final int favButton = 2131362281;
    /**
     * fill is 2131362282 and filled is 2131362285. Only two names sort between "fill" and "filled"
     * here, yet the values differ by three. This is a clear case of a gap in the numbering.
     */
    public static final int fill = 2131362282;
    public static final int filled = 2131362285;
    public static final int filter = 2131362286;
    public static final int filterBar = 2131362287;
    public static final int finishTask = 2131362288;
    public static final int fit = 2131362289;
    public static final int fitBottomStart = 2131362290;
    public static final int fitCenter = 2131362291;
    public static final int fitEnd = 2131362292;
    public static final int fitStart = 2131362293;
    /**
     * fitXY is 2131362295, two above fitStart (2131362293). The gap means the fit-prefixed names
     * are not one contiguous run.
     */
    public static final int fitXY = 2131362295;
    public static final int fixed = 2131362296;
    public static final int fixed_height = 2131362297;
    public static final int fixed_width = 2131362298;
    public static final int flBackground = 2131362299;
    public static final int flContainer = 2131362300;
    public static final int flFirst = 2131362301;
    public static final int flPlayer = 2131362302;
    public static final int flProgress = 2131362303;
    public static final int flSecond = 2131362304;
    public static final int flThird = 2131362305;
    public static final int flVideoPlayer = 2131362306;
    public static final int floating = 2131362307;
    public static final int flow = 2131362308;
    public static final int focusCrop = 2131362309;
    public static final int fontTextView = 2131362310;
    public static final int footer = 2131362311;
    public static final int footer_constraintLayout = 2131362314;
    public static final int forever = 2131362323;
    public static final int formView = 2131362324;
    public static final int fragment_history_menu_bottom = 2131362325;
    public static final int freetext = 2131362326;
    public static final int freetextAnswer = 2131362327;
    public static final int freetextSubmit = 2131362328;
    public static final int fullscreen_button = 2131362329;
    public static final int ghost_view = 2131362330;
    public static final int ghost_view_holder = 2131362331;
    public static final int gif = 2131362332;
    public static final int gifImageView = 2131362334;
    public static final int glOptions = 2131362335;
    /**
     * gone is an id holding 2131362336, not a visibility setting. It has nothing numerically in
     * common with invisible (2131362421) or visible (2131363459).
     */
    public static final int gone = 2131362336;
    public static final int greenTag = 2131362337;
    public static final int gridView = 2131362338;
    public static final int groupInfoIv = 2131362339;
    public static final int groupName = 2131362340;
    public static final int group_divider = 2131362341;
    public static final int group_member_list_action = 2131362342;
    public static final int group_member_list_view = 2131362343;
    /**
     * hcv is 2131362354, eleven above group_member_list_view (2131362343), and hint (2131362367)
     * is thirteen above hcv. This stretch holds some of the widest spacing between adjacent names
     * in the class.
     */
    public static final int hcv = 2131362354;
    public static final int hint = 2131362367;
    public static final int home = 2131362368;
    public static final int homeAsUp = 2131362369;
    public static final int horizontal = 2131362370;
    public static final int horizontalCalendarRv = 2131362371;
    public static final int hybrid = 2131362372;
    public static final int ibPlay = 2131362373;
    public static final int icon = 2131362374;
    public static final int icon_group = 2131362375;
    public static final int icon_only = 2131362378;
    public static final int ifRoom = 2131362380;
    public static final int image = 2131362382;
    public static final int imageCarousel = 2131362383;
    /**
     * imageView (2131362384), imageView3 (2131362385) and imageView_ (2131362386) come before
     * image_layout (2131362391). 'V' (86) is lower than '_' (95) at the sixth character, and '3'
     * is lower than '_' after "imageView".
     */
    public static final int imageView = 2131362384;
    public static final int imageView3 = 2131362385;
    public static final int imageView_ = 2131362386;
    public static final int image_layout = 2131362391;
    public static final int imgPreview = 2131362393;
    public static final int img_commentSend = 2131362394;
    public static final int incidentReportView = 2131362407;
    public static final int indicator = 2131362408;
    public static final int info = 2131362409;
    public static final int initDuration = 2131362412;
    /**
     * invisible holds 2131362421. Like gone and visible, it is just an identifier value. It is 85
     * above gone and 1038 below visible.
     */
    public static final int invisible = 2131362421;
    public static final int isb_progress = 2131362422;
    public static final int issueTime = 2131362423;
    public static final int issueTitle = 2131362424;
    public static final int issue_location = 2131362425;
    public static final int issue_location_imageview = 2131362426;
    public static final int issue_type = 2131362427;
    public static final int issue_view = 2131362428;
    public static final int italic = 2131362429;
    public static final int item_pdf_download = 2131362430;
    public static final int item_touch_helper_previous_elevation = 2131362431;
    /**
     * The names from ivArrowRight to ivVideo form 67 constants with consecutive values, 2131362432
     * to 2131362498. Each has 'iv' followed by an uppercase letter.
     */
    public static final int ivArrowRight = 2131362432;
    public static final int ivAttachment = 2131362433;
    public static final int ivAudio = 2131362434;
    public static final int ivBack = 2131362435;
    public static final int ivBeacon = 2131362436;
    public static final int ivBookmark = 2131362437;
    public static final int ivCaptured = 2131362438;
    public static final int ivCheck = 2131362439;
    public static final int ivClear = 2131362440;
    public static final int ivClearSpecialField = 2131362441;
    public static final int ivClose = 2131362442;
    public static final int ivComment = 2131362443;
    public static final int ivCross = 2131362444;
    public static final int ivDate = 2131362445;
    public static final int ivDelete = 2131362446;
    public static final int ivDeleteAudio = 2131362447;
    public static final int ivDeletePhoto = 2131362448;
    public static final int ivDownload = 2131362449;
    public static final int ivDraw = 2131362450;
    public static final int ivEmptyState = 2131362451;
    public static final int ivEventIcon = 2131362452;
    public static final int ivEventImage = 2131362453;
    public static final int ivFormIcon = 2131362454;
    public static final int ivGroupIcon = 2131362455;
    public static final int ivIcon = 2131362456;
    public static final int ivIcon1 = 2131362457;
    public static final int ivIcon2 = 2131362458;
    public static final int ivImage = 2131362459;
    public static final int ivInfo = 2131362460;
    public static final int ivLike = 2131362461;
    public static final int ivMore = 2131362462;
    public static final int ivMute = 2131362463;
    public static final int ivNext = 2131362464;
    public static final int ivNotes = 2131362465;
    public static final int ivOpenMap = 2131362466;
    public static final int ivOpenShift = 2131362467;
    public static final int ivPause = 2131362468;
    public static final int ivPauseAudio = 2131362469;
    public static final int ivPauseIcon = 2131362470;
    public static final int ivPdfAttachment = 2131362471;
    public static final int ivPdfIcon = 2131362472;
    public static final int ivPlay = 2131362473;
    public static final int ivPlayAudio = 2131362474;
    public static final int ivPlayIcon = 2131362475;
    public static final int ivPlayPause = 2131362476;
    public static final int ivPrevious = 2131362477;
    public static final int ivRedo = 2131362478;
    public static final int ivRemarkImage = 2131362479;
    public static final int ivRemarkImage1 = 2131362480;
    public static final int ivRemarkImage2 = 2131362481;
    public static final int ivRemove = 2131362482;
    public static final int ivRemoveDate = 2131362483;
    public static final int ivRotateLeft = 2131362484;
    public static final int ivRotateRight = 2131362485;
    public static final int ivSave = 2131362486;
    public static final int ivSearch = 2131362487;
    public static final int ivSend = 2131362488;
    public static final int ivStop = 2131362489;
    public static final int ivTabImage = 2131362490;
    public static final int ivTaskImage = 2131362491;
    public static final int ivThumbnail = 2131362492;
    public static final int ivType = 2131362493;
    public static final int ivTypeIcon = 2131362494;
    public static final int ivUndo = 2131362495;
    public static final int ivUser = 2131362496;
    public static final int ivUserAvatar = 2131362497;
    public static final int ivVideo = 2131362498;
    /**
     * iv_shift_user_count is 2131362501, three above ivVideo (2131362498). '_' (95) sorts after
     * every uppercase letter, so this name follows the whole camel-case iv block.
     */
    public static final int iv_shift_user_count = 2131362501;
    public static final int labeled = 2131362503;
    public static final int largeLabel = 2131362504;
    public static final int lastCheckInProgress = 2131362505;
    public static final int layout_shift_duration = 2131362506;
    public static final int leaveRequestButtonLayout = 2131362507;
    public static final int leaveRequestDetailView = 2131362508;
    public static final int leave_applications_recyclerview = 2131362509;
    public static final int leave_consumed = 2131362510;
    public static final int leave_consumed_layout = 2131362511;
    public static final int leave_consumed_title = 2131362512;
    public static final int leave_entitlement = 2131362513;
    public static final int leave_entitlement_layout = 2131362514;
    public static final int leave_entitlement_title = 2131362515;
    public static final int leave_remaining = 2131362516;
    public static final int leave_request_recyclerview = 2131362517;
    public static final int leave_title = 2131362518;
    public static final int leave_title_layout = 2131362519;
    public static final int left = 2131362520;
    public static final int leftIndicator = 2131362521;
    public static final int left_image_view = 2131362522;
    public static final int light = 2131362523;
    public static final int likeArea = 2131362524;
    public static final int likeButton = 2131362525;
    public static final int likeCount = 2131362526;
    public static final int likeLayout = 2131362527;
    public static final int likeNumber = 2131362528;
    public static final int likeThumb = 2131362529;
    public static final int likecount_tv = 2131362530;
    public static final int line1 = 2131362531;
    public static final int line2 = 2131362532;
    public static final int line3 = 2131362533;
    public static final int line_divider = 2131362534;
    public static final int linearLayout = 2131362535;
    public static final int linearLayout2 = 2131362536;
    public static final int list = 2131362538;
    public static final int listMode = 2131362539;
    public static final int list_item = 2131362540;
    public static final int live_video_indicator = 2131362546;
    /**
     * The names from llAddMedia to llViewHistoryWrap form 95 constants with consecutive values,
     * 2131362547 to 2131362641. llVideoFromGallery sorts before llViewHistoryWrap because 'd'
     * (100) is lower than 'e' (101) at the fifth character.
     */
    public static final int llAddMedia = 2131362547;
    public static final int llAttachment = 2131362548;
    public static final int llAttachmentLabel = 2131362549;
    public static final int llAudio = 2131362550;
    public static final int llAudioAttach = 2131362551;
    public static final int llBookmark = 2131362552;
    public static final int llBtn = 2131362553;
    public static final int llButton = 2131362554;
    public static final int llCamera = 2131362555;
    public static final int llCancel = 2131362556;
    public static final int llClear = 2131362557;
    public static final int llControl = 2131362558;
    public static final int llControls = 2131362559;
    public static final int llDateTime = 2131362560;
    public static final int llDeadline = 2131362561;
    public static final int llDepartment = 2131362562;
    public static final int llDesignation = 2131362563;
    public static final int llDrawing = 2131362564;
    public static final int llError = 2131362565;
    public static final int llFab = 2131362566;
    public static final int llFabAddImage = 2131362567;
    public static final int llFabAddLabor = 2131362568;
    public static final int llFabAddRemark = 2131362569;
    public static final int llFooter = 2131362570;
    public static final int llGallery = 2131362571;
    public static final int llGroupsList = 2131362572;
    public static final int llHeader = 2131362573;
    public static final int llHeaderLayout = 2131362574;
    public static final int llIconNameTimeLayout = 2131362575;
    public static final int llImage = 2131362576;
    public static final int llImages = 2131362577;
    public static final int llIncidentType = 2131362578;
    public static final int llIssue = 2131362579;
    public static final int llIssueInfo = 2131362580;
    public static final int llKioskLastEvent = 2131362581;
    public static final int llLabel = 2131362582;
    public static final int llLeaderBoardToppers = 2131362583;
    public static final int llLike = 2131362584;
    public static final int llLoadMore = 2131362585;
    public static final int llLoadMoreData = 2131362586;
    public static final int llLoadMoreError = 2131362587;
    public static final int llLocation = 2131362588;
    public static final int llMainFab = 2131362589;
    public static final int llMessage = 2131362590;
    public static final int llMuteLayout = 2131362591;
    public static final int llName = 2131362592;
    public static final int llNameDesignation = 2131362593;
    public static final int llNameMessage = 2131362594;
    public static final int llNoData = 2131362595;
    public static final int llNotes = 2131362596;
    public static final int llOpenShift = 2131362597;
    public static final int llOptions = 2131362598;
    public static final int llPdfAttach = 2131362599;
    public static final int llPercent = 2131362600;
    public static final int llPhotoFromGallery = 2131362601;
    public static final int llPlayerControlsLayout = 2131362602;
    public static final int llProgress = 2131362603;
    public static final int llRecordAudio = 2131362604;
    public static final int llRemark = 2131362605;
    public static final int llReportedOn = 2131362606;
    public static final int llReset = 2131362607;
    public static final int llRetry = 2131362608;
    public static final int llRoot = 2131362609;
    public static final int llRotate = 2131362610;
    public static final int llSearch = 2131362611;
    public static final int llSearchBar = 2131362612;
    public static final int llSelect = 2131362613;
    public static final int llSelectOrderNumber = 2131362614;
    public static final int llSelectProject = 2131362615;
    public static final int llSelectSvc = 2131362616;
    public static final int llSelectTurbo = 2131362617;
    public static final int llSelectUser = 2131362618;
    public static final int llSeverity = 2131362619;
    public static final int llShare = 2131362620;
    public static final int llSlider = 2131362621;
    public static final int llSpecialField = 2131362622;
    public static final int llStatus = 2131362623;
    public static final int llSubFabContainer = 2131362624;
    public static final int llSurvey = 2131362625;
    public static final int llTabIndicator = 2131362626;
    public static final int llTabs = 2131362627;
    public static final int llTagLayout = 2131362628;
    public static final int llTags = 2131362629;
    public static final int llTakePhoto = 2131362630;
    public static final int llTakeVideo = 2131362631;
    public static final int llTask = 2131362632;
    public static final int llText = 2131362633;
    public static final int llTitle = 2131362634;
    public static final int llUnMute = 2131362635;
    public static final int llUpdateSeverity = 2131362636;
    public static final int llUserScore = 2131362637;
    public static final int llUsersList = 2131362638;
    public static final int llVideo = 2131362639;
    public static final int llVideoFromGallery = 2131362640;
    public static final int llViewHistoryWrap = 2131362641;
    /**
     * lleRemark is 2131362644. Its lowercase 'e' after "ll" places it after every "ll" name with
     * an uppercase third letter, three values above llViewHistoryWrap.
     */
    public static final int lleRemark = 2131362644;
    public static final int loadingSpinner = 2131362645;
    public static final int locationLayout = 2131362646;
    public static final int locationPermissionLayout = 2131362647;
    public static final int location_imageview = 2131362648;
    public static final int location_progress_bar = 2131362649;
    public static final int lvCheckInHistory = 2131362652;
    public static final int lvGroupsList = 2131362653;
    public static final int lvItems = 2131362654;
    public static final int lvUsersList = 2131362655;
    /**
     * The names from mCBRetry to mTVStatus take 2131362656 to 2131362664, and mainScroll follows
     * at 2131362665. An uppercase second letter sorts below 'a', so the "m" names with an
     * uppercase second letter all come before mainScroll.
     */
    public static final int mCBRetry = 2131362656;
    public static final int mCVLoadMore = 2131362657;
    public static final int mCVSearch = 2131362658;
    public static final int mCVStatus = 2131362659;
    public static final int mETSearch = 2131362660;
    public static final int mIVClear = 2131362661;
    public static final int mProgressBar = 2131362662;
    public static final int mRVList = 2131362663;
    public static final int mTVStatus = 2131362664;
    public static final int mainScroll = 2131362665;
    public static final int main_background = 2131362667;
    public static final int managerButtonLayout = 2131362668;
    public static final int map = 2131362669;
    public static final int masked = 2131362671;
    public static final int maxRatingLabel = 2131362672;
    public static final int mcq = 2131362673;
    public static final int mcqMultiQuestion = 2131362674;
    public static final int mcqQuestion = 2131362675;
    public static final int media_action = 2131362676;
    public static final int media_actions = 2131362677;
    public static final int media_center_Tabs = 2131362678;
    public static final int media_center_doc_rv = 2131362679;
    public static final int media_center_view_pager = 2131362680;
    public static final int media_image_empty_tv = 2131362682;
    public static final int media_image_recyclerView = 2131362683;
    public static final int media_thumbnail = 2131362685;
    public static final int media_video_empty_tv = 2131362686;
    public static final int media_video_recyclerView = 2131362687;
    public static final int medium = 2131362688;
    public static final int menu_button = 2131362689;
    public static final int menu_root = 2131362690;
    public static final int message = 2131362691;
    public static final int message_items = 2131362695;
    public static final int middle = 2131362696;
    public static final int minRatingLabel = 2131362697;
    public static final int mini = 2131362698;
    public static final int mnav_time_layout = 2131362699;
    public static final int month = 2131362700;
    public static final int month_grid = 2131362701;
    public static final int month_navigation_bar = 2131362702;
    public static final int month_navigation_fragment_toggle = 2131362703;
    public static final int month_navigation_next = 2131362704;
    public static final int month_navigation_previous = 2131362705;
    public static final int month_title = 2131362706;
    public static final int moreImageView = 2131362707;
    public static final int more_layout = 2131362708;
    /**
     * The mtrl_ names form 21 constants, from mtrl_calendar_day_selector_frame at 2131362709 to
     * mtrl_picker_title_text at 2131362729, with consecutive values.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131362709;
    public static final int mtrl_calendar_days_of_week = 2131362710;
    public static final int mtrl_calendar_frame = 2131362711;
    public static final int mtrl_calendar_main_pane = 2131362712;
    public static final int mtrl_calendar_months = 2131362713;
    public static final int mtrl_calendar_selection_frame = 2131362714;
    public static final int mtrl_calendar_text_input_frame = 2131362715;
    public static final int mtrl_calendar_year_selector_frame = 2131362716;
    public static final int mtrl_card_checked_layer_id = 2131362717;
    public static final int mtrl_child_content_container = 2131362718;
    public static final int mtrl_internal_children_alpha_tag = 2131362719;
    public static final int mtrl_motion_snapshot_view = 2131362720;
    public static final int mtrl_picker_fullscreen = 2131362721;
    public static final int mtrl_picker_header = 2131362722;
    public static final int mtrl_picker_header_selection_text = 2131362723;
    public static final int mtrl_picker_header_title_and_selection = 2131362724;
    public static final int mtrl_picker_header_toggle = 2131362725;
    public static final int mtrl_picker_text_input_date = 2131362726;
    public static final int mtrl_picker_text_input_range_end = 2131362727;
    public static final int mtrl_picker_text_input_range_start = 2131362728;
    public static final int mtrl_picker_title_text = 2131362729;
    public static final int multiply = 2131362730;
    public static final int myReported = 2131362731;
    public static final int myUserName = 2131362732;
    public static final int my_leave_balance_recyclerview = 2131362733;
    public static final int navigation_header_container = 2131362734;
    public static final int needSpace = 2131362735;
    /**
     * never is 2131362738 and none is 2131362745. Both are ids, not sentinels, and neither is
     * zero. A check for "no id" cannot use these names.
     */
    public static final int never = 2131362738;
    public static final int newMsg_notify = 2131362739;
    public static final int nextNugget = 2131362740;
    public static final int nextNuggetaudio = 2131362741;
    public static final int nextTask = 2131362742;
    public static final int none = 2131362745;
    public static final int normal = 2131362746;
    public static final int normal_time_layout = 2131362747;
    public static final int notes = 2131362748;
    public static final int notesArea = 2131362749;
    public static final int notesButton = 2131362750;
    public static final int notesTv = 2131362751;
    public static final int notes_layout = 2131362752;
    public static final int notification_background = 2131362753;
    public static final int notification_main_column = 2131362754;
    public static final int notification_main_column_container = 2131362755;
    /**
     * nuggetTitle (2131362757), nuggetTitle_ (2131362758) and nugget_title (2131362763) are three
     * different ids. The camel-case forms come first because 'T' is lower than '_'. nugget_title
     * is six values above nuggetTitle, with other names between them.
     */
    public static final int nuggetTitle = 2131362757;
    public static final int nuggetTitle_ = 2131362758;
    public static final int nuggetView = 2131362759;
    public static final int nugget_author_name = 2131362760;
    public static final int nugget_name = 2131362761;
    public static final int nugget_status = 2131362762;
    public static final int nugget_title = 2131362763;
    /**
     * off is 2131362764 and on is 2131362766, with okButton (2131362765) sorted between them. The
     * two are not an adjacent pair and carry no on/off meaning as numbers.
     */
    public static final int off = 2131362764;
    public static final int okButton = 2131362765;
    public static final int on = 2131362766;
    public static final int optionGroup = 2131362769;
    /**
     * option_1 to option_4 take 2131362770 to 2131362773, so option_n equals option_1 plus n − 1
     * for these four. The relation depends on every suffix being a single digit.
     */
    public static final int option_1 = 2131362770;
    public static final int option_2 = 2131362771;
    public static final int option_3 = 2131362772;
    public static final int option_4 = 2131362773;
    public static final int original = 2131362774;
    public static final int originalLayout = 2131362775;
    public static final int outline = 2131362776;
    public static final int packed = 2131362777;
    public static final int pager = 2131362778;
    public static final int panel = 2131362779;
    public static final int parallax = 2131362780;
    public static final int parent = 2131362781;
    public static final int parentPanel = 2131362782;
    public static final int parent_matrix = 2131362783;
    public static final int password_toggle = 2131362784;
    public static final int pauseButton = 2131362785;
    public static final int pauseIcon = 2131362786;
    public static final int pauseTask = 2131362787;
    public static final int pdfLayout = 2131362791;
    public static final int pdfProgressBar = 2131362792;
    public static final int pdfRenderView = 2131362793;
    public static final int pdfTitleTv = 2131362794;
    public static final int pdfWebView = 2131362795;
    public static final int pdf_attach_pin = 2131362796;
    public static final int pdf_attach_view = 2131362797;
    public static final int pdf_delete = 2131362798;
    public static final int pdf_progress_bar = 2131362799;
    public static final int pdf_size = 2131362800;
    public static final int pdf_title = 2131362801;
    public static final int percent = 2131362803;
    public static final int percentageEditText = 2131362804;
    public static final int percentagetCompletion = 2131362805;
    public static final int permissionMessage = 2131362806;
    public static final int permissionSettingTextView = 2131362807;
    public static final int photoCancelButton = 2131362808;
    public static final int photoOkButton = 2131362809;
    public static final int pin = 2131362810;
    public static final int place_autocomplete_clear_button = 2131362811;
    public static final int place_autocomplete_powered_by_google = 2131362812;
    public static final int place_autocomplete_prediction_primary_text = 2131362813;
    public static final int place_autocomplete_prediction_secondary_text = 2131362814;
    public static final int place_autocomplete_progress = 2131362815;
    public static final int place_autocomplete_search_button = 2131362816;
    public static final int place_autocomplete_search_input = 2131362817;
    public static final int place_autocomplete_separator = 2131362818;
    public static final int plannedStartDate = 2131362819;
    public static final int playButton = 2131362820;
    public static final int playIcon = 2131362821;
    public static final int play_pause_button = 2131362822;
    public static final int playbackSubtitle = 2131362823;
    public static final int playbackTimestamp = 2131362824;
    public static final int playbackTitle = 2131362825;
    public static final int playerControlView = 2131362826;
    public static final int playerSeekBar = 2131362827;
    public static final int playerTypeView = 2131362828;
    public static final int playerView = 2131362829;
    public static final int posterImageCarousel = 2131362831;
    public static final int prevNugget = 2131362832;
    public static final int prevNuggetaudio = 2131362833;
    public static final int prevTask = 2131362834;
    /**
     * The progress-prefixed names run from progress (2131362836), progressBar and progressLoading
     * to the five underscore names ending at progress_horizontal (2131362842). The camel-case ones
     * come first because 'B' and 'L' are lower than '_'.
     */
    public static final int primaryBorder = 2131362835;
    public static final int progress = 2131362836;
    public static final int progressBar = 2131362837;
    public static final int progressLoading = 2131362838;
    public static final int progress_cancel_button = 2131362839;
    public static final int progress_circular = 2131362840;
    public static final int progress_font_textview = 2131362841;
    public static final int progress_horizontal = 2131362842;
    public static final int projectNameTextView = 2131362843;
    public static final int qr_message_tv = 2131362844;
    public static final int question = 2131362845;
    public static final int quizContainer = 2131362846;
    public static final int quizFooter = 2131362847;
    public static final int quizFrameLayout = 2131362848;
    public static final int quizProgressBar = 2131362849;
    public static final int quiz_attempt_tv = 2131362850;
    public static final int quiz_deadline_tv = 2131362851;
    public static final int quiz_description_tv = 2131362852;
    public static final int quiz_instruction = 2131362853;
    public static final int quiz_instruction_tv = 2131362854;
    public static final int quiz_instruction_view = 2131362855;
    public static final int quiz_result_footer = 2131362856;
    public static final int quiz_result_view = 2131362857;
    public static final int quiz_scroll_view = 2131362858;
    public static final int quiz_start_button = 2131362859;
    public static final int quiz_time_limit_tv = 2131362860;
    public static final int quiz_title = 2131362861;
    public static final int radio = 2131362862;
    public static final int radio_button_quiz_image_option_view = 2131362863;
    public static final int random_mcq = 2131362864;
    public static final int ratingQuestion = 2131362865;
    public static final int ratingSliderView = 2131362866;
    public static final int received_layout = 2131362868;
    public static final int received_message_videoLayout = 2131362869;
    public static final int received_msg_video_thumbnail_sdv = 2131362870;
    public static final int recycler_view = 2131362871;
    public static final int recyclerview = 2131362872;
    public static final int regular = 2131362873;
    public static final int relativeLayout = 2131362874;
    public static final int remarkAuthorName = 2131362875;
    public static final int remarkCancel = 2131362876;
    public static final int remarkEditText = 2131362877;
    public static final int remarkSave = 2131362878;
    public static final int remarkTaskTitle = 2131362879;
    public static final int remarkThumbnail = 2131362880;
    public static final int remarkTimeStamp = 2131362881;
    public static final int remarkTypeIcon = 2131362882;
    public static final int reportRowll = 2131362883;
    public static final int right = 2131362886;
    public static final int right_icon = 2131362887;
    public static final int right_image_view = 2131362888;
    public static final int right_side = 2131362889;
    /**
     * The names from rlAttachments to rlUser form 35 constants with consecutive values, 2131362890
     * to 2131362924. rlPauseBtnLayout, rlPdfAttachmentLayout, rlPlay and rlPlayBtnLayout follow
     * lowercase letter order after the shared "rlP".
     */
    public static final int rlAttachments = 2131362890;
    public static final int rlBookmark = 2131362891;
    public static final int rlBookmarkLayout = 2131362892;
    public static final int rlCheckInHeader = 2131362893;
    public static final int rlComments = 2131362894;
    public static final int rlCommentsLayout = 2131362895;
    public static final int rlDownloadLayout = 2131362896;
    public static final int rlFormContent = 2131362897;
    public static final int rlFormListItem = 2131362898;
    public static final int rlImage = 2131362899;
    public static final int rlItem = 2131362900;
    public static final int rlKioskCheckInHeader = 2131362901;
    public static final int rlLeaveApplicationContent = 2131362902;
    public static final int rlLikeLayout = 2131362903;
    public static final int rlLikes = 2131362904;
    public static final int rlMinMaxPercents = 2131362905;
    public static final int rlNotes = 2131362906;
    public static final int rlNotesLayout = 2131362907;
    public static final int rlOrderNumber = 2131362908;
    public static final int rlPauseBtnLayout = 2131362909;
    public static final int rlPdfAttachmentLayout = 2131362910;
    public static final int rlPlay = 2131362911;
    public static final int rlPlayBtnLayout = 2131362912;
    public static final int rlPlayerControlsLayout = 2131362913;
    public static final int rlPlayerThumbnailContainer = 2131362914;
    public static final int rlRoot = 2131362915;
    public static final int rlSeekBarLayout = 2131362916;
    public static final int rlServiceCheckInHeader = 2131362917;
    public static final int rlSignature = 2131362918;
    public static final int rlSvc = 2131362919;
    public static final int rlThumbnail = 2131362920;
    public static final int rlThumbnailLayout = 2131362921;
    public static final int rlTurbo = 2131362922;
    public static final int rlType = 2131362923;
    public static final int rlUser = 2131362924;
    public static final int roleLayout = 2131362925;
    public static final int root = 2131362926;
    public static final int rounded = 2131362927;
    public static final int row_course_parent_layout = 2131362928;
    public static final int row_doc_parent_layout = 2131362929;
    public static final int row_index_key = 2131362930;
    /**
     * The names from rvChatList to rvUsersList form 19 constants with consecutive values,
     * 2131362932 to 2131362950. rv_shift_detail_user_list follows at 2131362951 because '_' sorts
     * after the uppercase letters.
     */
    public static final int rvChatList = 2131362932;
    public static final int rvColorPicker = 2131362933;
    public static final int rvComments = 2131362934;
    public static final int rvContactsList = 2131362935;
    public static final int rvFeed = 2131362936;
    public static final int rvGroupsList = 2131362937;
    public static final int rvImages = 2131362938;
    public static final int rvIssueProgress = 2131362939;
    public static final int rvItems = 2131362940;
    public static final int rvLaborType = 2131362941;
    public static final int rvLeaderBoard = 2131362942;
    public static final int rvList = 2131362943;
    public static final int rvMediaList = 2131362944;
    public static final int rvRemarks = 2131362945;
    public static final int rvSearchList = 2131362946;
    public static final int rvSlider = 2131362947;
    public static final int rvTaskImages = 2131362948;
    public static final int rvTaskStatusList = 2131362949;
    public static final int rvUsersList = 2131362950;
    public static final int rv_shift_detail_user_list = 2131362951;
    public static final int satellite = 2131362952;
    public static final int save_non_transition_alpha = 2131362953;
    public static final int save_overlay_view = 2131362954;
    public static final int sbAudio = 2131362955;
    public static final int sbPercent = 2131362956;
    public static final int scale = 2131362957;
    public static final int screen = 2131362958;
    public static final int scrollIndicatorDown = 2131362960;
    public static final int scrollIndicatorUp = 2131362961;
    public static final int scrollView = 2131362962;
    public static final int scrollable = 2131362963;
    public static final int sdv_shift_detail_user_avatar = 2131362964;
    public static final int searchView = 2131362965;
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
    /**
     * seekBar (2131362976), seekBarSurvey (2131362977), seekBarView (2131362978), seek_bar
     * (2131362979) and seekbar (2131362980) are five separate ids. The order is set by 'B' < '_' <
     * 'b' at the fifth character, and a prefix sorts ahead of a longer name.
     */
    public static final int seekBar = 2131362976;
    public static final int seekBarSurvey = 2131362977;
    public static final int seekBarView = 2131362978;
    public static final int seek_bar = 2131362979;
    public static final int seekbar = 2131362980;
    public static final int seenIndicator = 2131362981;
    public static final int select_dialog_listview = 2131362982;
    public static final int select_user_icon_iv = 2131362984;
    public static final int select_user_icon_tv = 2131362985;
    public static final int selected = 2131362986;
    public static final int selected_album = 2131362987;
    public static final int send_commentView = 2131362989;
    public static final int sentTaskView = 2131362990;
    public static final int sent_layout = 2131362991;
    public static final int sent_msg_video_frame_layout = 2131362992;
    public static final int sent_msg_video_thumbnail_sdv = 2131362993;
    public static final int shareView = 2131362994;
    public static final int share_nugget_layout = 2131362995;
    public static final int shiftDetailLayout = 2131362996;
    public static final int shiftDetailView = 2131362997;
    public static final int shift_break_duration_layout = 2131362998;
    public static final int shift_detail_notes = 2131362999;
    public static final int shift_duration_layout = 2131363000;
    public static final int shortcut = 2131363001;
    public static final int showCustom = 2131363002;
    public static final int showHome = 2131363003;
    public static final int showTitle = 2131363004;
    public static final int signatureView = 2131363005;
    public static final int simpleExoPlayerView = 2131363006;
    public static final int simple_drawee_quiz_image_option_view = 2131363007;
    public static final int singleLetter = 2131363011;
    public static final int size = 2131363012;
    public static final int slide = 2131363014;
    public static final int slide_over = 2131363015;
    public static final int smallLabel = 2131363017;
    public static final int snackbar_action = 2131363018;
    public static final int snackbar_text = 2131363019;
    public static final int snapButton = 2131363021;
    public static final int spCnt = 2131363024;
    public static final int spDate = 2131363025;
    public static final int spacer = 2131363026;
    public static final int spherical_view = 2131363027;
    public static final int spinnerLayout = 2131363028;
    public static final int split_action_bar = 2131363029;
    public static final int spread = 2131363030;
    public static final int spread_inside = 2131363031;
    public static final int src_atop = 2131363034;
    public static final int src_in = 2131363035;
    public static final int src_over = 2131363036;
    public static final int standard = 2131363037;
    public static final int start = 2131363038;
    public static final int startTask = 2131363039;
    public static final int startTimeLayout = 2131363040;
    public static final int status_bar_latest_event_content = 2131363041;
    public static final int storagePermissionLayout = 2131363042;
    public static final int stretch = 2131363043;
    public static final int submenuarrow = 2131363044;
    public static final int submit_area = 2131363045;
    /**
     * surfaceView (2131363047) and surface_view (2131363048) differ only in how the word break is
     * written. They are distinct ids one apart.
     */
    public static final int surfaceView = 2131363047;
    public static final int surface_view = 2131363048;
    public static final int surveyBackButton = 2131363049;
    public static final int surveyFooter = 2131363050;
    public static final int surveyFrameLayout = 2131363051;
    public static final int surveyList = 2131363052;
    public static final int surveyProgressBar = 2131363053;
    public static final int surveyView = 2131363054;
    public static final int svNotes = 2131363055;
    public static final int swipeRefresh = 2131363057;
    public static final int swipe_left = 2131363058;
    public static final int swipe_right = 2131363059;
    public static final int swipeableView = 2131363060;
    public static final int tabMode = 2131363061;
    public static final int tablayout = 2131363063;
    /**
     * The tag_ names form nine constants with consecutive values, from tag_accessibility_actions
     * at 2131363064 to tag_unhandled_key_listeners at 2131363072.
     */
    public static final int tag_accessibility_actions = 2131363064;
    public static final int tag_accessibility_clickable_spans = 2131363065;
    public static final int tag_accessibility_heading = 2131363066;
    public static final int tag_accessibility_pane_title = 2131363067;
    public static final int tag_screen_reader_focusable = 2131363068;
    public static final int tag_state_description = 2131363069;
    public static final int tag_transition_group = 2131363070;
    public static final int tag_unhandled_key_event_manager = 2131363071;
    public static final int tag_unhandled_key_listeners = 2131363072;
    /**
     * tags_blue to tags_yellow take 2131363073 to 2131363076. tgBlue to tgYellow take 2131363115
     * to 2131363118, which is 42 higher for each matching colour. Each spelling is its own set of
     * ids.
     */
    public static final int tags_blue = 2131363073;
    public static final int tags_green = 2131363074;
    public static final int tags_purple = 2131363075;
    public static final int tags_yellow = 2131363076;
    public static final int task = 2131363078;
    public static final int taskCardView = 2131363079;
    public static final int taskDetailView = 2131363080;
    public static final int taskFooter = 2131363081;
    public static final int taskFrameLayout = 2131363082;
    public static final int taskLaborAddView = 2131363083;
    public static final int taskProgressBar = 2131363084;
    public static final int taskRemarkAddView = 2131363085;
    public static final int taskRemarkView = 2131363086;
    public static final int task_label = 2131363087;
    public static final int terrain = 2131363090;
    public static final int test_checkbox_android_button_tint = 2131363091;
    public static final int test_checkbox_app_button_tint = 2131363092;
    public static final int test_radiobutton_android_button_tint = 2131363093;
    public static final int test_radiobutton_app_button_tint = 2131363094;
    /**
     * text (2131363095), text2 (2131363096) and textAnswer (2131363097) sort in that order because
     * a prefix comes first and '2' (50) is lower than 'A' (65).
     */
    public static final int text = 2131363095;
    public static final int text2 = 2131363096;
    public static final int textAnswer = 2131363097;
    public static final int textQuestion = 2131363099;
    public static final int textSpacerNoButtons = 2131363100;
    public static final int textSpacerNoTitle = 2131363101;
    public static final int textView2 = 2131363104;
    public static final int text_input_end_icon = 2131363106;
    public static final int text_input_start_icon = 2131363107;
    public static final int textinput_counter = 2131363108;
    public static final int textinput_error = 2131363109;
    public static final int textinput_helper_text = 2131363110;
    public static final int textinput_placeholder = 2131363111;
    public static final int textinput_prefix_text = 2131363112;
    public static final int textinput_suffix_text = 2131363113;
    public static final int texture_view = 2131363114;
    public static final int tgBlue = 2131363115;
    public static final int tgGreen = 2131363116;
    public static final int tgPurple = 2131363117;
    public static final int tgYellow = 2131363118;
    public static final int threeLetters = 2131363119;
    public static final int thumbnail = 2131363120;
    /**
     * The order time, timeMask, timeStamp, timeTextView, time_header, timestamp, timestamp_ runs
     * from 2131363121 to 2131363127. timeStamp (2131363123) and timestamp (2131363126) differ only
     * in the case of 'S' and are three apart.
     */
    public static final int time = 2131363121;
    public static final int timeMask = 2131363122;
    public static final int timeStamp = 2131363123;
    public static final int timeTextView = 2131363124;
    public static final int time_header = 2131363125;
    public static final int timestamp = 2131363126;
    public static final int timestamp_ = 2131363127;
    /**
     * title is 2131363130, three above timestamp_ (2131363127). The values 2131363128 and
     * 2131363129 belong to no name here.
     */
    public static final int title = 2131363130;
    public static final int titleDividerNoCustom = 2131363131;
    public static final int title_template = 2131363134;
    public static final int tlShare = 2131363135;
    public static final int tlTasks = 2131363136;
    public static final int tool_label = 2131363138;
    public static final int toolbar = 2131363139;
    public static final int toolbarTv = 2131363140;
    public static final int toolsList = 2131363141;
    public static final int top = 2131363142;
    public static final int topAppBar = 2131363143;
    public static final int topPanel = 2131363144;
    public static final int topView = 2131363145;
    public static final int top_toolbar = 2131363146;
    public static final int total_time_layout = 2131363147;
    public static final int touch_outside = 2131363148;
    public static final int training = 2131363149;
    public static final int transition_current_scene = 2131363150;
    public static final int transition_layout_save = 2131363151;
    public static final int transition_position = 2131363152;
    public static final int transition_scene_layoutid_cache = 2131363153;
    public static final int transition_transform = 2131363154;
    public static final int trimModeLength = 2131363155;
    public static final int trimModeLine = 2131363156;
    /**
     * The names from tvAddAnother to tvYes form 241 constants with consecutive values, 2131363157
     * to 2131363397. This is the longest unbroken run in the class.
     */
    public static final int tvAddAnother = 2131363157;
    public static final int tvAddImageLabel = 2131363158;
    public static final int tvAddLaborLabel = 2131363159;
    public static final int tvAddRemarkLabel = 2131363160;
    public static final int tvAddress = 2131363161;
    public static final int tvAddressLabel = 2131363162;
    public static final int tvAllShiftDay = 2131363163;
    public static final int tvAllShiftEmployeeCount = 2131363164;
    public static final int tvAllShiftLocation = 2131363165;
    public static final int tvApprove = 2131363166;
    public static final int tvAssignShift = 2131363167;
    public static final int tvAudio = 2131363168;
    public static final int tvAuthorName = 2131363169;
    public static final int tvBeaconName = 2131363170;
    public static final int tvBeaconScanning = 2131363171;
    public static final int tvBody = 2131363172;
    public static final int tvBookmarkCount = 2131363173;
    public static final int tvCamera = 2131363174;
    public static final int tvCancel = 2131363175;
    public static final int tvCheckInDate = 2131363176;
    public static final int tvCheckInMsg = 2131363177;
    public static final int tvCheckInOrderNumber = 2131363178;
    public static final int tvCheckInOutAnyway = 2131363179;
    public static final int tvCheckInProjectName = 2131363180;
    public static final int tvCheckInSvc = 2131363181;
    public static final int tvCheckInTime = 2131363182;
    public static final int tvCheckInTurbo = 2131363183;
    public static final int tvCheckOut = 2131363184;
    public static final int tvClear = 2131363185;
    public static final int tvClockInOutTime = 2131363186;
    public static final int tvClose = 2131363187;
    public static final int tvCloseIssue = 2131363188;
    public static final int tvComment = 2131363189;
    public static final int tvCommentCount = 2131363190;
    public static final int tvCommentLabel = 2131363191;
    public static final int tvContinue = 2131363192;
    public static final int tvCopy = 2131363193;
    public static final int tvCreatedAt = 2131363194;
    public static final int tvCritical = 2131363195;
    public static final int tvCurrentDuration = 2131363196;
    public static final int tvCurrentPage = 2131363197;
    public static final int tvDate = 2131363198;
    public static final int tvDateLabel = 2131363199;
    public static final int tvDateTime = 2131363200;
    public static final int tvDay = 2131363201;
    public static final int tvDeadline = 2131363202;
    public static final int tvDelete = 2131363203;
    public static final int tvDepartment = 2131363204;
    public static final int tvDepartmentLabel = 2131363205;
    public static final int tvDepartmentName = 2131363206;
    public static final int tvDescription = 2131363207;
    public static final int tvDesignation = 2131363208;
    public static final int tvDoNotSubmit = 2131363209;
    public static final int tvDownloadCount = 2131363210;
    public static final int tvDrop = 2131363211;
    public static final int tvDropShiftText = 2131363212;
    public static final int tvDropText = 2131363213;
    public static final int tvDropTitle = 2131363214;
    public static final int tvDuration = 2131363215;
    public static final int tvDurationLabel = 2131363216;
    public static final int tvEdit = 2131363217;
    public static final int tvEmptyFeed = 2131363218;
    public static final int tvEmptyList = 2131363219;
    public static final int tvEndShift = 2131363220;
    public static final int tvEndShiftLabel = 2131363221;
    public static final int tvEndShiftMessage = 2131363222;
    public static final int tvEndTime = 2131363223;
    public static final int tvEndTimeLabel = 2131363224;
    public static final int tvError = 2131363225;
    public static final int tvEventName = 2131363226;
    /**
     * tvFirstPlacePoints is 2131363227, tvSecondPlacePoints is 2131363333 and tvThirdPlacePoints
     * is 2131363368. The spacing follows spelling, not rank, so no fixed step leads from one place
     * to the next.
     */
    public static final int tvFirstPlacePoints = 2131363227;
    public static final int tvFirstPlaceUserName = 2131363228;
    public static final int tvFormDate = 2131363229;
    public static final int tvFormName = 2131363230;
    public static final int tvFromToDate = 2131363231;
    public static final int tvGallery = 2131363232;
    public static final int tvGroupName = 2131363233;
    public static final int tvGroupTabName = 2131363234;
    public static final int tvHigh = 2131363235;
    public static final int tvImage = 2131363236;
    public static final int tvIncidentType = 2131363237;
    public static final int tvInfoMessage = 2131363238;
    public static final int tvInfoTitle = 2131363239;
    public static final int tvIssueLocation = 2131363240;
    public static final int tvIssueSeverity = 2131363241;
    public static final int tvIssueStatus = 2131363242;
    public static final int tvIssueStatusLabel = 2131363243;
    public static final int tvIssueTitle = 2131363244;
    public static final int tvIssueType = 2131363245;
    public static final int tvKioskLastEventTime = 2131363246;
    public static final int tvLabel = 2131363247;
    public static final int tvLabel1 = 2131363248;
    public static final int tvLabelMax = 2131363249;
    public static final int tvLabelMin = 2131363250;
    public static final int tvLaborType = 2131363251;
    public static final int tvLastCheckedInProjectName = 2131363252;
    public static final int tvLastCheckedInTime = 2131363253;
    public static final int tvLastEventTitle = 2131363254;
    public static final int tvLastMessage = 2131363255;
    public static final int tvLeaveStatus = 2131363256;
    public static final int tvLikeCount = 2131363257;
    public static final int tvLoadMoreError = 2131363258;
    public static final int tvLoaderText = 2131363259;
    public static final int tvLoading = 2131363260;
    public static final int tvLoadingText = 2131363261;
    public static final int tvLocation = 2131363262;
    public static final int tvLocationLabel = 2131363263;
    public static final int tvLow = 2131363264;
    public static final int tvMask = 2131363265;
    public static final int tvMedium = 2131363266;
    public static final int tvMessage = 2131363267;
    public static final int tvMore = 2131363268;
    public static final int tvMuteUnMute = 2131363269;
    public static final int tvName = 2131363270;
    public static final int tvNegativeBtn = 2131363271;
    public static final int tvNo = 2131363272;
    public static final int tvNoData = 2131363273;
    public static final int tvNoGroups = 2131363274;
    public static final int tvNoGroupsFound = 2131363275;
    public static final int tvNoImages = 2131363276;
    public static final int tvNoList = 2131363277;
    public static final int tvNoRemarks = 2131363278;
    public static final int tvNoStatus = 2131363279;
    public static final int tvNoUsers = 2131363280;
    public static final int tvNoUsersFound = 2131363281;
    public static final int tvNotes = 2131363282;
    public static final int tvNotesLabel = 2131363283;
    public static final int tvNotesWordCount = 2131363284;
    public static final int tvOk = 2131363285;
    public static final int tvOpenAttachment = 2131363286;
    public static final int tvOption = 2131363287;
    public static final int tvOptionalField = 2131363288;
    public static final int tvOrderNumber = 2131363289;
    /**
     * tvPDF (2131363290), tvPageNo (2131363291) and tvPdf (2131363292) sort in that order because
     * 'D' (68) < 'a' (97) < 'd' (100) at the fourth character. tvPDF and tvPdf differ only by
     * case.
     */
    public static final int tvPDF = 2131363290;
    public static final int tvPageNo = 2131363291;
    public static final int tvPdf = 2131363292;
    public static final int tvPdfName = 2131363293;
    public static final int tvPdfSize = 2131363294;
    public static final int tvPercent = 2131363295;
    public static final int tvPercentComplete = 2131363296;
    public static final int tvPhotoFromGallery = 2131363297;
    public static final int tvPlaybackSubtitle = 2131363298;
    public static final int tvPlaybackTimestamp = 2131363299;
    public static final int tvPlaybackTitle = 2131363300;
    public static final int tvPlaylistTitle = 2131363301;
    public static final int tvPopupMessage = 2131363302;
    public static final int tvPopupTitle = 2131363303;
    /**
     * tvPositive (2131363304) and tvPositiveBtn (2131363305) are separate ids, the shorter sorting
     * first. tvNegativeBtn (2131363271) sits 34 below tvPositiveBtn, so the two Btn names are not
     * adjacent.
     */
    public static final int tvPositive = 2131363304;
    public static final int tvPositiveBtn = 2131363305;
    public static final int tvPreview = 2131363306;
    public static final int tvProceed = 2131363307;
    public static final int tvProgressMessage = 2131363308;
    public static final int tvProgressTitle = 2131363309;
    public static final int tvProgressUserAction = 2131363310;
    public static final int tvPullRefreshIndicator = 2131363311;
    public static final int tvQuestion = 2131363312;
    public static final int tvQuizResultOk = 2131363313;
    public static final int tvQuizResultRetry = 2131363314;
    public static final int tvQuizRetryMessage = 2131363315;
    public static final int tvRecordAudio = 2131363316;
    public static final int tvReject = 2131363317;
    public static final int tvRemarkLabel = 2131363318;
    public static final int tvRemarkedOn = 2131363319;
    public static final int tvRemarks = 2131363320;
    public static final int tvRemoveAll = 2131363321;
    public static final int tvReportedOn = 2131363322;
    public static final int tvReportedOnLabel = 2131363323;
    public static final int tvRequestName = 2131363324;
    public static final int tvResolvedBy = 2131363325;
    public static final int tvRetry = 2131363326;
    public static final int tvRole = 2131363327;
    public static final int tvRoleLabel = 2131363328;
    public static final int tvSave = 2131363329;
    public static final int tvScheduledOnLabel = 2131363330;
    public static final int tvSearchLabel = 2131363331;
    public static final int tvSearchText = 2131363332;
    public static final int tvSecondPlacePoints = 2131363333;
    public static final int tvSecondPlaceUserName = 2131363334;
    public static final int tvSelect = 2131363335;
    public static final int tvSelectDueDate = 2131363336;
    public static final int tvSelectDueDateLabel = 2131363337;
    public static final int tvSelectOrderNumber = 2131363338;
    public static final int tvSelectProject = 2131363339;
    public static final int tvSelectSvc = 2131363340;
    public static final int tvSelectTurbo = 2131363341;
    public static final int tvSelectUser = 2131363342;
    public static final int tvSend = 2131363343;
    public static final int tvServiceLastCheckedInTime = 2131363344;
    public static final int tvSettings = 2131363345;
    public static final int tvSettingsMsg = 2131363346;
    public static final int tvSeverity = 2131363347;
    public static final int tvSeverityLabel = 2131363348;
    public static final int tvShiftDate = 2131363349;
    public static final int tvShiftDay = 2131363350;
    public static final int tvSlider = 2131363351;
    public static final int tvStartDate = 2131363352;
    public static final int tvStartShift = 2131363353;
    public static final int tvStartTime = 2131363354;
    public static final int tvStartTimeLabel = 2131363355;
    public static final int tvStartedAtLabel = 2131363356;
    public static final int tvStatus = 2131363357;
    public static final int tvStatusText = 2131363358;
    public static final int tvSubmit = 2131363359;
    public static final int tvSubmitSurvey = 2131363360;
    public static final int tvSubmitterName = 2131363361;
    public static final int tvSvc = 2131363362;
    public static final int tvTabName = 2131363363;
    public static final int tvTakePhoto = 2131363364;
    public static final int tvTakeVideo = 2131363365;
    public static final int tvTaskTitle = 2131363366;
    public static final int tvText = 2131363367;
    public static final int tvThirdPlacePoints = 2131363368;
    public static final int tvThirdPlaceUserName = 2131363369;
    public static final int tvTime = 2131363370;
    public static final int tvTimer = 2131363371;
    public static final int tvTimestamp = 2131363372;
    public static final int tvTitle = 2131363373;
    public static final int tvToolbarTitle = 2131363374;
    public static final int tvTotalDuration = 2131363375;
    public static final int tvTranslate = 2131363376;
    public static final int tvTryLater = 2131363377;
    public static final int tvTurbo = 2131363378;
    public static final int tvTurboCharger = 2131363379;
    public static final int tvTurnOn = 2131363380;
    public static final int tvType = 2131363381;
    public static final int tvTypeLabel = 2131363382;
    public static final int tvUploadedBy = 2131363383;
    public static final int tvUploadedOn = 2131363384;
    public static final int tvUser = 2131363385;
    public static final int tvUserDepartment = 2131363386;
    public static final int tvUserDesignation = 2131363387;
    public static final int tvUserDetail = 2131363388;
    public static final int tvUserName = 2131363389;
    public static final int tvUserRank = 2131363390;
    public static final int tvUserScore = 2131363391;
    public static final int tvUserTabName = 2131363392;
    public static final int tvVideo = 2131363393;
    public static final int tvVideoFromGallery = 2131363394;
    public static final int tvViewHistory = 2131363395;
    public static final int tvWordCount = 2131363396;
    public static final int tvYes = 2131363397;
    /**
     * tv_deactive_message is 2131363398, one above tvYes. The tv_ names that follow run
     * consecutively to tv_shift_user_count at 2131363412, after every camel-case tv name.
     */
    public static final int tv_deactive_message = 2131363398;
    public static final int tv_leave_type = 2131363399;
    public static final int tv_qr_location = 2131363400;
    public static final int tv_read_more = 2131363401;
    public static final int tv_shift_break_duration = 2131363402;
    public static final int tv_shift_detail_actual_start_end = 2131363403;
    public static final int tv_shift_detail_status = 2131363404;
    public static final int tv_shift_detail_user_clockin_out = 2131363405;
    public static final int tv_shift_detail_user_name = 2131363406;
    public static final int tv_shift_duration = 2131363407;
    public static final int tv_shift_location = 2131363408;
    public static final int tv_shift_mask = 2131363409;
    public static final int tv_shift_staff = 2131363410;
    public static final int tv_shift_timing = 2131363411;
    public static final int tv_shift_user_count = 2131363412;
    public static final int typeContainer = 2131363414;
    public static final int typeIcon = 2131363415;
    /**
     * unchecked holds 2131363416, far above checked. Like the other words in this class, it is
     * only an identifier and cannot serve as a boolean state.
     */
    public static final int unchecked = 2131363416;
    public static final int uniform = 2131363417;
    public static final int unlabeled = 2131363418;
    public static final int up = 2131363419;
    public static final int uploadImage = 2131363420;
    public static final int useLogo = 2131363421;
    public static final int userAvatar = 2131363422;
    public static final int userDesignation = 2131363423;
    public static final int userListRow = 2131363424;
    public static final int userName = 2131363425;
    public static final int usersAutoComplete = 2131363426;
    /**
     * The names from vCircle to vUserTabIndicator form nine constants with consecutive values,
     * 2131363427 to 2131363435.
     */
    public static final int vCircle = 2131363427;
    public static final int vColorPicker = 2131363428;
    public static final int vGroupTabIndicator = 2131363429;
    public static final int vIndicator = 2131363430;
    public static final int vLine = 2131363431;
    public static final int vSeenUnseen = 2131363432;
    public static final int vSeverity = 2131363433;
    public static final int vStrip = 2131363434;
    public static final int vUserTabIndicator = 2131363435;
    /**
     * vertical is 2131363439, four above vUserTabIndicator (2131363435). The values 2131363436 to
     * 2131363438 belong to no constant here.
     */
    public static final int vertical = 2131363439;
    public static final int verticalViewLikeButton = 2131363440;
    public static final int videoPlayer = 2131363441;
    public static final int videoView = 2131363442;
    public static final int video_current_time = 2131363444;
    public static final int video_duration = 2131363445;
    public static final int video_play_button = 2131363447;
    public static final int video_title = 2131363449;
    public static final int view1 = 2131363451;
    public static final int view2 = 2131363452;
    public static final int view3 = 2131363453;
    public static final int viewImages = 2131363454;
    public static final int viewOverlay = 2131363455;
    public static final int viewPager = 2131363456;
    public static final int view_offset_helper = 2131363457;
    /**
     * visible holds 2131363459. It is an id, not a visibility value, and it equals neither gone
     * nor invisible.
     */
    public static final int visible = 2131363459;
    public static final int vpShare = 2131363460;
    public static final int vpTasks = 2131363461;
    public static final int webview_quiz_result = 2131363463;
    public static final int when_playing = 2131363464;
    public static final int wide = 2131363465;
    public static final int withText = 2131363466;
    public static final int withinBounds = 2131363467;
    public static final int wordCount = 2131363468;
    /**
     * wrap (2131363469) and wrap_content (2131363470) are separate ids. The shorter name sorts
     * first.
     */
    public static final int wrap = 2131363469;
    public static final int wrap_content = 2131363470;
    public static final int wvForm = 2131363471;
    public static final int youtube_button = 2131363472;
    public static final int youtube_player_view = 2131363473;
    public static final int zero_corner_chip = 2131363474;
    /**
     * zoom holds the largest value, 2131363475, so the ascending order holds through the last
     * line. Every value is positive, and 2147483647 − 2131363475 = 16120172, so adding 16120173 or
     * more to this value overflows int.
     */
    public static final int zoom = 2131363475;
}
