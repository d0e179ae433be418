/*
 * Plays one video nugget in ExoPlayer and builds its header, notes, tags, likes, bookmarks,
 * comments, offline-save toggle and playlist navigation around it. onCreate reads the intent
 * extras into fields and binds the views. It then runs a fixed chain of setup steps that ends in
 * initPlayer, which prepares a progressive source from the nugget's first video URL and starts a
 * 100 ms progress loop. That loop, the seek bar's release handler and the end-of-media check all
 * report completion through paths guarded by the shared canTrackProgress flag. Comments load in
 * pages of ten and merge with live additions into one newest-first list. onDestroy releases the
 * player, stops the loop and removes both remote listeners.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.renrirel.knownuggetssdk.feed.CommentListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.VideoItem;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.FontManager;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bolts.Continuation;
import bolts.Task;
import me.gujun.android.taggroup.TagGroup;

/**
 * Serves as click listener for its own views, as the ExoPlayer event listener and as the count
 * listener for the classification tracker, so all three kinds of callback arrive on this one
 * instance.
 */
public class VideoNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, Player.EventListener, NuggetCountTracker.CountListener {
    private TagGroup tagGroup;
    /**
     * nugget is the item being played. playlistNugget comes from the "pl_nugget" extra and must be
     * non-null whenever is_from_course is set, because the course paths call getKey() on it.
     */
    private Nugget nugget, playlistNugget;
    private Bundle extras;
    private LinearLayout tagLayout;
    private LinearLayout footer;
    private LinearLayout headerLayout;
    private ImageView downloadIcon;
    private RelativeLayout downloadLayout;
    private RelativeLayout playerThumbnailContainer;
    private ProgressBar progressBar;
    private ImageView playIcon, pauseIcon, bookmarkIcon;
    private SeekBar seekBar;
    private TextView currentDurationView, totalDurationView, previousButton, nextButton;
    private TextView notesView;
    private TextView titleView;
    private TextView authorView;
    private NuggetDatabaseHelper dbHelper;
    /**
     * Set in loadVideoInfo from the first video entry. streamUrl feeds the player, and videoUrl
     * keys the offline-save records.
     */
    private String streamUrl;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private RelativeLayout notesLayout, bookmarkLayout, commentsLayout;
    private boolean isBookmarked;
    private TextView timestampView;
    private TextView playlistTitleView;
    private RelativeLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCountView;
    private TextView commentCountView;
    private ImageView commentIcon;
    private AlertDialog alertDialog;
    private String videoUrl = "";
    /**
     * downloadDirectory stays empty unless createVideoDirectory builds the video path. fileName is
     * the first video's filename, or one derived from the key and content type.
     */
    private String downloadDirectory = "";
    private String fileName = "";
    private DatabaseReference commentsRef;
    private ChildEventListener commentsListener;
    private CommentListAdapter commentAdapter;
    /**
     * Shared by the first page load, later pages and the live listener. It is kept sorted newest
     * first, so index 0 is the newest comment and the last index is the paging cursor.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    private ListView commentsList;
    /**
     * reachedEnd stops paging once a page comes back short. loadingMoreComments blocks a second
     * page request while one is still running.
     */
    private boolean reachedEnd = false;
    private boolean loadingMoreComments = false;
    /**
     * Cleared after completion is reported. Nothing in this class sets it back to true.
     */
    private boolean canTrackProgress = true;
    /**
     * Gates the comment dialog. It is set on the READY state, on a player error, and when the
     * no-internet dialog is dismissed.
     */
    private boolean isPlayerReady = false;
    /**
     * Read from encrypted prefs in onCreate and cleared after the first automatic start.
     */
    private boolean autoplayVideo = false;
    private boolean isSequence = false;
    private boolean shouldShowMicroNotification = false;
    private boolean isConsumed = false;
    private boolean isFromFeed = false;
    private boolean isAgreedOnFeed = false;
    private boolean isPlaylistEntry;
    private boolean isFromPlaylist;
    private boolean isFromCourse;
    private boolean allowCourseProgress = true;
    private String courseType = "";
    /**
     * Come from the "Count" and "Pos" extras, both defaulting to 0. The last playlist item is at
     * position playlistSize - 1.
     */
    private int playlistSize;
    private int playlistPosition;
    /**
     * Non-null only when a classification type was passed. It calls back into onLikeCountChanged
     * and onCommentCountChanged.
     */
    private NuggetCountTracker classificationHelper;
    private String classificationType;
    private ImageView typeIcon;
    private boolean isLiked;
    /**
     * Times from SystemClock.elapsedRealtime, used to drop like taps closer than 500 ms and
     * comment sends closer than 2000 ms.
     */
    private long lastClickTime = 0;
    private long lastCommentTime = 0;

    /**
     * Sets the player size
     */
    private void setPlayerSize() {
        // Height is the width times 0.625, a 16:10 box. For example, a 1080-pixel-wide display
        // gives 1080 * 0.625 = 675 pixels.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        double aspectRatio = 0.625;
        int height = (int) (width * aspectRatio);
        playerThumbnailContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
    }
    private void initDbHelper() {
        dbHelper = new NuggetDatabaseHelper(this);
    }

    private void setupTags() {
        // A null or empty tag list hides the whole tag row.
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.VISIBLE);
            tagGroup.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Makes the notes visible and renders them, including any hotword lookup done in setNotesText.
     */
    private void showNotes() {
        notesView.setVisibility(View.VISIBLE);
        setNotesText();
    }

