/*
 * Shows one nugget as a vertical image carousel with like and comment controls, and with a
 * full-screen comment dialog. onCreate reads the nugget from the intent extras, then sets up the
 * like state, the live counts, the images and comment visibility, in that order. Like and comment
 * counts come back through the NuggetCountTracker listener callbacks. Comments are fetched ten at
 * a time into the shared commentItems list, which is kept sorted newest first. A Firebase child
 * listener then adds new comments, and it is removed when the dialog closes after a post or when
 * the activity is destroyed.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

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
import com.renrirel.knownuggetssdk.customViews.carousel.CarouselImageView;
import com.renrirel.knownuggetssdk.feed.CommentListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VerticalNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, NuggetCountTracker.CountListener {
    ImageCarousel carousel;
    TextView likeCountView;
    TextView commentCountView;
    Bundle extras;
    Nugget nugget;
    Nugget playlistNugget;
    ImageView likeButton;
    ImageView commentIcon;
    LinearLayout likeLayout;
    LinearLayout commentLayout;

    /**
     * Set only when a classification type and nugget key are present; it delivers count changes to
     * this activity.
     */
    private NuggetCountTracker tracker;
    /**
     * Local like state; toggleLike flips it, and onLikeCountChanged reads it to choose the icon.
     */
    private boolean liked;
    /**
     * elapsedRealtime of the last accepted like tap, used for the 500 ms debounce.
     */
    private long lastLikeClickTime = 0;

    private DatabaseReference commentsRef;
    private ChildEventListener commentsListener;
    private String classificationType;

    private ListView commentsList;

    /**
     * Set once a fetched page holds fewer than ten comments, which stops the scroll listener from
     * requesting more.
     */
    boolean noMoreComments = false;
    /**
     * True while a loadMoreComments request is in flight, so that idle scroll events cannot start
     * a second overlapping page load.
     */
    boolean loadingMoreComments = false;
    CommentListAdapter commentAdapter;
    /**
     * Backing list for every adapter this activity creates; after each sortComments call it is
     * ordered by createdAt, newest first, and live additions and pages are appended to it.
     */
    ArrayList<CommentListItem> commentItems = new ArrayList<>();
    /**
     * Number of comments posted in this activity; the dialog's dismiss handler adds it to the
     * nugget's stored comment count.
     */
    int newCommentCount = 0;

    @Override
    protected Context getActivityContext() {
        return this;
    }

    //Load comments
    public void loadComments() {
        // Clears the list first, so reopening the dialog starts again from the first page instead
        // of appending duplicates.
        commentItems.clear();
        // A limit of 10 with cursor 0 requests the first page; the user lookup must finish before
        // list items can be built.
        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(final Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        // With no users resolved, no adapter is set and noMoreComments stops paging,
                        // but the live listener is still attached below.
                        if (task.getResult().size() != 0) {
                            ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                            // The check is on built items, not raw comments, so comments whose
                            // user was not resolved also count toward ending paging.
                            if (Helper.getCommentListItems(comments, commentedUsers).size() < 10) {
                                noMoreComments = true;
                            }
                            for (CommentListItem commentListItem : Helper.getCommentListItems(comments, commentedUsers)) {
                                commentItems.add(commentListItem);
                            }

                            // A new adapter is built over the shared list and set on the list view
                            // of the currently open dialog.
                            commentAdapter = new CommentListAdapter(VerticalNuggetActivity.this, 0, commentItems);
                            sortComments();
                            commentsList.setAdapter(commentAdapter);

                        } else {
                            noMoreComments = true;
                        }
                        // The listener is attached only after the first page is in commentItems,
                        // because it derives its start key from the newest loaded item.
                        attachCommentListener();
                        return null;
                    }
                });

                return null;
            }
        });
    }

    private void attachCommentListener() {
        // Detaches any earlier listener first, so reopening the dialog or posting into an empty
        // list does not leave two listeners adding the same comments.
        removeCommentListener();

        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
                // Each new comment is handled alone: its author is resolved, and it is then
                // merged, re-sorted and shown.
                Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);

                Helper.getCommentedUsers(getApplicationContext(), comments)
                        .onSuccess(new Continuation<List<User>, Object>() {
                            @Override
                            public Object then(Task<List<User>> task) throws Exception {
                                ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                                for (CommentListItem commentListItem : Helper.getCommentListItems(comments, commentedUsers)) {
                                    // Skips items the list already contains, for example a comment
                                    // that both the page fetch and the listener delivered.
                                    if (!commentItems.contains(commentListItem)) {
                                        commentItems.add(commentListItem);
                                    }
                                }

                                commentAdapter = new CommentListAdapter(VerticalNuggetActivity.this, 0, commentItems);
                                sortComments();
                                commentsList.setAdapter(commentAdapter);

                                return null;
                            }
                        });

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChild) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChild) {}

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };

        String organizationId = UserUtils.getPrimaryOrgId(this);
        // Listens at clientOrganizations/<primary org id>/comments/<nugget key>, the same
        // per-nugget node the comments are read from.
        commentsRef = FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(this))
                .getReference().child("clientOrganizations")
                .child(organizationId).child("comments")
                .child(nugget.getKey());

        // After sorting, index 0 holds the newest loaded comment, so its key is the lower bound
        // for live updates.
        String key = (commentItems.size() > 0) ? commentItems.get(0).getComment().getKey() : "";
        Query query;

        // Only listen for comments after the newest one already loaded
        if (key.isEmpty()) {
            // With nothing loaded, startAt("") matches every child, so all existing comments
            // arrive through onChildAdded.
            query = commentsRef.orderByKey().startAt("");
        } else {
            // Appending "1" puts the start just past the loaded key: for key "abc" the query
            // starts at "abc1", and "abc" itself sorts before that and is excluded.
            query = commentsRef.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");
        }
        // Keeps Firebase's local copy of this comments node synced while the listener is used.
        commentsRef.keepSynced(true);
        query.addChildEventListener(commentsListener);
    }

    private void removeCommentListener() {
        // Both must be set, since the listener may never have been attached if the dialog was
        // never opened.
        if (commentsRef != null && commentsListener != null) {
            commentsRef.removeEventListener(commentsListener);
        }
    }

    /**
     * Sorts in place by createdAt in descending order: items at 200 and 100 compare as -1, so 200
     * comes first.
     */
    public void sortComments() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem commentListItem, CommentListItem t1) {
                return compareByCreatedAt(commentListItem, t1);
            }

            public int compareByCreatedAt(CommentListItem commentListItem, CommentListItem t1) {
                // Equal timestamps return 0, so Collections.sort keeps their current relative
                // order.
                if (commentListItem.getComment().getCreatedAt() == t1.getComment().getCreatedAt()) {
                    return 0;
                }
                return commentListItem.getComment().getCreatedAt() < t1.getComment().getCreatedAt() ? 1 : -1;
            }
        });
    }

    /**
     * Needs at least one loaded item and an adapter created by loadComments; the oldest loaded
     * item's createdAt is the paging cursor.
     */
    public void loadMoreComments() {
        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(final Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                // Captured before the duplicates are removed, so the end-of-list test uses the raw
                // page size.
                final int fetchedCount = comments.size();

                // Drops fetched comments whose createdAt equals the cursor item's, because the
                // fetch can include the boundary comment already shown. Walking backward keeps the
                // indexes valid while removing.
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.get(i).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()) {
                        comments.remove(i);
                    }
                }
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        // For example, a page of 10 with one boundary duplicate adds 9 items but
                        // does not end paging; a page of 7 does end it.
                        if (fetchedCount < 10) {
                            noMoreComments = true;
                        }
                        for (CommentListItem commentListItem : Helper.getCommentListItems(comments, commentedUsers)) {
                            commentItems.add(commentListItem);
                        }
                        sortComments();
                        commentAdapter.notifyDataSetChanged();
                        // Cleared only in this success path; if a fetch fails the flag stays true
                        // and no further pages are requested.
                        loadingMoreComments = false;

                        return null;
                    }
                });
                return null;
            }
        });
    }

    private void setupCommentClick() {
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog();
            }
        });
    }


    boolean isFromCourse;
    boolean hasCountExtra = false;

    /**
     * Removes the tracker's database listeners and drops the reference, so no count callbacks
     * reach a destroyed activity.
     */
    private void releaseTracker() {
        if (tracker != null) {
            tracker.removeListeners();
            tracker = null;
        }
    }

    /**
     * Requires a "nugget" extra; initViews must run after setContentView, since it looks up views
     * and reads the extras that later setup steps use.
     */
    private void initViews() {
        carousel = (ImageCarousel) findViewById(ViewIds.posterImageCarousel);

        extras = getIntent().getExtras();
        nugget = (Nugget) extras.getSerializable("nugget");
        playlistNugget = (Nugget) extras.getSerializable("pl_nugget");

        boolean fromfeed = extras.getBoolean("isFromFeed", false);
        boolean isLike = extras.getBoolean("isLiked");

        boolean microNot = extras.getBoolean("shouldShowMicroNot", false);
        boolean isConsumed = extras.getBoolean("isConsumed", false);
        isFromCourse = extras.getBoolean("is_from_course", false);

        likeLayout = findViewById(ViewIds.likeLayout);
        likeCountView = findViewById(ViewIds.likecount_tv);
        commentCountView = findViewById(ViewIds.comment_count_tv);
        TextView commentlabel = findViewById(ViewIds.commentLabel);
        likeButton = findViewById(ViewIds.verticalViewLikeButton);
        commentLayout = findViewById(ViewIds.comment_layout);
        commentIcon = findViewById(ViewIds.ivComment);

        // For course content, the playlist nugget's key becomes the nugget's course id, so the
        // "pl_nugget" extra must be present then.
        if (isFromCourse) {
            nugget.setCourseId(playlistNugget.getKey());
        }

        if (extras.containsKey("isLiked")) {
            boolean likedz = extras.getBoolean("isLiked");
        }

        // The order matters: the like and comment setup use the views found above, and the tracker
        // needs extras and nugget already set.
        setupLikeClick();
        initClassificationTracker();
        setupCommentClick();

        carousel.hideRotationDonwloadController();

        LinearLayout footer = (LinearLayout) findViewById(ViewIds.footer);
        TextView previous = (TextView) findViewById(ViewIds.ivPrevious);
        TextView next = (TextView) findViewById(ViewIds.ivNext);
        TextView playlisttitle = (TextView) findViewById(ViewIds.tvPlaylistTitle);

        // The "Count" extra's presence, not its value, makes onBackPressed also close the playlist
        // screen.
        if (extras.containsKey("Count")) {
            hasCountExtra = true;
        }
    }


    private void initClassificationTracker() {
        // The default of "" means no tracker is created unless a classification type is passed.
        classificationType = extras.getString("classificationType", "");
        if (!classificationType.isEmpty() && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            tracker = new NuggetCountTracker();
            tracker.setListener(this);
            tracker.attachListeners(this, classificationType, nugget.getKey());
        }
    }


    /**
     * Picks the slide direction from the playlist's current navigation direction; if the playlist
     * instance is null or neither direction is set, the default transition is used, and any
     * exception is ignored.
     */
    private void applyTransitionAnimation() {
        try {
            if (PlaylistActivity.instance != null) {
                if (PlaylistActivity.instance.isForward()) {
                    overridePendingTransition(AnimIds.slide_from_right, AnimIds.slide_to_left);
                } else {
                    if (PlaylistActivity.instance.isBackward()) {
                        overridePendingTransition(AnimIds.slide_from_left, AnimIds.slide_to_right);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the pending transition applies to the opening of this
        // activity.
        applyTransitionAnimation();
        applyWindowStyle(getWindow());
        setContentView(LayoutIds.activity_vertical_nugget);
        initViews();
        initFromIntent();
        updateAcknowledgeState();
        updatePagination();
        // May call finish() when the nugget has no images; the remaining setup steps still run
        // afterward in this call.
        setupImages();
        setupCommentVisibility();
        completeNugget();
    }

    private void setupImages() {
        // Each guard avoids a null dereference on a nugget, payload or image list that is missing
        // or empty.
        if (nugget != null && nugget.getPayload() != null && nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty()) {
            ArrayList<String> urrl = new ArrayList<>();
            for (ImageItem imageItem : nugget.getPayload().getImages()) {
                urrl.add(imageItem.getUrl());
            }
            setupCarousel(urrl, nugget.getPayload().getImages());
        } else {
            showToastRes(StringResources.images_not_available);
            finish();
        }
    }

    private void loadLikeState() {
        // continueWith runs whether or not the lookup succeeded, then sets both the local flag and
        // the icon from the result.
        NuggetCountTracker.isNuggetLiked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                boolean isLiked = task.getResult();

                if (isLiked) {
                    liked = true;
                    likeButton.setImageResource(DrawableResources.like_active);
                } else {
                    liked = false;
                    likeButton.setImageResource(DrawableResources.like_inactive);
                }

                return null;
            }
        });
    }

    private void setupCommentVisibility() {
        // Course content shows the comment control dimmed and disabled instead of hiding it.
        if (isFromCourse) {
            if (commentLayout != null) {
                commentLayout.setEnabled(false);
                commentLayout.setAlpha(0.5f);
            }
        } else {
            // Commenting needs both the SDK-wide switch and the nugget's own preference.
            if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
                // The stored count is rounded for display: 3.0 shows "3", and a count of 0 hides
                // the number but keeps the icon.
                long comcount = Math.round(nugget.getComments());

                if (comcount > 0) {
                    commentCountView.setText(Long.toString(Math.round(nugget.getComments())));
                    commentIcon.setImageResource(DrawableResources.comment_active);
                } else {
                    commentCountView.setVisibility(View.INVISIBLE);
                }

            } else {
                commentLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    @Override
    protected Nugget getPlaylistNugget() {
        return playlistNugget;
    }

    /**
     * Images load lazily: the carousel asks for each position, and Fresco loads the URL at the
     * same index.
     */
    public void setupCarousel(final ArrayList<String> urlList, final List<ImageItem> imageItems) {
        if (urlList != null) {
            ImageCarousel carousel = (ImageCarousel) findViewById(ViewIds.posterImageCarousel);
            carousel.setImageListener(new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView) {
                    FrescoImageLoader.loadWithListener((CarouselImageView) imageView, urlList.get(position));
                }

                @Override
                public void downloadImage(int position, ImageView imageView) {

                }

                @Override
                public void rotateImage(int position, float degrees, ImageView imageView) {

                }
            }, true);

            // Opens at the "POS" extra, or at the first image when that extra is absent.
            carousel.setPageCount(urlList.size(), VerticalNuggetActivity.this.getIntent().getIntExtra("POS", 0));
        }

    }

    public void setupLikeClick() {
        likeLayout.setOnClickListener(this);
        // Fetches the saved like state so the icon matches it before the first tap.
        loadLikeState();
    }

    private void toggleLike() {
        // Ignore taps that follow too quickly
        if (SystemClock.elapsedRealtime() - lastLikeClickTime < 500) {
            return;
        }
        lastLikeClickTime = SystemClock.elapsedRealtime();

        if (liked) {
            liked = false;
            // The count text is updated right away instead of waiting for the tracker to report
            // the new value.
            NuggetCountTracker.unlikeNugget(this, nugget);
            likeButton.setImageResource(DrawableResources.like_inactive);

            // Clamping to at least 1 before subtracting keeps the count from going negative: a
            // shown "0" becomes max(1, 0) = 1, then 0.
            int currentlikecount = Math.max(1, Integer.parseInt(likeCountView.getText().toString()));
            currentlikecount -= 1;
            likeCountView.setText(Integer.toString(currentlikecount));
        } else {
            liked = true;
            NuggetCountTracker.likeNugget(this, nugget);
            likeButton.setImageResource(DrawableResources.like_active);

            int currentlikecount = Integer.parseInt(likeCountView.getText().toString());
            currentlikecount += 1;
            likeCountView.setText(Integer.toString(currentlikecount));
        }
    }

    private long lastSendTime = 0;
    /**
     * Cleared in onDestroy, which removes every pending callback and message.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.likeLayout) {
            toggleLike();
        }
    }

    @Override
    public void onLikeCountChanged(Double nLikeCount) {
        // A nonzero count still shows the inactive icon when this user has not liked the nugget.
        if (nLikeCount == 0 || !liked) {
            likeButton.setImageResource(DrawableResources.like_inactive);
        } else {
            likeButton.setImageResource(DrawableResources.like_active);
        }

        try {

            // The Double is rounded to a whole number for display, so 4.0 shows "4"; any exception
            // while updating is ignored.
            String s = String.valueOf(Math.round(nLikeCount));
            likeCountView.setText(s);

        } catch (Exception e) {
        }
    }

    @Override
    public void onCommentCountChanged(Double nCommentCount) {
        // The icon shows active for any positive count and inactive otherwise; the text is the
        // rounded count.
        if (nCommentCount > 0) {
            commentIcon.setImageResource(DrawableResources.comment_active);

        } else {
            commentIcon.setImageResource(DrawableResources.comment_inactive);
        }
        try {

            String s = String.valueOf(Math.round(nCommentCount));
            commentCountView.setText(s);

        } catch (Exception e) {
        }

    }

    void showCommentDialog() {
        // A full-screen, untitled dialog; commentsList is reassigned to this dialog's list so the
        // loaders and the live listener update the visible one.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(LayoutIds.activity_comment);
        applyOrgColorTo(dialog.findViewById(ViewIds.comment_header));

        final EditText commentEditText = (EditText) dialog.findViewById(ViewIds.commentText);
        ImageView commentSend = (ImageView) dialog.findViewById(ViewIds.img_commentSend);
        commentsList = (ListView) dialog.findViewById(ViewIds.commentsList);

        Typeface font = Typefaces.get(this, Config.FONT_LIGHT);

        commentEditText.setTypeface(font);

        // The load is asynchronous, so the flag resets below run before its results arrive.
        loadComments();
        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentMsg = commentEditText.getText().toString();

                // Sends less than 2000 ms apart are ignored, which also guards against double taps
                // posting twice.
                if (SystemClock.elapsedRealtime() - lastSendTime < 2000) {
                    return;
                }
                lastSendTime = SystemClock.elapsedRealtime();
                // Hide the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                }

                // Whitespace-only input is rejected; the trimmed text is posted.
                if (!commentMsg.trim().equals("")) {
                    commentEditText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, commentMsg.trim());
                    newCommentCount++;

                    // With no comments loaded, the listener is reattached with start key "", so
                    // the new comment appears once the database reports it.
                    if (commentItems != null && commentItems.isEmpty()) {
                        attachCommentListener();
                    }

                } else
                    showToastRes(StringResources.please_enter_comment);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The stored count plus local posts is shown: 3 stored and 2 posted shows "5". The
                // listener is removed only when something was posted.
                if (newCommentCount > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    commentCountView.setText(Long.toString(Math.round(nugget.getComments() + newCommentCount)));
                    removeCommentListener();
                }
            }
        });
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                int lastItem = commentsList.getCount() - 1;
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Requests the next page only when scrolling stops with the last row visible,
                    // more pages remain and no load is running.
                    if (commentsList.getLastVisiblePosition() >= lastItem && !noMoreComments && !loadingMoreComments) {
                        loadMoreComments();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Paging state is reset for each newly opened dialog.
        noMoreComments = false;
        loadingMoreComments = false;
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // When opened with a count extra or from a course, going back also closes the playlist
        // screen behind this one.
        if (hasCountExtra || isFromCourse) {
            if (PlaylistActivity.instance != null) {
                PlaylistActivity.instance.finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the count tracker, the comment listener and the handler callbacks, so no
        // database or handler callback refers to the destroyed activity.
        releaseTracker();
        removeCommentListener();
        clearHandlerCallbacks();
    }

    private void clearHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


}
