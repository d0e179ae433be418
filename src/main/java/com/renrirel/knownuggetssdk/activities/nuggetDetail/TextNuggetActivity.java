/*
 * Shows one text nugget in detail: a header, thumbnail, tags and HTML notes with hotword
 * substitution, plus actions to like, bookmark, save offline, acknowledge and comment. onCreate
 * reads the Nugget and author from the intent extras and finishes at once if either the extras or
 * the nugget is missing. Otherwise it binds views and runs its setup steps in a fixed order. Like
 * and comment counts arrive through NuggetCountTracker callbacks. Comments load in pages of 10
 * through Helper and then stay live through a Firebase child listener, and both feed the shared
 * commentItems list, which sortComments keeps newest first. onDestroy removes the tracker
 * listeners, the comments listener and any pending handler callbacks.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.CommentListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gujun.android.taggroup.TagGroup;

/**
 * Implements View.OnClickListener so the action layouts can route taps through one onClick switch.
 * Implements NuggetCountTracker.CountListener to receive live like and comment counts once
 * loadClassification has attached a tracker.
 */
public class TextNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, NuggetCountTracker.CountListener {

    /**
     * Read from the "author" extra. Its avatar is the fallback image when the nugget's thumbnail
     * is an empty string, both for display and for offline save.
     */
    private User author;

    private ImageView commentIcon;

    private SimpleDraweeView thumbnailView;
    private TextView titleView;
    private TextView timestampView;
    private TextView likeCountView;
    private TextView authorNameView;
    private NuggetDatabaseHelper offlineDbHelper;
    private CommentListAdapter commentAdapter;

    /**
     * Set by attachCommentsListener and cleared of its listener by detachCommentsListener, both
     * before each reattach and in onDestroy.
     */
    private DatabaseReference commentsRef;
    /**
     * The live listener that attachCommentsListener attaches. Keeping the reference lets it be
     * removed later.
     */
    private ChildEventListener commentsListener;

    /**
     * Stays empty unless createImageDirectory finds mounted storage and the "type" extra is TXT.
     * saveOfflineNugget builds the recorded image path from it.
     */
    private String imageDirectory = "";
    /**
     * Appended to each recorded image file name. With key "abc" and this value at 0, the name
     * becomes abc_0img.jpg.
     */
    private int imageCount = 0;
    private Nugget nugget;
    /**
     * Taken from the "classificationType" extra, defaulting to an empty string. When it is empty,
     * no like tracker is created.
     */
    private String classificationType;

    private RelativeLayout bookmarkLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout commentsLayout;
    private RelativeLayout notesLayout;
    private RelativeLayout likeLayout;

    private ImageView bookmarkIcon;
    private ImageView downloadIcon;
    private ImageView likeIcon;

    private TextView commentCountView;
    private TextView notesView;

    /**
     * Set once a page returns fewer than 10 comments, or once no commenters resolve. The scroll
     * listener stops paging while it is true.
     */
    private boolean allCommentsLoaded;
    /**
     * True from the start of loadMoreComments until its result is merged. It stops the scroll
     * listener from firing a second overlapping request.
     */
    private boolean isLoadingMoreComments;
    /**
     * Kept in a field so the OK handler can cancel the dialog that was just shown.
     */
    private AlertDialog permissionDialog;
    /**
     * Created only when loadClassification has both a classification and a nugget key. Otherwise
     * it stays null, and releaseLikeManager skips it.
     */
    private NuggetCountTracker likeManager;


    private LinearLayout tagLayout;
    private TagGroup tagGroup;
    private ListView commentsList;
    private Button acknowledgeButton;
    /**
     * Kept so that setup steps after onCreate's null checks can read further extras. It is
     * non-null whenever those steps run.
     */
    private Bundle intentExtras;
    private boolean isLiked;
    private Toolbar toolbar7;
    private boolean isBookmarked;

    private boolean isAcknowledged;

    /**
     * Each of these three debounce timestamps stores SystemClock.elapsedRealtime in milliseconds,
     * so changes to the wall clock do not affect them.
     */
    private long lastCommentClickTime = 0;
    private long lastLikeClickTime = 0;
    private long lastAcknowledgeClickTime = 0;


