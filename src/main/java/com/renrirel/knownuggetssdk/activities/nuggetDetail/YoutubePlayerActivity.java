/*
 * Plays a nugget's YouTube video in an embedded player view and hosts the nugget's bookmark, like,
 * notes and comment actions, plus a previous/next footer when opened from a playlist. onCreate
 * reads the intent extras, picks a layout, sets the footer state, then calls bindPlayerView and
 * initPlayer, which hands the nugget to the player view and wires its action callbacks. The
 * comment dialog fills the shared commentItems list from three paths: a first page of 10, older
 * pages fetched on scroll, and a live database listener for newer comments; the list is re-sorted
 * newest-first after each addition. A connectivity receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.ThemedToolbarActivity;
import com.renrirel.knownuggetssdk.feed.CommentListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.youtubePlayer.player.AbstractYouTubePlayerListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayer;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerFullScreenListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerInitListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerView;
import com.renrirel.knownuggetssdk.youtubePlayer.ui.KnowDefaultPlayerUIController;
import com.renrirel.knownuggetssdk.youtubePlayer.utils.FullScreenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YoutubePlayerActivity extends ThemedToolbarActivity {

    private Nugget nugget;
    private Nugget playlistNugget;
    private YouTubePlayerView playerView;
    private User author;
    /**
     * True only when the extras contain "Count"; it enables the playlist footer logic and makes
     * onBackPressed return RESULT_OK.
     */
    private boolean hasCount = false;
    private boolean isFromPlaylist;
    /**
     * Read from the "Pos" and "Count" extras; they set footer button visibility, bound the
     * previous/next handlers and are passed to the player view.
     */
    private int position, count;
    private TextView previousButton, nextButton;
    private LinearLayout footer;
    private ChildEventListener commentsListener;
    private DatabaseReference commentsRef;
    /**
     * Shared by the first-page load, paging and the live listener. sortComments keeps it
     * newest-first, so index 0 is the newest comment (the live query's start key) and the last
     * index is the oldest (the paging cursor).
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    private CommentListAdapter commentsAdapter;
    /**
     * Set once a page comes back short; together with loadingMoreComments it stops the scroll
     * handler from requesting more pages. Both are reset each time the comment dialog opens.
     */
    boolean noMoreComments = false;
    boolean loadingMoreComments = false;
    /**
     * elapsedRealtime of the last accepted send tap; used to ignore taps within 2000 ms of it.
     */
    private long lastCommentClickTime = 0;
    public ListView commentsList;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Starts false, then takes the async result of initToolbar and is flipped by
     * markBookmarked/unmarkBookmarked; onBookmarkClicked reads it to choose add or remove.
     */
    public Boolean isBookmarked = false;
    private FullScreenManager fullScreenManager;
    private boolean isFullScreen;
    private IntentFilter intentFilter;
    /**
     * Holds what registerReceiver returned in onResume; non-null means a sticky connectivity
     * broadcast is about to be delivered, which the receiver skips once.
     */
    private Intent stickyIntent;

    public YoutubePlayerActivity() {
        // Built in the constructor so it exists before the player's full-screen callbacks can
        // fire; it is bound to this activity.
        fullScreenManager = new FullScreenManager(this);
        isFullScreen = false;
    }

    /**
     * Forwards the player view's enter and exit full-screen events to fullScreenManager.
     */
    private void setupFullScreenListener(YouTubePlayer youTubePlayer) {
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {

            @Override
            public void onYouTubePlayerEnterFullScreen() {
                fullScreenManager.enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                fullScreenManager.exitFullScreen();
            }
        });
    }

    /**
     * Calls loadVideo only while the activity is RESUMED; in any other state it calls cueVideo
     * instead. Both start at second 0.
     */
    private void loadOrCueVideo(final YouTubePlayer youTubePlayer, String videoId) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            youTubePlayer.loadVideo(videoId, 0);
        } else {
            youTubePlayer.cueVideo(videoId, 0);
        }
    }

    private void bindPlayerView() {
        playerView = (YouTubePlayerView) findViewById(ViewIds.youtube_player_view);
    }

    /**
     * Needs playerView bound and nugget non-null. The view is told its screen size, orientation,
     * extras and nugget details before the notes, like, comment and bookmark state is set. The
     * video id is requested only once the initialized player reports ready.
     */
    private void initPlayer() {
        // the player view observes the activity lifecycle
        getLifecycle().addObserver(playerView);
        int screenWidth = UIUtils.getScreenWidth(this);
        int screenHeight = UIUtils.getScreenHeight(this);
        int orientation = getResources().getConfiguration().orientation;
        playerView.init(this, screenWidth, screenHeight, orientation, getIntent().getExtras());
        playerView.setNuggetDetails(this, this.nugget, this.playlistNugget, this.author, this.count, this.position, this.hasCount);
        loadNotes();
        loadLikeState();
        loadComments();
        initToolbar();
        playerView.setNuggetActionListener(new KnowDefaultPlayerUIController.NuggetActionListener() {
            @Override
            public void onAgreeClicked() {

            }

            @Override
            public void onBookmarkClicked(ImageView ivBookmark) {
                // Toggles on the activity flag, which stays false until the async query in
                // initToolbar completes.
                if (!isBookmarked) {
                    markBookmarked(ivBookmark);
                } else {
                    unmarkBookmarked(ivBookmark);
                }
            }

            @Override
            public void onCommentClicked() {
                showCommentDialog();
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onLikeClicked(ImageView likeButton, TextView likesText) {
                Helper.likeButtonListener(YoutubePlayerActivity.this, likeButton, likesText, nugget);
            }

            @Override
            public void onNotesClicked() {
                showNotes();
            }

            @Override
            public void onNuggetConsumed() {

            }
        });
        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedPlayer) {
                initializedPlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Uses the first YouTube item of the nugget payload, so the payload must
                        // hold at least one.
                        loadOrCueVideo(initializedPlayer, nugget.getPayload().getYoutubeItems().get(0).getId());
                    }

                });
                setupFullScreenListener(initializedPlayer);
            }
        }, true);
    }

    /**
     * Opens a full-screen dialog with the nugget name and notes. The player is paused while it is
     * shown and resumePlayer runs when it is dismissed.
     */
    private void showNotes() {
        final Dialog notesDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar);
        notesDialog.setContentView(LayoutIds.activity_notes);
        TextView title = (TextView) notesDialog.findViewById(ViewIds.title);
        WebView notesView = (WebView) notesDialog.findViewById(ViewIds.notes);
        title.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));
        title.setText(nugget.getName());
        // The notes are rendered as HTML, where plain newlines would collapse into spaces, so each
        // "\n" becomes "<br>".
        notesView.loadDataWithBaseURL(null, nugget.getNotes().replace("\n", "<br>"), "text/html", "utf-8", null);
        notesDialog.show();
        pausePlayer();
        notesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumePlayer();
            }
        });
    }

    private void pausePlayer() {
        if (playerView != null)
            if (playerView.isPlaying()) {
                playerView.pause();
            }
    }

    /**
     * Calls play whenever the view is not playing, whether or not it was playing before the dialog
     * opened.
     */
    private void resumePlayer() {
        if (playerView != null)
            if (!playerView.isPlaying()) {
                playerView.play();
            }
    }

    private void loadNotes() {
        playerView.setNotes(nugget, this);
    }

    private void loadLikeState() {
        playerView.setLike(nugget);
    }

    private void loadComments() {
        playerView.setComments(nugget);
    }

    /**
     * Does nothing until addCommentsListener has set both the reference and the listener.
     */
    private void removeCommentsListener() {
        if (commentsRef != null && commentsListener != null)
            commentsRef.removeEventListener(commentsListener);
    }

    /**
     * Drops any earlier listener and then builds a new one. Each added child is converted to a
     * Comment, its author is looked up, and the item is appended to commentItems. The list is then
     * re-sorted and set on commentsList with a new adapter.
     */
    private void addCommentsListener() {
        removeCommentsListener();
        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                final Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        commentItems.addAll(Helper.getCommentListItems(comments, commentedUsers));
                        commentsAdapter = new CommentListAdapter(YoutubePlayerActivity.this, 0, commentItems);
                        sortComments();
                        commentsList.setAdapter(commentsAdapter);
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

        String orgId = UserUtils.getPrimaryOrgId(this);
        // Comments for this nugget live under clientOrganizations/<primary org
        // id>/comments/<nugget key>.
        commentsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this)).getReference().child("clientOrganizations").child(orgId).child("comments").child(nugget.getKey());
        // only listen for comments after the newest one already shown
        String child = commentItems.size() > 0 ? commentItems.get(0).getComment().getKey() : "";
        Query commentListQuery;
        if (child.isEmpty()) {
            // An empty list starts at "", so every existing comment under the reference arrives
            // through onChildAdded.
            commentListQuery = commentsRef.orderByKey().startAt("");
        } else {
            // Keys are ordered as strings, so appending "1" makes a start key greater than the
            // newest shown key. For example, key "abc" gives start "abc1", so the already shown
            // comment is not delivered again.
            commentListQuery = commentsRef.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");
        }
        // Keeps this location synced locally while the activity lives; onDestroy turns it off
        // again.
        commentsRef.keepSynced(true);
        commentListQuery.addChildEventListener(commentsListener);
    }

    /**
     * Stores the bookmark, then sets the icon and the flag that onBookmarkClicked reads to choose
     * between mark and unmark.
     */
    public void markBookmarked(ImageView ivBookmark) {
        BookmarkActions.BookmarkManager.addBookmark(this, nugget, nugget.getFeedAgreedAt(), false);
        ivBookmark.setImageResource(DrawableResources.bookmark_active);
        isBookmarked = true;
    }

    public void unmarkBookmarked(ImageView ivBookmark) {
        BookmarkActions.BookmarkManager.removeBookmark(this, nugget);
        ivBookmark.setImageResource(DrawableResources.bookmark_inactive);
        isBookmarked = false;
    }

    /**
     * Queries the stored bookmark state asynchronously. The result sets the player's bookmark icon
     * and the activity flag, so clicks made before it returns see the initial false.
     */
    public void initToolbar() {

        Task<Boolean> isBookmarkedTask = BookmarkActions.BookmarkManager.isBookmarked(this, nugget);
        isBookmarkedTask.continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                Boolean isBookmarked = task.getResult();
                if (isBookmarked) {
                    playerView.setBookMark(true);
                } else {
                    playerView.setBookMark(false);
                }
                YoutubePlayerActivity.this.isBookmarked = isBookmarked;
                return null;
            }
        });
    }

    /**
     * Each call builds a new dialog and points the commentsList field at its list. Later listener
     * and paging callbacks therefore write to the most recently opened dialog.
     */
    void showCommentDialog() {
        final Dialog commentsPopup = new Dialog(this,android.R.style.Theme_Black_NoTitleBar);
        commentsPopup.setContentView(LayoutIds.activity_comment);
        final EditText commentText = (EditText) commentsPopup.findViewById(ViewIds.commentText);
        ImageView img_commentSend = (ImageView) commentsPopup.findViewById(ViewIds.img_commentSend);
        commentsList = (ListView) commentsPopup.findViewById(ViewIds.commentsList);
        commentText.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));

        // Clears commentItems and starts an async load, so each opening rebuilds the list from the
        // first page.
        loadInitialComments();

        img_commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newComment = commentText.getText().toString();
                // A 2000 ms window: taps at 10,000 and 12,100 ms are accepted, but one at 11,500
                // ms is ignored.
                if (SystemClock.elapsedRealtime() - lastCommentClickTime < 2000) {
                    return;
                }
                // The time is recorded before the text is checked, so a tap with empty text also
                // starts the 2 s window.
                lastCommentClickTime = SystemClock.elapsedRealtime();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }
                if (!newComment.trim().equals("")) {
                    commentText.setText("");
                    // The posted comment is not added locally; it appears when the live listener
                    // reports the new child.
                    Helper.postComment(getApplicationContext(), nugget, newComment.trim());

                    if (commentItems != null) {
                        if (commentItems.isEmpty()) {
                            // With no comments shown, the listener is rebuilt from start key "" so
                            // the first posted comment is picked up.
                            addCommentsListener();
                        }
                    }
                } else {
                    showToastRes(StringResources.please_enter_comment);
                }
            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                int lastItem = commentsList.getCount();
                // The pre-decrement turns the count into the last row index. For example, 25 rows
                // give 24, and a page is requested when scrolling stops with row 24 or later
                // visible.
                if (scrollState == SCROLL_STATE_IDLE && commentsList.getLastVisiblePosition() >= --lastItem) {
                    if (!noMoreComments && !loadingMoreComments) {
                        loadMoreComments();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Reset for each dialog so a short page from an earlier dialog does not block paging in
        // this one.
        noMoreComments = false;
        loadingMoreComments = false;
        commentsPopup.show();
        pausePlayer();
        commentsPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumePlayer();
            }
        });
    }

    /**
     * Fetches the first 10 comments, passing 0 where loadMoreComments passes the oldest shown
     * createdAt. Their authors are then resolved, the items sorted and shown, and the live
     * listener attached afterwards.
     */
    public void loadInitialComments() {
        commentItems.clear();
        int limit = 10;
        Task<ArrayList<Comment>> getCommentsTask = Helper.getComments(this, nugget.getKey(), limit, 0);
        getCommentsTask.onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> getCommentsTask) {
                final ArrayList<Comment> comments = getCommentsTask.getResult();
                Task<List<User>> getCommentedUsers = Helper.getCommentedUsers(getApplicationContext(), comments);
                getCommentedUsers.onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        // If no users come back, no items are added, the adapter is left as it was
                        // and paging stops, but the listener is still attached.
                        if (task.getResult().size() != 0) {
                            ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                            // Fewer than 10 items means this is the last page; for example, 7
                            // items set noMoreComments.
                            if (Helper.getCommentListItems(comments, commentedUsers).size() < 10) {
                                noMoreComments = true;
                            }
                            commentItems.addAll(Helper.getCommentListItems(comments, commentedUsers));
                            commentsAdapter = new CommentListAdapter(YoutubePlayerActivity.this, 0, commentItems);
                            sortComments();
                            commentsList.setAdapter(commentsAdapter);
                        } else {
                            noMoreComments = true;
                        }
                        // Attached only after the first page is in commentItems, so its start key
                        // is the newest comment already shown.
                        addCommentsListener();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Needs a non-empty commentItems and an existing commentsAdapter. It pages backwards from the
     * createdAt of the last, oldest item.
     */
    public void loadMoreComments() {
        String nuggetId = nugget.getKey();
        int limit = 10;
        long timeStamp = commentItems.get(commentItems.size() - 1).getComment().getCreatedAt();
        loadingMoreComments = true;
        Task<ArrayList<Comment>> getCommentsTask = Helper.getComments(this, nuggetId, limit, timeStamp);
        getCommentsTask.onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> getCommentsTask) {
                final ArrayList<Comment> comments = getCommentsTask.getResult();
                final boolean lastPage = comments.size() < 10;
                // drop the comment that is already the last one in the list
                for (int i = comments.size() - 1; i >= 0; i--) {
                    // Matching is by createdAt, so every fetched comment with the same timestamp
                    // as the oldest shown one is dropped.
                    if (comments.get(i).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()) {
                        comments.remove(i);
                    }
                }
                Task<List<User>> getCommentedUsers = Helper.getCommentedUsers(getApplicationContext(), comments);
                getCommentedUsers.onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        // A page that returned fewer than 10 items, counted before the overlap is
                        // dropped, is taken as the last one and stops further paging.
                        if (lastPage) {
                            noMoreComments = true;
                        }
                        commentItems.addAll(Helper.getCommentListItems(comments, commentedUsers));
                        sortComments();
                        // Reuses the adapter from the first load instead of creating a new one.
                        commentsAdapter.notifyDataSetChanged();
                        // Cleared only on this success path; bolts onSuccess skips its
                        // continuation when a task fails, so a failed fetch leaves
                        // loadingMoreComments true and no further pages load.
                        loadingMoreComments = false;

                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Sorts by createdAt descending: an item at 100 returns 1 against one at 200, so the 200 item
     * comes first. Equal times return 0 and keep their order, because Collections.sort is stable.
     */
    public void sortComments() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            public int compare(CommentListItem o1, CommentListItem o2) {
                if (o1.getComment().getCreatedAt() == o2.getComment().getCreatedAt()) {
                    return 0;
                } else {
                    return o1.getComment().getCreatedAt() < o2.getComment().getCreatedAt() ? 1 : -1;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In full-screen or landscape, back returns to portrait instead of leaving.
        if (isFullScreen || this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The player takes the full width and 40% of the height; a 2000 px screen gives 2000 *
            // 40 / 100 = 800 px.
            int height = UIUtils.getScreenHeight(this) * 40 / 100;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.getScreenWidth(this), height);
            playerView.setPlayerParams(params);
            playerView.showControls(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 3000 ms the orientation is handed back to the sensor, so the device
                    // can rotate again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 3000);
        } else {
            if (nugget != null) {
                // Records the stop event with the player's current second before the activity
                // closes.
                Helper.recordMediaStopEvent(getApplicationContext(), nugget.getKey(), playerView.getCurSecond());
            }
            if (hasCount) {
                // RESULT_OK is set only when the caller passed "Count".
                setResult(RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (footer != null && isFromPlaylist) {
                    footer.setVisibility(View.VISIBLE);
                }
                isFullScreen = false;
                playerView.showControls(true);
                playerView.setPlayerSize(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this), true);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (footer != null && isFromPlaylist) {
                    footer.setVisibility(View.GONE);
                }
                isFullScreen = true;
                playerView.showControls(false);
                playerView.setPlayerSize(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this), false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(ColorResources.kncolorPrimary));
        }
        applyWindowStyle(getWindow());

        Bundle extras = getIntent().getExtras();
        connectivityReceiver = new ConnectivityReceiver();
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            playlistNugget = (Nugget) extras.getSerializable("pl_nugget");
            author = (User) extras.getSerializable("author");
            isFromPlaylist = extras.getBoolean("is_from_playlist", false);
            // Without extras, a nugget or an author, no layout is set and the player is never
            // initialized.
            if (nugget != null && author != null) {
                if (isFromPlaylist) {
                    setContentView(LayoutIds.activity_youtube_player_1);
                    nextButton = (TextView) findViewById(ViewIds.ivNext);
                    previousButton = (TextView) findViewById(ViewIds.ivPrevious);
                    TextView tvPlaylistTitle = (TextView) findViewById(ViewIds.tvPlaylistTitle);
                    TextView tvCurrentPage = (TextView) findViewById(ViewIds.tvCurrentPage);
                    footer = (LinearLayout) findViewById(ViewIds.footer);
                    String playlistName = extras.getString("playlist_name");
                    previousButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Previous acts only for positions 1 through count. It finishes this
                            // activity and asks the running PlaylistActivity, if any, to open the
                            // item before this one.
                            if (position > 0 && position <= count) {
                                finish();
                                if (PlaylistActivity.instance != null) {
                                    PlaylistActivity.instance.navigateToPosition(position - 1, false, true);
                                    PlaylistActivity.instance.initToolbar();
                                }
                            }
                        }
                    });
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Next acts for any position up to count and asks PlaylistActivity to
                            // open position + 1.
                            if (position <= count) {
                                finish();
                                if (PlaylistActivity.instance != null) {
                                    PlaylistActivity.instance.navigateToPosition(position + 1, true, false);
                                    PlaylistActivity.instance.initToolbar();
                                }
                            }
                        }
                    });
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        footer.setVisibility(View.GONE);
                    }
                } else {
                    setContentView(LayoutIds.activity_youtube_player);
                }
                // Footer rules for playlists, shown with count 5. Position 0 shows only next,
                // position 4 shows previous (next keeps its layout visibility), and position 2
                // shows both. With count 1, only next is shown, labelled done.
                if (extras.containsKey("Count")) {
                    hasCount = true;
                    count = extras.getInt("Count");
                    position = extras.getInt("Pos", 0);
                    if (isFromPlaylist) {
                        if (count == 1) {
                            footer.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.setText(StringResources.done);
                        } else if (position == 0 && count > 1) {
                            footer.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            if (position == count - 1) {
                                footer.setVisibility(View.VISIBLE);
                                previousButton.setVisibility(View.VISIBLE);
                            } else {
                                footer.setVisibility(View.VISIBLE);
                                previousButton.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                bindPlayerView();
                initPlayer();
                if (isFromPlaylist) {
                    // Hides the footer again in landscape, since the "Count" branch may have made
                    // it visible.
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        footer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For each connectivity change except the skipped sticky one, it broadcasts
            // INTERNET_AVAILABLE or INTERNET_UNAVAILABLE. A toast is also shown when the
            // connection is lost.
            if (isConnectivityChange(intent)) {
                // the first broadcast after registering is the sticky one; skip it
                if (stickyIntent != null) {
                    stickyIntent = null;
                    return;
                }
                boolean connected = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = null;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
                // A missing ConnectivityManager or no active network counts as disconnected.
                connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (connected) {
                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                } else {
                    context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                    Toast.makeText(context, StringResources.internet_connection_lost, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private boolean isConnectivityChange(Intent intent) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is registered only while the
        // activity is in the foreground.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerReceiver returns the current sticky intent for the action, or null if there is
        // none. Storing it lets onReceive skip that immediate delivery.
        stickyIntent = registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Detaches the comment listener and stops syncing before super.onDestroy.
        removeCommentsListener();
        if (commentsRef != null) {
            commentsRef.keepSynced(false);
        }
        super.onDestroy();
    }

}
