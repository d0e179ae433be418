/*
 * Shows one nugget on its own screen and records when the user has consumed it. onCreate reads the
 * serialized nugget, the author and the playlist or course flags from the intent extras, binds
 * views, and lays the screen out by media type. For the player-backed types it builds an ExoPlayer
 * that streams the remote URL, or plays a saved local file when there is no network. A weakly
 * referenced Handler and Runnable poll the player every 100 ms to move the seek bar and fire
 * consumption after 30 seconds or near the end of short media, guarded by consumptionPending.
 * Likes, bookmarks and counts come from Bolts tasks and NuggetCountTracker callbacks, comments
 * page in tens and then stream through a Firebase child listener, and offline saving shares
 * remoteMediaUrl, localFileName and offlineDirectory with two AsyncTasks that write files and
 * NuggetDatabaseHelper rows.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Timeline;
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
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.TextNotesActivity;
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
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bolts.Continuation;
import bolts.Task;

import me.gujun.android.taggroup.TagGroup;

/**
 * Acts as the click handler for its own layouts, as the ExoPlayer event listener for loading and
 * state changes, and as the NuggetCountTracker listener for like and comment counts; the player
 * callbacks that only forward to the interface defaults keep the default behaviour.
 */
public class MediaNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, Player.EventListener,
        NuggetCountTracker.CountListener {

    /**
     * Playlist size and this nugget's index in it, from the Count and Pos extras; playlist
     * consumption is recorded only when the index equals the size minus one, e.g. index 4 of 5.
     */
    private int playlistSize;
    private int playlistPosition;
    private GifImageView gifImageView;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView authorText;
    private TextView timestampText;
    private TextView notesText;

    private TextView playlistTitleText;
    private LinearLayout footerLayout;
    private RelativeLayout likeLayout;
    private TextView commentCountText;
    private LinearLayout tagLayout;
    private TagGroup greenTags;
    private TagGroup blueTags;
    private TagGroup purpleTags;
    private RelativeLayout playButtonLayout;
    private RelativeLayout pauseButtonLayout;
    private ProgressBar progressBar;
    private ImageView playIcon;
    private ImageView pauseIcon;
    private LinearLayout headerLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout notesLayout;
    private LinearLayout playerControlsLayout;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private TextView wordCountText;
    private RelativeLayout controlsLayout;
    private RelativeLayout seekBarLayout;
    private SeekBar seekBar;
    private TextView totalDurationText;
    private TextView currentDurationText;
    private SimpleDraweeView thumbnailView;
    private ImageCarousel imageCarousel;
    /**
     * Stream that initPlayer plays when a network is available; every media setup sets it to the
     * same URL as remoteMediaUrl.
     */
    private String playbackUrl;
    private RelativeLayout thumbnailContainer;
    private RelativeLayout bookmarkLayout;
    private ImageView bookmarkIcon;
    /**
     * Playlist or course nugget from the pl_nugget extra; it receives the consumption event on a
     * playlist's last item, and its key becomes the course id for course views.
     */
    private Nugget playlistNugget;
    /**
     * Author from the extras, read for the name line and as the image fallback when the nugget has
     * no thumbnail.
     */
    private User author;
    private RelativeLayout commentsLayout;
    private ImageView commentIcon;
    /**
     * Classification from the extras; when empty, no NuggetCountTracker is attached and both
     * gamification feedback methods return without showing anything.
     */
    private String classificationType = "";
    /**
     * Live like and comment count tracker, present only when initClassification found a
     * classification and a key; released in onDestroy.
     */
    private NuggetCountTracker nuggetActionManager;

    private ImageView typeIcon;
    private LinearLayout iconNameTimeLayout;
    private ImageView downloadIcon;
    private TextView downloadCountText;

    //comments
    private ListView commentsList;
    /**
     * Loaded comments, kept newest first by sortComments. loadComments fills the first page,
     * loadMoreComments appends older pages using the last entry as cursor, and the Firebase
     * listener appends live additions, so all three share this list and the adapter built over it.
     */
    private ArrayList<CommentListItem> comments = new ArrayList<>();
    private CommentListAdapter commentAdapter;
    /**
     * Paging guards read by the comment list's scroll listener: noMoreComments stops requests once
     * a page comes back short of 10, and loadingMoreComments blocks a second request while one is
     * in flight.
     */
    private boolean noMoreComments = false;
    private boolean loadingMoreComments = false;
    private boolean isPlaylistGamAllowed = false;

    /**
     * Offline media state filled by the media setup methods and createOfflineDirectory.
     * remoteMediaUrl keys the database row and the saved file lives at
     * offlineDirectory/localFileName. The download task, the delete path and updateOfflineIcon all
     * rebuild the file from these same fields, so changing one without the others breaks the
     * lookup.
     */
    private String fileSuffix = "";
    private String localFileName = "";
    private String remoteMediaUrl = "";
    private String offlineDirectory = "";
    /**
     * Random value from 0 to 99 written by each image download to name its file, e.g.
     * KEY_42img.jpg.
     */
    private int randomImageSuffix = 0;
    private ImageView likeIcon;
    private TextView likeCountText;
    private boolean isLiked;
    /**
     * True until consumption has been handled. The progress runnable and the seek bar stop handler
     * both check it and clear it after handling, so later triggers in the same screen skip the
     * report.
     */
    private boolean consumptionPending = true;
    /**
     * Passed as the pending flag to the bookmark call when the nugget has no agreed-at time.
     */
    private boolean bookmarkPending = false;

    private Bundle extras;
    private Nugget nugget;
    private boolean isFromPlaylist;
    private boolean showMicroNotification = false;
    /**
     * Read from the isConsumed extra; when true, neither gamification method shows feedback.
     */
    private boolean isConsumed2Flag = false;

    private boolean fromFeed;
    private boolean isFromCourse;
    /**
     * Cleared when courseType is completed, which stops every notifyCourseProgress call on this
     * screen, since all of them are gated on it.
     */
    private boolean isCourseActive = true;
    private String courseType = "";

    private IntentFilter connectivityFilter;
    /**
     * Sticky connectivity broadcast returned by registerReceiver in onResume. While it is
     * non-null, the receiver ignores its first delivery (that same sticky broadcast) and clears
     * the field.
     */
    private Intent stickyIntent;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Database helper that records saved media and image paths per nugget key; created in onCreate
     * before any offline query.
     */
    private NuggetDatabaseHelper offlineManager;

    /**
     * Firebase location of this nugget's comments, kept so the listener can be removed from the
     * same reference.
     */
    private DatabaseReference commentsReference;
    private ChildEventListener commentsListener;
    /**
     * Handler whose pending callbacks onDestroy removes.
     */
    private Handler callbackHandler = new Handler();



    /**
     * Installs the bound toolbar as the action bar, with a circular back arrow as the home
     * indicator and no title; onOptionsItemSelected handles the home item. bindViews must have run
     * first.
     */
    private void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Drawable scaledDrawable2 = getResources()
                    .getDrawable(DrawableResources.back_arrow_circle);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(scaledDrawable2);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Attaches a NuggetCountTracker only when both a classification and a nugget key exist, and
     * registers this activity so onLikeCountChanged and onCommentCountChanged receive updates;
     * onDestroy detaches it through releaseNuggetActions.
     */
    private void initClassification() {
        classificationType = (extras.getString("classificationType", ""));
        if (!classificationType.isEmpty()
                && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            nuggetActionManager = new NuggetCountTracker();
            nuggetActionManager.setListener(this);
            nuggetActionManager.attachListeners(this, classificationType, nugget.getKey());
        }
    }

    /**
     * Looks up the views of the activity_media_nugget layout, so it must follow setContentView.
     * Only the download layout gets its click listener here; the like, bookmark, notes and
     * comments layouts are wired later by their own setup methods.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);

        footerLayout = (LinearLayout) findViewById(ViewIds.footer);

        // arrows for previous and next when coming from playlist
        TextView previous = (TextView) findViewById(ViewIds.ivPrevious);
        TextView next = (TextView) findViewById(ViewIds.ivNext);

        playlistTitleText = (TextView) findViewById(ViewIds.tvPlaylistTitle);

        Button acknowledgeButton = (Button) findViewById(ViewIds.bAcknowledge);
        gifImageView = (GifImageView) findViewById(ViewIds.gifImageView);

        tagLayout = (LinearLayout) findViewById(ViewIds.llTagLayout);
        greenTags = (TagGroup) findViewById(ViewIds.tgGreen);
        blueTags = (TagGroup) findViewById(ViewIds.tgBlue);
        purpleTags = (TagGroup) findViewById(ViewIds.tgPurple);

        thumbnailContainer = (RelativeLayout) findViewById(ViewIds.rlPlayerThumbnailContainer);
        headerLayout = (LinearLayout) findViewById(ViewIds.llHeaderLayout);
        downloadIcon = (ImageView) findViewById(ViewIds.ivDownload);
        downloadLayout = (RelativeLayout) findViewById(ViewIds.rlDownloadLayout);
        imageCarousel = (ImageCarousel) findViewById(ViewIds.carouselContainer);

        iconNameTimeLayout = (LinearLayout) findViewById(ViewIds.llIconNameTimeLayout);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        playButtonLayout = (RelativeLayout) findViewById(ViewIds.rlPlayBtnLayout);
        pauseButtonLayout = (RelativeLayout) findViewById(ViewIds.rlPauseBtnLayout);


        playIcon = (ImageView) findViewById(ViewIds.ivPlayIcon);
        pauseIcon = (ImageView) findViewById(ViewIds.ivPauseIcon);
        playerControlsLayout = (LinearLayout) findViewById(ViewIds.llPlayerControlsLayout);
        playerView = (PlayerView) findViewById(ViewIds.playerView);
        thumbnailView = (SimpleDraweeView) findViewById(ViewIds.ivThumbnail);
        wordCountText = (TextView) findViewById(ViewIds.tvWordCount);

        controlsLayout = (RelativeLayout) findViewById(ViewIds.rlPlayerControlsLayout);
        seekBarLayout = (RelativeLayout) findViewById(ViewIds.rlSeekBarLayout);
        seekBar = (SeekBar) findViewById(ViewIds.playerSeekBar);
        totalDurationText = (TextView) findViewById(ViewIds.tvTotalDuration);
        currentDurationText = (TextView) findViewById(ViewIds.tvCurrentDuration);

        notesLayout = (RelativeLayout) findViewById(ViewIds.rlNotesLayout);
        bookmarkLayout = (RelativeLayout) findViewById(ViewIds.rlBookmarkLayout);
        bookmarkIcon = (ImageView) findViewById(ViewIds.ivBookmark);
        commentsLayout = (RelativeLayout) findViewById(ViewIds.rlCommentsLayout);
        commentIcon = (ImageView) findViewById(ViewIds.ivComment);
        notesText = (TextView) findViewById(ViewIds.tvNotes);



        titleText = (TextView) findViewById(ViewIds.tvTitle);
        authorText = (TextView) findViewById(ViewIds.tvAuthorName);
        timestampText = (TextView) findViewById(ViewIds.tvTimestamp);

        likeLayout = (RelativeLayout) findViewById(ViewIds.rlLikeLayout);
        likeIcon = (ImageView) findViewById(ViewIds.ivLike);
        likeCountText = (TextView) findViewById(ViewIds.tvLikeCount);



        commentCountText = (TextView)findViewById(ViewIds.tvCommentCount);
        TextView bookmarkCountText = (TextView) findViewById(ViewIds.tvBookmarkCount);
        downloadCountText = (TextView) findViewById(ViewIds.tvDownloadCount);
        typeIcon = (ImageView) findViewById(ViewIds.ivTypeIcon);

        ImageView fileAttachmentIcon = (ImageView) findViewById(ViewIds.ivPdfAttachment);
        RelativeLayout fileAttachmentLayout = (RelativeLayout) findViewById(ViewIds.rlPdfAttachmentLayout);


        downloadLayout.setOnClickListener(this);


    }

    /**
     * Logs a select_content analytics event with the nugget type as category and its name as item.
     * It then sets the session limits (10 s minimum, 1 000 s timeout) and uses the nugget key as
     * the analytics user id.
     */
    private void trackContentSelection() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("item_category", nugget.getType());
        bundle.putString("item_name", nugget.getName());
        firebaseAnalytics.logEvent("select_content", bundle);

        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setMinimumSessionDuration(10000L);
        firebaseAnalytics.setSessionTimeoutDuration(1000000L);
        firebaseAnalytics.setUserId(nugget.getKey());
    }

    /**
     * The footer appears only for playlist views; the playlist name is written into its title, but
     * that title stays hidden.
     */
    private void setupPlaylistFooter() {
        if (isFromPlaylist) {
            footerLayout.setVisibility(View.VISIBLE);
            String playlistTitle = extras.getString("playlist_name");
            playlistTitleText.setText(playlistTitle);
            playlistTitleText.setVisibility(View.GONE);


        } else {
            footerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Current bookmark state that onClick uses to choose between adding and removing; addBookmark,
     * removeBookmark and the stored lookup in setupBookmark keep it in step with the icon.
     */
    private boolean bookmarked;

    /**
     * Sets a provisional bookmarked flag from the extras; setupBookmark overwrites it with the
     * stored state once its lookup completes.
     */
    private void readExtrasFlags() {
        bookmarked = extras.containsKey("") && extras.getBoolean("");
        if (extras.containsKey("isLiked")) {
            extras.getBoolean("isLiked");
        }
    }

    /**
     * Creates the connectivity receiver and filter that onResume registers and onPause
     * unregisters; both must exist before the first onResume.
     */
    private void initConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Backs every offline lookup; onCreate creates it before updateDownloadIcon and initPlayer
     * query it.
     */
    private void initOfflineManager() {
        offlineManager = new NuggetDatabaseHelper(this);
    }

    /**
     * Chooses the layout setup from the type extra, compared without case: TXT selects the text
     * layout, and the other branches select image, audio, audio with images and video. Each setup
     * fills the media fields that initPlayer and the offline code read later, so it must run
     * first. A missing or empty type only logs an error and leaves the default layout.
     */
    private void setupByMediaType() {
        String type = extras.getString("type");

        if (type != null && !type.isEmpty()) {
            if (type.equalsIgnoreCase("TXT")) {
                setupTextNugget();
            } else if (type.equalsIgnoreCase("")) {
                setupImageNugget();
            } else if (type.equalsIgnoreCase("")) {
                setupAudioNugget();
            } else if (type.equalsIgnoreCase("")) {
                setupAudioWithImages();
            } else if (type.equalsIgnoreCase("")) {
                setupVideoNugget();

            }
        } else {
            Logger.logError("MediaNuggetActivity", "type is null or empty");
        }
    }

    /**
     * Text has nothing to play, so the player chrome is hidden and the thumbnail is shown.
     * Consumption is handled as soon as the screen opens, not from the progress loop.
     */
    private void setupTextNugget() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        seekBar.setVisibility(View.GONE);
        playerControlsLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        notesLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);

        iconNameTimeLayout.setVisibility(View.VISIBLE);
        notesText.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);

        thumbnailView.setVisibility(View.VISIBLE);
        loadThumbnail();

        typeIcon.setImageResource(DrawableResources.text);
        setupStaticNugget();


        // scenario: consume text nugget
        if (isFromCourse) {
            // Course views report progress with the course key, which onCreate already read from
            // playlistNugget. They pass true for the sequential flag when the nugget is not
            // consumable.
            if (isCourseActive) {
                notifyCourseProgress(getApplicationContext(), nugget, playlistNugget.getKey(), !isConsumable());
            }
        } else {
            // Playlist views record the playlist nugget only on the last item; standalone views go
            // through onNuggetFinished.
            if (isFromPlaylist) {
                // Example: Count 5 and Pos 4 reach this branch, while positions 0 to 3 record
                // nothing for the playlist.
                if (playlistPosition == playlistSize - 1) {
                    if (playlistNugget != null) {
                        Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                        showGamConsumedNotification(playlistNugget);
                        markConsumed();
                        updateAcknowledgeState();
                    }
                }
            } else {
                onNuggetFinished(!isConsumable());
            }
        }

        // Tag colour follows the media type: purple for text and image, blue for audio, green for
        // video. Without tags the whole tag row is hidden.
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            purpleTags.setVisibility(View.VISIBLE);
            purpleTags.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        // Text nuggets show their notes inline, and the notes button stays hidden as set above.
        renderNotes();

    }

    /**
     * A text or image nugget has no audio or video: the loading spinner, the play and pause
     * buttons and the player stay hidden.
     */
    private void setupStaticNugget() {
        progressBar.setVisibility(View.GONE);
        playButtonLayout.setVisibility(View.GONE);
        pauseButtonLayout.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
    }

    /**
     * True when user overrides are allowed or the nugget has at least one PDF attachment; the
     * consumption paths pass the negation to notifyCourseProgress and onNuggetFinished.
     */
    private boolean isConsumable() {
        if (nugget.isAllowUserOverrides()) {
            return true;
        } else {
            if (nugget.getPdfAttachment().size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void markConsumed() {

    }

    /**
     * Image nuggets lay out like text but show the payload images in the carousel or GIF view,
     * falling back to the thumbnail when the payload has none. Consumption is again handled on
     * open.
     */
    private void setupImageNugget() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        seekBar.setVisibility(View.GONE);
        playerControlsLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        notesLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);

        iconNameTimeLayout.setVisibility(View.VISIBLE);
        notesText.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);

        typeIcon.setImageResource(DrawableResources.text);

        if (nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty()) {
            setupImages();
            thumbnailView.setVisibility(View.GONE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            loadThumbnail();
        }

        setupStaticNugget();
        // scenario: consume image nugget
        if (isFromCourse) {
            if (isCourseActive) {
                // The sequential flag here is true only when there are no PDF attachments; unlike
                // the text path, it does not consult isAllowUserOverrides.
                notifyCourseProgress(getApplicationContext(), nugget, playlistNugget.getKey(), nugget.getPdfAttachment().size() > 0 ? false : true);
            }
        } else {
            if (isFromPlaylist) {
                if (playlistPosition == playlistSize - 1) {
                    if (playlistNugget != null) {
                        Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                        showGamConsumedNotification(playlistNugget);
                        markConsumed();
                        updateAcknowledgeState();
                    }
                }
            } else {
                // Standalone views stamp the nugget's feed-consumed time with the current clock
                // before recording the consumption event, then show feedback and refresh the
                // acknowledge state.
                if (nugget != null) {
                    nugget.setFeedConsumedAt(new Date().getTime());
                }
                Helper.recordConsumptionEvent(getApplicationContext(), nugget);
                showGamConsumedNotification(nugget);
                markConsumed();
                updateAcknowledgeState();
            }
        }

        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            purpleTags.setVisibility(View.VISIBLE);
            purpleTags.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        renderNotes();
    }

    /**
     * Audio nuggets read only the first audio item, so at least one must exist. Its filename names
     * the saved copy, and its URL serves both as the offline database key and as the stream to
     * play. The thumbnail fills the video area, and the notes button appears only for non-empty
     * notes.
     */
    private void setupAudioNugget() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        loadThumbnail();

        typeIcon.setImageResource(DrawableResources.mic_blue);
        playIcon.setImageResource(DrawableResources.triangle);
        pauseIcon.setImageResource(DrawableResources.pause_blue);

        // scenario: view audio nugget.
        thumbnailView.setVisibility(View.VISIBLE);

        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            blueTags.setVisibility(View.VISIBLE);
            blueTags.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }


        localFileName = fileNameOnly(nugget.getPayload().getAudio().get(0).getFilename());
        remoteMediaUrl = nugget.getPayload().getAudio().get(0).getUrl();
        fileSuffix = "";

        // A stored filename that fileNameOnly reduces to an empty name, such as "..", is replaced
        // with the nugget key plus fileSuffix.
        if (localFileName.equals("")) {
            localFileName = nugget.getKey() + fileSuffix;
        }


        playbackUrl = nugget.getPayload().getAudio().get(0).getUrl();


        if (nugget != null && nugget.getNotes() != null && !nugget.getNotes().isEmpty()) {
            notesLayout.setVisibility(View.VISIBLE);
        } else {
            notesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setupAudioNugget, except the payload images fill the carousel or GIF view instead of
     * the thumbnail being loaded.
     */
    private void setupAudioWithImages() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        if (nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty()) {
            setupImages();
        }

        typeIcon.setImageResource(DrawableResources.mic_blue);
        playIcon.setImageResource(DrawableResources.triangle);
        pauseIcon.setImageResource(DrawableResources.pause_blue);

        // scenario: view audio nugget.
        thumbnailView.setVisibility(View.VISIBLE);

        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            blueTags.setVisibility(View.VISIBLE);
            blueTags.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        localFileName = fileNameOnly(nugget.getPayload().getAudio().get(0).getFilename());
        remoteMediaUrl = nugget.getPayload().getAudio().get(0).getUrl();
        fileSuffix = "";
        if (localFileName.equals("")) {
            localFileName = nugget.getKey() + fileSuffix;
        }


        playbackUrl = nugget.getPayload().getAudio().get(0).getUrl();

        // hide notes if null
        if (nugget != null && nugget.getNotes() != null && !nugget.getNotes().isEmpty()) {
            notesLayout.setVisibility(View.VISIBLE);
        } else {
            notesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Video leaves the orientation unspecified so the device can rotate; onConfigurationChanged
     * then toggles the player controller and header. Only the first video item is read.
     */
    private void setupVideoNugget() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        typeIcon.setImageResource(DrawableResources.video_cam_green);
        playIcon.setImageResource(DrawableResources.triangle_green);
        pauseIcon.setImageResource(DrawableResources.group_2);

        // scenario: view video nugget.
        thumbnailView.setVisibility(View.VISIBLE);


        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            greenTags.setVisibility(View.VISIBLE);
            greenTags.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        String suffix;
        localFileName = fileNameOnly(nugget.getPayload().getVideo().get(0).getFilename());
        // Without a usable filename, the name is built from the nugget key and the content
        // subtype: video/mp4 splits on the slash into video and mp4, giving KEY.mp4.
        if (localFileName.equals("")) {
            String contentType = nugget.getPayload().getVideo().get(0).getContentType();
            if (contentType.equals("")) {
                suffix = "";
            } else {
                String[] parts = contentType.split("/");
                suffix = parts[1];
            }

            localFileName = nugget.getKey() + "." + suffix;
        }


        remoteMediaUrl = nugget.getPayload().getVideo().get(0).getUrl();
        fileSuffix = "";

        playbackUrl = nugget.getPayload().getVideo().get(0).getUrl();
    }

    /**
     * Keeps only the last path segment, so a name that contains folders still lands directly in
     * offlineDirectory: media/clip.mp3 becomes clip.mp3. "." and ".." become empty so callers fall
     * back to a key-based name, and null passes through unchanged.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        return base.equals(".") || base.equals("..") ? "" : base;
    }

    /**
     * Hides the download button when the SDK settings disallow offline saving; the rest of the
     * download setup still runs.
     */
    private void hideDownloadIfOfflineAllowed() {
        if (!KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the slide direction from the playlist screen's forward or backward state. Without a
     * playlist screen the system transition stays, and any exception is ignored so the nugget
     * still opens.
     */
    private void applyTransitionAnimation() {
        try {
            if (PlaylistActivity.instance != null) {
                if (PlaylistActivity.instance.isForward()) {
                    overridePendingTransition(AnimIds.slide_from_right, AnimIds.slide_to_left);
                } else if (PlaylistActivity.instance.isBackward()) {
                    overridePendingTransition(AnimIds.slide_from_left, AnimIds.slide_to_right);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void onNuggetFinished(boolean complete) {
    }

    /**
     * Prepares the player with the source, listens to its events and wires the play, pause and
     * seek controls, which also starts the 100 ms progress loop. One type key gets the video
     * controls; every other non-empty type detaches the video surface and uses the audio controls.
     * A null source shows a dialog whose only way out finishes the screen, returning RESULT_OK to
     * a playlist caller.
     */
    private void preparePlayer(MediaSource mediaSource) {
        if (mediaSource != null) {
            player.prepare(mediaSource);
            player.addListener(this);
            setupPlayerControls();
            String type = extras.getString("type");
            if (type != null && !type.isEmpty()) {
                if (type.equalsIgnoreCase("")) {
                    setupVideoControls();
                } else {
                    player.setVideoSurface(null);
                    setupAudioControls();
                }
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Player Error");
            alertDialogBuilder.setMessage("Couldn't Play Video");
            alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isFromPlaylist) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
    }

    /**
     * Builds the player only for the three player-backed type keys. It then starts the 10 s load
     * timeout and the spinner before choosing a source: with a network it streams playbackUrl, and
     * without one it plays the path saved in the offline database for the nugget key.
     * setupByMediaType and createOfflineDirectory must have set the fields read here and in
     * updateOfflineIcon.
     */
    private void initPlayer() {
        String type = extras.getString("type");
        if (type != null && !type.isEmpty()
                && (type.equalsIgnoreCase("") || type.equalsIgnoreCase("") || type.equalsIgnoreCase(""))) {
            player = new SimpleExoPlayer.Builder(this, new com.google.android.exoplayer2.DefaultRenderersFactory(this))
                    .setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this))
                    .setLoadControl(new com.google.android.exoplayer2.DefaultLoadControl()).build();
            playerView.setPlayer(player);
            startLoadTimeout();
            progressBar.setVisibility(View.VISIBLE);
            playButtonLayout.setVisibility(View.GONE);
            updateOfflineIcon();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "KnowNuggetsSDK"));
            ProgressiveMediaSource.Factory mediaSourceFactory;
            Uri uri;
            if (NetworkUtils.isNetworkAvailable(this)) {
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                uri = Uri.parse(playbackUrl);
            } else {
                String offlinePath = offlineManager.getLocalUrl(nugget.getKey());
                // Without a network or a saved copy there is nothing to play: a dialog says so,
                // and its OK button disables the controls and pauses, leaving the player
                // unprepared. The playlist variant cannot be cancelled by touching outside it.
                if (offlinePath.equals("")) {
                    if (isFromPlaylist) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle(StringResources.no_internet_connection);
                        alertDialogBuilder.setMessage(StringResources.please_connect_try_again);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                showLoadError();
                                pausePlayer();
                            }
                        });
                        alertDialogBuilder.create().show();
                        return;
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(StringResources.no_internet_connection);
                    alertDialogBuilder.setMessage(StringResources.please_connect_try_again);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoadError();
                            pausePlayer();
                        }
                    });
                    alertDialogBuilder.show();
                    return;
                }
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                uri = Uri.parse(offlinePath);
            }
            preparePlayer(mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }





    /**
     * Builds offlineDirectory under the app's Android/data folder on external storage with a
     * subfolder chosen by type, e.g. <storage>/Android/data/<package>/Know/Images, then creates
     * it. mkdirs also returns false when the folder already exists, and the download tasks create
     * it again if needed. When storage is not mounted, offlineDirectory keeps its default.
     */
    private void createOfflineDirectory() {
        if (isExternalStorageMounted()) {
            String type = extras.getString("type");
            String suffix = "";
            File mainFile = Environment.getExternalStorageDirectory();

            if (type != null && !type.isEmpty()) {
                if (type.equalsIgnoreCase("")) {
                    suffix = "";
                } else if (type.equalsIgnoreCase("")) {
                    suffix = "";
                } else if (type.equalsIgnoreCase("")) {
                    suffix = "/Know/AudioImage";
                } else if (type.equalsIgnoreCase("") || type.equalsIgnoreCase("TXT")) {
                    suffix = "/Know/Images";
                }

                offlineDirectory = mainFile.getAbsolutePath() + "/Android/data/" + this.getPackageName() + suffix;
                File file = new File(offlineDirectory);
                boolean directoriesCreated = file.mkdirs();
            }
        }
    }

    /**
     * Online, the icon reflects only whether images are saved for the nugget key. Offline,
     * refreshDownloadState also swaps the saved images in for the remote ones.
     */
    private void updateDownloadIcon() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            if (offlineManager.hasImages(nugget.getKey())) {
                downloadIcon.setImageResource(DrawableResources.save_active);
            } else {
                downloadIcon.setImageResource(DrawableResources.save_inactive);
            }
        } else {
            refreshDownloadState();
        }
    }


    /**
     * Pausing keeps the playback position, so the play button resumes from there.
     */
    private void pausePlayer() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    private void unregisterCommentsListener() {
        if (commentsReference != null && commentsListener != null) {
            commentsReference.removeEventListener(commentsListener);
        }
    }


    /**
     * Streams comments added after the newest loaded one. Any earlier listener is removed first,
     * so the calls from loadComments and the send button never stack listeners. Each added child
     * becomes a list item with its user, is appended and re-sorted newest first, and is shown
     * through a fresh adapter on the current dialog's list.
     */
    private void listenForComments() {
        unregisterCommentsListener();

        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Comment receivedComment = dataSnapshot.getValue(Comment.class);
                ArrayList<Comment> newComments = new ArrayList();
                newComments.add(receivedComment);

                Helper.getCommentedUsers(getApplicationContext(), newComments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList) task.getResult();
                        ArrayList<CommentListItem> newCommentListItems = Helper.getCommentListItems(newComments, users);

                        for (CommentListItem commentListItem : newCommentListItems) {
                            comments.add(commentListItem);
                        }

                        commentAdapter = new CommentListAdapter(MediaNuggetActivity.this, 0, comments);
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

        String orgId = UserUtils.getPrimaryOrgId(this);
        commentsReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this))
                .getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("comments")
                .child(nugget.getKey());

        // Index 0 is the newest loaded comment after sortComments. Its key plus the character 1
        // sorts after that key, so the query starts past it and does not deliver it twice, e.g.
        // key K gives start K1. With no loaded comments, the other branch builds the start bound.
        String lastCommentKey = comments.size() > 0 ? comments.get(0).getComment().getKey() : "";

        Query query;
        if (lastCommentKey.isEmpty()) {
            query = commentsReference.orderByKey().startAt("");
        } else {
            query = commentsReference.orderByKey().startAt(comments.get(0).getComment().getKey() + "1");
        }

        // keepSynced keeps this location cached and current on the device while the listener is
        // attached.
        commentsReference.keepSynced(true);
        query.addChildEventListener(commentsListener);
    }


    /**
     * Ten seconds of loading without the player reaching a settled state ends in an error alert.
     */
    private static final int LOAD_TIMEOUT_MS = 10000;
    private Handler loadTimeoutHandler = new Handler();

    /**
     * Schedules the timeout on its own handler; showPlayButton cancels it. Playback starts paused,
     * so the first ready state shows the play button and cancels the timeout. If it fires instead,
     * the controls are disabled and an alert is shown.
     */
    private void startLoadTimeout() {
        loadTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                showLoadError();
                pausePlayer();
                cancelLoadTimeout();
                showAlert("Failed to load audio");
            }
        }, LOAD_TIMEOUT_MS);
    }

    /**
     * Removes every pending callback on the timeout handler, which in this class carries only the
     * load timeout.
     */
    private void cancelLoadTimeout() {
        if (loadTimeoutHandler != null) {
            loadTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Idle state: play shown, spinner hidden, load timeout cancelled. The pause and loading states
     * leave the timeout running.
     */
    private void showPlayButton() {
        playButtonLayout.setVisibility(View.VISIBLE);
        pauseButtonLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        cancelLoadTimeout();
    }

    private void showPauseButton() {
        playButtonLayout.setVisibility(View.GONE);
        pauseButtonLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        playButtonLayout.setVisibility(View.GONE);
        pauseButtonLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A dialog cannot attach to a finishing activity's window, so the alert is skipped then.
     */
    private void showAlert(String message) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Load failure state: the play button shows but is disabled and dimmed to 40 % opacity, and
     * seeking is disabled, so nothing can start a player that has no prepared source.
     */
    private void showLoadError() {
        // Stop spinner, show play with disabled state
        showPlayButton();
        playButtonLayout.setEnabled(false);
        seekBar.setEnabled(false);
        findViewById(ViewIds.ivPlayIcon).setAlpha(0.4f);
    }

    private long lastLikeClickTime = 0;

    /**
     * Taps within 500 ms of the last accepted tap are ignored, measured on the monotonic
     * elapsedRealtime clock. The like goes through NuggetCountTracker and the count text changes
     * at once without waiting for the server; parseInt needs the text to hold a plain integer.
     */
    private void toggleLike() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastLikeClickTime < 500) {
            // too fast, ignore
            return;
        }
        lastLikeClickTime = now;
        if (isLiked) {
            isLiked = false;
            NuggetCountTracker.unlikeNugget(this, nugget);
            likeIcon.setImageResource(DrawableResources.like_inactive);
            // Unliking never goes below zero: a shown 0 becomes 1 through max and then 0 again,
            // and a shown 5 becomes 4.
            int likeCount = Integer.parseInt(likeCountText.getText().toString());
            likeCount = Math.max(1, likeCount);
            likeCount--;
            likeCountText.setText(Integer.toString(likeCount));
        } else {
            isLiked = true;
            NuggetCountTracker.likeNugget(this, nugget);
            likeIcon.setImageResource(DrawableResources.like_active);
            int likeCount = Integer.parseInt(likeCountText.getText().toString());
            likeCount++;
            likeCountText.setText(Integer.toString(likeCount));
        }
    }

    /**
     * Passes the whole serialized nugget to the notes screen.
     */
    private void openNotes() {
        Intent intent = new Intent(this, TextNotesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sets isLiked and the icon from the stored like state once the task completes. Until then
     * isLiked stays false, and toggleLike and onLikeCountChanged read that value.
     */
    private void loadLikeState() {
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
     * Picks the time shown as relative age. From a feed, it uses the playlist nugget's feed
     * creation time when positive, else the nugget's creation time. Otherwise it uses the nugget's
     * own feed creation time when positive, else its creation time.
     */
    private void showTimeAgo() {
        if (fromFeed) {
            if (playlistNugget == null || playlistNugget.getFeedCreatedAt() <= 0) {
                timestampText.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
            } else {
                timestampText.setText(TimeAgo.getTimeAgo(this, playlistNugget.getFeedCreatedAt()));
            }
        } else if (nugget.getFeedCreatedAt() <= 0) {
            timestampText.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
        } else {
            timestampText.setText(TimeAgo.getTimeAgo(this, nugget.getFeedCreatedAt()));
        }
    }

    private void releaseNuggetActions() {
        if (nuggetActionManager != null) {
            nuggetActionManager.removeListeners();
            nuggetActionManager = null;
        }
    }

    /**
     * The progress runnable re-queues its message in a finally block, even when it returns early
     * for a missing player, so the loop ends only when these messages are removed here.
     */
    private void cancelProgressUpdates() {
        // Remove any pending progress messages
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the player and clears the field, which the progress runnable and pausePlayer check
     * for null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void cancelDelayedCallbacks() {
        if (callbackHandler != null) {
            callbackHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Latest permission message dialog; its own buttons close it through this field.
     */
    private AlertDialog permissionDialog = null;
    /**
     * Time of the last accepted comment send on the elapsedRealtime clock, used for the 2 s send
     * debounce.
     */
    private long lastCommentTime = 0;
    /**
     * Seconds value sent with the slideshow-open event, set from the player's duration when a
     * player exists.
     */
    private int playbackSeconds = 0;

    /**
     * Dispatches on the clicked view id. A download click checks storage write permission on
     * Android M and later: when it is missing a message is shown and its OK button continues to
     * toggleOfflineSave, otherwise the toggle runs directly. Notes pause playback before opening,
     * and bookmark adds or removes according to the bookmarked flag.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == ViewIds.rlDownloadLayout) {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+
                int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage(StringResources.perm_denied_msg);
                    alertDialogBuilder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            permissionDialog.cancel();
                            toggleOfflineSave();
                        }
                    });

                    permissionDialog = alertDialogBuilder.create();
                    permissionDialog.show();

                }else{
                    toggleOfflineSave();
                }

            } else {
                toggleOfflineSave();
            }
        } else if (v.getId() == ViewIds.ivComment) {
            showCommentDialog();
        } else if (v.getId() == ViewIds.rlNotesLayout) {
            showPlayButton();
            pausePlayer();
            openNotes();
        } else if (v.getId() == ViewIds.rlLikeLayout) {
            toggleLike();
        } else if (v.getId() == ViewIds.rlBookmarkLayout) {
            if (!bookmarked) {
                addBookmark();
            } else {
                removeBookmark();
            }


        } else {
            v.getId();
        }
    }

    /**
     * Toggles the saved media. With no database row for remoteMediaUrl it starts
     * AudioDownloadTask, which adds the row before downloading. Otherwise it deletes the file, and
     * only when the file was deleted and the row exists does it remove the row and show one save
     * fewer, e.g. a stored count of 3 shows 2 and a count of 0 shows nothing.
     */
    public void toggleOfflineDownload() {
        if (!offlineManager.hasMedia(remoteMediaUrl)) {
            AudioDownloadTask downloadTask = new AudioDownloadTask(this);
            downloadTask.execute(new String[0]);
        } else {
            File fileToDelete = new File(offlineDirectory, localFileName);
            boolean deleted = fileToDelete.delete();
            if (offlineManager.hasMedia(remoteMediaUrl) && deleted) {
                offlineManager.deleteMedia(remoteMediaUrl);
                downloadIcon.setImageResource(DrawableResources.save_inactive);

                if (nugget.getSavedOfflineCount() > 0) {
                    downloadCountText.setText(String.valueOf(nugget.getSavedOfflineCount() - 1));
                } else {
                    downloadCountText.setText("");
                }
            }
        }

    }

    /**
     * Shows the notes word count on the notes button and makes the button open the notes screen.
     * Blank notes count as zero words, and empty notes hide the button; the notes must be
     * non-null.
     */
    public void showNotesCount(){

        String trimstr = nugget.getNotes().trim();
        int wordCount = trimstr.isEmpty() ? 0 : trimstr.split("").length;

        if(nugget.getNotes().equals("")){
            notesLayout.setVisibility(View.GONE);
        }else {
            wordCountText.setText(String.valueOf(wordCount));
            notesLayout.setOnClickListener(this);
        }
    }

    /**
     * Reads the saved state before anything is deleted: with neither media nor images saved the
     * server count goes up, otherwise it goes down. clearOfflineFiles then toggles the saved
     * images and toggleOfflineDownload the saved media, so the count decision has to come first.
     */
    public void toggleOfflineSave() {
        if (!offlineManager.hasMedia(remoteMediaUrl) && !offlineManager.hasImages(nugget.getKey())) {
            // not saved
            Helper.incrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        } else {
            // saved
            Helper.decrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        }

        clearOfflineFiles();
        toggleOfflineDownload();
    }

    /**
     * Uses the nugget thumbnail, or the author's avatar when the thumbnail is empty, so in that
     * case the author extra must be present.
     */
    public void loadThumbnail() {
        String thumbnailUrl;
        thumbnailUrl = nugget.getThumbnail();
        if (thumbnailUrl.equals("")) {
            thumbnailUrl = author.getAvatar();
        }
        FrescoImageLoader.loadDefault(thumbnailView, thumbnailUrl);
    }

    /**
     * The video's total duration text comes from the first video item's payload length until the
     * play button writes the player's own duration.
     */
    public void setupVideoControls() {
        seekBar.setPadding(0, 0, 0, 0);
        totalDurationText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));
        currentDurationText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));
        totalDurationText.setText(TimeAgo.getDuration(nugget.getPayload().getVideo().get(0).getLength()));
    }

    /**
     * Audio uses the blue seek bar drawable and takes its total duration from the first audio
     * item's payload length.
     */
    public void setupAudioControls() {
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(this, DrawableResources.seekbar_progress_blue));

        totalDurationText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));
        currentDurationText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));
        totalDurationText.setText(TimeAgo.getDuration(nugget.getPayload().getAudio().get(0).getLength()));
    }

    // bookmark
    public void setupBookmark() {
        // Course views hide bookmarking. Otherwise the button stays disabled until the stored
        // lookup returns, so a tap cannot act on the provisional flag from readExtrasFlags; the
        // callback then sets the icon and the flag together.
        if (isFromCourse) {
            bookmarkLayout.setVisibility(View.GONE);
        } else {
            bookmarkLayout.setEnabled(false);
            bookmarkLayout.setOnClickListener(this);
            BookmarkActions.BookmarkManager.isBookmarked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    bookmarkLayout.setEnabled(true);
                    if (task.getResult()) {
                        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
                        bookmarked = true;
                    } else {
                        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
                        bookmarked = false;
                    }
                    return null;
                }
            });
        }
    }

    /**
     * The bookmark keeps the nugget's agreed-at time when positive; otherwise it is sent with 0
     * and the bookmarkPending flag. The icon and flag change at once.
     */
    public void addBookmark() {
        if (nugget.getFeedAgreedAt() > 0) {
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, nugget.getFeedAgreedAt(), false);
        } else if (bookmarkPending) {
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, 0L, bookmarkPending);
        } else {
            BookmarkActions.BookmarkManager.addBookmark(this, nugget, 0L, false);
        }

        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        bookmarked = true;
    }


    public void removeBookmark() {
        BookmarkActions.BookmarkManager.removeBookmark(this, nugget);
        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
        bookmarked = false;

    }



    /**
     * The title is cut with an ellipsis, so tapping it shows the full name in a dialog. The author
     * line shows first and last name when a first name exists, else a placeholder; author must be
     * non-null.
     */
    public void setupTitleAndAuthor() {
        titleText.setText(nugget.getName());

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(nugget.getName());
            }
        });

        titleText.setEllipsize(TextUtils.TruncateAt.END);

        if (author.getFirstName(false) != null) {
            authorText.setText(author.getFirstName() + " " + author.getLastName());
        } else {
            authorText.setText(StringResources.author);
        }

        showTimeAgo();
    }

    /**
     * Routes like taps to onClick and loads the stored like state.
     */
    public void setupLikeButton() {
        likeLayout.setOnClickListener(this);
        loadLikeState();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity
     * reachable. Any message just posts the shared progress runnable back onto this handler, which
     * closes the 100 ms polling loop.
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference<MediaNuggetActivity> activityRef;

        public ProgressHandler(MediaNuggetActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MediaNuggetActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            post(activity.progressRunnable);
        }
    }

    /**
     * Both are created with the activity itself and hold it weakly; onDestroy removes their
     * messages through cancelProgressUpdates.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private final PlaybackProgressRunnable progressRunnable = new PlaybackProgressRunnable(this);

    /**
     * Runs every 100 ms while the player exists and playWhenReady is set. It reports consumption
     * once, updates the position text and seek bar, and at the end stops playback and resets the
     * button. Positions are read in milliseconds and compared in whole seconds or 100 ms steps.
     */
    private static final class PlaybackProgressRunnable implements Runnable {
        private WeakReference<MediaNuggetActivity> activityRef;

        public PlaybackProgressRunnable(MediaNuggetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            MediaNuggetActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            try {
                if (activity.player == null) return;
                if (activity.seekBar == null) return;
                if (!activity.player.getPlayWhenReady()) return;

                // Whole seconds played; integer division drops the remainder, so 29 999 ms counts
                // as 29.
                int currentPosition = (int) activity.player.getCurrentPosition() / 1000;
                // scenario: consume audio once enough of it has been played
                if (activity.consumptionPending) {
                    // Media under 30 s can never reach the 30 s rule, so it counts as consumed
                    // within 2 s of its end: a 20 000 ms clip gives 20 s and fires at 18 s.
                    if (activity.player.getDuration() / 1000 < 30) {
                        if (currentPosition >= activity.player.getDuration() / 1000 - 2) {
                            activity.completeWithoutPdf();
                            if (activity.isFromCourse) {
                                if (activity.isCourseActive) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), !activity.isConsumable());
                                }
                            } else {
                                if (activity.isFromPlaylist) {
                                    if (activity.playlistPosition == activity.playlistSize - 1) {
                                        if (activity.playlistNugget != null) {
                                            Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                            activity.showGamConsumedToast(activity.playlistNugget);
                                            activity.markConsumed();
                                            activity.updateAcknowledgeState();
                                        }
                                    }
                                } else {
                                    activity.onNuggetFinished(!activity.isConsumable());
                                }
                            }
                            activity.consumptionPending = false;

                        }
                    }
                    // Longer media is consumed once 30 s have played, whatever its length.
                    if (currentPosition >= 30) {
                        if (activity.consumptionPending) {
                            activity.completeWithoutPdf();
                            if (activity.isFromCourse) {
                                if (activity.isCourseActive) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), !activity.isConsumable());
                                }
                            } else {
                                if (activity.isFromPlaylist) {
                                    if (activity.playlistPosition == activity.playlistSize - 1) {
                                        if (activity.playlistNugget != null) {
                                            Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                            activity.showGamConsumedToast(activity.playlistNugget);
                                            activity.markConsumed();
                                            activity.updateAcknowledgeState();
                                        }
                                    }
                                } else {
                                    activity.onNuggetFinished(!activity.isConsumable());
                                }
                            }
                            activity.consumptionPending = false;
                        }
                    }
                }
                // ui set
                long minutes = (activity.player.getCurrentPosition() / 1000) % 3600 / 60;
                long seconds = (activity.player.getCurrentPosition() / 1000) % 60;

                // Zero seconds shows 00:00; later positions are formatted from the minutes and
                // seconds computed above, e.g. 125 s gives 2 and 5.
                if (activity.player.getCurrentPosition() / 1000 > 0) {
                    String time = String.format(Locale.getDefault(), "", minutes, seconds);
                    activity.currentDurationText.setText(time);
                } else {
                    activity.currentDurationText.setText("00:00");
                }

                // The seek bar works in milliseconds, matching the maximum that the play button
                // sets from the player's duration.
                activity.seekBar.setProgress((int) activity.player.getCurrentPosition());
                activity.showPauseButton();

                // scenario: reset
                if ((int) activity.player.getCurrentPosition() / 100 == activity.player.getDuration() / 100) {
                    // End detection compares position and duration in 100 ms steps: 59 950 ms and
                    // 59 999 ms both give 599. Playback then stops, the play button returns, and
                    // any pending consumption is reported, with the standalone branch also
                    // stamping the feed-consumed time.
                    activity.showPlayButton();
                    activity.player.setPlayWhenReady(false);
                    if (activity.consumptionPending) {
                        activity.completeWithoutPdf();
                        if (activity.isFromCourse) {
                            if (activity.isCourseActive) {
                                activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), !activity.isConsumable());
                            }
                        } else {
                            if (activity.isFromPlaylist) {
                                if (activity.playlistPosition == activity.playlistSize - 1) {
                                    if (activity.playlistNugget != null) {
                                        Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                        activity.showGamConsumedToast(activity.playlistNugget);
                                        activity.markConsumed();
                                        activity.updateAcknowledgeState();
                                    }
                                }
                            } else {
                                if (activity.nugget != null) {
                                    activity.nugget.setFeedConsumedAt(new Date().getTime());
                                }
                                Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.nugget);
                                activity.showGamConsumedToast(activity.nugget);
                                activity.markConsumed();
                                activity.updateAcknowledgeState();
                            }
                        }
                        activity.consumptionPending = false;
                    }
                }
            } catch (IllegalStateException e) {
                // Player calls that throw IllegalStateException are only logged; the finally block
                // still schedules the next tick.
                e.printStackTrace();
            } finally {
                // Queues the next tick 100 ms ahead; ProgressHandler turns the message back into
                // this runnable.
                activity.progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }


    /**
     * Orders comments newest first by creation time: comparing createdAt 200 with 100 returns -1,
     * so 200 comes first. Equal times compare as 0 and keep their insertion order, because
     * Collections.sort is stable.
     */
    public void sortComments() {
        Collections.sort(comments, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CommentListItem commentListItem1 = (CommentListItem) o1;
                CommentListItem commentListItem2 = (CommentListItem) o2;
                if (commentListItem1.getComment().getCreatedAt() == commentListItem2.getComment().getCreatedAt()) {
                    return 0;
                }
                if (commentListItem1.getComment().getCreatedAt() < commentListItem2.getComment().getCreatedAt()) {
                    return 1;
                }
                if (commentListItem1.getComment().getCreatedAt() > commentListItem2.getComment().getCreatedAt()) {
                    return -1;
                }

                return 0;
            }
        });
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters error) {
        Player.EventListener.super.onPlaybackParametersChanged(error);
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    /**
     * While loading, the spinner shows. When loading stops, the button matches playWhenReady, and
     * showing play also cancels the load timeout.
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

            showLoading();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPositionDiscontinuity(int count) {
        Player.EventListener.super.onPositionDiscontinuity(count);
    }

    @Override
    public void onIsPlayingChanged(boolean playWhenReady) {
        Player.EventListener.super.onIsPlayingChanged(playWhenReady);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    /**
     * Shows saved local image files when offline. Each page decodes its file into a bitmap, and a
     * tap opens CarouselActivity with the same paths, the tapped position and the
     * download-disabled flag. A file that cannot be decoded yields a null bitmap and an empty
     * page.
     */
    public void showImageCarousel(final List<String> imagePaths) {
        ImageListener imageListener = new ImageListener() {

            @Override
            public void setImageForPosition(final int c, ImageView imageView) {
                try {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(c)));
                } catch (IllegalArgumentException ignore) {
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;

                        intent = new Intent(MediaNuggetActivity.this, CarouselActivity.class);

                        intent.putExtra("nuggetId", nugget.getKey());
                        ArrayList<String> urls = new ArrayList<>();
                        for (String path : imagePaths) {
                            urls.add(path);
                        }
                        intent.putExtra("POS", c);
                        intent.putStringArrayListExtra("urls", urls);
                        intent.putExtra("disableDownload", nugget.isDisableDownload());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void downloadImage(int pos, ImageView imageView) {
            }

            @Override
            public void rotateImage(int pos, float rotation, ImageView imageView) {
            }

        };

        imageCarousel.setHideRotateTool(true);
        imageCarousel.hideDownLoad(nugget.isDisableDownload());
        imageCarousel.setImageListener(imageListener);
        imageCarousel.hideDownLoad(nugget.isDisableDownload());
        imageCarousel.setPageCount(imagePaths.size(), 0);
    }

    /**
     * Reconciles the database with the disk: a media row whose file is gone is deleted, so the
     * next toggle downloads again instead of deleting. The icon shows saved only when both the row
     * and the file exist.
     */
    public void updateOfflineIcon() {
        if (offlineManager.hasMedia(remoteMediaUrl)) {
            File offlineFile = new File(offlineDirectory, localFileName);
            if (offlineFile.exists()) {
                downloadIcon.setImageResource(DrawableResources.save_active);
            } else {
                offlineManager.deleteMedia(remoteMediaUrl);
                downloadIcon.setImageResource(DrawableResources.save_inactive);
            }
        } else {
            downloadIcon.setImageResource(DrawableResources.save_inactive);
        }
    }

    /**
     * External storage counts as usable only in the MEDIA_MOUNTED state.
     */
    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Toggles the saved images for the nugget. When saved, each file is deleted and the image rows
     * removed. When not, downloads start according to the type key: one ImageDownloadTask per
     * non-empty payload image URL for the image types, or one download of the thumbnail (falling
     * back to the author's avatar) for TXT and the other thumbnail type. Each finished download
     * adds its own row.
     */
    public void clearOfflineFiles() {

        if (offlineManager != null && nugget != null) {
            if (offlineManager.hasImages(nugget.getKey())) {
                downloadIcon.setImageResource(DrawableResources.save_inactive);
                List<String> paths = offlineManager.getImagePaths(nugget.getKey());
                for (String path : paths) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                offlineManager.deleteImages(nugget.getKey());
            } else {
                if (extras != null && extras.getString("type") != null && !extras.getString("type").isEmpty()) {
                    if (extras.getString("type").equals("")
                            || extras.getString("type").equals("")) {

                        if (nugget != null
                                && nugget.getPayload() != null
                                && nugget.getPayload().getImages() != null
                                && !nugget.getPayload().getImages().isEmpty()) {

                            for (ImageItem imageItem : nugget.getPayload().getImages()) {
                                if (imageItem != null && imageItem.getUrl() != null && !imageItem.getUrl().isEmpty()) {
                                    ImageDownloadTask downloadTask = new ImageDownloadTask(this);
                                    downloadTask.execute(imageItem.getUrl());
                                }
                            }
                        }
                    } else if (extras.getString("type").equals("TXT") || extras.getString("type").equals("")) {
                        String url = nugget.getThumbnail();
                        if (url.equals("")) {
                            url = author.getAvatar();
                        }

                        if (!url.isEmpty()) {
                            ImageDownloadTask downloadTask = new ImageDownloadTask(this);
                            downloadTask.execute(url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Offline display: with saved images, the thumbnail types load the first saved file into the
     * thumbnail, and the image types show all saved files in the carousel. The icon shows saved
     * whenever image rows exist.
     */
    public void refreshDownloadState() {
        if (offlineManager.hasImages(nugget.getKey())) {
            List<String> imagePaths = new ArrayList<String>();
            imagePaths = offlineManager.getImagePaths(nugget.getKey());

            if (extras.getString("type").
                    equals("TXT") || extras.getString("type").equals("")) {
                File offlineImageFile = new File(imagePaths.get(0));
                if (offlineImageFile.exists()) {
                    try {
                        FrescoImageLoader.loadFile(offlineImageFile, thumbnailView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (extras.getString("type").
                    equals("") || extras.getString("type").equals("")) {

                showImageCarousel(imagePaths);
            }
            downloadIcon.setImageResource(DrawableResources.save_active);
        } else {
            downloadIcon.setImageResource(DrawableResources.save_inactive);
        }
    }





    /**
     * Supplies NuggetDetailActivity's accessor with the nugget read from the extras in onCreate.
     */
    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    /**
     * The base back handling runs first, and a feed caller also finishes the playlist screen. With
     * a player, a media stop event is recorded with the duration in whole seconds, e.g. 95 500 ms
     * gives 95. The player is released here, so onDestroy finds it null.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromFeed) {
            PlaylistActivity.instance.finish();
        }
        if (player != null) {
            long position = player.getDuration() / 1000;

            int seconds = (int) position;
            Helper.recordMediaStopEvent(getApplicationContext(), nugget.getKey(), seconds);

            player.release();
            player = null;
        }
    }


    /**
     * Counts arrive as a Double and are shown rounded, e.g. 2.6 shows as 3; the icon is active for
     * any count above zero.
     */
    @Override
    public void onCommentCountChanged(Double count) {
        commentIcon.setImageResource(count > 0 ? DrawableResources.comment_active : DrawableResources.comment_inactive);

        try {
            commentCountText.setText(String.valueOf((long) Math.round(count)));
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Runs instead of a restart only when the manifest declares the orientation change as handled.
     * Portrait hides the player controller and shows the header; landscape shows the controller
     * and hides the header.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    thumbnailContainer.requestFocus();
                    int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

                    playerView.setUseController(false);
                    headerLayout.setVisibility(View.VISIBLE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                playerView.setUseController(true);
                headerLayout.setVisibility(View.GONE);
            }

    }

    /**
     * Order matters: the transition is set before the content, and views are bound only after
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTransitionAnimation();
        applyPrimaryDarkStatusBar();
        applyWindowStyle(getWindow());
        setContentView(LayoutIds.activity_media_nugget);

        bindViews();
        setupToolbar();

        // Without extras or a nugget the screen finishes at once, because everything after this
        // dereferences both.
        extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

         nugget = (Nugget) extras.getSerializable("nugget");
        if (nugget == null) {
            finish();
            return;
        }


        // Like setup and the count tracker need the nugget and the classification, so they follow
        // the nugget check.
        setupLikeButton();
        initClassification();

        author = (User) extras.getSerializable("author");
        playlistNugget = (Nugget) extras.getSerializable("pl_nugget");

        extras.getBoolean("isFromFeed", false);

        // Playlist/Course flags
        isFromPlaylist = extras.getBoolean("is_from_playlist", false);
        // Pos and Count both default to 0, so without them 0 never equals the size minus one (-1),
        // and playlist consumption never fires.
        playlistPosition = extras.getInt("Pos", 0);
        playlistSize = extras.getInt("Count", 0);
        isFromCourse = extras.getBoolean("is_from_course", false);
        extras.getBoolean("sequence", false);
        showMicroNotification = extras.getBoolean("shouldShowMicroNot", false);
        isConsumed2Flag = extras.getBoolean("isConsumed", false);



        // Course views need the pl_nugget extra; its key becomes the nugget's course id and the
        // course key in every notifyCourseProgress call.
        if (isFromCourse) {
            nugget.setCourseId(playlistNugget.getKey());
        }

        // Course views disable the comments button and dim its icon and count to half opacity.
        if (isFromCourse) {
            if (commentsLayout != null) {
                commentsLayout.setEnabled(false);
                if (commentIcon != null) commentIcon.setAlpha(0.5f);
                if (commentCountText != null) commentCountText.setAlpha(0.5f);
            }
        }

        //for completed course
        courseType = extras.getString("courseType", "");
        // A completed course still shows its content but stops sending progress reports.
        if (courseType.equalsIgnoreCase("completed")) {
            isCourseActive = false;
        }

        initFromIntent();
        trackContentSelection();
        updateAcknowledgeState();
        setupPlaylistFooter();
        readExtrasFlags();
        updatePagination();
        initConnectivityReceiver();
        // The offline manager has to exist before updateDownloadIcon and initPlayer query it.
        initOfflineManager();
        // Fills playbackUrl, localFileName and remoteMediaUrl, which the download icon, the
        // offline code and initPlayer read afterwards.
        setupByMediaType();

        hideDownloadIfOfflineAllowed();
        // Sets offlineDirectory before initPlayer's updateOfflineIcon looks for the saved file
        // there.
        createOfflineDirectory();
        updateDownloadIcon();
        // Comes after the layout and directory steps because it reads the fields those steps set.
        initPlayer();

        setupTitleAndAuthor();
        setupComments();
        setupBookmark();
        setPdfAttachment();
        showNotesCount();

    }


    /**
     * Teardown releases the player, stops the progress loop, clears the cache folder when the SDK
     * allows caching, detaches the count tracker, removes the Firebase listener, and cancels the
     * delayed callbacks and the load timeout. Each step tolerates missing state, so a screen that
     * finished early in onCreate also gets through.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        releasePlayer();
        cancelProgressUpdates();

        try {
            if (KnowNuggetsSDK.getInstance().isCachingAllowed()) {
                clearCacheDirectory(this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        releaseNuggetActions();
        unregisterCommentsListener();

        cancelDelayedCallbacks();
        cancelLoadTimeout();

    }


    /**
     * The icon is active only when the count is nonzero and the user's own like is set; the count
     * is rounded as in onCommentCountChanged.
     */
    @Override
    public void onLikeCountChanged(Double count) {
        likeIcon.setImageResource(count == 0 || !isLiked ? DrawableResources.like_inactive : DrawableResources.like_active);

        try {
            likeCountText.setText(String.valueOf((long) Math.round(count)));
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow takes the same path as the back key, including the stop event
        // and the player release.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Pauses playback and unregisters the receiver registered in onResume, keeping the register
     * and unregister calls paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.logError("MediaNuggetActivity", error.getMessage());
    }

    /**
     * READY hides the spinner and shows play or pause according to playWhenReady; showing play
     * also cancels the load timeout. BUFFERING shows the spinner. Other states leave the controls
     * as they are, and the progress runnable handles the end of the media.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            progressBar.setVisibility(View.GONE);
            if (player.getPlayWhenReady()) {
                showPauseButton();
            } else {
                showPlayButton();
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            showLoading();
        }
    }


    /**
     * Reads only the first result. Granted refreshes the offline icon; denied shows a
     * non-cancellable message whose button closes it through permissionDialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);
            updateOfflineIcon();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(StringResources.perm_denied_msg);
            alertDialogBuilder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int which) {
                    permissionDialog.cancel();
                }
            });

            permissionDialog = alertDialogBuilder.create();
            permissionDialog.show();

        }
    }


    /**
     * For a sticky action such as CONNECTIVITY_ACTION, registerReceiver returns the current sticky
     * intent, which the receiver uses to skip its immediate first delivery.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stickyIntent = registerReceiver(connectivityReceiver, connectivityFilter);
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
     * Downloads remoteMediaUrl to offlineDirectory/localFileName and holds the activity weakly.
     * onPreExecute runs on the main thread and marks the save before any byte arrives: it
     * increments the count, sets the icon active, adds the database row and shows the count plus
     * one.
     */
    private static class AudioDownloadTask extends AsyncTask<String, Integer, String> {
        private WeakReference<MediaNuggetActivity> activityRef;

        public AudioDownloadTask(MediaNuggetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            Helper.incrementSavedOfflineCount(activityRef.get(), activityRef.get().nugget.getKey());
            activityRef.get().downloadIcon.setImageResource(DrawableResources.save_active);

            activityRef.get().offlineManager.insertMedia(activityRef.get().remoteMediaUrl,
                    activityRef.get().nugget.getKey(),
                    activityRef.get().offlineDirectory + File.separator + activityRef.get().localFileName);
            activityRef.get().downloadCountText.setText(String.valueOf(activityRef.get().nugget.getSavedOfflineCount() + 1));
        }

        @Override
        protected String doInBackground(String... paths) {
            try {
                // The URL is connected once to read the content length, then opened again as a
                // stream for the copy.
                URL url = new URL(activityRef.get().remoteMediaUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                File directory = new File(activityRef.get().offlineDirectory);
                if (directory.exists() || directory.mkdirs()) {
                    File file = new File(directory, activityRef.get().localFileName);

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(file);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // Progress is the percentage of the announced length: 1 024 of 2 048 bytes
                        // gives 50.
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A download that broke off takes its partial file and the row inserted before it.
                File partial = new File(activityRef.get().offlineDirectory, activityRef.get().localFileName);
                if (partial.isFile() && partial.delete())
                    activityRef.get().offlineManager.deleteMedia(activityRef.get().remoteMediaUrl);
            }
            return null;
        }

        protected void onDownloadProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onDownloadFinished(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onDownloadProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }
    }

    /**
     * Downloads one image URL into offlineDirectory under a name built from the nugget key and a
     * random number from 0 to 99, e.g. KEY_42img.jpg. It returns the saved path, or null when the
     * download fails or the folder cannot be made.
     */
    private static class ImageDownloadTask extends AsyncTask<String, Integer, String> {
        private WeakReference<MediaNuggetActivity> activityRef;

        public ImageDownloadTask(MediaNuggetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        protected String downloadImage(String... paths) {
            try {
                URL url = new URL(paths[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                File directory = new File(activityRef.get().offlineDirectory);
                if (directory.exists() || directory.mkdirs()) {
                    // random suffix for the image file name
                    Random rand = new Random();
                    activityRef.get().randomImageSuffix = rand.nextInt(100);
                    File file = new File(directory, activityRef.get().nugget.getKey() + "_" + activityRef.get().randomImageSuffix + "img" + ".jpg");

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(file);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    return file.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the download and returns early when the activity is gone
         * or the path is null; otherwise it marks the icon saved and adds the image row for the
         * nugget key.
         */
        protected void onImageDownloaded(String result) {
            if (activityRef == null) {
                return;
            }

            if (activityRef.get() == null) {
                return;
            }

            if (activityRef.get().downloadIcon == null && activityRef.get().offlineManager == null) {
                return;
            }

            if (result == null) {
                return;
            }

            activityRef.get().downloadIcon.setImageResource(DrawableResources.save_active);
            activityRef.get().offlineManager.insertImage(activityRef.get().nugget.getKey(), result);
        }

        @Override
        protected String doInBackground(String... paths) {
            return downloadImage(paths);
        }

        @Override
        protected void onPostExecute(String result) {
            onImageDownloaded(result);
        }

    }

    /**
     * Fetches the newest 10 comments (start 0), resolves their users and rebuilds the list; fewer
     * than 10 items means no older page exists, e.g. 7 returned sets noMoreComments. The live
     * listener starts only after this page, so its start bound is the newest loaded key. Needs
     * commentsList, which showCommentDialog sets first.
     */
    public void loadComments() {
        comments.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0L).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {

                final ArrayList<Comment> commentList = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), commentList).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        if (task.getResult().size() != 0) {
                            ArrayList<User> users = (ArrayList) task.getResult();
                            if (Helper.getCommentListItems(commentList, users).size() < 10) {
                                noMoreComments = true;
                            }

                            for (CommentListItem commentListItem : Helper.getCommentListItems(commentList, users)) {
                                comments.add(commentListItem);
                            }

                            commentAdapter = new CommentListAdapter(MediaNuggetActivity.this, 0, comments);
                            sortComments();
                            commentsList.setAdapter(commentAdapter);
                        } else {
                            noMoreComments = true;
                        }
                        listenForComments();

                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Fetches the next 10 older comments, using the oldest loaded comment's time as the cursor,
     * and adds them to the adapter that loadComments created.
     */
    public void loadMoreComments() {
        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, comments.get(comments.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> commentList = task.getResult();
                // Counted before the repeated comment is dropped, so a full page of 10 that
                // includes it keeps paging, while a page of 6 stops it.
                final int fetchedCount = commentList.size();

                // Fetching by the last loaded timestamp returns that comment again, so drop it
                for (int i = commentList.size() - 1; i >= 0; i--) {
                    if (commentList.get(i).getCreatedAt() == comments.get(comments.size() - 1).getComment().getCreatedAt()) {
                        commentList.remove(i);
                    }
                }

                Helper.getCommentedUsers(getApplicationContext(), commentList).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList) task.getResult();

                        if (fetchedCount < 10) {
                            noMoreComments = true;
                        }

                        for (CommentListItem commentListItem : Helper.getCommentListItems(commentList, users)) {
                            comments.add(commentListItem);
                        }
                        sortComments();
                        commentAdapter.notifyDataSetChanged();
                        // Cleared only after the items are added, so the scroll listener cannot
                        // request the same page again in the meantime.
                        loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * When the first image's content type contains gif, that image plays alone in the GIF view;
     * otherwise all payload images page through the carousel, loaded from their URLs by Fresco.
     */
    public void setupImages() {

        if (nugget.getPayload().getImages() == null || nugget.getPayload().getImages().get(0).getContentType().toLowerCase().contains("gif")) {
            imageCarousel.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            nugget.getPayload().getImages().get(0).getUrl();
            gifImageView.loadFromUrl(nugget.getPayload().getImages().get(0).getUrl(), this);
        } else {
            imageCarousel.setVisibility(View.VISIBLE);

            ImageListener imageListener = new ImageListener() {

                @Override
                public void setImageForPosition(final int c, ImageView imageView) {
                    try {
                        FrescoImageLoader.loadDefault((SimpleDraweeView) imageView, nugget.getPayload().getImages().get(c).getUrl());
                    } catch (IllegalArgumentException ignore) {
                        ignore.printStackTrace();
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    // A tap records a slideshow-open event, with playbackSeconds set to the
                    // player's duration in whole seconds when a player exists. It then opens
                    // CarouselActivity with every remote image URL and the tapped position.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // record media open event
                            long position = 0;
                            if (player != null) {
                                position = player.getDuration() / 1000;
                                playbackSeconds = (int) position;


                            }
                            Helper.recordSlideshowOpenEvent(getApplicationContext(), nugget.getKey(), playbackSeconds);

                            Intent intent = null;

                            intent = new Intent(MediaNuggetActivity.this, CarouselActivity.class);

                            intent.putExtra("nuggetId", nugget.getKey());
                            ArrayList<String> urls = new ArrayList<>();
                            for (ImageItem imageItem : nugget.getPayload().getImages()) {
                                urls.add(imageItem.getUrl());
                            }

                            intent.putExtra("POS", c);
                            intent.putStringArrayListExtra("urls", urls);
                            intent.putExtra("disableDownload", nugget.isDisableDownload());
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void downloadImage(final int c, ImageView imageView) {
                }

                @Override
                public void rotateImage(int position, float rotation, ImageView imageView) {
                }

            };

            imageCarousel.setHideRotateTool(true);
            imageCarousel.hideDownLoad(nugget.isDisableDownload());
            imageCarousel.setImageListener(imageListener);
            imageCarousel.hideDownLoad(nugget.isDisableDownload());
            imageCarousel.setPageCount(nugget.getPayload().getImages().size(), 0);
        }
    }

    /**
     * Comments show only when both the SDK settings and the nugget's preferences allow them, with
     * the rounded count and an active icon above zero; a tap opens the comment dialog.
     */
    public void setupComments() {
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
            commentCountText.setText(Long.toString((long) Math.round(nugget.getComments())));
            if (Math.round(nugget.getComments()) > 0) {
                commentIcon.setImageResource(DrawableResources.comment_active);
            }
        } else {
            commentsLayout.setVisibility(View.GONE);
        }

        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
    }

    /**
     * Pauses playback, then builds a full-screen dialog over the screen. commentsList is pointed
     * at this dialog's list, which loadComments, loadMoreComments and the live listener all draw
     * into, so it must be set before loadComments.
     */
    void showCommentDialog() {
        pausePlayer();
        final Dialog commentsDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        commentsDialog.setContentView(LayoutIds.activity_comment);
        final EditText commentText = (EditText) commentsDialog.findViewById(ViewIds.commentText);
        final ImageView img_sendComment = (ImageView) commentsDialog.findViewById(ViewIds.img_commentSend);
        commentsList = (ListView) commentsDialog.findViewById(ViewIds.commentsList);
        commentText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));

        loadComments();
        applyOrgColorTo(commentsDialog.findViewById(ViewIds.comment_header));

        img_sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentString = commentText.getText().toString();

                // Sends are debounced to one per 2 s on elapsedRealtime, and the keyboard hides on
                // any accepted tap.
                long now = SystemClock.elapsedRealtime();
                if (now - lastCommentTime < 2000) {
                    return; // ignore rapid double-tap
                }
                lastCommentTime = now;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }

                // Only non-blank text is posted, trimmed. With no loaded comments, the live
                // listener starts now so the new comment appears; listenForComments removes any
                // previous listener first.
                if (!commentString.trim().equals("")) {
                    commentText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, commentString.trim());
                    if (comments != null && comments.isEmpty()) {
                        listenForComments();
                    }
                } else {
                    showToastRes(StringResources.please_enter_comment);
                }
            }
        });

        // When scrolling stops with the last row visible, the next older page is requested, unless
        // the end was reached or a request is still running.
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                final int lastItem = commentsList.getCount() - 1;

                if (i == SCROLL_STATE_IDLE) {
                    if (commentsList.getLastVisiblePosition() >= lastItem && !noMoreComments && !loadingMoreComments) {
                        loadMoreComments();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // Paging flags start fresh for each opened dialog.
        noMoreComments = false;
        loadingMoreComments = false;
        commentsDialog.show();
    }

    /**
     * Renders the notes as HTML with <del> rewritten to <strike>, using legacy mode on Android N
     * and later. When hotwords are listed, it fetches their values behind a progress dialog and
     * renders again. Each match of the hotword pattern has its braces stripped and is looked up in
     * the map, e.g. a match {name} looks up name.
     */
    public void renderNotes() {
        String formattedHtml = "";
        try {
            formattedHtml = nugget.getNotes();
            formattedHtml = formattedHtml.replace("<del>", "<strike>");
            formattedHtml = formattedHtml.replace("</del>", "</strike>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notesText.setText(Html.fromHtml(formattedHtml));
        } else {
            notesText.setText(Html.fromHtml(formattedHtml, Html.FROM_HTML_MODE_LEGACY));
        }


        // check for hotwords
        if (nugget.getHotwords().size() > 0) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(StringResources.loading_text));
            progressDialog.show();

            Helper.getHotWords(this, nugget.getKey()).continueWith(new Continuation<HotwordCollection, Object>() {
                @Override
                public Object then(Task<HotwordCollection> task) throws Exception {
                    HotwordCollection hotwordCollection = task.getResult();

                    HashMap<String, String> hotwordMap = new HashMap();
                    for (String key : nugget.getHotwords()) {
                        hotwordMap.put(key, hotwordCollection.getValueByKey(key));
                    }

                    Pattern pattern = Pattern.compile("");
                    Matcher matcher = pattern.matcher(nugget.getNotes());

                    String formattedHtml = nugget.getNotes();

                    while (matcher.find()) {
                        String hotword = matcher.group().
                                replace("{", "").
                                replace("}", "");

                        // Only matches with a value in the map are replaced; the others stay as
                        // written.
                        if (hotwordMap.get(hotword) != null) {
                            formattedHtml = formattedHtml.replace(matcher.group(), hotwordMap.get(hotword));
                        }
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notesText.setText(Html.fromHtml(formattedHtml));
                    } else {
                        notesText.setText(Html.fromHtml(formattedHtml, Html.FROM_HTML_MODE_LEGACY));
                    }

                    progressDialog.dismiss();
                    return null;
                }
            });
        }

        // LinkMovementMethod makes links in the notes respond to taps.
        if (notesText != null) {
            notesText.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }


    /**
     * Wires the play, pause and seek controls and starts the progress loop. Play does nothing
     * beyond showing the spinner until the player knows a duration above zero seconds.
     */
    public void setupPlayerControls() {
        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the duration into minutes and seconds: 125 000 ms gives 2 and 5.
                long minutes = (player.getDuration() / 1000 % 3600) / 60;
                long seconds = (player.getDuration() / 1000) % 60;

                showLoading();

                if (player.getDuration() / 1000 > 0) {

                    Helper.recordMediaPlayEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));

                    String time = String.format("", minutes, seconds);
                    // The seek bar runs in milliseconds up to the duration, which the progress
                    // runnable and the seek handler rely on.
                    seekBar.setMax((int) player.getDuration());
                    totalDurationText.setText(time);

                    showPauseButton();

                    // At the end, judged in 100 ms steps, playback restarts from 0 after the cache
                    // folder is cleared.
                    if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                        clearCacheDirectory(MediaNuggetActivity.this);
                        player.seekTo(0L);
                    }

                    player.setPlayWhenReady(true);
                }
            }
        });

        pauseButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayButton();
                player.setPlayWhenReady(false);
                // Records the pause event with the media duration in whole seconds.
                Helper.recordMediaPauseEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));
            }
        });

        // Starts the 100 ms polling that drives the position text, the seek bar and consumption.
        progressHandler.postDelayed(progressRunnable, 100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the runnable's own setProgress calls report fromUser as
                // false and are ignored.
                if (player != null && fromUser) {
                    player.seekTo((long) progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag that ends at 30 s or later reports consumption if it is still pending. In
                // a playlist, every item but the last returns before consumptionPending is
                // cleared.
                if(consumptionPending){
                    if((int) player.getCurrentPosition() / 1000 >= 30){
                        completeWithoutPdf();
                        if (isFromCourse) {
                            if (isCourseActive) {
                                notifyCourseProgress(getApplicationContext(), nugget, playlistNugget.getKey(), !isConsumable());
                            }
                        } else {
                            if (isFromPlaylist) {
                                if (playlistPosition != playlistSize - 1 || playlistNugget == null) {
                                    return;
                                }
                                Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                                showGamConsumedToast(playlistNugget);
                                markConsumed();
                                updateAcknowledgeState();
                            } else {
                                onNuggetFinished(!isConsumable());
                            }
                            consumptionPending = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Ignores other actions and the sticky first delivery after registration. It then rebroadcasts
     * INTERNET_AVAILABLE or INTERNET_UNAVAILABLE, and shows a toast when the connection is lost; a
     * network that is still connecting counts as connected.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        private boolean isConnectivityChange(Intent intent) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isConnectivityChange(intent)) {
                return;
            }

            if (stickyIntent != null) {
                stickyIntent = null;
                return;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            boolean noConnection = networkInfo == null || !networkInfo.isConnectedOrConnecting();

            Intent i = new Intent();
            if (!noConnection) {
                i.setAction("INTERNET_AVAILABLE");
                context.sendBroadcast(i);
            } else {
                i.setAction("INTERNET_UNAVAILABLE");
                context.sendBroadcast(i);
                Toast.makeText(context, StringResources.internet_connection_lost, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the app's cache folder together with its contents; failures are swallowed.
     */
    public static void clearCacheDirectory(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursively(dir);
            }
        } catch (Exception e) {
        }
    }

    private void notifyCourseProgress(Context context, Nugget nugget, String courseId, boolean sequential) {

    }

    /**
     * Deletes depth first, children before their folder, and stops at the first failure, returning
     * false; a plain file is simply deleted. Example: a folder holding a and b deletes a, then b,
     * then the folder.
     */
    public static boolean deleteRecursively(File f) {
        if (f != null) {
            if (f.isDirectory()) {
                String[] children = f.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(f, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // The directory is now empty so delete it
        return f.delete();
    }

    /**
     * Shows consumed feedback as a toast only when micro notifications were requested or a
     * playlist allows them, and only if the nugget was not already consumed. The general and
     * training classifications show the same feedback, and any other classification shows none;
     * errors are logged.
     */
    private void showGamConsumedToast(final Nugget nugget2) {
        if ((showMicroNotification || (isFromPlaylist && isPlaylistGamAllowed)) && !isConsumed2Flag) {
            try {
                if (isFinishing()) {
                    return;
                }

                if (classificationType == null || classificationType.isEmpty()) {
                    return;
                }
                if (classificationType.equalsIgnoreCase("general")) {
                    GamificationUtils.showGamificationFeedback(this, nugget2,
                            "toast",
                            getString(StringResources.gam_nugget_consumed), "consumed",
                            new GamificationUtils.OkCallback() {
                                @Override
                                public void onOkClicked() {
                                }
                            });
                } else if (classificationType.equalsIgnoreCase("training")) {
                    GamificationUtils.showGamificationFeedback(this, nugget2,
                            "toast",
                            getString(StringResources.gam_nugget_consumed), "consumed",
                            new GamificationUtils.OkCallback() {
                                @Override
                                public void onOkClicked() {
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same checks and same call as showGamConsumedToast. The text and image paths call this one,
     * while the playback and seek paths use the toast variant.
     */
    private void showGamConsumedNotification(Nugget nugget2) {
        if ((showMicroNotification || (isFromPlaylist && isPlaylistGamAllowed)) && !isConsumed2Flag) {
            try {
                if (isFinishing()) {
                    return;
                }

                if (classificationType == null || classificationType.isEmpty()) {
                    return;
                }
                if (classificationType.equalsIgnoreCase("general")) {
                    GamificationUtils.showGamificationFeedback(this, nugget2,
                            "toast",
                            getString(StringResources.gam_nugget_consumed), "consumed",
                            new GamificationUtils.OkCallback() {
                                @Override
                                public void onOkClicked() {
                                }
                            });
                } else if (classificationType.equalsIgnoreCase("training")) {
                    GamificationUtils.showGamificationFeedback(this, nugget2,
                            "toast",
                            getString(StringResources.gam_nugget_consumed), "consumed",
                            new GamificationUtils.OkCallback() {
                                @Override
                                public void onOkClicked() {
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a simple dialog unless the activity is finishing; errors are swallowed.
     */
    private void showMessageDialog(String message) {
        try {
            if (!this.isFinishing()) {
                DialogUtils.showSimpleDialog(this, message);
            }
        } catch (Exception e) {


        }
    }
}
