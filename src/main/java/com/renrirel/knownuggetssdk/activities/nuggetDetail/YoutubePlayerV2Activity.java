/*
 * Plays the first YouTube item of a nugget passed in the launch intent and surrounds it with the
 * nugget's notes, likes, bookmark and a Firebase-backed comment thread. onCreate reads the intent
 * extras, starts the like and comment count tracker, inflates the layout and calls setupPlayer.
 * setupPlayer hands the nugget to the player view, wires its action callbacks, and cues or loads
 * the video once the player reports ready. Comments live in one shared list kept newest first:
 * loadComments fills the first page, loadMoreComments pages older ones on scroll, and a child
 * listener appends comments as they arrive. A back press first leaves landscape and may then ask
 * for confirmation before leaving, while a connectivity receiver is registered in onResume and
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
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AnimIds;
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
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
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

import bolts.Continuation;
import bolts.Task;

/**
 * Implements the count listener so the tracker created in loadClassification can push like and
 * comment totals into the player controls.
 */
public class YoutubePlayerV2Activity extends ThemedToolbarActivity implements NuggetCountTracker.CountListener {

    /**
     * Set once a page comes back short or empty; while it is true, reaching the bottom of the list
     * no longer requests older comments. It is reset to false each time the comment dialog opens.
     */
    boolean noMoreComments = false;
    /**
     * Mirrors the bookmark state shown on the toolbar icon; the bookmark click handler reads it to
     * choose between adding and removing.
     */
    public Boolean isBookmarked = false;
    public ConnectivityReceiver connectivityReceiver;
    public ListView commentsList;
    private boolean shouldAgree = false;
    private boolean autoPlay = false;
    /**
     * Elapsed-realtime value of the last accepted send tap, used by the two-second send guard in
     * the comment dialog.
     */
    private long lastCommentClickTime = 0;
    /**
     * Every loaded comment, sorted newest first by sortComments. Index 0 anchors the start key of
     * the live listener, and the last index anchors paging.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    private CommentListAdapter commentsAdapter;
    private boolean hasAgreed = false;
    private Bundle extras;
    private YouTubePlayerView playerView;
    private Nugget nugget;
    private Nugget playlistNugget;
    private User author;
    private int position;
    private int count;
    private TextView continueButton;
    private NuggetCountTracker feedbackTracker;
    private boolean isFromPlaylist;
    private boolean showDetails = true;
    private boolean isSequence = false;
    private boolean showMicroNotes = false;
    private boolean isConsumed = false;
    private String classificationType = "";
    private IntentFilter connectivityFilter;
    private Intent connectivityIntent;
    private FullScreenManager fullScreenManager = new FullScreenManager(this);
    /**
     * True while the configuration is landscape; onBackPressed reads it to decide whether back
     * should first return the player to portrait.
     */
    private boolean isFullScreen = false;
    private boolean isFromCourse;
    private LinearLayout bottomLayout;
    /**
     * Firebase reference for this nugget's comments, kept together with commentsListener so the
     * pair can be removed on re-attach and in onDestroy.
     */
    private DatabaseReference commentsQuery;
    private ChildEventListener commentsListener;
    private boolean showCompletion = false;
    /**
     * Set when the user chooses to leave from the confirmation dialog, so the next pass through
     * onBackPressed skips the dialog.
     */
    private boolean exitConfirmed = false;
    /**
     * Blocks overlapping loadMoreComments requests; it is cleared only after a page has been
     * merged into the list.
     */
    private boolean loadingMoreComments = false;
    /**
     * Forwards the player view's full-screen enter and exit events to the FullScreenManager held
     * by this activity.
     */
    private void addFullScreenSupport(final YouTubePlayer youTubePlayer) {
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
     * Checks the lifecycle state at the moment the player is ready. When the activity is resumed,
     * the video is loaded from second 0; otherwise it is only cued from second 0.
     */
    private void playOrCueVideo(YouTubePlayer youTubePlayer, String videoId) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            youTubePlayer.loadVideo(videoId, 0);
        } else {
            youTubePlayer.cueVideo(videoId, 0);
        }
    }

    private void cueVideo(YouTubePlayer youTubePlayer, String videoId) {
        youTubePlayer.cueVideo(videoId, 0);
    }


    /**
     * Starts a count tracker only when the intent supplies a non-empty classification type and the
     * nugget has a non-empty key; otherwise feedbackTracker stays null, which releaseFeedback
     * tolerates. The tracker reports back through onLikeCountChanged and onCommentCountChanged.
     */
    private void loadClassification() {
        classificationType = extras.getString("classificationType", "");
        if ((!classificationType.isEmpty()) && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            feedbackTracker = new NuggetCountTracker();
            feedbackTracker.setListener(this);
            feedbackTracker.attachListeners(this, classificationType, nugget.getKey());
        }
    }

    private void findPlayerView() {
        playerView = findViewById(ViewIds.youtube_player_view);
    }

    private void setupPlayer() {
        // Registering the view as a lifecycle observer lets it follow this activity's lifecycle
        // events.
        getLifecycle().addObserver(playerView);
        // Screen size and current orientation go to the view so it can size the player for the
        // orientation the screen starts in.
        int screenWidth = UIUtils.getScreenWidth(this);
        int screenHeight = UIUtils.getScreenHeight(this);
        final int orientation = getResources().getConfiguration().orientation;
        playerView.init(this,screenWidth,screenHeight, orientation, extras);
        // The details are set first; the calls that follow then bind notes, like state, comment
        // state and the bookmark icon onto the same view.
        playerView.setNuggetDetails(
                this,
                nugget,
                playlistNugget,
                author,
                position,
                count,
                shouldAgree,
                isFromCourse,
                showDetails,
                isSequence,
                classificationType,
                showMicroNotes,
                isConsumed,
                showCompletion);
        showNotes();
        bindLike();
        bindComments();
        initToolbar();
        playerView.setPdfAttachmene();

        playerView.setNuggetActionListener(new KnowDefaultPlayerUIController.NuggetActionListener() {
            @Override
            public void onLikeClicked(ImageView likeView, TextView likeCountView) {
                Helper.likeButtonListener(
                        YoutubePlayerV2Activity.this,
                        likeView,
                        likeCountView, nugget);
            }

            @Override
            public void onCommentClicked() {
                // Course nuggets offer no comments, so the click is ignored for them.
                if (!isFromCourse) {
                    showCommentDialog();
                }

            }

            @Override
            public void onNotesClicked() {
                showNotesDialog();
            }

            @Override
            public void onBookmarkClicked(ImageView bookMark) {
                // isBookmarked holds the last known state from initToolbar or an earlier click, so
                // one tap toggles it.
                if (isBookmarked == false) {
                    addBookmark(bookMark);
                } else {
                    removeBookmark(bookMark);
                }

            }

            @Override
            public void onNuggetConsumed() {

                // In a sequence, watching the video completes the nugget only when it needs no
                // explicit agree and is not already completed in its course. The playlist is then
                // told, and the continue button, if present, is enabled at full opacity.
                if (isSequence && !nugget.isShouldAgree() && !nugget.isNuggetInCourseCompleted()) {
                    PlaylistActivity.instance.markNuggetCompleted();
                    if (continueButton != null) {
                        continueButton.setEnabled(true);
                        continueButton.setAlpha(1);
                    }
                }
            }

            @Override
            public void onAgreeClicked() {
                // Recorded so that a later bookmark made in this screen passes the agreed state to
                // BookmarkManager.
                hasAgreed = true;
                // In a sequence an agree completes the nugget with no further checks, unlike
                // onNuggetConsumed, which skips nuggets that require agreeing.
                if (isSequence) {
                    PlaylistActivity.instance.markNuggetCompleted();
                    if (continueButton != null) {
                        continueButton.setEnabled(true);
                        continueButton.setAlpha(1);
                    }
                }
            }

            @Override
            public void onFinish() {
                onBackPressed();
            }

        });

        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Only the first YouTube item of the payload is played. A null or empty id
                        // shows an error toast and leaves the player idle.
                        if ((nugget.getPayload().getYoutubeItems().get(0).getId() == null) || nugget.getPayload().getYoutubeItems().get(0).getId().isEmpty()) {
                            Toast.makeText(YoutubePlayerV2Activity.this, StringResources.err_playing_video, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // autoPlay comes from the stored autoplay_video preference read in
                        // onCreate; with it off, the video is only cued.
                        if (autoPlay) {
                            playOrCueVideo(initializedYouTubePlayer, nugget.getPayload().getYoutubeItems().get(0).getId());
                        } else {
                            cueVideo(initializedYouTubePlayer, nugget.getPayload().getYoutubeItems().get(0).getId());
                        }


                    }
                });
                addFullScreenSupport(initializedYouTubePlayer);
            }
        }, true);


    }

    private void showNotesDialog() {

        // The theme makes the dialog fill the screen without a title bar.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(LayoutIds.activity_notes);

        TextView tvDialogTitle = (TextView) dialog.findViewById(ViewIds.title);
        WebView tvDialogNotes = (WebView) dialog.findViewById(ViewIds.notes);
        tvDialogTitle.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));
        tvDialogTitle.setText(nugget.getName());
        // The notes are loaded as HTML, where plain newlines would collapse, so each one is
        // replaced with a br tag. For example, "Step 1\nStep 2" renders on two lines.
        tvDialogNotes.loadDataWithBaseURL(null, nugget.getNotes().replace("\n", "<br>"), "text/html", "utf-8", null);
        dialog.show();
        // Playback is paused once the dialog is shown so the video does not keep running behind
        // it.
        pausePlayer();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

    }

    /**
     * Does nothing when the view was never found or is not playing.
     */
    private void pausePlayer() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
    }

    private void showNotes() {
        playerView.setNotes(nugget, this);
    }

    private void bindLike() {
        playerView.setLike(nugget);
    }

    private void bindComments
            () {
        playerView.setComments(nugget);

    }

    /**
     * Needs both the reference and the listener, so it does nothing before the first attach.
     */
    private void detachCommentsListener() {
        if (commentsQuery != null && commentsListener != null) {
            commentsQuery.removeEventListener(commentsListener);
        }
    }

    /**
     * Removes the earlier listener from the comments reference before building a fresh one. Only
     * the comment dialog flows call this, and commentsList has been assigned from the dialog by
     * then.
     */
    private void attachCommentsListener() {
        detachCommentsListener();
        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                // Each added child, whether already stored or newly posted, is wrapped in a
                // one-element list so the shared Helper calls can resolve its author and build a
                // list item.
                Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<Comment>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(@NonNull Task<List<User>> task) {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        commentItems.addAll(Helper.getCommentListItems(comments, users));
                        // A new adapter is built over the shared list, the list is re-sorted
                        // newest first, and the adapter is set on the list view again.
                        commentsAdapter = new CommentListAdapter(YoutubePlayerV2Activity.this, 0, commentItems);
                        sortComments();
                        commentsList.setAdapter(commentsAdapter);
                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // The node path is clientOrganizations, then the user's primary org id, then comments,
        // then the nugget key.
        String orgId = UserUtils.getPrimaryOrgId(this);

        commentsQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this))
                .getReference()
                .child("clientOrganizations").child(orgId)
                .child("comments").child(nugget.getKey());

        // With no comments loaded, the query starts at the empty key and delivers every child.
        // Otherwise it starts at the first item's key with "1" appended, which sorts after that
        // key, so that comment is not delivered again. For example, a first key "abc" gives the
        // start "abc1".
        String lastCommentId = commentItems.size() > 0 ? commentItems.get(0).getComment().getKey() : "";
        Query query = null;
        if (lastCommentId.isEmpty()) {
            query = commentsQuery.orderByKey().startAt("");
        } else {
            query = commentsQuery.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");
        }
        // Asks Firebase to keep this node synced in its local cache.
        commentsQuery.keepSynced(true);
        query.addChildEventListener(commentsListener);
    }

    /**
     * Picks the slide animation from the playlist's navigation direction: forward slides in from
     * the right, backward slides in from the left, and with neither the default transition is
     * kept. Exceptions are swallowed, so a failure here does not stop onCreate.
     */
    private void applyTransition() {
        try {
            if (PlaylistActivity.instance != null) {
                int enterAnim = 0;
                int exitAnim = 0;
                if (PlaylistActivity.instance.isForward()) {
                    enterAnim = AnimIds.slide_from_right;
                    exitAnim = AnimIds.slide_to_left;
                } else if (PlaylistActivity.instance.isBackward()) {
                    enterAnim = AnimIds.slide_from_left;
                    exitAnim = AnimIds.slide_to_right;
                } else {
                    return;
                }
                overridePendingTransition(enterAnim, exitAnim);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the tracker's listeners and clears the field, so a second call does nothing.
     */
    private void releaseFeedback() {
        if (feedbackTracker != null) {
            feedbackTracker.removeListeners();
            feedbackTracker = null;
        }
    }


    /**
     * Passes the feed agreed-at time when it is positive; otherwise it passes 0 together with the
     * agree state recorded in this screen. For example, feedAgreedAt 0 after the user tapped agree
     * gives addBookmark with 0 and true. The icon and isBookmarked change right after the call
     * returns.
     */
    public void addBookmark(ImageView view) {
        long feedItemTimeStamp = (nugget.getFeedAgreedAt() > 0) ? nugget.getFeedAgreedAt() : 0;
        if (feedItemTimeStamp > 0) {
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, nugget.getFeedAgreedAt(), false);
        } else {
            if (hasAgreed) {
                BookmarkActions.BookmarkManager.addBookmark(this, nugget, 0, hasAgreed);
            } else {
                BookmarkActions.BookmarkManager.addBookmark(this, nugget, 0, false);
            }
        }

        view.setImageResource(DrawableResources.bookmark_active);
        isBookmarked = true;
    }

    /**
     * Removes the stored bookmark, then switches the icon and the flag to inactive.
     */
    public void removeBookmark(ImageView view) {
        BookmarkActions.BookmarkManager.removeBookmark(YoutubePlayerV2Activity.this, nugget);
        view.setImageResource(DrawableResources.bookmark_inactive);
        isBookmarked = false;
    }

    /**
     * Course nuggets show no bookmark. For other nuggets the stored state is fetched
     * asynchronously, and when the task completes both the icon and isBookmarked are set from it;
     * until then isBookmarked keeps its default of false.
     */
    public void initToolbar() {
        if (isFromCourse) {
            playerView.hideBookMark();
        } else {
            BookmarkActions.BookmarkManager.isBookmarked(YoutubePlayerV2Activity.this, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(@NonNull Task<Boolean> task) {
                    if (task.getResult()) {
                        playerView.setBookMark(true);
                        isBookmarked = true;

                    } else {
                        playerView.setBookMark(false);
                        isBookmarked = false;
                    }
                    return null;
                }
            });
        }

    }


    /**
     * Opens the full-screen comment dialog, assigns commentsList from it and starts the first page
     * load. The send button, paging on scroll and the dismissal callback are all wired here.
     */
    void showCommentDialog
            () {
        final Dialog dialog = new Dialog(YoutubePlayerV2Activity.this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(LayoutIds.activity_comment);
        final EditText commentText = (EditText) dialog.findViewById(ViewIds.commentText);
        final ImageView sendComment = (ImageView) dialog.findViewById(ViewIds.img_commentSend);
        commentsList = (ListView) dialog.findViewById(ViewIds.commentsList);

        commentText.setTypeface(Typefaces.get(YoutubePlayerV2Activity.this, Config.FONT_REGULAR));
        loadComments();
        applyOrgColorTo((View) dialog.findViewById(ViewIds.comment_header));

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentText.getText().toString();

                // Send taps less than 2000 ms apart are ignored. For example, an accepted tap at
                // 10,000 ms blocks a tap at 11,500 ms but not one at 12,000 ms. Only accepted taps
                // move the timestamp, and a tap with blank text also counts as accepted.
                if (SystemClock.elapsedRealtime() - lastCommentClickTime < 2000) {
                    return;
                }
                lastCommentClickTime = SystemClock.elapsedRealtime();

                // The keyboard is hidden for every accepted tap, whether or not text was entered.
                InputMethodManager imm = (InputMethodManager) YoutubePlayerV2Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }
                // Non-blank text is posted trimmed and the field is cleared. When no comments are
                // loaded yet, the live listener is attached again from the start so the new
                // comment can appear.
                if (!comment.trim().equals("")) {
                    commentText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, comment.trim());
                    if (commentItems != null && commentItems.isEmpty()) {
                        attachCommentsListener();
                    }
                } else {
                    showToastRes(StringResources.please_enter_comment);
                }
            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This local count shadows the field and holds the last adapter index. Scroll
                // state 0 is the idle state, so paging runs only when scrolling stops with the
                // last row visible. For example, 10 rows give count 9, and a last visible position
                // of 9 triggers loadMoreComments.
                int count = commentsList.getCount() - 1;
                if (scrollState == 0
                        && commentsList.getLastVisiblePosition() >= count) {
                    if (!noMoreComments)
                        loadMoreComments();

                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Both paging flags are reset for each new dialog, because the list is reloaded from the
        // first page.
        noMoreComments = false;
        loadingMoreComments = false;
        dialog.show();
        pausePlayer();
        // On dismissal the player view is told that the comment dialog has closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (playerView != null) {
                    playerView.setCommentDialogDismissed();
                }
            }
        });

    }

    /**
     * Clears the shared list, requests the newest ten comments with offset 0 and then resolves
     * their authors. Fewer than ten built items, or no users at all, marks the end of the thread.
     * The live listener is attached in both cases after this page is merged, so its start key
     * comes from the newest loaded comment.
     */
    public void loadComments() {
        commentItems.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(@NonNull Task<ArrayList<Comment>> task) {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(@NonNull Task<List<User>> task) {
                        if (task.getResult().size() != 0) {
                            ArrayList<User> users = (ArrayList<User>) task.getResult();
                            if (Helper.getCommentListItems(comments, users).size() < 10) {
                                noMoreComments = true;
                            }
                            commentItems.addAll(Helper.getCommentListItems(comments, users));
                            commentsAdapter = new CommentListAdapter(YoutubePlayerV2Activity.this, 0, commentItems);
                            sortComments();
                            commentsList.setAdapter(commentsAdapter);
                        } else {
                            noMoreComments = true;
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
     * Requests ten comments anchored on the createdAt of the oldest loaded item, which sits last
     * in the newest-first list. The flag blocks repeat calls until the merge finishes, and the
     * existing adapter is notified rather than replaced.
     */
    public void loadMoreComments() {
        if (loadingMoreComments) {
            return;
        }
        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(@NonNull Task<ArrayList<Comment>> task) {
                final ArrayList<Comment> comments = task.getResult();

                final int pageSize = comments.size();
                // Drop the comment used as the paging anchor; it is already in the list.
                for (int x = comments.size() - 1; x >= 0; x--) {
                    if (comments.get(x).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()) {
                        comments.remove(x);
                    }
                }

                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(@NonNull Task<List<User>> task) {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        // A page that comes back with fewer than 10 items, counted before the
                        // anchor is dropped, is treated as the last one, and scrolling stops asking for more.
                        if (pageSize < 10) {
                            noMoreComments = true;
                        }
                        commentItems.addAll(Helper.getCommentListItems(comments, users));
                        sortComments();
                        commentsAdapter.notifyDataSetChanged();
                        loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Orders by createdAt descending, newest first; for example, times 100, 300 and 200 become
     * 300, 200 and 100. Equal times compare as 0 and keep their relative order, since
     * Collections.sort is stable. Comparing the values directly, rather than subtracting them,
     * keeps the int result correct for any long times.
     */
    public void sortComments() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            public int compare(CommentListItem currentUserItem, CommentListItem item) {
                if (currentUserItem.getComment().getCreatedAt() == item.getComment().getCreatedAt()) {
                    return 0;
                } else if (currentUserItem.getComment().getCreatedAt() < item.getComment().getCreatedAt()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In full screen or landscape, back only returns the player to portrait and the activity
        // stays open.
        if (isFullScreen || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The portrait player takes 40 % of the screen height at full width; for example, a
            // 2000 px tall screen gives an 800 px player.
            int playerHeight = UIUtils.getScreenHeight(this) * 40 / 100;
            LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(UIUtils.getScreenWidth(this), playerHeight);
            playerView.setPlayerParams(playerParams);
            playerView.showControls(true);
            // After 3000 ms the portrait lock is released to sensor orientation, so rotating the
            // device can switch the player to landscape again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 3000);
        } else {

            // The stop position in seconds is recorded on every back press that reaches this
            // branch, before any confirmation dialog appears.
            if (nugget != null) {
                Helper.recordMediaStopEvent(getApplicationContext(), nugget.getKey(), playerView.getCurSecond());
            }

            if (isFromPlaylist) {
                // In a playlist, a visible and enabled acknowledge button is treated as a pending
                // confirmation, so back shows a dialog unless the user has already chosen to
                // leave.
                View acknowledge = findViewById(ViewIds.bAcknowledge);
                if (acknowledge != null) {
                    if (acknowledge.getVisibility() == View.VISIBLE && acknowledge.isEnabled() && exitConfirmed == false) {
                        DialogUtils.showTextOkDialog(this, StringResources.retun_to_message, StringResources.exit_anyway, "Do you want to exit?", "This message requires you to click CONFIRM.", true, new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {

                            }

                            @Override
                            public void onCancelClicked() {
                                // The cancel callback marks the exit as confirmed and finishes
                                // with RESULT_OK, while the OK callback leaves the user on the
                                // screen.
                                exitConfirmed = true;
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        return;
                    } else {
                        // Without a pending acknowledgement, the result is set to RESULT_OK before
                        // finishing, and the call then falls through to super.onBackPressed. When
                        // the acknowledge view is absent, no result is set at all.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                super.onBackPressed();


            } else {
                // Outside a playlist the same guard applies, but the cancel callback runs
                // onBackPressed again with exitConfirmed set, so that pass gets through the guard
                // and reaches super.onBackPressed.
                final View acknowledge = findViewById(ViewIds.bAcknowledge);
                if (acknowledge != null && acknowledge.getVisibility() == View.VISIBLE && acknowledge.isEnabled() && exitConfirmed == false) {
                    DialogUtils.showTextOkDialog(this, StringResources.retun_to_message, StringResources.exit_anyway, "Do you want to exit?", "This message requires you to click CONFIRM.", true, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onOkClicked() {

                        }

                        @Override
                        public void onCancelClicked() {
                            exitConfirmed = true;
                            onBackPressed();
                        }
                    });
                } else {
                    super.onBackPressed();
                    return;
                }
            }


        }
    }

    @Override
    public void onCommentCountChanged(Double count) {
        if (count > 0) {
            if (playerView != null) {
                playerView.setCommentActive(count);
            }
        } else {
            if (playerView != null) {
                playerView.setCommentInActive(count);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (bottomLayout != null && isFromPlaylist) {
                    bottomLayout.setVisibility(View.GONE);
                }

                isFullScreen = true;
                playerView.showControls(false);
                playerView.setPlayerSize(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this), false);

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (bottomLayout != null && isFromPlaylist) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                isFullScreen = false;
                playerView.showControls(true);
                playerView.setPlayerSize(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this), true);

                break;
            default:
                break;
        }
    }

    /**
     * The status bar in the primary colour, as the other player screens have it.
     */
    private void setupActivity() {
        // The status bar colour call needs API 21, and the window must draw system bar backgrounds
        // for the colour to show.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(com.renrirel.knownuggetssdk.ColorResources.kncolorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
        setupActivity();
        applyWindowStyle(getWindow());
        extras = getIntent().getExtras();
        // The receiver and filter are created even when extras are missing, and onResume and
        // onPause use them in every case.
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            playlistNugget = (Nugget) extras.getSerializable("pl_nugget");
            author = (User) extras.getSerializable("author");
            isFromPlaylist = extras.getBoolean("is_from_playlist", false);
            isSequence = extras.getBoolean("sequence", false);
            isFromCourse = extras.getBoolean("is_from_course", false);
            showMicroNotes = extras.getBoolean("shouldShowMicroNot", false);
            isConsumed = extras.getBoolean("isConsumed", false);
            // Autoplay is read from an encrypted preference and defaults to off.
            autoPlay = EncryptedPrefs.getBoolean(this, "Knownuggets", "autoplay_video", false);

            // For course nuggets, the playlist nugget's key is stored as the nugget's course id.
            if (isFromCourse) {
                nugget.setCourseId(playlistNugget.getKey());
            }

            // This return happens before setContentView, so the screen stays empty and playerView
            // stays null; the null checks in the count callbacks and in pausePlayer handle that
            // state.
            if (nugget == null || author == null) {
                return;
            }

            // Reads only the extras and the nugget, so it can run before the layout is inflated.
            loadClassification();
            setContentView(LayoutIds.activity_youtube_player_v2);
            findPlayerView();
            setupPlayer();

            // onConfigurationChanged fires only on later changes, so a screen that opens already
            // in landscape hides the bottom layout here.
            if (isFromPlaylist && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);

                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        // The count tracker and the comments listener are removed so their callbacks stop once the
        // screen is destroyed.
        super.onDestroy();
        releaseFeedback();
        detachCommentsListener();
    }


    @Override
    public void onLikeCountChanged(Double count) {
        // Zero shows the inactive like state and any other count the active one; the count label
        // is updated in both cases.
        if (count == 0) {
            if (playerView != null) {
                playerView.setLikeInActive();
            }
        } else {
            if (playerView != null) {
                playerView.setLikeActive(count);
            }
        }
        if (playerView != null) {
            playerView.setLikeCount(count);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver is non-null once onCreate has run.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerReceiver returns the current sticky connectivity intent, if one exists; storing
        // it marks the next delivery as that sticky copy.
        connectivityIntent = registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * Rebroadcasts connectivity changes as INTERNET_AVAILABLE or INTERNET_UNAVAILABLE intents, and
     * also shows a toast when the connection is lost.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        private boolean isConnectivityChange(Intent intent) {
            String action = intent.getAction();
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isConnectivityChange(intent)) {
                // The first broadcast after registering is the sticky one; ignore it.
                if (connectivityIntent != null) {
                    connectivityIntent = null;
                    return;
                }
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = null;
                if (connectivityManager != null) {
                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                }
                // A network that is connected or connecting counts as online; having no active
                // network counts as offline.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                } else {
                    context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                    Toast.makeText(context, StringResources.internet_connection_lost, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