    /**
     * The single list shared by the first page, later pages and the live listener. Each
     * CommentListAdapter is built over this same list, so notifyDataSetChanged reflects changes
     * made in place.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();

    /**
     * Its pending callbacks and messages are cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Fetches the next 10 comments older than the last item in commentItems. Because the list is
     * sorted newest first, the last item is the oldest one loaded. The list must not be empty,
     * since the cursor is read from get(size() - 1). The scroll listener only calls this after a
     * first page has loaded.
     */
    public void loadMoreComments() {
        // Raised before the request goes out, so any further idle scroll events are ignored until
        // the merge below lowers it again.
        isLoadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) {
                final ArrayList<Comment> comments = task.getResult();
                final int fetchedCount = comments.size();
                // The page can include comments that share the cursor's createdAt, and these are
                // already in the list. Walking backwards lets remove(i) run without shifting the
                // indexes still to be visited.
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.get(i).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()) {
                        comments.remove(i);
                    }
                }
                // Resolves the author of each remaining comment. getCommentListItems then pairs
                // each comment with its user to build a list item.
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        ArrayList<User> commentedPeople = (ArrayList<User>) task.getResult();

                        // A page shorter than 10, counted before the cursor comment is dropped, is
                        // the last one. For example, 7 items sets allCommentsLoaded, and the scroll
                        // listener then stops asking for more.
                        if (fetchedCount < 10) {
                            allCommentsLoaded = true;
                        }

                        for (CommentListItem c : Helper.getCommentListItems(comments, commentedPeople)) {
                            commentItems.add(c);
                        }

                        // Sorting after appending keeps the merged list newest first, whatever
                        // order the page arrived in.
                        sortComments();

                        // The adapter already wraps commentItems, so a notify is enough and no new
                        // adapter is needed.
                        commentAdapter.notifyDataSetChanged();
                        isLoadingMoreComments = false;

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * A text nugget opened here has no playlist, so the base class gets null.
     */
    @Override
    protected Nugget getPlaylistNugget() {
        return null;
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }

    /**
     * The layout stays disabled until the stored bookmark state arrives. This stops a tap from
     * toggling against the provisional isBookmarked value that readBookmarkFlags took from the
     * extras. continueWith runs this callback whether the lookup succeeded or failed.
     */
    public void loadBookmarkState() {
        bookmarkLayout.setEnabled(false);
        bookmarkLayout.setOnClickListener(this);
        BookmarkActions.BookmarkManager.isBookmarked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                bookmarkLayout.setEnabled(true);
                if (task.getResult()) {
                    bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
                    isBookmarked = true;

                } else {
                    bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);

                    isBookmarked = false;
                }
                return null;
            }
        });
    }

    /**
     * There are three cases. If the nugget carries a positive feedAgreedAt, that timestamp is
     * passed with the flag false. Otherwise 0 is passed together with the current isAcknowledged
     * value; the two inner branches differ only in that flag. acknowledgeNugget sets feedAgreedAt,
     * so bookmarking after an acknowledgement takes the first case.
     */
    public void addBookmark() {
        long feedAgreedAt = 0L;
        if (nugget.getFeedAgreedAt() > 0) {
            feedAgreedAt = nugget.getFeedAgreedAt();
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, feedAgreedAt, false);
        } else {
            if (isAcknowledged) {
                BookmarkActions.BookmarkManager.addBookmark(this, nugget, 0L, isAcknowledged);
            } else {
                BookmarkActions.BookmarkManager.addBookmark(this, nugget, 0L, false);
            }
        }

        // The icon and flag update at once, without waiting for BookmarkActions to finish.
        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        isBookmarked = true;

    }

    /**
     * Updates the icon first and then the stored bookmark. toggleBookmark relies on isBookmarked
     * to choose between add and remove.
     */
    public void removeBookmark() {
        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
        BookmarkActions.BookmarkManager.removeBookmark(this, nugget);
        isBookmarked = false;
    }


    /**
     * Returns true only for MEDIA_MOUNTED. Any other state, such as read-only, returns false.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Shows the rounded comment count only when the SDK and the nugget's own preferences both
     * allow comments; otherwise the layout is hidden. For example, 3.6 is shown as "4". A count of
     * zero leaves the icon in its layout default.
     */
    public void setupComments() {

        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
            commentCountView.setText(Long.toString(Math.round(nugget.getComments())));

            if (Math.round(nugget.getComments()) > 0) {
                commentIcon.setImageResource(DrawableResources.comment_active);
            }
        } else {
            commentsLayout.setVisibility(View.GONE);
        }

        // This listener replaces any listener already on the layout, so a tap here always opens
        // the comment dialog directly.
        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
    }

    /**
     * Dispatches by view id. The checks are separate ifs, but since a view has one id, at most one
     * branch runs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.rlDownloadLayout) {
            checkPermissionAndDownload();
        }
        if (v.getId() == ViewIds.rlCommentsLayout) {
            showCommentDialog();
        }
        if (v.getId() == ViewIds.rlNotesLayout) {
            showNotesDialog();
        }
        if (v.getId() == ViewIds.rlLikeLayout) {
            toggleLike();
        }
        if (v.getId() == ViewIds.rlBookmarkLayout) {
            toggleBookmark();
        }
        if (v.getId() == ViewIds.bAcknowledge) {
            acknowledgeNugget();
        }
    }

    /**
     * From Android M, a missing write permission shows a dialog that cannot be cancelled. Its OK
     * button dismisses it and still calls toggleOfflineSave; no permission request is made here.
     * Below M, the method goes straight to toggleOfflineSave.
     */
    private void checkPermissionAndDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(StringResources.perm_denied_msg);
            builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int which) {
                    permissionDialog.cancel();
                    toggleOfflineSave();
                }
            });
            permissionDialog = builder.create();
            permissionDialog.show();

        } else {
            toggleOfflineSave();
        }
    }

    /**
     * Opens a full-screen dialog that renders the notes in a WebView. Newlines become <br>,
     * because HTML would otherwise collapse them into spaces. With a null base URL, relative links
     * in the notes are not resolved against any site.
     */
    private void showNotesDialog() {
        Dialog notesDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        notesDialog.setContentView(LayoutIds.activity_notes);
        TextView notesTitle = (TextView) notesDialog.findViewById(ViewIds.title);
        WebView notesContent = (WebView) notesDialog.findViewById(ViewIds.notes);

        notesTitle.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));
        notesTitle.setText(nugget.getName());
        String html = nugget.getNotes();
        html = html.replace("\n", "<br>");
        notesContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        notesDialog.show();
    }


    /**
     * Taps less than 500 ms apart are ignored. The count comes from parsing the view's text and is
     * changed locally: "5" becomes 4 on unlike and 6 on like. The decrement uses max(1, n) - 1, so
     * "0" stays at 0 and never goes negative. A later onLikeCountChanged overwrites this local
     * value.
     */
    private void toggleLike() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastLikeClickTime < 500) {
            return;
        }
        lastLikeClickTime = now;
        if (isLiked) {
            isLiked = false;
            NuggetCountTracker.unlikeNugget(this, nugget);

            likeIcon.setImageResource(DrawableResources.like_inactive);
            int likeCount = Integer.parseInt(likeCountView.getText().toString());
            likeCountView.setText(Integer.toString(Math.max(1, likeCount) - 1));
        } else {
            isLiked = true;
            NuggetCountTracker.likeNugget(this, nugget);
            likeIcon.setImageResource(DrawableResources.like_active);
            int likeCount = Integer.parseInt(likeCountView.getText().toString());
            likeCountView.setText(Integer.toString(likeCount + 1));
        }

    }

    /**
     * Chooses between add and remove from the cached isBookmarked flag, not from storage.
     */
    private void toggleBookmark() {
        if (!isBookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    /**
     * Taps less than 1000 ms apart are ignored. isAcknowledged is set before the null check, so it
     * holds even when the nugget is missing.
     */
    private void acknowledgeNugget() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAcknowledgeClickTime < 1000) {
            return;
        }
        lastAcknowledgeClickTime = now;
        isAcknowledged = true;

        if (nugget != null) {
            // Dims the button to 30 % opacity and disables it, so it cannot be tapped again during
            // this activity's life.
            if (acknowledgeButton != null) {
                acknowledgeButton.setVisibility(View.VISIBLE);
                acknowledgeButton.setAlpha(.3f);
                acknowledgeButton.setEnabled(false);
                acknowledgeButton.setClickable(false);
            }

            Helper.recordAcknowledge(this, nugget);
            try {
                if (!isFinishing()) {
                    if (nugget != null) {
                        // Setting feedAgreedAt to now makes a later addBookmark pass this
                        // timestamp instead of 0.
                        nugget.setFeedAgreedAt(new Date().getTime());
                    }
                    // The dialog is skipped while the activity is finishing, and any exception
                    // from showing it is swallowed. Both of its buttons do nothing beyond closing
                    // it.
                    DialogUtils.showResConfirmDialog(this, StringResources.acknowledged, StringResources.acknowledged_msg,
                            false, false, new DialogUtils.ConfirmDialogListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The icon turns active for any count above zero. The value is rounded for display, so 2.0
     * shows as "2".
     */
    @Override
    public void onCommentCountChanged(Double newCount) {
        commentIcon.setImageResource(newCount > 0 ? DrawableResources.comment_active : DrawableResources.comment_inactive);
        try {
            commentCountView.setText(String.valueOf(Math.round(newCount)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run before toggleOfflineSave, saveOfflineNugget or updateDownloadIcon, because each of
     * them reads offlineDbHelper.
     */
    private void initOfflineDbHelper() {
        offlineDbHelper = new NuggetDatabaseHelper(this);
    }

    /**
     * Shows the tag group only for a non-empty tag list. A null or empty list hides the whole tag
     * layout.
     */
    private void showTags() {
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.VISIBLE);
            tagGroup.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Makes the notes text visible and then fills it, including any hotword substitution.
     */
    private void showNotesView() {
        notesView.setVisibility(View.VISIBLE);
        showNotes();
    }

    /**
     * The download action is hidden when the SDK disallows offline saving. The layout's click
     * listener stays attached, but the layout cannot be tapped while hidden.
     */
    private void hideDownloadIfOfflineDisabled() {
        if (!KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Locks the screen to portrait and inflates the layout before any findViewById call, since
     * every lookup below depends on that content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyPrimaryDarkStatusBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        applyWindowStyle(window);
        setContentView(LayoutIds.activity_text_nugget);

        toolbar7 = (Toolbar) findViewById(ViewIds.toolbar);
        tagLayout = (LinearLayout) findViewById(ViewIds.llTagLayout);
        tagGroup = (TagGroup) findViewById(ViewIds.tgPurple);
        thumbnailView = (SimpleDraweeView) findViewById(ViewIds.ivThumbnail);
        bookmarkLayout = (RelativeLayout) findViewById(ViewIds.rlBookmarkLayout);
        bookmarkIcon = (ImageView) findViewById(ViewIds.ivBookmark);

        downloadIcon = (ImageView) findViewById(ViewIds.ivDownload);
        notesLayout = (RelativeLayout) findViewById(ViewIds.rlNotesLayout);
        notesLayout.setVisibility(View.GONE);
        commentsLayout = (RelativeLayout) findViewById(ViewIds.rlCommentsLayout);
        likeLayout = (RelativeLayout) findViewById(ViewIds.rlLikeLayout);
        commentIcon = (ImageView) findViewById(ViewIds.ivComment);
        notesView = (TextView) findViewById(ViewIds.tvNotes);


        authorNameView = (TextView) findViewById(ViewIds.tvAuthorName);
        timestampView = (TextView) findViewById(ViewIds.tvTimestamp);
        titleView = (TextView) findViewById(ViewIds.tvTitle);
        likeLayout = (RelativeLayout) findViewById(ViewIds.rlLikeLayout);
        likeIcon = (ImageView) findViewById(ViewIds.ivLike);
        TextView wordCountView = (TextView) findViewById(ViewIds.tvWordCount);
        likeCountView = (TextView) findViewById(ViewIds.tvLikeCount);
        commentCountView = (TextView) findViewById(ViewIds.tvCommentCount);
        likeCountView = (TextView) findViewById(ViewIds.tvLikeCount);
        TextView bookmarks = (TextView) findViewById(ViewIds.tvBookmarkCount);
        ImageView pdfAttachmentButton = (ImageView) findViewById(ViewIds.ivPdfAttachment);
        downloadLayout = (RelativeLayout) findViewById(ViewIds.rlDownloadLayout);
        RelativeLayout pdfAttachmentLayout = (RelativeLayout) findViewById(ViewIds.rlPdfAttachmentLayout);
        acknowledgeButton = (Button) findViewById(ViewIds.bAcknowledge);

        // Routes download taps to onClick, which checks the permission before toggling the offline
        // save.
        downloadLayout.setOnClickListener(this);

        // Replaces the default up arrow with the circled back arrow and hides the title text. Home
        // taps are handled in onOptionsItemSelected.
        if (toolbar7 != null) {
            setSupportActionBar(toolbar7);

            Drawable upArrow = getResources().getDrawable(DrawableResources.back_arrow_circle);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }


        // Missing extras or a missing "nugget" extra finish the activity and return at once. Every
        // later setup step dereferences the nugget.
        Bundle extras = getIntent().getExtras();
        intentExtras = extras;

        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            author = (User) extras.getSerializable("author");
            extras.getBoolean("isFromFeed", false);
            extras.getBoolean("shouldShowMicroNot", false);
            extras.getBoolean("isConsumed", false);

            // Runs only with a nugget present. loadClassification needs intentExtras, which is set
            // just above, and it may attach the like tracker that drives onLikeCountChanged.
            if (nugget != null) {
                initFromIntent();
                completeNugget();
                setupLikes();
                loadClassification();
                logSelectContent();
                updateAcknowledgeState();
            } else {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // The order matters. initOfflineDbHelper must come before initOfflineState, whose
        // updateDownloadIcon reads the helper, and createImageDirectory must set imageDirectory
        // before any save builds a path. readBookmarkFlags gives a provisional bookmark value,
        // which loadBookmarkState later replaces with the stored one.
        readBookmarkFlags();
        initOfflineDbHelper();
        loadThumbnail();
        showTags();
        showNotesView();
        hideDownloadIfOfflineDisabled();
        createImageDirectory();
        initOfflineState();
        bindHeader();
        setupComments();
        loadBookmarkState();
        setPdfAttachment();

    }

    /**
     * Logs a "select_content" event with the nugget's type and name, then changes instance-wide
     * settings. It turns collection on, sets a 10,000 ms minimum session length and a 1,000,000 ms
     * session timeout, and uses the nugget key as the user id.
     */
    private void logSelectContent() {
        //log to firebase a select content event
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, nugget.getType());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nugget.getName());
        firebaseAnalytics.logEvent("select_content", bundle);

        final FirebaseAnalytics instance = firebaseAnalytics;
        instance.setAnalyticsCollectionEnabled(true);
        instance.setMinimumSessionDuration(10000L);
        instance.setSessionTimeoutDuration(1000000L);

        instance.setUserId(nugget.getKey());
    }

    /**
     * isBookmarked becomes true only when "isFav" is present and true. In every other case it is
     * false.
     */
    private void readBookmarkFlags() {
        if (intentExtras.containsKey("isFav")) {
            if (intentExtras.getBoolean("isFav")) {
                isBookmarked = true;
            } else {
                isBookmarked = false;
            }
        } else {
            isBookmarked = false;
        }

        if (intentExtras.containsKey("isLiked")) {
            intentExtras.getBoolean("isLiked");
        }
    }

    /**
     * Each release step checks for null or a missing reference first, so it also works when
     * onCreate finished early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseLikeManager();
        detachCommentsListener();
        removeHandlerCallbacks();
    }

    /**
     * Does nothing unless both the reference and the listener exist, so it can be called before
     * anything has been attached.
     */
    private void detachCommentsListener() {
        if (commentsRef != null && commentsListener != null) {
            commentsRef.removeEventListener(commentsListener);
        }
    }

    /**
     * Removes the tracker's listeners and then drops the reference, so a second call finds null
     * and skips.
     */
    private void releaseLikeManager() {
        if (likeManager != null) {
            likeManager.removeListeners();
            likeManager = null;
        }
    }

    /**
     * Passing null removes every pending callback and message on this handler.
     */
    private void removeHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The icon is active only when the count is non-zero and the local isLiked flag is true. A
     * count of 3 with isLiked false shows the inactive icon.
     */
    @Override
    public void onLikeCountChanged(Double newCount) {
        likeIcon.setImageResource(newCount != 0 && isLiked ? DrawableResources.like_active : DrawableResources.like_inactive);
        try {
            likeCountView.setText(String.valueOf(Math.round(newCount)));
        } catch (Exception ignored) {
        }
    }

    /**
     * The tracker is attached only when both the classification and the nugget key are non-empty.
     * After that, count changes arrive through onLikeCountChanged and onCommentCountChanged.
     */
    private void loadClassification() {
        classificationType = intentExtras.getString("classificationType", "");
        if (!classificationType.isEmpty() &&
                nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            likeManager = new NuggetCountTracker();
            likeManager.setListener(this);
            likeManager.attachListeners(this, classificationType, nugget.getKey());
        }
    }

    /**
     * Treats the toolbar's up arrow as a back press and still passes the item on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call builds a new full-screen dialog and points commentsList at its ListView.
     * loadComments clears commentItems and fetches from the start, so the comments are reloaded
     * every time the dialog opens.
     */
    void showCommentDialog() {
        Dialog settingsDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        settingsDialog.setContentView(LayoutIds.activity_comment);

        applyOrgColorTo(settingsDialog.findViewById(ViewIds.comment_header));


        final EditText commentText = (EditText) settingsDialog.findViewById(ViewIds.commentText);
        ImageView sendComment = (ImageView) settingsDialog.findViewById(ViewIds.img_commentSend);
        commentsList = (ListView) settingsDialog.findViewById(ViewIds.commentsList);

        commentText.setTypeface(Typefaces.get(TextNuggetActivity.this, Config.FONT_LIGHT));

        loadComments();

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending is debounced to 2000 ms, and the keyboard is hidden even for blank
                // input. Only trimmed, non-blank text is posted; blank input shows a toast. When
                // the list is still empty, the live listener is reattached so the new comment
                // appears. attachCommentsListener removes any existing listener first, so no
                // duplicate is added.
                String commentString = commentText.getText().toString();
                long now = SystemClock.elapsedRealtime();
                if (now - lastCommentClickTime < 2000) {
                    return;
                }
                lastCommentClickTime = now;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }
                if (!commentString.trim().equals("")) {
                    commentText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, commentString.trim());
                    if (commentItems != null && commentItems.isEmpty()) {
                        attachCommentsListener();
                    }
                } else {
                    showToastRes(StringResources.please_enter_comment);
                }
            }
        });

        // When scrolling stops, the next page loads once the last row is visible. With 10 rows and
        // a threshold of 1, that happens when the last visible position is 9 or more. The two
        // flags stop requests after the end is reached and stop overlapping requests.
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = commentsList.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (commentsList.getLastVisiblePosition() >= count - threshold) {
                        if (!allCommentsLoaded && !isLoadingMoreComments) {
                            loadMoreComments();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        // Paging flags are reset for the new dialog, so a finished list from an earlier opening
        // does not block paging here.
        allCommentsLoaded = false;
        isLoadingMoreComments = false;
        settingsDialog.show();
    }

    /**
     * Rewrites <del> tags as <strike> so that Html.fromHtml renders them as strikethrough. Android
     * N and later use the two-argument form with FROM_HTML_MODE_LEGACY, while older versions use
     * the single-argument form.
     */
    public void showNotes() {
        String notesString = "";
        try {
            notesString = nugget.getNotes();
            notesString = notesString.replace("<del>", "<strike>");
            notesString = notesString.replace("</del>", "</strike>");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notesView.setText(Html.fromHtml(notesString));
        } else {
            notesView.setText(Html.fromHtml(notesString, Html.FROM_HTML_MODE_LEGACY));
        }
        // Runs only when the nugget lists hotwords. A progress dialog stays up until their values
        // are fetched and swapped in.
        if (nugget.getHotwords()
                .size() > 0) {
            final ProgressDialog progress = new ProgressDialog(this);

            progress.setMessage(getString(StringResources.loading_text));
            progress.show();
            Helper.getHotWords(this, nugget.getKey())
                    .continueWith(new Continuation<HotwordCollection, Object>() {
                        @Override
                        public Object then(Task<HotwordCollection> task) {
                            HotwordCollection hwc = task.getResult();
                            HashMap<String, String> hotwords = new HashMap<>();
                            for (String key : nugget.getHotwords()) {
                                hotwords.put(key, hwc.getValueByKey(key));
                            }

                            String source = nugget.getNotes();
                            // Matches {key} placeholders with at least one character that is not a
                            // closing brace. For example, "Call {phone}" with phone mapped to
                            // "555" becomes "Call 555", while "{}" is never matched.
                            Pattern p = Pattern.compile("\\{([^\\}]+)\\}");
                            Matcher m = p.matcher(source);

                            // Substitution starts again from the raw notes, so the <del> rewrite
                            // above does not apply to this second rendering.
                            String value = nugget.getNotes();
                            while (m.find()) {
                                String key = m.group()
                                        .replace("{", "")
                                        .replace("}", "");
                                // A key that is not listed in getHotwords() or has no value
                                // leaves its placeholder as it is.
                                if (hotwords.get(key) != null) {
                                    value = value.replace(m.group(), hotwords.get(key));
                                }
                            }

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                notesView.setText(Html.fromHtml(value));
                            } else {
                                notesView.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY));
                            }

                            progress.dismiss();
                            return null;
                        }
                    });
        }
        // Makes links in the rendered HTML respond to taps.
        if (notesView != null)
            notesView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Toggles the offline record. If images are recorded for the key, their files are deleted when
     * present and the rows are removed. Otherwise, for a TXT type with a thumbnail or avatar URL,
     * only a path is recorded and the icon turns active; no image file is written in this method.
     */
    public void saveOfflineNugget() {

        if (offlineDbHelper != null) {
            if (nugget != null) {
                if (offlineDbHelper.hasImages(nugget.getKey())) {
                    downloadIcon.setImageResource(DrawableResources.save_inactive);

                    List<String> filesToDelete = offlineDbHelper.getImagePaths(nugget.getKey());
                    for (String file : filesToDelete) {
                        File f = new File(file);
                        if (f.exists()) {
                            f.delete();
                        }
                    }

                    offlineDbHelper.deleteImages(nugget.getKey());
                } else {
                    String type = intentExtras.getString("type");
                    if (type != null && !type.isEmpty() &&
                            type.equalsIgnoreCase("TXT")) {
                        String url = nugget.getThumbnail();
                        // An empty thumbnail string falls back to the author's avatar, as
                        // loadThumbnail also does.
                        if (url.equals("")) {
                            if (author != null) {
                                url = author.getAvatar();
                            }
                        }
                        if (url != null && !url.isEmpty()) {
                            downloadIcon.setImageResource(DrawableResources.save_active);
                            // The recorded path is imageDirectory, then a separator, then
                            // key_<imageCount>img.jpg.
                            offlineDbHelper.insertImage(nugget.getKey(), imageDirectory + File.separator + nugget.getKey() + "_" + String.valueOf(imageCount) + "img.jpg");
                        }
                    }
                }
            } else {
                Logger.logError("TextNuggetActivity", "nugget is null");
            }
        } else {
            Logger.logError("TextNuggetActivity", "dbHelper is null");
        }
    }

    /**
     * The saved state is read before and after saveOfflineNugget, and the counter moves only when
     * that state actually changed. offlineDbHelper must not be null here.
     */
    public void toggleOfflineSave() {

        // With a saved nugget that gets removed, wasSaved is true and isSaved false, so the count
        // goes down. If nothing is saved before or after, as for a non-TXT type, neither count
        // call runs.
        boolean wasSaved = offlineDbHelper.hasImages(nugget.getKey());
        saveOfflineNugget();
        boolean isSaved = offlineDbHelper.hasImages(nugget.getKey());
        if (wasSaved && !isSaved) {
            Helper.decrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        } else if (!wasSaved && isSaved) {
            Helper.incrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        }

    }

    /**
     * Creates the Know/Images folder under Android/data/<package> on external storage, only for
     * TXT types with mounted storage. mkdirs also succeeds quietly when the folder already exists,
     * and its result is not checked.
     */
    private void createImageDirectory() {
        if (isExternalStorageMounted()) {
            File baseDirectory = Environment.getExternalStorageDirectory();
            String type = intentExtras.getString("type");
            if (type != null && !type.isEmpty() &&
                    type.equalsIgnoreCase("TXT")) {
                imageDirectory = baseDirectory.getAbsolutePath() + "/Android/data/" + this.getPackageName() + "/" + "Know" + "/" + "Images";
                File storageDirectory = new File(imageDirectory);
                storageDirectory.mkdirs();
            }
        }
    }


    /**
     * Refreshes offline data through NetworkUtils and then sets the download icon from the local
     * database.
     */
    private void initOfflineState() {
        NetworkUtils.loadOfflineNuggets(this);

        updateDownloadIcon();
    }

    /**
     * The icon is active when any image rows exist for the nugget key. If the helper is null, only
     * an error is logged.
     */
    private void updateDownloadIcon() {
        if (offlineDbHelper != null) {
            downloadIcon.setImageResource(offlineDbHelper.hasImages(nugget.getKey()) ? DrawableResources.save_active : DrawableResources.save_inactive);
        } else {
            Logger.logError("TextNuggetActivity", "dbHelper is null");
        }
    }

    /**
     * Uses the nugget thumbnail, or the author avatar when the thumbnail is an empty string. When
     * no URL is available, it shows the placeholder.
     */
    public void loadThumbnail() {
        String url = nugget.getThumbnail();
        if (url.equals("")) {
            if (author != null) {
                url = author.getAvatar();
            }
        }
        if (url != null && !url.isEmpty()) {
            FrescoImageLoader.loadDefault(thumbnailView, url);
        } else {
            FrescoImageLoader.showPlaceholder(thumbnailView);
        }
    }

    /**
     * The title is ellipsized, and tapping it shows the full name in a dialog. The author falls
     * back to a generic string resource. The timestamp uses the feed creation time when it is
     * positive and otherwise the nugget's own creation time.
     */
    public void bindHeader() {
        titleView.setText(nugget.getName());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialog(nugget.getName());
            }
        });
        titleView.setEllipsize(TextUtils.TruncateAt.END);


        if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
            authorNameView.setText(nugget.getAuthorName());
        } else {
            authorNameView.setText(StringResources.author);
        }

        long timestamp = 0L;
        if (nugget.getFeedCreatedAt() > 0) {
            timestamp = nugget.getFeedCreatedAt();
        } else {
            timestamp = nugget.getCreatedAt();
        }
        timestampView.setText(TimeAgo.getTimeAgo(this, timestamp));
    }

    /**
     * Routes like taps to onClick and loads the stored like state.
     */
    public void setupLikes() {
        likeLayout.setOnClickListener(this);
        loadLikeState();
    }

    /**
     * Until this resolves, isLiked keeps its default of false, so a very early tap is treated as a
     * like.
     */
    private void loadLikeState() {
        NuggetCountTracker.isNuggetLiked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.getResult()) {
                    isLiked = true;
                    likeIcon.setImageResource(DrawableResources.like_active);
                } else {
                    isLiked = false;
                    likeIcon.setImageResource(DrawableResources.like_inactive);
                }
                return null;
            }
        });
    }


    /**
     * Detaches any existing listener first, so only one is attached at a time. The comments path
     * is clientOrganizations/<primary org>/comments/<nugget key>. keepSynced on both the reference
     * and the query keeps this data cached locally.
     */
    private void attachCommentsListener() {
        detachCommentsListener();

        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                Comment comment = snapshot.getValue(Comment.class);
                ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        ArrayList<User> commentedPeople = (ArrayList<User>) task.getResult();

                        for (CommentListItem c : Helper.getCommentListItems(comments, commentedPeople)) {
                            commentItems.add(c);
                        }

                        commentAdapter = new CommentListAdapter(TextNuggetActivity.this, 0, commentItems);
                        sortComments();
                        commentsList.setAdapter(commentAdapter);
                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        String orgId = UserUtils.getPrimaryOrgId(TextNuggetActivity.this);
        commentsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this)).getReference().child("clientOrganizations").child(orgId).child("comments").child(nugget.getKey());
        // The first item is the newest after sortComments. An empty list leaves this as "".
        String firstCommentKey = commentItems.size() > 0 ? commentItems.get(0).getComment().getKey() : "";

        Query query;
        // With an empty list, startAt("") delivers every child. Otherwise the start key is the
        // first key plus "1": for a first key of "abc", the query starts at "abc1", which sorts
        // after "abc", so that comment is not delivered again.
        if (firstCommentKey.isEmpty()) {
            query = commentsRef.orderByKey().startAt("");
        } else {
            query = commentsRef.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");
        }
        commentsRef.keepSynced(true);
        query.keepSynced(true);
        query.addChildEventListener(commentsListener);
    }

    /**
     * Clears the list and requests the first 10 comments, with 0 as the cursor where paging passes
     * the oldest loaded createdAt. The live listener is attached only after this page is merged,
     * so its start key comes from the loaded list.
     */
    public void loadComments() {
        commentItems.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        // When no commenters are resolved, the list stays empty, no adapter is set
                        // and paging stops. The live listener is still attached below.
                        if (task.getResult()
                                .size() != 0) {
                            ArrayList<User> commentedPeople = (ArrayList<User>) task.getResult();

                            // Fewer than 10 built items means there is nothing older to page
                            // through, so allCommentsLoaded is set.
                            if (Helper.getCommentListItems(comments, commentedPeople).size() < 10) {
                                allCommentsLoaded = true;
                            }

                            for (CommentListItem c : Helper.getCommentListItems(comments, commentedPeople)) {
                                commentItems.add(c);
                            }

                            commentAdapter = new CommentListAdapter(TextNuggetActivity.this, 0, commentItems);
                            sortComments();
                            commentsList.setAdapter(commentAdapter);
                        } else {
                            allCommentsLoaded = true;
                        }
                        attachCommentsListener();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Shows the text only when it is non-empty and the activity is not finishing. Exceptions from
     * showing the dialog are swallowed.
     */
    private void showTextDialog(final String str) {
        try {
            if (!isFinishing()) {
                if (str != null && !str.isEmpty()) {
                    DialogUtils.showSimpleDialog(this, str);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sorts newest first by createdAt: for 200 and 100, compare returns -1, so 200 comes first.
     * Equal times return 0, and Collections.sort is stable, so tied items keep their insertion
     * order. The raw compare casts both arguments and delegates to the typed overload.
     */
    public void sortComments() {
        Collections.sort(commentItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((CommentListItem) o1, (CommentListItem) o2);
            }

            public int compare(CommentListItem c1, CommentListItem c2) {

                if (c1.getComment()
                        .getCreatedAt() == c2.getComment()
                        .getCreatedAt()) {

                    return 0;
                } else if (c1.getComment()
                        .getCreatedAt() < c2.getComment()
                        .getCreatedAt()) {

                    return 1;
                } else {

                    return -1;
                }
            }
        });
    }
}
