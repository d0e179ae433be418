/*
 * Shows a text-and-image nugget detail screen. onCreate reads a serialized Nugget and author from
 * the intent extras and finishes when the extras or the nugget are missing. It then wires the
 * header, notes, carousel or GIF, tags, like, bookmark, acknowledge, offline-save and comment
 * controls. Like and comment counts come back through the CountListener callbacks of a
 * NuggetCountTracker. The comments dialog pages comments through Helper ten at a time and listens
 * on a Firebase Realtime Database path for newer ones. Bolts continuations update state shared
 * across methods, such as isLiked, isFavorite, commentItems and the paging flags, and onDestroy
 * detaches the listeners.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.feed.CommentListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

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

public class TextImageNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, NuggetCountTracker.CountListener {

    private Toolbar toolbar;
    private ImageView thumbnailView;
    private LinearLayout tagLayout;
    private TagGroup tagGroup;
    private ImageView downloadIcon;
    private RelativeLayout downloadLayout;
    private ImageCarousel imageCarousel;
    private RelativeLayout notesLayout;

    private RelativeLayout bookmarkLayout;
    private ImageView bookmarkIcon;
    private RelativeLayout commentsLayout;
    private ImageView commentIcon;
    private TextView notesText;
    private TextView title;
    private TextView authorName;
    private TextView timestamp;
    private RelativeLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCount;
    private TextView commentCount;
    private GifImageView gifImageView;
    private Nugget nugget;
    private User author;
    /**
     * Bookmark state. It is seeded from the "isFav" extra, then overwritten by the lookup in
     * setupBookmark and flipped by addBookmark and removeBookmark; toggleBookmark reads it to
     * choose add or remove.
     */
    private boolean isFavorite;
    /**
     * Held in a field so the dialog's own OK handler can cancel it before saving offline.
     */
    private AlertDialog permissionDialog;
    /**
     * Assigned only when the comments dialog is built. The comment-loading continuations set its
     * adapter, so they rely on showCommentsDialog having run first.
     */
    private ListView commentsList;
    private NuggetDatabaseHelper databaseHelper;
    /**
     * Set once a page returns fewer than ten comments, or when the first lookup yields no users,
     * and it stops further scroll-triggered paging; reset each time the dialog opens.
     */
    private boolean noMoreComments;
    /**
     * True while a loadMoreComments request is outstanding, so that idle scroll events do not
     * start overlapping page requests.
     */
    private boolean loadingMoreComments;
    /**
     * Liked state, set from the tracker lookup and flipped by toggleLike; onLikeCountChanged also
     * reads it to choose the icon.
     */
    private boolean isLiked;
    private CommentListAdapter commentAdapter;
    /**
     * Extras of the launching intent. Once onCreate passes its early finish checks this is
     * non-null, and prepareImagesDirectory and updateSaveIcon read it without a null check.
     */
    private Bundle intentExtras;
    /**
     * Comes from the "classificationType" extra and defaults to an empty string; when it is empty
     * no count tracker is created.
     */
    private String classificationType;
    private NuggetCountTracker countTracker;


    /**
     * Path and listener set by attachCommentListener. They are kept so the previous listener can
     * be removed before a new one is attached, and again in onDestroy.
     */
    private DatabaseReference commentsRef;
    private ChildEventListener commentListener;

    /**
     * SystemClock.elapsedRealtime of the last accepted comment send; a send within 2000 ms of it
     * is ignored.
     */
    private long lastCommentClickTime = 0;

    /**
     * Stays empty unless prepareImagesDirectory finds mounted storage and an "IMGTXT" type;
     * updateSaveIcon prefixes saved image file names with it.
     */
    private String imagesDirectory = "";
    /**
     * Shared list behind the comment adapter. sortComments keeps it newest first, so index 0 is
     * the newest comment and the last index is the oldest; both the paging and the live listener
     * depend on that order.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    /**
     * Debounce clocks for like (500 ms) and acknowledge (1000 ms). Both start at 0, so the first
     * tap passes unless it comes within the window after boot.
     */
    private long lastLikeClickTime = 0;
    private long lastAckClickTime = 0;
    /**
     * Becomes true once acknowledge runs in this activity instance; addBookmark uses it to pass
     * calledFromAcknowledged.
     */
    private boolean acknowledgedInSession = false;
    /**
     * Bound to the thread that creates the activity; onDestroy clears its queued callbacks and
     * messages.
     */
    private Handler handler = new Handler();
    private Button acknowledgeButton;

    private void initFavoriteState() {
        // isFavorite is true only when the key is present and holds true; a missing key gives
        // false.
        if (intentExtras.containsKey("isFav") && intentExtras.getBoolean("isFav")) {
            isFavorite = true;
        } else {
            isFavorite = false;
        }
        if (intentExtras.containsKey("isLiked")) {
            boolean isLiked = intentExtras.getBoolean("isLiked");
        }
    }

    private void initDatabaseHelper() {
        databaseHelper = new NuggetDatabaseHelper(this);
    }

    private void detachCommentListener() {
        // Does nothing until attachCommentListener has set both fields.
        if (commentsRef != null && commentListener != null) {
            commentsRef.removeEventListener(commentListener);
        }
    }

    /**
     * Always detaches any earlier listener first. Repeated calls, from loadComments and from
     * posting the first comment, therefore leave one listener on the comments path.
     */
    private void attachCommentListener() {
        detachCommentListener();
        commentListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Comment comment = dataSnapshot.getValue(Comment.class);
                ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        ArrayList<CommentListItem> listItems = Helper.getCommentListItems(comments, commentedUsers);
                        for (CommentListItem listItem : listItems) {
                            commentItems.add(listItem);
                        }
                        // A new adapter is built over the same shared list for every added
                        // comment. The list is sorted before the adapter is attached, so the new
                        // comment lands in its time position.
                        commentAdapter = new CommentListAdapter(TextImageNuggetActivity.this, 0, commentItems);
                        sortComments();
                        commentsList.setAdapter(commentAdapter);
                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        String primaryOrgId = UserUtils.getPrimaryOrgId(this);
        // The path is clientOrganizations/<primary org id>/comments/<nugget key>, read through the
        // SDK's own Firebase app instance.
        commentsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this)).getReference()
                .child("clientOrganizations").child(primaryOrgId).child("comments").child(nugget.getKey());
        String commentKey = "";
        // Because the list is sorted newest first, index 0 holds the newest comment already shown.
        if (commentItems.size() > 0) {
            commentKey = commentItems.get(0).getComment().getKey();
        }
        Query recentPostsQuery;
        // With nothing listed, startAt("") covers every child, so all existing comments arrive
        // through onChildAdded.
        if (commentKey.isEmpty()) {
            recentPostsQuery = commentsRef.orderByKey().startAt("");
        } else {
            // Appending "1" gives a start key that sorts after the newest shown key, so that
            // comment is not delivered twice. For example, key "abc" becomes start "abc1", which
            // orders after "abc".
            recentPostsQuery = commentsRef.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");
        }
        // keepSynced keeps the local cache for this whole path current, not only the range the
        // query covers.
        commentsRef.keepSynced(true);
        recentPostsQuery.addChildEventListener(commentListener);
    }

    /**
     * Tries the nugget thumbnail first. If it equals "" and an author was passed, it falls back to
     * the author's avatar; otherwise a Fresco placeholder is shown. equals is called directly on
     * the thumbnail, so a non-null value is expected.
     */
    private void loadThumbnail() {
        thumbnailView.setVisibility(View.VISIBLE);
        String url = nugget.getThumbnail();
        if (url.equals("")) {
            if (author != null) {
                url = author.getAvatar();
            }
        }
        // Also handles a null or empty avatar from the fallback step.
        if ((url != null) && (!url.isEmpty())) {
            FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnailView, url);
        } else {
            FrescoImageLoader.showPlaceholder(thumbnailView);
        }
    }

    private void loadTags() {
        // The tag row is shown only for a non-null, non-empty tag list; otherwise the whole tag
        // layout is removed from layout.
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.VISIBLE);
            tagGroup.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void showNotes() {
        notesText.setVisibility(View.VISIBLE);
        setupNotes();
    }

    private void hideDownloadLayoutIfAllowed() {
        // Hides the save control when the SDK disallows offline saving; the click listener set in
        // bindViews stays registered.
        if (!KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void prepareImagesDirectory() {
        // Only an "IMGTXT" type, matched case-insensitively, on mounted external storage gets a
        // directory. The directory is <external storage>/Android/data/<package>/Know/Images, and
        // mkdirs creates any missing parents.
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();

            Bundle extras = intentExtras;
            String type = extras.getString("type");
            if (type != null && !type.isEmpty() && type.equalsIgnoreCase("IMGTXT")) {
                imagesDirectory = file.getAbsolutePath() +
                        "/Android/data/" + getPackageName() +
                        "/Know/Images";
                //check if directory exists, if not, create it
                File imagesDir = new File(imagesDirectory);
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
            }
        }
    }

    private void setupDownloadButton() {
        NetworkUtils.isNetworkAvailable(this);
        updateDownloadIcon();
    }

    /**
     * The icon shows the saved state when the local database holds image records for this nugget
     * key. Without the helper it only logs, so initDatabaseHelper must run first.
     */
    private void updateDownloadIcon() {
        if (databaseHelper != null) {
            if (databaseHelper.hasImages(nugget.getKey())) {
                downloadIcon.setImageResource(DrawableResources.save_active);
            } else {
                downloadIcon.setImageResource(DrawableResources.save_inactive);
            }
        } else {
            Logger.logError("TextImageNuggetActivity", "dbHelper is null");
        }
    }

    private void loadLikeState() {
        // Runs asynchronously; until the task completes, isLiked keeps its default false and the
        // icon is unchanged.
        NuggetCountTracker.isNuggetLiked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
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
     * Every path ends in saveOffline. On API 23 and above without WRITE_EXTERNAL_STORAGE granted,
     * a message dialog that cannot be dismissed by back or outside taps appears first, and its OK
     * button calls saveOffline.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);
                alert.setMessage(StringResources.perm_denied_msg);
                alert.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int whichButton) {
                        permissionDialog.cancel();
                        saveOffline();
                    }
                });
                permissionDialog = alert.create();
                permissionDialog.show();
            } else {
                saveOffline();
            }
        } else {
            saveOffline();
        }
    }

    private void toggleLike() {
        // ignore multiple clicks
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTimeMillis = currentClickTime - lastLikeClickTime;
        // Time is measured from the last accepted tap. Taps at 10000 and 10300 ms ignore the
        // second, and a third at 10600 ms passes.
        if (elapsedTimeMillis < 500) {
            return;
        }
        lastLikeClickTime = SystemClock.elapsedRealtime();
        // The update is optimistic. The tracker call, the icon and the count text all change at
        // once, and a later onLikeCountChanged overwrites the count with the tracker's value.
        if (isLiked) {
            isLiked = false;
            NuggetCountTracker.unlikeNugget(this, nugget);
            likeIcon.setImageResource(DrawableResources.like_inactive);
            // The count text must parse as an integer, which holds for values written by this
            // class. Clamping to at least 1 keeps the result from going negative: "0" becomes
            // max(1, 0) = 1, and the label shows 0.
            int likeCountVal = Integer.parseInt(likeCount.getText().toString());
            likeCountVal = Math.max(1, likeCountVal);
            likeCount.setText(Integer.toString(likeCountVal - 1));
        } else {
            isLiked = true;
            NuggetCountTracker.likeNugget(this, nugget);
            likeIcon.setImageResource(DrawableResources.like_active);
            int likeCountVal = Integer.parseInt(likeCount.getText().toString());
            likeCount.setText(Integer.toString(likeCountVal + 1));
        }
    }

    private void toggleBookmark() {

        // Branches on the state last set by setupBookmark, addBookmark or removeBookmark.
        if (!isFavorite) {

            addBookmark();

        } else {

            removeBookmark();
        }
    }

    private void acknowledge() {
        // ignore multiple clicks
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTimeMillis = currentClickTime - lastAckClickTime;
        // The 1000 ms debounce works like the one in toggleLike, measured from the last accepted
        // tap.
        if (elapsedTimeMillis < 1000) {
            return;
        }
        lastAckClickTime = SystemClock.elapsedRealtime();

        acknowledgedInSession = true;
        if (nugget != null) {
            if (acknowledgeButton != null) {
                // The button stays visible but is dimmed to 30% opacity and disabled, so the
                // screen cannot acknowledge twice.
                acknowledgeButton.setVisibility(View.VISIBLE);
                acknowledgeButton.setAlpha(0.3f);
                acknowledgeButton.setEnabled(false);
                acknowledgeButton.setClickable(false);
            }
            Helper.recordAcknowledge(this, nugget);
            try {
                if (!isFinishing()) {
                    if (nugget != null) {
                        // Stamping the current epoch millis makes a later addBookmark on this
                        // screen take its first branch and pass this time.
                        nugget.setFeedAgreedAt(new Date().getTime());
                    }
                    // The dialog is shown only while the activity is not finishing. Exceptions
                    // from the stamp or the dialog are swallowed, and the acknowledgement has
                    // already been recorded by then.
                    DialogUtils.showResConfirmDialog(TextImageNuggetActivity.this, StringResources.acknowledged, StringResources.acknowledged_msg, false, false, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onOkClicked() {

                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    private void releaseCountTracker() {
        // Removes the tracker's listeners and drops the reference; it does nothing when no tracker
        // was created.
        if (countTracker != null) {
            countTracker.removeListeners();
            countTracker = null;
        }
    }

    private void cancelHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initClassificationTracker() {
        classificationType = intentExtras.getString("classificationType", "");
        // A tracker is created only when both the classification type and the nugget key are
        // non-empty. Otherwise no live count callbacks arrive, and the counts keep the values set
        // during setup.
        if (!classificationType.isEmpty()) {
            if (nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                countTracker = new NuggetCountTracker();
                // This activity is registered as the CountListener before the tracker attaches, so
                // the first updates already have a receiver.
                countTracker.setListener(this);
                countTracker.attachListeners(this, classificationType, nugget.getKey());
            }
        }
    }

    private void bindViews() {
        // Must run after setContentView, because each lookup searches the inflated layout.
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        thumbnailView = (ImageView) findViewById(ViewIds.ivThumbnail);
        tagLayout = (LinearLayout) findViewById(ViewIds.llTagLayout);
        tagGroup = (TagGroup) findViewById(ViewIds.tgPurple);
        downloadIcon = (ImageView) findViewById(ViewIds.ivDownload);
        downloadLayout = (RelativeLayout) findViewById(ViewIds.rlDownloadLayout);
        imageCarousel = (ImageCarousel) findViewById(ViewIds.imageCarousel);
        TextView wordCount = (TextView) findViewById(ViewIds.tvWordCount);
        notesLayout = (RelativeLayout) findViewById(ViewIds.rlNotesLayout);
        // The notes layout starts hidden; the notes text itself is shown separately by showNotes.
        notesLayout.setVisibility(View.GONE);
        bookmarkLayout = (RelativeLayout) findViewById(ViewIds.rlBookmarkLayout);
        bookmarkIcon = (ImageView) findViewById(ViewIds.ivBookmark);
        commentsLayout = (RelativeLayout) findViewById(ViewIds.rlCommentsLayout);
        commentIcon = (ImageView) findViewById(ViewIds.ivComment);
        notesText = (TextView) findViewById(ViewIds.tvNotes);
        title = (TextView) findViewById(ViewIds.tvTitle);
        authorName = (TextView) findViewById(ViewIds.tvAuthorName);
        timestamp = (TextView) findViewById(ViewIds.tvTimestamp);
        likeLayout = (RelativeLayout) findViewById(ViewIds.rlLikeLayout);
        likeIcon = (ImageView) findViewById(ViewIds.ivLike);
        likeCount = (TextView) findViewById(ViewIds.tvLikeCount);
        commentCount = (TextView) findViewById(ViewIds.tvCommentCount);
        TextView bookmarkCount = (TextView) findViewById(ViewIds.tvBookmarkCount);
        gifImageView = (GifImageView) findViewById(ViewIds.gifImageView);
        acknowledgeButton = (Button) findViewById(ViewIds.bAcknowledge);
        ImageView pdfAttachments = (ImageView) findViewById(ViewIds.ivPdfAttachment);
        RelativeLayout pdfAttachmentsLayout = (RelativeLayout) findViewById(ViewIds.rlPdfAttachmentLayout);
        // Only the save control is registered with this class's onClick here. Like, bookmark and
        // comments are registered in their own setup methods.
        downloadLayout.setOnClickListener(this);

    }

    private void setupToolbar() {
        // The up indicator becomes the circled back arrow and the title text is hidden;
        // onOptionsItemSelected handles taps on the home item.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Drawable drawable = getResources().getDrawable(DrawableResources.back_arrow_circle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(drawable);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    private void showTextDialog(String text) {
        try {
            // Nothing is shown for null or empty text or while the activity is finishing; any
            // exception from the dialog is swallowed.
            if (!this.isFinishing() && text != null && !text.isEmpty()) {
                DialogUtils.showSimpleDialog(this, text);
            }
        } catch (Exception e) {

        }
    }

    private void logAnalytics() {
        // Logs a SELECT_CONTENT event with the nugget type as the item category and its name as
        // the item name, then sets session lengths of 10000 ms minimum and 1000000 ms timeout.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, nugget.getType());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nugget.getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(10000L);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000L);
        mFirebaseAnalytics.setUserId(nugget.getKey());
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the view that was clicked. Only views registered with this class
        // as their listener reach this method.
        if (v.getId() == ViewIds.rlDownloadLayout) {
            requestStoragePermission();
        } else if (v.getId() == ViewIds.ivComment) {
            showCommentsDialog();
        } else if (v.getId() == ViewIds.rlNotesLayout) {
            showNotesDialog();
        } else if (v.getId() == ViewIds.rlLikeLayout) {
            toggleLike();
        } else if (v.getId() == ViewIds.rlBookmarkLayout) {
            toggleBookmark();
        } else if (v.getId() == ViewIds.bAcknowledge) {
            acknowledge();
        }
    }

    @Override
    public void onCommentCountChanged(Double commentCountVal) {
        // Zero or a negative count gives the inactive icon.
        if (commentCountVal > 0) {
            commentIcon.setImageResource(DrawableResources.comment_active);
        } else {
            commentIcon.setImageResource(DrawableResources.comment_inactive);
        }
        try {
            // The Double is rounded to the nearest long, so 2.6 shows "3" and 2.4 shows "2".
            long count = Math.round(commentCountVal);
            commentCount.setText(count + "");
        } catch (Exception e) {
            //
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyPrimaryDarkStatusBar();
        // Portrait is forced before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        applyWindowStyle(getWindow());
        // Views must exist before bindViews and setupToolbar look them up.
        setContentView(LayoutIds.activity_text_image_nugget);
        bindViews();
        setupToolbar();

        intentExtras = getIntent().getExtras();
        // Missing extras or a missing nugget end the screen before any setup step, so later
        // methods can read nugget and intentExtras without null checks.
        if (intentExtras != null) {
            nugget = (Nugget) intentExtras.getSerializable("nugget");
            author = (User) intentExtras.getSerializable("author");
            boolean isFromFeed = intentExtras.getBoolean("isFromFeed", false);
            boolean showMicroNot = intentExtras.getBoolean("shouldShowMicroNot", false);
            boolean isConsumed = intentExtras.getBoolean("isConsumed", false);
            if (nugget == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        // Order matters: initDatabaseHelper runs before setupDownloadButton, which queries the
        // database, and prepareImagesDirectory sets the path that later saves use.
        setupClickListeners();
        initFromIntent();
        completeNugget();
        initClassificationTracker();
        logAnalytics();
        updateAcknowledgeState();
        initFavoriteState();
        initDatabaseHelper();
        setupImages();
        loadTags();
        showNotes();
        hideDownloadLayoutIfAllowed();
        prepareImagesDirectory();
        setupDownloadButton();
        setupHeader();
        setupComments();
        setupBookmark();
        setPdfAttachment();
    }

    @Override
    protected void onDestroy() {
        // Tracker listeners, the comment listener and queued handler work are released here.
        super.onDestroy();
        releaseCountTracker();
        detachCommentListener();
        cancelHandlerCallbacks();
    }

    @Override
    public void onLikeCountChanged(Double likeCountVal) {
        // The icon is active only when the count is non-zero and this user has liked the nugget. A
        // count of 5 with isLiked false therefore still shows the inactive icon.
        if ((likeCountVal == 0) || !isLiked) {
            likeIcon.setImageResource(DrawableResources.like_inactive);
        } else {
            likeIcon.setImageResource(DrawableResources.like_active);
        }
        try {
            // The value is rounded to the nearest long, so 4.0 shows "4"; this replaces any
            // optimistic value written by toggleLike.
            long count = Math.round(likeCountVal);
            likeCount.setText(count + "");
        } catch (Exception e) {
            //
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow acts as back, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Nugget getPlaylistNugget() {
        return null;
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }

    public void setupComments() {
        // Comments are available only when the SDK allows commenting and the nugget's preferences
        // allow it. The initial count is nugget.getComments rounded, so 3.4 shows "3", and the
        // icon turns active for counts above zero.
        if(KnowNuggetsSDK.getInstance().isCommentingAllowed() &&
                nugget.getPreferences().isAllowComments()) {
            commentCount.setText(Long.toString(Math.round(nugget.getComments())));
            if (Math.round(nugget.getComments()) > 0) {
                commentIcon.setImageResource(DrawableResources.comment_active);
            }
        } else {
            commentsLayout.setVisibility(View.GONE);
        }
        // The click listener is attached even when the layout was hidden in the else branch.
        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentsDialog();
            }
        });
    }

    void showCommentsDialog() {
        final EditText commentText;
        ImageView imgCommentSend;
        // Each call builds a new full-screen dialog. Assigning commentsList here points the
        // comment loaders at this dialog's list.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(LayoutIds.activity_comment);

        applyOrgColorTo(dialog.findViewById(ViewIds.comment_header));
        commentText = (EditText) dialog.findViewById(ViewIds.commentText);
        imgCommentSend = (ImageView) dialog.findViewById(ViewIds.img_commentSend);

        commentsList = (ListView) dialog.findViewById(ViewIds.commentsList);
        commentText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));

        // Loading starts before the dialog is shown; the continuations fill commentItems and set
        // the adapter when results arrive.
        loadComments();
        imgCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentText.getText().toString();

                // The 2000 ms window is measured before the empty-text check, so an empty send
                // also starts the window and blocks the next tap.
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTimeMillis = currentClickTime - lastCommentClickTime;
                if (elapsedTimeMillis < 2000) {
                    return;
                }
                lastCommentClickTime = SystemClock.elapsedRealtime();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }

                // Whitespace-only text shows a toast, and the posted text is trimmed.
                if (!comment.trim().equals("")) {
                    commentText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, comment.trim());
                    // With nothing listed, the listener is attached again. It then queries from
                    // startAt(""), and the new comment arrives through onChildAdded.
                    if (commentItems != null && commentItems.isEmpty()) {
                        attachCommentListener();
                    }
                } else {
                    showToastRes(StringResources.please_enter_comment);
                }
            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollMode) {
                // Paging is triggered when scrolling stops with the last row visible. With 10
                // rows, a last visible position of 9 is at least 10 - 1, so the next page loads
                // unless paging is finished or already in progress.
                int threshold = 1;
                int count = commentsList.getCount();

                if (scrollMode == SCROLL_STATE_IDLE) {
                    if (commentsList.getLastVisiblePosition() >= count - threshold && !noMoreComments && !loadingMoreComments) {
                        loadMoreComments();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        // The paging flags are reset every time the dialog opens.
        noMoreComments = false;
        loadingMoreComments = false;
        dialog.show();
    }

    /**
     * Rewrites <del> as <strike> before rendering the HTML. An exception here, such as one from
     * null notes, is printed and the render goes ahead with whatever notes holds.
     */
    public void setupNotes() {
        String notes = "";
        try {
            notes = nugget.getNotes();
            notes = notes.replace("<del>", "<strike>");
            notes = notes.replace("</del>", "</strike>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below Android N the single-argument fromHtml is used; N and above pass
        // FROM_HTML_MODE_LEGACY.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            notesText.setText(Html.fromHtml(notes));
        } else {
            notesText.setText(Html.fromHtml(notes, Html.FROM_HTML_MODE_LEGACY));
        }

        // Hotword substitution runs only when the nugget lists hotwords, which getHotwords must
        // return as a non-null list. A progress dialog covers the fetch and is dismissed after the
        // new text is set.
        if (nugget.getHotwords().size() > 0) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(StringResources.loading_text));
            progressDialog.show();
            Helper.getHotWords(this, nugget.getKey()).continueWith(new Continuation<HotwordCollection, Object>() {
                @Override
                public Object then(Task<HotwordCollection> task) throws Exception {
                    HotwordCollection response = task.getResult();
                    String newNotes;
                    HashMap<String, String> replacePairs = new HashMap<>();
                    for (String hotWordKey : nugget.getHotwords()) {
                        // A null response maps every hotword to null, and those placeholders are
                        // left as they are.
                        replacePairs.put(hotWordKey, response != null ? (String) response.getValueByKey(hotWordKey) : null);

                    }
                    // Matches a brace followed by one or more characters other than "}" and then a
                    // closing brace. For notes "Hi {city}" with hotword "city" mapped to "Paris",
                    // the result is "Hi Paris", and String.replace swaps every copy of "{city}".
                    Pattern patternBrackets = Pattern.compile("\\{([^\\}]+)\\}");
                    Matcher matcherBrackets = patternBrackets.matcher(nugget.getNotes());
                    // Substitution starts from the raw notes, not from the <del>-rewritten text
                    // rendered above.
                    newNotes = nugget.getNotes();
                    while (matcherBrackets.find()) {
                        String m = matcherBrackets.group().replace("{", "").replace("}", "");
                        if (replacePairs.get(m) != null) {
                            newNotes = newNotes.replace(matcherBrackets.group(), replacePairs.get(m));
                        }
                    }
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        notesText.setText(Html.fromHtml(newNotes));
                    } else {
                        notesText.setText(Html.fromHtml(newNotes, Html.FROM_HTML_MODE_LEGACY));
                    }
                    progressDialog.dismiss();
                    return null;
                }
            });
        }
        if (notesText != null) {
            // Lets links in the rendered HTML respond to taps.
            notesText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    public void setupImages() {
        // Any payload images hide the thumbnail and show the carousel or GIF; without images the
        // thumbnail path is used.
        if (nugget != null && nugget.getPayload() != null && nugget.getPayload().getImages() != null &&
                !nugget.getPayload().getImages().isEmpty()) {
            thumbnailView.setVisibility(View.GONE);
            setupImageContent();
        } else {
            loadThumbnail();
        }
    }


    public void setupBookmark() {
        // The control stays disabled until the lookup completes, so a tap cannot toggle based on
        // the isFavorite value seeded from the intent extras.
        bookmarkLayout.setEnabled(false);
        bookmarkLayout.setOnClickListener(this);
        BookmarkActions.BookmarkManager.isBookmarked(this, nugget)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {

                        bookmarkLayout.setEnabled(true);
                        if (task.getResult()) {
                            bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
                            isFavorite = true;
                        } else {
                            bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
                            isFavorite = false;
                        }
                        return null;
                    }
                });
    }

    public void addBookmark() {
        long timestamp = 0;
        boolean calledFromAcknowledged = false;
        // Three cases. A positive feedAgreedAt is passed with calledFromAcknowledged false; an
        // acknowledgement in this session without a stamp passes 0 and true; anything else passes
        // 0 and false.
        if (nugget.getFeedAgreedAt() > 0) {
            timestamp = nugget.getFeedAgreedAt();
            BookmarkActions.BookmarkManager.addBookmark(TextImageNuggetActivity.this, nugget, timestamp, calledFromAcknowledged);
        } else if (acknowledgedInSession) {
            timestamp = 0;
            calledFromAcknowledged = true;
            BookmarkActions.BookmarkManager.addBookmark(TextImageNuggetActivity.this, nugget, timestamp, calledFromAcknowledged);
        } else {
            BookmarkActions.BookmarkManager.addBookmark(TextImageNuggetActivity.this, nugget, timestamp, calledFromAcknowledged);
        }
        // The icon and state change immediately, without waiting for the bookmark call to finish.
        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        isFavorite = true;
    }

    public void removeBookmark() {
        // The icon and state flip immediately after the remove call is made.
        BookmarkActions.BookmarkManager.removeBookmark(TextImageNuggetActivity.this, nugget);
        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
        isFavorite = false;
    }

    public void setupHeader() {
        title.setText(nugget.getName());
        // Long titles are cut with an ellipsis, and tapping the title shows the full name in a
        // dialog.
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialog(nugget.getName());
            }
        });
        //show the nugget's author, or else the default author label
        if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
            authorName.setText(nugget.getAuthorName());
        } else {
            authorName.setText(StringResources.author);
        }
        // The feed creation time wins when it is positive; for example, feedCreatedAt 0 falls back
        // to createdAt.
        long createdAt = nugget.getFeedCreatedAt() > 0 ?
                nugget.getFeedCreatedAt() : nugget.getCreatedAt();
        timestamp.setText(TimeAgo.getTimeAgo(this, createdAt));
    }

    public void setupClickListeners() {
        // Registers the like tap and starts the asynchronous lookup that sets isLiked.
        likeLayout.setOnClickListener(this);
        loadLikeState();
    }

    public void sortComments() {
        // Sorts in place, newest first. Comparing an item created at 100 with one created at 200
        // returns 1, so the 200 item comes first; equal times return 0.
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem lhs, CommentListItem rhs) {
                return lhs.getComment().getCreatedAt() == rhs.getComment().getCreatedAt() ? 0 : lhs.getComment().getCreatedAt() < rhs.getComment().getCreatedAt() ? 1 : -1;
            }
        });
    }

    public void loadComments() {
        // Clears the shared list and requests the first page of 10 with start value 0L.
        commentItems.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0L).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        // When the user lookup yields no users, the page is treated as having no
                        // comments and paging stops.
                        if (task.getResult().size() != 0) {
                            ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                            ArrayList<CommentListItem> listItems = Helper.getCommentListItems(comments, commentedUsers);
                            // A page of fewer than 10 means no further page exists.
                            if (listItems.size() < 10) {
                                noMoreComments = true;
                            }
                            for (CommentListItem listItem : listItems) {
                                commentItems.add(listItem);
                            }
                            commentAdapter = new CommentListAdapter(TextImageNuggetActivity.this, 0, commentItems);
                            sortComments();
                            commentsList.setAdapter(commentAdapter);
                        } else {
                            noMoreComments = true;
                        }
                        // Attached after every load, and after the list is filled, so the query
                        // starts after the newest key loaded here.
                        attachCommentListener();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    public void loadMoreComments() {
        String nuggetKey = nugget.getKey();
        final int limitTo = 10;
        loadingMoreComments = true;
        // Requires at least one listed comment. The oldest comment, at the end of the newest-first
        // list, gives the createdAt value where the next page starts.
        long startAt = commentItems.get(commentItems.size() - 1).getComment().getCreatedAt();
        Helper.getComments(this, nuggetKey, limitTo, startAt).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                ArrayList<Comment> comments = task.getResult();
                // Counted before duplicates are dropped. For example, 10 fetched with 1 dropped
                // adds 9, and paging continues because 10 is not less than 10.
                final int fetchedCount = comments.size();
                for (int i = 0; i < comments.size(); i++) {
                    long timestamp = comments.get(i).getCreatedAt();
                    long lastTimestamp = commentItems.get(commentItems.size() - 1).getComment().getCreatedAt();

                    // Drops fetched comments whose time equals the oldest listed one. A page
                    // [1000, 950, 900] after an oldest of 1000 becomes [950, 900], and i--
                    // compensates for the index shift after each removal.
                    if (timestamp == lastTimestamp) {
                        comments.remove(i);
                        i--;
                    }
                }
                final ArrayList<Comment> finalComments = comments;
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        ArrayList<CommentListItem> listItems = Helper.getCommentListItems(finalComments, commentedUsers);
                        if (fetchedCount < limitTo) {
                            noMoreComments = true;
                        }
                        for (CommentListItem listItem : listItems) {
                            commentItems.add(listItem);
                        }
                        sortComments();
                        // Notifies the existing adapter instead of building a new one, because the
                        // shared list was extended and re-sorted in place.
                        commentAdapter.notifyDataSetChanged();
                        loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
    }

    public void saveOffline() {
        // Acts as a toggle. Saved content decrements the saved-offline count and unsaved content
        // increments it, and updateSaveIcon then changes the records. hasImages is checked here
        // before updateSaveIcon alters them, so both steps see the same state.
        if (databaseHelper.hasImages(nugget.getKey())) {
            Helper.decrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        } else {
            Helper.incrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        }
        updateSaveIcon();
    }

    public void updateSaveIcon() {
        // Does nothing without a database helper or a nugget.
        if (databaseHelper != null && nugget != null) {
            //if active, delete files and database records if exists
            if (databaseHelper.hasImages(nugget.getKey())) {
                downloadIcon.setImageResource(DrawableResources.save_inactive);
                // Unsaving deletes every recorded file that still exists, then removes the
                // database records for this nugget.
                List<String> imagePaths = databaseHelper.getImagePaths(nugget.getKey());
                for (String imagePath : imagePaths) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                databaseHelper.deleteImages(nugget.getKey());
            } else {
                // Saving applies only to the "IMGTXT" type with a non-empty image list. It inserts
                // a path record for each image with a non-empty URL and writes no image files
                // itself.
                Bundle extras = intentExtras;
                String type = extras.getString("type");
                if (type != null && !type.isEmpty() && type.equalsIgnoreCase("IMGTXT")) {
                    if (nugget.getPayload() != null &&
                            nugget.getPayload().getImages() != null &&
                            !nugget.getPayload().getImages().isEmpty()) {
                        // set active icon
                        downloadIcon.setImageResource(DrawableResources.save_active);
                        //insert database records
                        for (ImageItem imageItem : nugget.getPayload().getImages()) {
                            if (imageItem != null
                                    && imageItem.getUrl() != null
                                    && !imageItem.getUrl().isEmpty()) {
                                // The path is the images directory joined with the file name, so
                                // ".../Know/Images" and "a.jpg" give ".../Know/Images/a.jpg".
                                databaseHelper.insertImage(nugget.getKey(), imagesDirectory + File.separator + imageItem.getFilename());
                            }
                        }
                    }
                }
            }
        }
    }

    void showNotesDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(LayoutIds.activity_notes);
        TextView title = (TextView) dialog.findViewById(ViewIds.title);
        WebView webView = (WebView) dialog.findViewById(ViewIds.notes);
        title.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));
        title.setText(nugget.getName());
        // Newlines become <br>, so line breaks survive HTML rendering. The WebView loads the raw
        // notes without hotword substitution, with a null base URL.
        String notes = nugget.getNotes().replace("\n", "<br>");
        webView.loadDataWithBaseURL(null, notes, "text/html", "utf-8", null);
        dialog.show();
    }

    public boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts; read-only or missing storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public void setupImageContent() {
        // Called only from setupImages after it checked that the image list is non-empty. If the
        // first image's content type contains "gif" in any case, only that first image shows in
        // the GIF view; otherwise the carousel shows all images.
        if (nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty() &&
                !nugget.getPayload().getImages().get(0).getContentType().toLowerCase().contains("gif")) {
            imageCarousel.setVisibility(View.VISIBLE);
            ImageListener imageListener = new ImageListener() {

                @Override
                public void setImageForPosition(final int imagePosition, final ImageView imageView) {
                    try {
                        // Loads the image URL for this carousel position; an
                        // IllegalArgumentException from the loader is printed and the view is
                        // still configured.
                        FrescoImageLoader.loadDefault((SimpleDraweeView) imageView,
                                nugget.getPayload().getImages().get(imagePosition).getUrl());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap records a slideshow-open event and opens CarouselActivity with
                            // every image URL, the tapped position under "POS", and the nugget's
                            // disableDownload flag.
                            Helper.recordSlideshowOpenEvent(getApplicationContext(), nugget.getKey(), 0);
                            Intent intent = new Intent(TextImageNuggetActivity.this, CarouselActivity.class);
                            intent.putExtra("nuggetId", nugget.getKey());
                            ArrayList<String> urls = new ArrayList<>();
                            for (ImageItem imageItem : nugget.getPayload().getImages()) {
                                urls.add(imageItem.getUrl());
                            }
                            intent.putExtra("POS", imagePosition);
                            intent.putStringArrayListExtra("urls", urls);
                            intent.putExtra("disableDownload", nugget.isDisableDownload());
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void rotateImage(int imagePosition, float angle, ImageView imageView) {

                }

                @Override
                public void downloadImage(int imagePosition, ImageView imageView) {

                }


            };
            // The rotate tool is hidden and the download control follows the nugget's
            // disableDownload flag; the page count equals the number of images.
            imageCarousel.setHideRotateTool(true);
            imageCarousel.hideDownLoad(nugget.isDisableDownload());
            imageCarousel.setImageListener(imageListener);
            imageCarousel.hideDownLoad(nugget.isDisableDownload());
            imageCarousel.setPageCount(nugget.getPayload().getImages().size(), 0);
        } else {
            imageCarousel.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            final String url = nugget.getPayload().getImages().get(0).getUrl();
            // The first image's URL is checked before loading, so a null or empty URL leaves the
            // GIF view empty.
            if (url != null && !url.isEmpty()) {
                gifImageView.loadFromUrl(nugget.getPayload().getImages().get(0).getUrl(), this);
            }
        }
    }
}