    private void loadVideoInfo() {
        // Only the first entry of the payload's video list is read, so that list needs at least
        // one entry.
        fileName = nugget.getPayload().getVideo().get(0).getFilename();

        // An empty filename is rebuilt from the key and the content type's subtype. For example,
        // "video/mp4" splits to "mp4" and gives key + ".mp4", and an empty content type falls back
        // to "mp4". A null filename is left as it is.
        if (fileName != null && fileName.equals("")) {
            String contentType = nugget.getPayload().getVideo().get(0).getContentType();
            String type = contentType.equals("") ? "mp4" : contentType.split("/")[1];
            fileName = nugget.getKey() + "." + type;
        }

        videoUrl = nugget.getPayload().getVideo().get(0).getUrl();
        streamUrl = nugget.getPayload().getVideo().get(0).getUrl();
    }
    private void hideDownloadIfOfflineAllowed() {
        // Hides the save control when the SDK reports offline saving as not allowed; otherwise the
        // layout's visibility is kept.
        if (!KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void createVideoDirectory() {
        // The directory is prepared only when external storage is mounted and the "type" extra
        // equals "VID", ignoring case. Otherwise downloadDirectory stays empty. mkdirs also
        // creates any missing parent folders.
        if (isStorageMounted()) {

            File f;
            f = Environment.getExternalStorageDirectory();
            String dir = extras.getString("type");
            if(dir != null && !dir.isEmpty() && dir.equalsIgnoreCase("VID")){
                downloadDirectory = f.getAbsolutePath()
                        + "/Android/data/"
                        + getPackageName()
                        + "/Know/Video";

                File videoDirectory = new File(downloadDirectory);
                videoDirectory.mkdirs();
            }
        }
    }

    /**
     * Updates the save icon
     */
    private void updateSaveIcon() {
        // Offline, the icon keeps whatever it showed before. Online, it reflects whether images
        // are stored for this nugget key.
        if (NetworkUtils.isNetworkAvailable(VideoNuggetActivity.this)) {
            if (dbHelper.hasImages(nugget.getKey())) {
                downloadIcon.setImageResource(DrawableResources.save_active);
            } else {
                downloadIcon.setImageResource(DrawableResources.save_inactive);
            }
        }
    }
    /**
     * Initializes the player
     */
    private void initPlayer() {
        // Fills the total-duration label from the nugget's metadata before the player knows the
        // real duration. onPlayClicked later replaces that text.
        setupDurationViews();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);

        // Built with default track selection, loading and renderers. The player is released and
        // set to null in onDestroy or onBackPressed, and the null checks elsewhere rely on that.
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        playerView.setPlayer(player);

        // The spinner stays visible until the player reaches READY or loading ends.
        progressBar.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "KnowNuggetsSDK"));
        // Without a network no source is prepared, so the progress loop started in
        // attachPlayerListeners never begins and the player stays idle.
        if (NetworkUtils.isNetworkAvailable(this)) {
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)));
            prepareSource(mediaSource);
        } else
            showNoInternetDialog();
    }

    private void showNoInternetDialog() {
        try {
            // Nothing is shown while the activity is finishing. Any exception from building or
            // showing the dialog is printed and ignored.
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoNuggetActivity.this);
                builder.setTitle(StringResources.no_internet_connection);
                builder.setMessage(StringResources.please_connect_try_again);
                // The dialog can't be cancelled, so the button is the only way out.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the player ready so the comment dialog can still open, then blocks
                        // playback and leaves the screen unless it sits inside a playlist.
                        isPlayerReady = true;
                        disablePlayback();
                        pausePlayer();
                        if (!isFromPlaylist)
                            finish();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disablePlayback() {
        // The play icon stays visible but is dimmed to 40%, and seeking is disabled. The icon's
        // click listener is left in place.
        showPlayButton();

        if (playIcon != null) {
            playIcon.setAlpha(0.4f);
        }

        if (seekBar != null) {
            seekBar.setEnabled(false);
        }
    }

    /**
     * Hides the footer and header and stretches the player container over the whole screen. The
     * portrait branch of onConfigurationChanged undoes each of these changes.
     */
    private void setLandscapeLayout() {
        footer.setVisibility(View.GONE);
        if (isFromPlaylist)
            footer.setVisibility(View.GONE);
        playerThumbnailContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        headerLayout.setVisibility(View.GONE);
    }

    private void pausePlayer() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    private void detachCommentsListener() {
        // Safe to call before any listener was attached, since both fields start null.
        if (commentsRef != null && commentsListener != null)
            commentsRef.removeEventListener(commentsListener);
    }

    private void attachCommentsListener() {
        // Detaching first keeps at most one listener registered. Without it, each call would add
        // another listener and every new comment would be appended once per listener.
        detachCommentsListener();
        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each added child is resolved to its author and appended. The adapter is rebuilt
                // and the list re-sorted for every child.
                Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        for (CommentListItem u : Helper.getCommentListItems(comments, users)) {
                            commentItems.add(u);
                        }
                        commentAdapter = new CommentListAdapter(VideoNuggetActivity.this, 0, commentItems);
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
        // Comments live under clientOrganizations/<primary org id>/comments/<nugget key>.
        String orgId = UserUtils.getPrimaryOrgId((this));
        commentsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK
                .getInstance().getAppInstance(this))
                .getReference().child("clientOrganizations")
                .child(orgId)
                .child("comments").child(nugget.getKey());
        Query comm = null;

        // The start key is taken from index 0, the newest loaded comment after sorting.
        String key = "";
        if (commentItems.size() > 0)
            key = commentItems.get(0).getComment().getKey();

        // With no loaded comments, the query starts at "" and covers every child. Otherwise it
        // starts at the newest key with "1" appended, which sorts after that key, so that key is
        // not delivered again. For example, key "abc" starts the query at "abc1". The listener
        // also fires once for each existing child the query matches.
        if (key.isEmpty())
            comm = commentsRef.orderByKey().startAt("");
        else
            comm = commentsRef.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");

        // Keeps this location cached and synced locally while the listener is in use.
        commentsRef.keepSynced(true);
        comm.addChildEventListener(commentsListener);
    }

    private boolean isUserOverrideAllowed() {
        // Override is allowed by the nugget's flag or by any PDF attachment. Callers negate the
        // result and pass it as the completion flag.
        return nugget.isAllowUserOverrides() || nugget.getPdfAttachment().size() > 0;
    }

    /**
     * The play and pause icons are shown one at a time, and both helpers also hide the spinner.
     */
    private void showPlayButton() {
        playIcon.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showPauseButton() {
        playIcon.setVisibility(View.INVISIBLE);
        pauseIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id to the matching handler.
        if (v.getId() == ViewIds.flPlayer) {
            onPlayerFrameClicked();
        } else if (v.getId() == ViewIds.ivPrevious) {
            playPrevious();
        } else if (v.getId() == ViewIds.ivNext) {
            playNext();
        } else if (v.getId() == ViewIds.ivPlay) {
            onPlayClicked();
        } else if (v.getId() == ViewIds.ivPause) {
            onPauseClicked();
        } else if (v.getId() == ViewIds.rlDownloadLayout) {
            onDownloadClicked();
        } else if (v.getId() == ViewIds.rlCommentsLayout) {
            openCommentDialog();
        } else if (v.getId() == ViewIds.rlLikeLayout) {
            onLikeClicked();
        } else if (v.getId() == ViewIds.rlBookmarkLayout) {
            onBookmarkClicked();
        }
    }

    /**
     * Static, with a weak reference, so the runnable queued on uiHandler holds no strong reference
     * to the activity. Once the activity is gone, run returns without rescheduling.
     */
    private static final class PlaybackProgressTask implements Runnable {
        private WeakReference<VideoNuggetActivity> activityRef;

        public PlaybackProgressTask(VideoNuggetActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            VideoNuggetActivity activity = activityRef.get();
            if (activity == null)
                return;

            try {
                // Work happens only while playback is requested. When paused, the finally block
                // still reschedules, so polling continues every 100 ms.
                if (activity.player != null && activity.seekBar != null && activity.player.getPlayWhenReady()) {
                    // Whole seconds played. The cast applies before the division, so 45678 ms
                    // gives 45.
                    int currentPlayerPosition = (int) activity.player.getCurrentPosition() / 1000;

                    if (activity.canTrackProgress) {
                        // Completion path for short media: applies when getDuration()/1000 is
                        // under 30, and fires once getCurrentPosition()/1000 is within 2 of it.
                        // For example, getDuration() = 20000 gives 20, so this fires when
                        // getCurrentPosition()/1000 reaches 18.
                        if (activity.player.getDuration() / 1000 < 30 &&
                                currentPlayerPosition >= ((activity.player.getDuration() / 1000) - 2)) {
                            activity.completeWithoutPdf();
                            // Course items report progress only when courseType isn't "completed".
                            // Playlist items record consumption only at the last position, for
                            // example position 4 of size 5. Standalone items call
                            // notifyCompletion.
                            if (activity.isFromCourse) {
                                if (activity.allowCourseProgress) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(),
                                            activity.nugget,
                                            activity.playlistNugget.getKey(),
                                            activity.nugget.getPdfAttachment().size() <= 0);
                                    activity.enableNextAfterAgree();
                                }
                            } else {
                                if (!activity.isFromPlaylist) {
                                    activity.notifyCompletion(!activity.isUserOverrideAllowed());
                                } else if (activity.playlistPosition == activity.playlistSize - 1 && activity.playlistNugget != null) {
                                    Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                    activity.showConsumedFeedback(activity.playlistNugget);
                                    activity.enableNextAfterAgree();
                                }
                            }
                            // Cleared here so the 30-second and end-of-media checks below skip
                            // completion in this tick and every later one.
                            activity.canTrackProgress = false;
                        }
                        // Completion path for everything else: fires once
                        // getCurrentPosition()/1000 reaches 30.
                        // canTrackProgress is checked again because the short-media block above
                        // may have just cleared it in the same tick.
                        if (currentPlayerPosition >= 30 && activity.canTrackProgress) {
                            activity.completeWithoutPdf();
                            if (activity.isFromCourse) {
                                if (activity.allowCourseProgress) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), !activity.isUserOverrideAllowed());
                                    activity.enableNextAfterAgree();
                                }
                            } else {
                                if (!activity.isFromPlaylist) {
                                    activity.notifyCompletion(!activity.isUserOverrideAllowed());
                                } else if (activity.playlistPosition == activity.playlistSize - 1 && activity.playlistNugget != null) {
                                    Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                    activity.showConsumedFeedback(activity.playlistNugget);
                                    activity.enableNextAfterAgree();

                                }
                            }
                            activity.canTrackProgress = false;
                        }
                    }

                    // Minutes and seconds of the position, with hours dropped. For example, 3725 s
                    // gives 3725 % 3600 = 125, 125 / 60 = 2 and 3725 % 60 = 5, shown as "02:05".
                    long m = (activity.player.getCurrentPosition() / 1000) % 3600 / 60;
                    long s = (activity.player.getCurrentPosition() / 1000) % 60;

                    if (m > 0 || s > 0) {
                        String currentDuration = String.format(Locale.getDefault(), "%02d:%02d", m, s);
                        activity.currentDurationView.setText(currentDuration);
                    } else
                        activity.currentDurationView.setText("00:00");

                    // Progress is in milliseconds, matching the seek bar maximum set from
                    // getDuration() in onPlayClicked.
                    activity.seekBar.setProgress((int) activity.player.getCurrentPosition());
                    // Re-shows the pause icon on every tick while playing, which also hides the
                    // spinner.
                    activity.showPauseButton();

                    // End test: compares getCurrentPosition() and getDuration() after integer
                    // division by 100. For example, 59950 and 59999 both give 599 and count as
                    // equal. onPlayClicked uses the same test.
                    if (((int) activity.player.getCurrentPosition()) / 100 == (activity.player.getDuration()) / 100) {
                        // Stops at the end and switches to the play icon, so the next play tap
                        // restarts from 0 through onPlayClicked's matching check.
                        activity.showPlayButton();
                        activity.player.setPlayWhenReady(false);
                        if (activity.canTrackProgress) {
                            activity.completeWithoutPdf();
                            if (activity.isFromCourse) {
                                if (activity.allowCourseProgress) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), !activity.isUserOverrideAllowed());
                                    activity.enableNextAfterAgree();
                                }
                            } else {
                                if (!activity.isFromPlaylist) {
                                    activity.notifyCompletion(!activity.isUserOverrideAllowed());
                                } else if (activity.playlistPosition == activity.playlistSize - 1 && activity.playlistNugget != null) {
                                    Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                    activity.showConsumedFeedback(activity.playlistNugget);
                                }
                            }
                            activity.canTrackProgress = false;
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the player is printed, and the tick still
                // reschedules.
                e.printStackTrace();
            } finally {
                // Re-arms the loop: message 1 reaches UiHandler after 100 ms, and UiHandler posts
                // this task again. removeHandlerCallbacks in onDestroy clears both the pending
                // message and any posted task.
                activity.uiHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * Created as a field during construction with the no-argument Handler constructor, so it is
     * bound to the looper of the thread that builds the activity. It holds the activity weakly for
     * the same reason as the task.
     */
    private static final class UiHandler extends Handler {
        private WeakReference<VideoNuggetActivity> activityRef;

        public UiHandler(VideoNuggetActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoNuggetActivity activity = activityRef.get();
            if (activity == null)
                return;

            // Any message, whatever its what value, posts the progress task.
            post(activity.playbackProgressTask);
        }
    }

    private void onPlayerFrameClicked() {

    }

    /**
     * Plays the previous nugget in the queue
     */
    private void playPrevious() {
        // Disable previous and next to avoid fast clicking
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        // Only enableNextAfterAgree turns the next button back on in this class. If the position
        // check below returns early, both buttons stay disabled.
        nextButton.setAlpha(0.4f);

        // Position 0 returns to the caller with RESULT_OK. Positions up to playlistSize go back
        // one through PlaylistActivity.instance when it is set. Any larger position keeps this
        // screen open.
        if (playlistPosition == 0) {
            // If this is the first nugget, return to the caller
            setResult(RESULT_OK);
        } else if (playlistPosition <= playlistSize) {
            // Else, open the previous nugget
            if (PlaylistActivity.instance != null) {
                // For example, with playlistSize 5 and playlistPosition 3, this asks for position
                // 2. When PlaylistActivity.instance is null nothing is requested, but the screen
                // still finishes.
                PlaylistActivity.instance.navigateToPosition(playlistPosition - 1, false, true);
            }
        } else {
            return;
        }

        // Reached for position 0 and for in-range positions, after the caller or playlist has been
        // told where to go.
        finish();
    }

    private void notifyCourseProgress(Context context, Nugget nugget, String courseId, boolean completed) {
    }

    private void notifyCompletion(boolean b) {
    }

    /**
     * Plays the next nugget in the queue
     */
    private void playNext() {
        // Disable previous and next to avoid fast clicking
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);

        // Positions up to playlistSize move forward by one; for example, position 2 of 5 requests
        // position 3. Beyond that, the method returns with both buttons still disabled.
        if (playlistPosition <= playlistSize) {
            // If this is not the last nugget, open the next nugget
            if (PlaylistActivity.instance != null) {
                PlaylistActivity.instance.navigateToPosition(playlistPosition + 1, true, false);
            }
            finish();
        }
    }

    private void showNameDialog(String nuggetName) {
        // Empty or null names are ignored, and any failure while showing the dialog is swallowed.
        try {
            if (!isFinishing() && nuggetName != null && !nuggetName.isEmpty())
                DialogUtils.showSimpleDialog(VideoNuggetActivity.this, nuggetName);
        } catch (Exception e) {

        }
    }

    private void onPlayClicked() {
        // Formats minutes and seconds of getDuration()/1000. For example, 95 gives "01:35".
        long m = (player.getDuration() / 1000) % 3600 / 60;
        long s = (player.getDuration() / 1000) % 60;

        showProgressBar();

        Helper.recordMediaPlayEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));

        String totalDuration = String.format("%02d:%02d", m, s);

        // The seek bar range uses the raw getDuration() value, matching the raw
        // getCurrentPosition() progress set by the progress task.
        seekBar.setMax((int) player.getDuration());
        totalDurationView.setText(totalDuration);

        showPauseButton();

        // When position and duration match at 100 ms resolution (the same test the progress task
        // uses to stop), playback restarts from 0 instead of resuming at the end.
        if ((((int) player.getCurrentPosition()) / 100) == ((player.getDuration()) / 100)) {
            player.seekTo(0L);
        }

        player.setPlayWhenReady(true);
    }

    private void onPauseClicked() {
        showPlayButton();
        player.setPlayWhenReady(false);
        // Records the pause with the duration in whole seconds; for example, 95400 ms gives 95.
        Helper.recordMediaPauseEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));
    }

    private void onLikeClicked() {
        // Taps within 500 ms of the last accepted tap are dropped, so rapid taps don't send a like
        // and an unlike back to back.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The count label is updated locally without waiting for the server. Unliking clamps at
        // zero, since max(1, n) - 1 turns "0" into 0 and "4" into 3. The label must hold a plain
        // integer for parseInt.
        if (isLiked) {
            isLiked = false;
            NuggetCountTracker.unlikeNugget(this, nugget);
            likeIcon.setImageResource(DrawableResources.like_inactive);
            likeCountView.setText(Integer.toString(Math.max(1, Integer.parseInt(likeCountView.getText().toString())) - 1));
        } else {
            isLiked = true;
            NuggetCountTracker.likeNugget(this, nugget);
            likeIcon.setImageResource(DrawableResources.like_active);
            likeCountView.setText(Integer.toString(Integer.parseInt(likeCountView.getText().toString()) + 1));
        }
    }

    private void enableNextAfterAgree() {
        // Unlocks Next only in sequenced playlists, and only when the nugget needs no explicit
        // agreement. In that case PlaylistActivity.instance must be non-null.
        if (isSequence && !nugget.isShouldAgree()) {
            PlaylistActivity.instance.markNuggetCompleted();
            nextButton.setEnabled(true);
            nextButton.setAlpha(1f);
        }
    }

    /**
     * Downloads this nugget after user confirmation
     */
    private void onDownloadClicked() {
        // On API 23 and later without write permission, a message is shown first, and its OK
        // button goes on to startDownload. Below API 23, or when permission is granted, the toggle
        // runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(VideoNuggetActivity.this);
            builder.setCancelable(false);
            builder.setMessage(StringResources.perm_denied_msg)
                    .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int id) {
                            // alertDialog is assigned below before the dialog is shown, so it is
                            // set by the time the button fires.
                            alertDialog.cancel();
                            startDownload();
                        }
                    });

            alertDialog = builder.create();
            alertDialog.show();
        } else {
            startDownload();
        }
    }

    private void setTimeAgo() {
        // Playlist entries prefer the playlist's feed creation time. Otherwise a positive
        // feedCreatedAt on the nugget wins over createdAt, and zero or negative feed times count
        // as missing.
        if (isPlaylistEntry) {
            if (playlistNugget != null && playlistNugget.getFeedCreatedAt() > 0) {
                timestampView.setText(TimeAgo.getTimeAgo(this, playlistNugget.getFeedCreatedAt()));
            } else {
                timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
            }
        } else {
            if (nugget.getFeedCreatedAt() <= 0) {
                timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
            } else {
                timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getFeedCreatedAt()));
            }
        }
    }
    private void loadLikeState() {
        // continueWith runs whether the lookup task succeeded or failed. The icon and isLiked
        // follow the task's result.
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
    private void cancelClassification() {
        // Removes the tracker's listeners and drops the reference, so a second call does nothing.
        if (classificationHelper != null) {
            classificationHelper.removeListeners();
            classificationHelper = null;
        }
    }
    private void removeHandlerCallbacks() {
        // A null token removes every pending message and posted runnable, which stops the 100 ms
        // loop.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }
    private void releasePlayer() {
        // Setting the field to null lets the progress task, onPause and the seek-progress handler
        // see through their null checks that the player is gone.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void applyPlaylistTransition() {
        // Picks the slide direction from PlaylistActivity.instance. It runs before setContentView
        // in onCreate, and any exception is ignored.
        try {
            if (PlaylistActivity.instance != null) {
                if (PlaylistActivity.instance.isForward()) {
                    overridePendingTransition(AnimIds.slide_from_right, AnimIds.slide_to_left);
                } else if (PlaylistActivity.instance.isBackward()) {
                    overridePendingTransition(AnimIds.slide_from_left, AnimIds.slide_to_right);
                }
            }
        } catch (Exception e) {
        }
    }
    private void initClassification() {
        // Defaults to "" when the extra is absent. In that case no tracker is created and the
        // count callbacks never fire.
        classificationType = extras.getString("classificationType", "");
        if (!classificationType.isEmpty() && (nugget.getKey() != null && !nugget.getKey().isEmpty())) {
            classificationHelper = new NuggetCountTracker();
            classificationHelper.setListener(this);
            classificationHelper.attachListeners(this, classificationType, nugget.getKey());
        }
    }

    /**
     * Find all necessary views
     */
    private void bindViews() {
        // Must run before any setup step touches a view field. Only the download and comments
        // clicks are wired here; the other listeners are set in the later setup methods.
        tagLayout = findViewById(ViewIds.llTagLayout);
        tagGroup = findViewById(ViewIds.tgGreen);
        downloadIcon = findViewById(ViewIds.ivDownload);
        downloadLayout = findViewById(ViewIds.rlDownloadLayout);
        progressBar = findViewById(ViewIds.progressBar);
        playIcon = findViewById(ViewIds.ivPlay);
        pauseIcon = findViewById(ViewIds.ivPause);
        LinearLayout pButton = findViewById(ViewIds.llPlayerControlsLayout);
        playerView = findViewById(ViewIds.playerView);
        TextView title = findViewById(ViewIds.tvWordCount);
        seekBar = findViewById(ViewIds.playerSeekBar);
        totalDurationView = findViewById(ViewIds.tvTotalDuration);
        currentDurationView = findViewById(ViewIds.tvCurrentDuration);

        notesLayout = findViewById(ViewIds.rlNotesLayout);
        notesLayout.setVisibility(View.GONE);

        bookmarkLayout = findViewById(ViewIds.rlBookmarkLayout);
        bookmarkIcon = findViewById(ViewIds.ivBookmark);
        commentIcon = findViewById(ViewIds.ivComment);
        commentsLayout = findViewById(ViewIds.rlCommentsLayout);

        notesView = findViewById(ViewIds.tvNotes);
        titleView = findViewById(ViewIds.tvTitle);
        authorView = findViewById(ViewIds.tvAuthorName);
        timestampView = findViewById(ViewIds.tvTimestamp);
        likeLayout = findViewById(ViewIds.rlLikeLayout);
        likeIcon = findViewById(ViewIds.ivLike);
        likeCountView = findViewById(ViewIds.tvLikeCount);
        commentCountView = findViewById(ViewIds.tvCommentCount);

        TextView bookmarkCount = findViewById(ViewIds.tvBookmarkCount);
        typeIcon = findViewById(ViewIds.ivTypeIcon);
        ImageView pdfAttachment = findViewById(ViewIds.ivPdfAttachment);
        RelativeLayout pdfAttachmentLayout = findViewById(ViewIds.rlPdfAttachmentLayout);
        footer = findViewById(ViewIds.footer);
        playerThumbnailContainer = findViewById(ViewIds.rlPlayerThumbnailContainer);
        headerLayout = findViewById(ViewIds.llHeaderLayout);
        Button acknowledgeButton = findViewById(ViewIds.bAcknowledge);
        previousButton = findViewById(ViewIds.ivPrevious);
        nextButton = findViewById(ViewIds.ivNext);
        playlistTitleView = findViewById(ViewIds.tvPlaylistTitle);
        downloadLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
    }

    private void logAnalytics() {
        // Logs select_content with the nugget's type and name. It then sets session limits in
        // milliseconds (10000 is a 10 s minimum, 1000000 is about a 16.7 min timeout) and uses the
        // nugget key as the analytics user id.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, nugget.getType());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, nugget.getName());

        mFirebaseAnalytics.logEvent("select_content", params);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(10000L);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000L);
        mFirebaseAnalytics.setUserId(nugget.getKey());
    }

    /**
     * Prepares the header for playlist, if present
     */
    private void setupPlaylistHeader() {
        // The footer is visible only for playlist entries. The playlist name is set on its view,
        // but that view stays hidden.
        if (isFromPlaylist) {
            footer.setVisibility(View.VISIBLE);
            String playlistName = extras.getString("playlist_name");
            playlistTitleView.setText(playlistName);
            playlistTitleView.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    private void readFavouriteState() {
        // The initial bookmark state comes from the "isFav" extra. setupBookmark later overwrites
        // it with the stored state unless the nugget is from a course.
        if (extras.containsKey("isFav") && extras.getBoolean("isFav")) {
            isBookmarked = true;
        } else {
            isBookmarked = false;
        }
        if (extras.containsKey("isLiked")) {
            extras.getBoolean("isLiked");
        }
    }

    /**
     * Prepares and sets up the header
     */
    public void setupHeader() {
        // Tapping the title opens the full name in a dialog, since the header text is cut off with
        // an ellipsis at the end.
        typeIcon.setImageResource(DrawableResources.video_cam_green);
        titleView.setText(nugget.getName());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog(nugget.getName());
            }
        });
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The author label keeps its layout text when the name is null or empty.
        if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
            authorView.setText(nugget.getAuthorName());

        }

        setTimeAgo();
    }
    /**
     * Sets up the like button
     */
    public void setupLikeListener() {
        likeLayout.setOnClickListener(this);
        loadLikeState();
    }
    /**
     * Sorts the comments, newest first
     */
    public void sortComments() {
        // Orders by comment createdAt, descending, so times 5, 9, 7 become 9, 7, 5. Equal times
        // compare as 0, and Collections.sort is stable, so those keep their current order.
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem c1, CommentListItem c2) {
                if (c1.getComment().getCreatedAt() == c2.getComment().getCreatedAt())
                    return 0;
                return c1.getComment().getCreatedAt() < c2.getComment().getCreatedAt() ? 1 : -1;
            }

        });
    }

    /**
     * Loads the existing comments of this nugget
     */
    public void loadComments() {
        // Starts from an empty list and asks for the first 10 comments, with cursor 0.
        commentItems.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0L).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();

                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        if (task.getResult().size() != 0) {
                            ArrayList<User> users = (ArrayList<User>) task.getResult();
                            // A page with fewer than 10 displayable items marks the end; for
                            // example, 7 items means no further pages are requested.
                            if (Helper.getCommentListItems(comments, users).size() < 10) {
                                reachedEnd = true;
                            }
                            for (CommentListItem u : Helper.getCommentListItems(comments, users)) {
                                commentItems.add(u);
                            }

                            commentAdapter = new CommentListAdapter(VideoNuggetActivity.this, 0, commentItems);
                            sortComments();
                            commentsList.setAdapter(commentAdapter);
                        } else {
                            reachedEnd = true;
                        }

                        // The live listener is attached only after the first page arrives, so its
                        // start key comes from the newest loaded comment.
                        attachCommentsListener();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Loads more comments of this nugget when the user scrolls down in the comments dialog
     */
    public void loadMoreComments() {
        // Needs at least one loaded comment, since the cursor is the createdAt of the last, oldest
        // item.
        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                // fetchedCount is taken before boundary duplicates are removed, so the end test
                // uses the raw page size. For example, 10 fetched with 1 duplicate still counts as
                // a full page and adds 9.
                final int fetchedCount = comments.size();
                // Drops any fetched comment with the same createdAt as the current oldest item, so
                // the boundary comment isn't listed twice. Iterating backwards keeps indexes valid
                // while removing.
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.get(i).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt())
                        comments.remove(i);
                }
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        if (fetchedCount < 10) {
                            reachedEnd = true;
                        }
                        for (CommentListItem u : Helper.getCommentListItems(comments, users)) {
                            commentItems.add(u);
                        }

                        sortComments();

                        // Reuses the adapter built by loadComments. notifyDataSetChanged redraws
                        // the list in its new sorted order.
                        commentAdapter.notifyDataSetChanged();
                        loadingMoreComments = false;

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * When loading ends, the play or pause icon is chosen from the player's getPlayWhenReady() and
     * the spinner is hidden.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (!isLoading) {
            if (player.getPlayWhenReady()) {
                showPauseButton();
            } else {
                showPlayButton();
            }
            progressBar.setVisibility(View.GONE);
        } else {
            showProgressBar();
        }
    }

    @Override
    public void onPositionDiscontinuity(int playbackState) {
        //not used
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        //not used
    }

    /**
     * @return whether the device storage is mounted
     */
    public boolean isStorageMounted() {
        // True only when external storage reports the MEDIA_MOUNTED state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Updates and displays the comment count
     */
    public void updateCommentCount() {
        // The comments entry is hidden unless both the SDK and the nugget's preferences allow
        // comments. The double count is rounded for display; for example, 2.6 becomes "3".
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
            commentCountView.setText(Long.toString(Math.round(nugget.getComments())));
            if (Math.round(nugget.getComments()) > 0) {
                commentIcon.setImageResource(DrawableResources.comment_active);
            }
        } else {
            commentsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected Nugget getNugget() {
        // These base-class hooks return fields set in onCreate, which stay null if the intent
        // carried no extras.
        return nugget;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // A playlist entry also closes the playlist screen, so back leaves both.
        if (isPlaylistEntry) {
            PlaylistActivity.instance.finish();
        }

        if (player != null) {
            // The stop event is recorded with the duration in seconds before the release. The
            // player is then set to null, so releasePlayer in onDestroy skips it.
            Helper.recordMediaStopEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));
            player.release();
            player = null;
        }

    }

    @Override
    public void onCommentCountChanged(Double commentCount) {
        // The icon turns active for any positive count, and the count is rounded to a whole number
        // for display.
        if (commentCount > 0) {
            commentIcon.setImageResource(DrawableResources.comment_active);
        } else {
            commentIcon.setImageResource(DrawableResources.comment_inactive);
        }
        try {
            String count = String.valueOf(Math.round(commentCount));
            commentCountView.setText(count);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Portrait restores the 0.625 player height, the header and, inside a playlist, the
        // footer. Landscape hides them and fills the screen.
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (isFromPlaylist)
                    footer.setVisibility(View.VISIBLE);
                playerThumbnailContainer.requestFocus();
                setPlayerSize();
                headerLayout.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setLandscapeLayout();
                break;
        }
    }

    /**
     * The status bar in the primary colour, as the other player screens have it.
     */
    private void prepareActivity() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(com.renrirel.knownuggetssdk.ColorResources.kncolorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyPlaylistTransition();

        prepareActivity();
        applyWindowStyle(getWindow());

        setContentView(LayoutIds.activity_video_nugget);

        bindViews();

        // Lets the sensor choose the orientation, and applies the landscape layout now if the
        // screen already starts in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        }

        extras = getIntent().getExtras();

        // Without extras, onCreate stops after binding views, leaving no nugget and no player.
        // Each teardown step in onDestroy checks for null.
        if (extras == null)
            return;

        // The autoplay preference defaults to off.
        autoplayVideo = EncryptedPrefs.getBoolean(this, "Knownuggets", "autoplay_video", false);

        nugget = (Nugget) extras.getSerializable("nugget");
        User author = (User) extras.getSerializable("author");
        playlistNugget = (Nugget) extras.getSerializable("pl_nugget");

        isFromFeed = extras.getBoolean("isFromFeed", false);

        isFromPlaylist = extras.getBoolean("is_from_playlist", false);
        playlistPosition = extras.getInt("Pos", 0);
        playlistSize = extras.getInt("Count", 0);
        isFromCourse = extras.getBoolean("is_from_course", false);
        courseType = extras.getString("courseType", "");
        isSequence = extras.getBoolean("sequence", false);

        shouldShowMicroNotification = extras.getBoolean("shouldShowMicroNot", false);
        isConsumed = extras.getBoolean("isConsumed", false);

        // Course entries take their course id from playlistNugget, so the "pl_nugget" extra must
        // be present.
        if (isFromCourse) {
            nugget.setCourseId(playlistNugget.getKey());
        }
        // A "completed" course type turns off course progress reports for this screen.
        if (courseType.equalsIgnoreCase("completed")) {
            allowCourseProgress = false;
        }
        // In a course, the comment entry is disabled and dimmed to 50%.
        if (isFromCourse) {
            if (commentsLayout != null)
                commentsLayout.setEnabled(false);
            if (commentIcon != null)
                commentIcon.setAlpha(0.5f);
            if (commentCountView != null)
                commentCountView.setAlpha(0.5f);
        }

        // Order matters from here on. The extras feed the flags that the header and bookmark steps
        // read. initDbHelper comes before updateSaveIcon, loadVideoInfo sets the URLs before
        // initPlayer, and createVideoDirectory sets the path used by later downloads.
        initFromIntent();
        setupLikeListener();
        initClassification();
        logAnalytics();
        updateAcknowledgeState();

        setupPlaylistHeader();
        readFavouriteState();
        updatePagination();
        initDbHelper();
        setPlayerSize();
        setupTags();
        showNotes();
        loadVideoInfo();
        hideDownloadIfOfflineAllowed();
        createVideoDirectory();
        updateSaveIcon();
        setupHeader();
        updateCommentCount();
        setupBookmark();
        setPdfAttachment();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown releases the player first, then stops the progress loop, the classification
        // listeners and the comments listener.
        releasePlayer();

        removeHandlerCallbacks();

        cancelClassification();

        detachCommentsListener();

    }

    @Override
    public void onLikeCountChanged(Double likeCount) {
        // Active only when the count is non-zero and this user has liked the nugget.
        if (likeCount == 0 || !isLiked) {
            likeIcon.setImageResource(DrawableResources.like_inactive);
        } else {
            likeIcon.setImageResource(DrawableResources.like_active);
        }
        try {
            String count = String.valueOf(Math.round(likeCount));
            likeCountView.setText(count);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        //not used
    }

    @Override
    public void onIsPlayingChanged(boolean shuffleModeEnabled) {
        //not used
    }

    /**
     * @param mediaSource the media source to be used
     */
    private void prepareSource(MediaSource mediaSource) {
        // Wiring the listeners starts the progress loop before prepare. The activity then receives
        // its own Player.EventListener callbacks.
        if (mediaSource != null) {
            attachPlayerListeners();
            player.prepare(mediaSource);
            player.addListener(this);
        } else {
            showToastRes(StringResources.err_playing_video);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses without releasing. Nothing here resumes playback on return; the user taps play
        // again.
        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Logs the error, marks the player ready so comments stay usable, and leaves playback
        // disabled.
        Logger.logError("VideoNuggetActivity", error.getMessage());
        isPlayerReady = true;
        disablePlayback();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            isPlayerReady = true;
            progressBar.setVisibility(View.GONE);
            // Autoplay fires only on the first READY state and then clears, so later READY states
            // after buffering or seeking only refresh the icons.
            if (autoplayVideo) {
                onPlayClicked();
                autoplayVideo = false;
            } else if (player.getPlayWhenReady()) {
                showPauseButton();
            } else {
                showPlayButton();
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            showProgressBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        //not used
    }

    @Override
    public void onSeekProcessed() {
        //not used
    }

    private void showConsumedFeedback(Nugget nugget) {
        // Proceeds only when micro-notifications are requested, or when the entry came from both a
        // playlist and the feed. Nuggets already consumed get no feedback.
        if (!shouldShowMicroNotification && (!isFromPlaylist || !isFromFeed))
            return;
        if (isConsumed)
            return;
        try {
            if (!isFinishing() && classificationType != null && !classificationType.isEmpty()) {
                // The "general" and "training" types, matched ignoring case, show the same
                // toast-style consumed feedback. Other types show nothing.
                if (classificationType.equalsIgnoreCase("general")) {
                    String consumed = getString(StringResources.gam_nugget_consumed);
                    GamificationUtils.OkCallback callback = new GamificationUtils.OkCallback() {
                        @Override
                        public void onOkClicked() {

                        }
                    };
                    GamificationUtils.showGamificationFeedback(this, nugget, "toast", consumed, "consumed", callback);

                } else if (classificationType.equalsIgnoreCase("training")) {
                    String consumed = getString(StringResources.gam_nugget_consumed);
                    GamificationUtils.OkCallback callback = new GamificationUtils.OkCallback() {
                        @Override
                        public void onOkClicked() {

                        }
                    };
                    GamificationUtils.showGamificationFeedback(this, nugget, "toast", consumed, "consumed", callback);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Nugget getPlaylistNugget() {
        return playlistNugget;
    }
    @Override
    protected Context getActivityContext() {
        return this;
    }

    /**
     * Called when the comment image is clicked to make a comment
     */
    void openCommentDialog() {
        // Blocked until the player has become ready, failed, or had playback abandoned in the
        // no-internet dialog, the cases that set isPlayerReady.
        if (!isPlayerReady)
            return;
        pausePlayer();
        // A full-screen dialog. commentsList is re-bound to this dialog's list each time it opens,
        // and loadComments refills commentItems from scratch.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);

        dialog.setContentView(LayoutIds.activity_comment);
        applyOrgColorTo(dialog.findViewById(ViewIds.comment_header));
        final EditText commentText = dialog.findViewById(ViewIds.commentText);
        ImageView img_commentSend = dialog.findViewById(ViewIds.img_commentSend);
        commentsList = dialog.findViewById(ViewIds.commentsList);
        commentText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));
        loadComments();
        img_commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentText.getText().toString();
                // Sends within 2000 ms of the last accepted send are dropped.
                if (SystemClock.elapsedRealtime() - lastCommentTime < 2000L) {
                    return;
                }
                lastCommentTime = SystemClock.elapsedRealtime();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }
                // Blank or whitespace-only text shows a prompt instead. Otherwise the trimmed text
                // is posted and the field is cleared.
                if (!comment.trim().equals("")) {
                    commentText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, comment.trim());
                    if (commentItems != null) {
                        // With an empty list, the live listener is re-attached starting from "",
                        // so the new comment arrives through it.
                        if (commentItems.isEmpty()) {
                            attachCommentsListener();
                        }
                    }
                } else {
                    showToastRes(StringResources.please_enter_comment);
                }

            }
        });

        // Asks for the next page only when scrolling stops with the last row visible,
        // reachedEnd is false and no page is still loading.
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // last is the index of the final row; for example, 9 when the list holds 10 rows.
                int last = commentsList.getCount() - 1;
                if (scrollState == SCROLL_STATE_IDLE
                        && commentsList.getLastVisiblePosition() >= last
                        && reachedEnd == false && loadingMoreComments == false) {
                    loadMoreComments();
                }
            }
        });

        // The paging flags are reset for each dialog.
        reachedEnd = false;
        loadingMoreComments = false;

        dialog.show();
    }

    /**
     * Sets and displays the notes of this nugget
     */
    public void setNotesText() {
        String notesText = "";
        try {
            notesText = nugget.getNotes();
            // <del> tags are rewritten to <strike> before HTML parsing. Any exception while
            // reading or rewriting is printed, and the text is rendered as far as it got.
            notesText = notesText.replace("<del>", "<strike>");
            notesText = notesText.replace("</del>", "</strike>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below API 24 the one-argument fromHtml is used; from API 24 the legacy mode flag is
        // passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notesView.setText(Html.fromHtml(notesText));
        } else {
            notesView.setText(Html.fromHtml(notesText, Html.FROM_HTML_MODE_LEGACY));
        }

        // Nuggets with hotwords show a loading dialog while the values are fetched, then re-render
        // the notes with the values filled in.
        if (nugget.getHotwords().size() > 0) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(StringResources.loading_text));
            progressDialog.show();
            Helper.getHotWords(this, nugget.getKey()).continueWith(new Continuation<HotwordCollection, Object>() {
                @Override
                public Object then(Task<HotwordCollection> task) throws Exception {
                    HotwordCollection hw = task.getResult();
                    // A null collection just closes the dialog, leaving the plain notes on screen.
                    if (hw == null) {
                        progressDialog.dismiss();
                        return null;
                    }
                    HashMap<String, String> values = new HashMap<>();
                    for (String hotword : nugget.getHotwords()) {
                        values.put(hotword, hw.getValueByKey(hotword));
                    }
                    // Matches {name} runs. The braces are stripped to get the key, and each match
                    // is replaced when a value exists; for example, "Hi {team}" with team =
                    // "Sales" becomes "Hi Sales". Unknown keys stay as written.
                    Pattern MY_PATTERN = Pattern.compile("\\{([^\\}]+)\\}");
                    Matcher mat = MY_PATTERN.matcher(nugget.getNotes());
                    // Substitution starts again from getNotes(), not from the text built above.
                    String notes = nugget.getNotes();
                    while (mat.find()) {
                        String key = mat.group().replace("{", "").replace("}", "");
                        String value = values.get(key);
                        if (value != null)
                            notes = notes.replace(mat.group(), value);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notesView.setText(Html.fromHtml(notes));
                    } else {
                        notesView.setText(Html.fromHtml(notes, Html.FROM_HTML_MODE_LEGACY));
                    }
                    progressDialog.dismiss();
                    return null;
                }
            });
        }
        if (notesView != null) {
            // Lets links in the rendered HTML respond to taps.
            notesView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        //not used
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        //not used
    }

    /**
     * Attaches listener for player events
     */
    public void attachPlayerListeners() {
        playIcon.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);

        // Starts the 100 ms progress loop, which then keeps itself going through UiHandler.
        uiHandler.postDelayed(playbackProgressTask, 100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The progress task's own setProgress calls arrive with
                // fromUser false, so they don't loop back into seekTo.
                if (player != null && fromUser)
                    player.seekTo((long) progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb at or past 30 seconds counts as completion, the same
                // threshold the progress task uses.
                if (canTrackProgress && (int) player.getCurrentPosition() / 1000 >= 30) {
                    completeWithoutPdf();
                    if (isFromCourse) {
                        if (allowCourseProgress) {
                            notifyCourseProgress(getApplicationContext(), nugget,
                                    playlistNugget.getKey(), !isUserOverrideAllowed());
                            enableNextAfterAgree();
                        }
                        canTrackProgress = false;
                    } else {
                        if (!isFromPlaylist) {
                            notifyCompletion(!isUserOverrideAllowed());
                        } else if (playlistPosition == playlistSize - 1 && playlistNugget != null) {
                            Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                            showConsumedFeedback(playlistNugget);
                            enableNextAfterAgree();
                        } else {
                            // For a playlist item that isn't the last, this returns before
                            // clearing canTrackProgress, so the progress task can still take a
                            // completion path later.
                            return;
                        }
                        canTrackProgress = false;
                    }
                }
            }
        });
    }

    /**
     * Called when the user confirms to download this nugget
     */
    public void startDownload() {
        if (dbHelper != null) {
            // The count direction is chosen before updateDownloadState changes the stored records:
            // decrement when media or images are already saved, increment otherwise.
            if (dbHelper.hasMedia(videoUrl) || dbHelper.hasImages(nugget.getKey())) {
                Helper.decrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
            } else {
                Helper.incrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
            }
        }
        updateDownloadState();
    }

    /**
     * Updates the download state ( removes if already downloaded and vice versa )
     */
    public void updateDownloadState() {
        if (dbHelper == null) {
            Logger.logError("VideoNuggetActivity", "dbHelper is null");
            return;
        }

        if (videoUrl == null) {
            Logger.logError("VideoNuggetActivity", "mediaURL is null");
            return;
        }

        // Toggles on the media record keyed by videoUrl. If it exists, the media and image records
        // are deleted; otherwise both are recorded at downloadDirectory + separator + fileName,
        // for example "<dir>/abc.mp4".
        if (dbHelper.hasMedia(videoUrl)) {
            downloadIcon.setImageResource(DrawableResources.save_inactive);
            dbHelper.deleteImages(nugget.getKey());
            dbHelper.deleteMedia(videoUrl);
        } else {
            downloadIcon.setImageResource(DrawableResources.save_active);
            dbHelper.insertImage(nugget.getKey(), downloadDirectory + File.separator + fileName);
            dbHelper.insertMedia(videoUrl, nugget.getKey(), downloadDirectory + File.separator + fileName);
        }
    }

    /**
     * Prepares the duration views
     */
    public void setupDurationViews() {
        try {
            totalDurationView.setTypeface(FontManager.getInstance().getLightFont(this));
            currentDurationView.setTypeface(FontManager.getInstance().getLightFont(this));
            // Errors in the font or length lookup are ignored, leaving the labels as laid out.
            totalDurationView.setText(TimeAgo.getDuration(nugget.getPayload().getVideo().get(0).getLength()));
        } catch (Exception e) {

        }
    }
    /**
     * Configures the ability to bookmark the nugget
     */
    public void setupBookmark() {
        if (isFromCourse) {
            bookmarkLayout.setVisibility(View.GONE);
        } else {
            // Disabled until the stored state is read, so a tap can't toggle from a stale
            // isBookmarked value.
            bookmarkLayout.setEnabled(false);
            bookmarkLayout.setOnClickListener(this);
            BookmarkActions.BookmarkManager.isBookmarked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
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
    }
    /**
     * Adds this nugget to favourites
     */
    public void addBookmark() {
        long feedAgreedAt = 0L;
        // A positive feedAgreedAt from the nugget is passed along with false. Otherwise 0 is
        // passed, with isAgreedOnFeed as the final flag.
        if (nugget.getFeedAgreedAt() > 0) {
            feedAgreedAt = nugget.getFeedAgreedAt();
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, feedAgreedAt, false);
        } else if (isAgreedOnFeed) {
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, feedAgreedAt, isAgreedOnFeed);
        } else {
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, feedAgreedAt, false);

        }
        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        isBookmarked = true;
    }
    /**
     * Removes this nugget from favourites
     */
    public void removeBookmark() {
        // The icon and flag change right after the call, without checking its outcome.
        BookmarkActions.BookmarkManager.removeBookmark(this, nugget);
        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
        isBookmarked = false;
    }
    private void onBookmarkClicked() {
        // Toggles based on the current isBookmarked value.
        if (!isBookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }
    /**
     * Declared last but initialized with the other fields during construction, before onCreate, so
     * attachPlayerListeners and the progress task can use both.
     */
    private final UiHandler uiHandler = new UiHandler(this);
    private final PlaybackProgressTask playbackProgressTask = new PlaybackProgressTask(this);

}
