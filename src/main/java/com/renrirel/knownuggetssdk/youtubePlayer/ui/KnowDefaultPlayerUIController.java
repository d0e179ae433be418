/*
 * Overlays custom playback controls on a YouTubePlayerView and ties playback to the learning
 * record of the nugget being shown. The constructor inflates the control layout into the player
 * view and binds its widgets. The player then calls back through onStateChange, onCurrentSecond
 * and onVideoDuration, which drive the play/pause icon, the progress bar, the seek bar and the
 * time labels. The first time playback passes 30 seconds (or two seconds before the end of a
 * shorter video), consumption is recorded in one of three ways: course mode, feed mode or
 * standalone. The host must call setNuggetDetails before playback callbacks arrive, because those
 * paths read nugget and feedNugget. User actions are forwarded to an optional
 * NuggetActionListener.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.NuggetDetailActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.PdfHelper;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayer;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerFullScreenListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerView;
import com.renrirel.knownuggetssdk.youtubePlayer.ui.menu.YouTubePlayerMenu;
import com.renrirel.knownuggetssdk.youtubePlayer.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * It is built directly from a player view, a player and a bundle. Every context it needs comes
 * from playerView.getContext(), and that context is cast to Activity in several places, so the
 * player view has to be hosted inside an Activity.
 */
public class KnowDefaultPlayerUIController extends NuggetDetailActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, YouTubePlayerFullScreenListener, YouTubePlayerListener, PlayerUIController {

    /**
     * Gates the course-mode consumption notification. It defaults to true and is overwritten by
     * the YoutubePlayerV2Activity overload of setNuggetDetails.
     */
    private boolean consumeEnabled = true;
    /**
     * Combined with nugget.isNuggetInCourseCompleted(), this decides whether setNuggetDetails
     * shows the acknowledge button straight away.
     */
    private boolean courseCompleted = false;


    /**
     * Callbacks to the hosting screen. Every call site checks the listener for null first, so
     * having no listener is allowed and simply drops the events.
     */
    public interface NuggetActionListener {
        void onNotesClicked();
        void onCommentClicked();
        void onLikeClicked(ImageView likeIcon, TextView likeCountTV);
        void onBookmarkClicked(ImageView bookmarkIcon);
        void onAgreeClicked();

        /**
         * Invoked from goToPrevious and goToNext before the base class navigates.
         */
        void onFinish();

        /**
         * Invoked once consumption has been recorded by the 30-second logic in onCurrentSecond or
         * onStopTrackingTouch.
         */
        void onNuggetConsumed();
    }

    /**
     * nugget is the item being played. feedNugget is the surrounding feed or playlist entry, whose
     * key goes with course acknowledgements and consumption events; feed-mode paths check it for
     * null before using it.
     */
    private Nugget nugget;
    private Nugget feedNugget;
    /**
     * playing mirrors the last state passed to updatePlayState rather than asking the player.
     * playPauseVisible remembers showPlayPauseButton, so later state changes do not show an icon
     * the host hid. bufferingShown is only stored.
     */
    private boolean feedMode, playing = false, playPauseVisible = true, bufferingShown = true;

    private final YouTubePlayerView playerView;
    private final YouTubePlayer player;
    /**
     * videoDuration is in seconds as reported by onVideoDuration and stays 0 until that call.
     * currentSecond is the latest time reported by the player.
     */
    private float videoDuration, currentSecond;
    /**
     * -1 means no seek is waiting. A value set when a drag ends during playback makes
     * onCurrentSecond ignore stale ticks until the reported time catches up with it.
     */
    private int seekTarget = -1;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, onCurrentSecond
     * stops moving the seek bar under the user's finger.
     */
    private boolean seeking = false;

    // views
    private RelativeLayout llControl, rlNotesLayout, rlCommentsLayout, rlLikeLayout, rlBookmarkLayout, rlDownloadLayout;
    private ImageView ivLikeIcon, ivCommentIcon, ivBookmarkIcon, ivPlayPauseIcon;
    private TextView tvPlaybackSubtitle, tvPlaybackTimestamp, tvPlaybackTitle;
    private TextView tvNotes, tvLikeCount, tvCommentCount, tvCurrentTime, tvTotalDuration;

    private boolean courseMode;
    /**
     * Set when the comments area is tapped and cleared by setCommentDialogDismissed. While it is
     * set, an onStateChange with state -1 also pauses the player.
     */
    private boolean commentPending = false;
    /**
     * In feed mode, consumption is recorded only when position == total - 1. For example, with
     * total 5 only position 4 counts.
     */
    private int position, total;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    /**
     * Timestamps from SystemClock.elapsedRealtime used for debouncing: like taps within 500 ms and
     * acknowledge taps within 1000 ms of the previous one are ignored.
     */
    private long lastLikeClick = 0, lastAckClick = 0;
    /**
     * Filled in asynchronously by updateLikeState and flipped by enableNext. Until the lookup
     * finishes, a tap toggles from the default false.
     */
    private boolean liked;
    private NuggetActionListener nuggetActionListener;
    private ImageView pdfIcon;
    private RelativeLayout pdfLayout;
    private Button acknowledgeButton;
    /**
     * Matched case-insensitively against "general" and "training" in showConsumedToast. Any other
     * value, null or empty shows no feedback.
     */
    private String consumptionType = "";
    /**
     * consumedFlag, toastShown and feedFlag are copied from the host in setNuggetDetails and are
     * read only by showConsumedToast.
     */
    private boolean consumedFlag;
    private boolean toastShown;
    private boolean feedFlag;
    /**
     * Set only by the YoutubePlayerV2Activity overload of setNuggetDetails. While it is null,
     * showConsumedToast returns without showing anything.
     */
    private YoutubePlayerV2Activity youtubeActivity;
    /**
     * Starts true and is set to false after the first consumption attempt. No code here sets it
     * back, so each controller instance records consumption at most once.
     */
    private boolean consumptionPending = true;

    /**
     * View.inflate with a non-null root attaches the layout to that root and returns the root
     * itself. So controlsView is the player view, and the lookups in bindViews2 search its whole
     * subtree.
     */
    public KnowDefaultPlayerUIController(YouTubePlayerView youTubePlayerView, YouTubePlayer youTubePlayer, Bundle bundle) {
        playerView = youTubePlayerView;
        player = youTubePlayer;
        View controlsView = View.inflate(youTubePlayerView.getContext(), LayoutIds.default_player_ui_know_v2, youTubePlayerView);
        // Must run after playerView is assigned, because bindViews2 reads playerView.getContext()
        // for the network check and the dialogs.
        bindViews2(controlsView, bundle);
    }

    /**
     * Looks up every control, hides the notes and download sections, and registers this object as
     * the listener for clicks and seek-bar changes. It then decides between the offline path and
     * the full binding done by bindViews.
     */
    private void bindViews2(View view, Bundle bundle) {
        llControl = view.findViewById(ViewIds.llControl);

        tvPlaybackSubtitle = view.findViewById(ViewIds.tvPlaybackSubtitle);
        tvPlaybackTimestamp = view.findViewById(ViewIds.tvPlaybackTimestamp);
        tvPlaybackTitle = view.findViewById(ViewIds.tvPlaybackTitle);

        rlNotesLayout = view.findViewById(ViewIds.rlNotesLayout);
        rlNotesLayout.setVisibility(View.GONE);
        rlCommentsLayout = view.findViewById(ViewIds.rlCommentsLayout);
        rlLikeLayout = view.findViewById(ViewIds.rlLikeLayout);
        rlBookmarkLayout = view.findViewById(ViewIds.rlBookmarkLayout);
        rlDownloadLayout = view.findViewById(ViewIds.rlDownloadLayout);
        rlDownloadLayout.setVisibility(View.GONE);

        ivLikeIcon = view.findViewById(ViewIds.ivLike);
        ivCommentIcon = view.findViewById(ViewIds.ivComment);
        ivBookmarkIcon = view.findViewById(ViewIds.ivBookmark);

        TextView notesWordCountTv = view.findViewById(ViewIds.tvNotesWordCount);
        tvNotes = view.findViewById(ViewIds.tvNotes);
        tvCommentCount = view.findViewById(ViewIds.tvCommentCount);
        tvLikeCount = view.findViewById(ViewIds.tvLikeCount);

        progressBar = view.findViewById(ViewIds.progressBar);
        ivPlayPauseIcon = view.findViewById(ViewIds.ivPlayPause);
        tvCurrentTime = view.findViewById(ViewIds.tvCurrentDuration);
        seekBar = view.findViewById(ViewIds.seekBar);
        tvTotalDuration = view.findViewById(ViewIds.tvTotalDuration);
        ScrollView svNotes = view.findViewById(ViewIds.svNotes);

        //PDF
        pdfIcon = view.findViewById(ViewIds.ivPdfAttachment);
        pdfLayout = view.findViewById(ViewIds.rlPdfAttachmentLayout);
        acknowledgeButton = view.findViewById(ViewIds.bAcknowledge);

        // The notes, comments, like and bookmark areas and the play/pause icon all route to
        // onClick; seek-bar drags go to the three SeekBar callbacks.
        rlNotesLayout.setOnClickListener(this);
        rlCommentsLayout.setOnClickListener(this);
        rlLikeLayout.setOnClickListener(this);
        rlBookmarkLayout.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        ivPlayPauseIcon.setOnClickListener(this);

        // Offline: shows the no-connection dialog, locks the screen to portrait and hides the
        // spinner, and skips bindViews entirely. Only when online are the view and bundle handed
        // on to bindViews.
        if (!NetworkUtils.isNetworkAvailable(playerView.getContext())) {
            initToolbar();
            ((Activity) playerView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressBar.setVisibility(View.GONE);
        } else {
            bindViews(view, bundle);
        }
    }


    /**
     * Returns quietly when the activity is finishing or the link is null or empty. Any exception
     * is swallowed, including a ClassCastException from a context that is not an Activity. The
     * title click passes the nugget name here.
     */
    private void openLink(String link) {
        try {
            Activity cActivity = (Activity) playerView.getContext();
            if (cActivity.isFinishing() || link == null || link.isEmpty()) return;
            DialogUtils.showSimpleDialog(playerView.getContext(), link);
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses which creation time to show. In feed mode it uses feedNugget's feed time when
     * feedNugget exists and the time is above 0, otherwise the nugget's own createdAt. Outside
     * feed mode it uses the nugget's feed time if above 0, else createdAt. Example: feed mode with
     * a null feedNugget shows nugget.getCreatedAt() even when the nugget has a feed time.
     */
    private void updateTimestamp(YoutubePlayerV2Activity activity, Nugget nugget, Nugget feedNugget, boolean isFeedMode) {
        if (isFeedMode) {
            if (feedNugget != null && feedNugget.getFeedCreatedAt() > 0) {
                tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(activity, feedNugget.getFeedCreatedAt()));
                return;
            }
            tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(activity, nugget.getCreatedAt()));
        } else if (nugget.getFeedCreatedAt() > 0) {
            tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(activity, nugget.getFeedCreatedAt()));
        } else {
            tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(activity, nugget.getCreatedAt()));
        }
    }

    /**
     * Shows a no-internet alert whose OK button calls onBackPressed on the host activity. The
     * dismiss and cancel listeners have no body, so closing the alert by other means leaves the
     * screen open.
     */
    private void initToolbar() {
        Activity activity = (Activity) playerView.getContext();
        new AlertDialog.Builder(playerView.getContext()).
                setTitle(StringResources.no_internet_connection).
                setMessage(StringResources.please_connect_try_again).
                setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.onBackPressed();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .show();
    }

    /**
     * Always hides the progress bar first, which is why the buffering case in onStateChange must
     * call this before it shows the bar again. paused true selects group_2 and false selects
     * triangle_green.
     */
    private void updatePlayPauseIcon(boolean paused) {
        progressBar.setVisibility(View.GONE);
        int iconResource = paused ? DrawableResources.group_2 : DrawableResources.triangle_green;

        ivPlayPauseIcon.setImageResource(iconResource);
    }


    /**
     * Toggles the like, ignoring taps within 500 ms of the last one. The current count is parsed
     * from tvLikeCount, so that label must hold an integer. An unlike clamps at zero: count 5
     * becomes 4, and count 0 becomes max(1, 0) - 1 = 0.
     */
    private void enableNext() {
        if (SystemClock.elapsedRealtime() - lastLikeClick < 500) return;
        lastLikeClick = SystemClock.elapsedRealtime();
        if (liked) {
            liked = false;
            NuggetCountTracker.unlikeNugget(playerView.getContext(), nugget);
            ivLikeIcon.setImageResource(DrawableResources.like_inactive);
            int count = Integer.parseInt(tvLikeCount.getText().toString());
            tvLikeCount.setText(Integer.toString(Math.max(1, count) - 1));
        } else {
            liked = true;
            NuggetCountTracker.likeNugget(playerView.getContext(), nugget);
            ivLikeIcon.setImageResource(DrawableResources.like_active);
            int count = Integer.parseInt(tvLikeCount.getText().toString());
            tvLikeCount.setText(Integer.toString(count + 1));
        }
    }


    /**
     * States 0 and 2 clear playing and state 1 sets it. State -1 resets the seek bar and clears
     * the time label through updatePdfIcon. Any other state keeps the flag, and the icon is then
     * redrawn from !playing.
     */
    private void updatePlayState(int state) {
        switch (state) {
            case -1:
                updatePdfIcon();
                break;
            case 0:
                playing = false;
                break;
            case 1:
                playing = true;
                break;
            case 2:
                playing = false;
                break;
            default:
                // other states keep the current playing flag
                break;
        }
        updatePlayPauseIcon(!playing);
    }

    /**
     * Dispatches by view id. Only ids that this class registers as click targets in bindViews2 or
     * setLike can reach it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.ivPlayPause) {
            // The play/pause icon toggles playback and logs a media event; see
            // recordConsumption().
            recordConsumption();
        } else if (id == ViewIds.rlNotes) {
            if (nuggetActionListener != null) nuggetActionListener.onNotesClicked();
        } else if (id == ViewIds.rlCommentsLayout) {
            // The flag is set before pausing so that the state change caused by this pause is
            // handled by the comment branch of onStateChange.
            commentPending = true;
            playerView.pause();
            if (nuggetActionListener != null) nuggetActionListener.onCommentClicked();
        } else if (id == ViewIds.rlLikeLayout) {
            enableNext();
        } else if (id == ViewIds.rlBookmarkLayout) {
            if (nuggetActionListener != null) nuggetActionListener.onBookmarkClicked(ivBookmarkIcon);
        } else if (v.getId() == ViewIds.bAcknowledge) {

            // Drops acknowledge taps that come within one second of the previous one.
            if (SystemClock.elapsedRealtime() - lastAckClick < 1000) return;
            lastAckClick = SystemClock.elapsedRealtime();

            // For nuggets that require agreement, this dims and disables the acknowledge button,
            // so no further taps are accepted after this one.
            openPdfAttachment();

            if (feedMode) {
                if (feedNugget == null) return;

                // In course mode the acknowledgement is recorded against the nugget together with
                // the feed entry's key; otherwise it is recorded on the feed entry alone.
                if (courseMode) {
                    Helper.recordAcknowledge(playerView.getContext(), nugget, feedNugget.getKey());
                } else {
                    Helper.recordAcknowledge(playerView.getContext(), feedNugget);
                }

                // When the nugget requires agreement and a listener is set, a consumption event
                // with the feed key is also recorded and the host is told through onAgreeClicked.
                if(nugget.isShouldAgree()){
                    if (nuggetActionListener != null) {
                        Helper.recordConsumptionEvent(playerView.getContext(), nugget, feedNugget.getKey());
                        nuggetActionListener.onAgreeClicked();
                    }
                }

                openPdfAttachment();

                try {
                    Activity activity = (Activity) playerView.getContext();
                    if (activity.isFinishing()) return;



                    // Stamps the agreement time on the nugget in epoch milliseconds, so the object
                    // reflects the acknowledgement without a reload.
                    if (nugget != null) nugget.setFeedAgreedAt(new Date().getTime());

                    // The confirmation dialog only informs the user; both of its callbacks have no
                    // body.
                    DialogUtils.showResConfirmDialog(activity,
                            StringResources.acknowledged,
                            StringResources.acknowledged_msg,
                             false,
                            false,
                            new DialogUtils.ConfirmDialogListener() {
                                @Override
                                public void onOkClicked() {
                                }

                                @Override
                                public void onCancelClicked() {
                                }
                            });
                } catch (Exception ignored) {
                }



            } else {
                // Outside feed mode the acknowledgement is recorded on the nugget itself, with no
                // feed key.
                if (nugget == null) return;

                Helper.recordAcknowledge(playerView.getContext(), nugget);

                try {
                    Activity activity = (Activity) playerView.getContext();
                    if (activity.isFinishing()) return;



                    if (nugget != null) nugget.setFeedAgreedAt(new Date().getTime());

                    DialogUtils.showResConfirmDialog(activity,
                            StringResources.acknowledged,
                            StringResources.acknowledged_msg,
                            false,
                            false,
                            new DialogUtils.ConfirmDialogListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {
                                }
                            });
                } catch (Exception ignored) {


                }
            }
        }
    }

        /**
         * True when user overrides are allowed; otherwise true only when at least one PDF
         * attachment exists, so getPdfAttachment() must not be null on that path. Callers negate
         * the result: overrides off with zero attachments gives false, and callers then pass true.
         */
        private boolean isNuggetCompleted () {
        if (nugget.isAllowUserOverrides()) {
            return true;
        } else return nugget.getPdfAttachment().size() > 0;
    }

    // toggles playback and records the media play/pause event
    private void recordConsumption () {
        // Uses the cached playing flag to choose the direction. A pause event logs the truncated
        // second (12.7 is logged as 12). A play event is logged only when that second is above 0,
        // so starting from the very beginning logs nothing.
        if (playing) {
            pause();
            Helper.recordMediaPauseEvent(playerView.getContext(), nugget.getKey(), (int) currentSecond);
        } else {
            play();
            int s = (int) currentSecond;
            if (s > 0) Helper.recordMediaPlayEvent(playerView.getContext(), nugget.getKey(), s);
        }
    }

    private void recordConsumption(Nugget nugget, boolean withoutPdf) {
    }


    /**
     * Sets progress and max to 0 and clears the time label. The clear is posted to the view's
     * queue, so it runs after any text that onProgressChanged writes synchronously during these
     * seek-bar calls.
     */
    private void updatePdfIcon() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        tvCurrentTime.post(new Runnable() {
            @Override
            public void run() {
                tvCurrentTime.setText("");
            }
        });
    }

    /**
     * When the button exists and the nugget requires agreement, shows the button at 30% opacity
     * with both enabled and clickable turned off. nugget must already be set.
     */
    private void openPdfAttachment(){
        if (acknowledgeButton != null && nugget.isShouldAgree()) {
            acknowledgeButton.setVisibility(View.VISIBLE);
            acknowledgeButton.setAlpha(0.3f);
            acknowledgeButton.setEnabled(false);
            acknowledgeButton.setClickable(false);
        }
    }

    /**
     * The condition holds exactly when the attachment list is non-null and non-empty. In that case
     * the active PDF icon is shown; for a null or empty list the icon becomes inactive and the
     * whole PDF row is hidden.
     */
    private void enableAcknowledge() {
        if((nugget.getPdfAttachment() != null) && nugget.getPdfAttachment().size() == 1 || (nugget.getPdfAttachment() != null) && nugget.getPdfAttachment().size() > 0){
            pdfIcon.setImageResource(DrawableResources.ic_pdf_active);
        }
        else{
            pdfIcon.setImageResource(DrawableResources.ic_pdf_inactive);
            pdfLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void addView(View view) {

    }

    @Override
    public void enableLiveVideoUI(boolean b) {

    }

    /**
     * Truncates the last reported playback time, for example 29.9 gives 29. onStopTrackingTouch
     * uses this value.
     */
    public int getCurSecond() {
        return (int) currentSecond;
    }


    @Override
    public YouTubePlayerMenu getMenu() {
        return null;
    }

    public void hideBookMark() {
        if (ivBookmarkIcon != null) {
            ivBookmarkIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Reports the cached flag from the last state callback, not a live query of the player.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * The listener's onFinish runs before the base class moves to another item.
     */
    @Override
    protected void goToPrevious() {
        if (nuggetActionListener != null) nuggetActionListener.onFinish();
        super.goToPrevious();
    }

    @Override
    protected void goToNext() {
        if (nuggetActionListener != null) nuggetActionListener.onFinish();
        super.goToNext();
    }

    @Override
    public void onApiChange() {
        // not used in this custom UI.
    }

    /**
     * Drives consumption from the playback clock. The outer check on consumptionPending means
     * whichever of the three triggers fires first handles it, and later ticks skip the whole
     * block.
     */
    @Override
    public void onCurrentSecond(float second) {
        int sec = (int) second;

        if (consumptionPending) {
            // First trigger: the truncated second is exactly 30.
            if (sec == 30) {
                completeWithoutPdf();

                // Course mode notifies only when consumeEnabled is set. The last argument is true
                // when isNuggetCompleted() is false. This path reads feedNugget.getKey() without a
                // null check, so course mode needs a feed entry.
                if (courseMode) {
                    if (consumeEnabled) {
                        notifyConsumed(
                                playerView.getContext(),
                                nugget,
                                feedNugget.getKey(),
                                !isNuggetCompleted());

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else if (feedMode) {
                    // Feed mode records the event, shows the feedback and tells the listener only
                    // for the last item with a feed entry. Other positions record nothing, but the
                    // flag below is still cleared, so they are not retried.
                    if (position == total - 1 && feedNugget != null) {


                        Helper.recordConsumptionEvent(playerView.getContext(), feedNugget);

                        showConsumedToast(youtubeActivity, feedNugget);

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else {
                    // Standalone: the consumption time is stamped on the nugget in epoch
                    // milliseconds before recording.
                    if (nugget != null) {
                        nugget.setFeedConsumedAt(new Date().getTime());
                    }

                    recordConsumption(nugget, (nugget != null) && !isNuggetCompleted());

                    if (nuggetActionListener != null)
                        nuggetActionListener.onNuggetConsumed();
                }

                // Cleared after any branch, including feed items that recorded nothing.
                consumptionPending = false;
            }

            // Second trigger, for ticks already past 30 while consumption is still pending, for
            // example when a tick at exactly 30 never arrived or playback jumped forward.
            if (sec >= 30 && consumptionPending) {
                completeWithoutPdf();

                if (courseMode) {
                    if (consumeEnabled) {
                        notifyConsumed(
                                playerView.getContext(),
                                nugget,
                                feedNugget.getKey(),
                                !isNuggetCompleted());

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else if (feedMode) {
                    if (position == total - 1 && feedNugget != null) {

                        Helper.recordConsumptionEvent(playerView.getContext(), feedNugget);

                        showConsumedToast(youtubeActivity, feedNugget);

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else {
                    if (nugget != null) {
                        nugget.setFeedConsumedAt(new Date().getTime());
                    }

                    recordConsumption(nugget, (nugget != null) && !isNuggetCompleted());

                    if (nuggetActionListener != null)
                        nuggetActionListener.onNuggetConsumed();
                }

                consumptionPending = false;
            }

            // Third trigger, for videos shorter than 30 seconds: it fires two seconds before the
            // end. A duration of 20.9 truncates to 20, so it fires at second 18. Before
            // onVideoDuration arrives the duration is 0 and the target is -2, which no tick can
            // match.
            if ((int) videoDuration < 30 && sec == ((int) videoDuration - 2)) {
                completeWithoutPdf();

                if (courseMode) {
                    if (consumeEnabled) {
                        notifyConsumed(
                                playerView.getContext(),
                                nugget,
                                feedNugget.getKey(),
                                !isNuggetCompleted());

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else if (feedMode) {
                    if (position == total - 1 && feedNugget != null) {

                        Helper.recordConsumptionEvent(playerView.getContext(), feedNugget);

                        showConsumedToast(youtubeActivity, feedNugget);

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else {
                    if (nugget != null) {
                        nugget.setFeedConsumedAt(new Date().getTime());
                    }

                    recordConsumption(nugget, (nugget != null) && !isNuggetCompleted());

                    if (nuggetActionListener != null)
                        nuggetActionListener.onNuggetConsumed();
                }

                consumptionPending = false;
            }
        }

        // The time is stored even while dragging, so play and pause events report the player's
        // real position.
        currentSecond = second;
        if (seeking) return;
        // After a seek during playback, ticks are ignored until the reported time and the target
        // format to the same text under Utils.formatTime. A target of 0 never blocks because of
        // the > 0 test.
        if (seekTarget > 0 && !Utils.formatTime(second).equals(Utils.formatTime(seekTarget))) return;
        seekTarget = -1;
        seekBar.setProgress(sec);
    }

    /**
     * Shows consumption feedback only when consumedFlag is set, or when both feedMode and feedFlag
     * are set, and toastShown is false, the activity exists and is not finishing, and
     * consumptionType is non-empty. Example: consumedFlag false, feedMode true and feedFlag true
     * still proceeds. toastShown is never updated here.
     */
    private void showConsumedToast(final YoutubePlayerV2Activity activity, Nugget nugget) {
        if (!consumedFlag && !(feedMode && feedFlag)) return;
        if (toastShown) return;
        if (activity == null) return;

        try {
            if (activity.isFinishing()) return;

            if (consumptionType == null || consumptionType.isEmpty()) return;


            // "general" and "training" lead to the same feedback call; any other type shows
            // nothing.
            if (consumptionType.equalsIgnoreCase("general")) {
                GamificationUtils.showGamificationFeedback(
                        activity,
                        nugget,
                        "toast",
                        activity.getString(StringResources.gam_nugget_consumed),
                        "consumed", new GamificationUtils.OkCallback() {
                            @Override
                            public void onOkClicked() {
                            }
                        });
            } else if (consumptionType.equalsIgnoreCase("training")) {
                GamificationUtils.showGamificationFeedback(
                        activity,
                        nugget,
                        "toast",
                        activity.getString(StringResources.gam_nugget_consumed),
                        "consumed", new GamificationUtils.OkCallback() {
                            @Override
                            public void onOkClicked() {
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onPlaybackQualityChange(String playbackQuality) {
        // Intentionally empty
    }

    @Override
    public void onPlaybackRateChange(String playbackRate) {
        // Intentionally empty
    }

    /**
     * Updates the time label for every progress change, user-driven or not, so dragging previews
     * the target time.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvCurrentTime.setText(Utils.formatTime(progress));
    }

    @Override
    public void onReady() {
        // Intentionally empty
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    /**
     * Refreshes the controls for a new player state. The two branches differ only in state -1,
     * where a pending comment also pauses the player. For state 1, updatePlayState first draws
     * triangle_green, then this switch calls updatePlayPauseIcon(true), so group_2 is what
     * remains.
     */
    @Override
    public void onStateChange(int state) {

        // The flag is read once up front, so the whole switch uses a single value.
        boolean c = commentPending;
        // Any state change ends a seek wait, so a seek target that never matches cannot freeze the
        // seek bar.
        seekTarget = -1;
        updatePlayState(state);
        if (c) {
            switch (state) {
                case 1:
                case 2:
                case 5:
                    progressBar.setVisibility(View.GONE);
                    if (playPauseVisible) ivPlayPauseIcon.setVisibility(View.VISIBLE);
                    updatePlayPauseIcon(state == 1);
                    break;
                // Buffering display: the icon call comes first because it hides the progress bar.
                // INVISIBLE keeps the icon's space in the layout while the spinner shows.
                case 3:
                    updatePlayPauseIcon(false);
                    if (playPauseVisible) {
                        progressBar.setVisibility(View.VISIBLE);
                        ivPlayPauseIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
                // With a comment pending, state -1 also pauses the player, so playback does not
                // resume while the comment flow is open.
                case -1:
                    updatePlayPauseIcon(false);
                    progressBar.setVisibility(View.GONE);
                    if (playPauseVisible) ivPlayPauseIcon.setVisibility(View.VISIBLE);
                    playerView.pause();
                    break;
                default:
                    updatePlayPauseIcon(false);
            }
        } else {
            switch (state) {
                case 1:
                case 2:
                case 5:
                    progressBar.setVisibility(View.GONE);
                    if (playPauseVisible) ivPlayPauseIcon.setVisibility(View.VISIBLE);
                    updatePlayPauseIcon(state == 1);
                    break;
                case 3:
                    updatePlayPauseIcon(false);
                    if (playPauseVisible) {
                        progressBar.setVisibility(View.VISIBLE);
                        ivPlayPauseIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
                case -1:
                    updatePlayPauseIcon(false);
                    progressBar.setVisibility(View.GONE);
                    if (playPauseVisible) ivPlayPauseIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    updatePlayPauseIcon(false);
            }


        }
    }

    /**
     * Checks consumption before applying the seek. getCurSecond() is the last reported playback
     * time, not the drag target: dragging from 10 to 40 sees 10 and records nothing until ticks
     * past 30 arrive in onCurrentSecond.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (consumptionPending) {
            if (getCurSecond() >= 30) {
                completeWithoutPdf();

                if (courseMode) {
                    if (consumeEnabled) {
                        notifyConsumed(
                                playerView.getContext(),
                                nugget,
                                feedNugget.getKey(),
                                !isNuggetCompleted());

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else if (feedMode) {
                    if (position == total - 1 && feedNugget != null) {

                        Helper.recordConsumptionEvent(playerView.getContext(), feedNugget);

                        showConsumedToast(youtubeActivity, feedNugget);

                        if (nuggetActionListener != null)
                            nuggetActionListener.onNuggetConsumed();
                    }

                } else {
                    if (nugget != null) {
                        nugget.setFeedConsumedAt(new Date().getTime());
                    }

                    recordConsumption(nugget, (nugget != null) && !isNuggetCompleted());

                    if (nuggetActionListener != null)
                        nuggetActionListener.onNuggetConsumed();
                }

                consumptionPending = false;
            }
        }

        // The target is stored before seeking is cleared, so the next stale tick is already
        // filtered. While paused no target is kept, because no ticks would clear it.
        if (playing) seekTarget = seekBar.getProgress();
        player.seekTo(seekBar.getProgress());
        seeking = false;
    }

    /**
     * The seek bar's max is the duration truncated to whole seconds (125.6 gives 125), so progress
     * values are seconds and seekTo(progress) passes seconds.
     */
    @Override
    public void onVideoDuration(float duration) {
        videoDuration = duration;
        tvTotalDuration.setText(Utils.formatTime(duration));
        this.seekBar.setMax((int) duration);
    }

    @Override
    public void onVideoId(String videoId) {
        // Intentionally empty
    }

    @Override
    public void onVideoLoadedFraction(float loadedFraction) {
        // Intentionally empty
    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
        // Intentionally empty
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        // Intentionally empty
    }

    /**
     * Gives the base class the nugget and feed entry set by setNuggetDetails; both stay null until
     * it is called.
     */
    @Override
    protected Nugget getNugget() {
        return nugget;
    }


    @Override
    protected Nugget getPlaylistNugget() {
        return feedNugget;
    }

    /**
     * pause() and play() call the player directly; the icon and the playing flag change only when
     * the player reports back through onStateChange.
     */
    public void pause() {
        player.pause();
    }

    public void play() {
        player.play();
    }

    /**
     * The base class gets its context from the player view, not from this object.
     */
    @Override
    protected Context getActivityContext() {
        return playerView.getContext();
    }

    @Override
    public void removeView(View view) {

    }

    public void setBookMark(boolean value) {
        if (value) ivBookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        else ivBookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
    }

    /**
     * Math.round unboxes the Double, so a null count throws and is caught: the icon still becomes
     * active but the label keeps its old text. A count of 3.6 shows as 4.
     */
    public void setCommentActive(Double count) {
        ivCommentIcon.setImageResource(DrawableResources.comment_active);
        try {
            String nmb = String.valueOf(Math.round(count));
            tvCommentCount.setText(nmb);
        } catch (Exception ignored) {
        }
    }

    /**
     * After this call, state -1 no longer pauses the player.
     */
    public void setCommentDialogDismissed() {
        commentPending = false;
    }

    public void setCommentInActive(Double count) {
        ivCommentIcon.setImageResource(DrawableResources.comment_inactive);
        try {
            String nmb = String.valueOf(Math.round(count));
            tvCommentCount.setText(nmb);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the comments area when the SDK or the nugget's preferences disallow comments, and
     * fills the count either way. The icon turns active only for a rounded count above 0 (0.4
     * rounds to 0 and leaves the icon unchanged); it is never reset to inactive here.
     */
    public void setComments(Nugget nugget) {
        if (!KnowNuggetsSDK.getInstance().isCommentingAllowed() || !nugget.getPreferences().isAllowComments()) {
            rlCommentsLayout.setVisibility(View.GONE);
        }
        tvCommentCount.setText(Long.toString(Math.round(nugget.getComments())));
        if (Math.round(nugget.getComments()) > 0) {
            ivCommentIcon.setImageResource(DrawableResources.comment_active);
        }
    }

    @Override
    public void setCustomAction1(Drawable icon, View.OnClickListener onClickListener) {
    }

    @Override
    public void setCustomAction2(Drawable icon, View.OnClickListener onClickListener) {
    }

    @Override
    public void setCustomFullScreenButtonClickListener(View.OnClickListener clickListener) {

    }

    @Override
    public void setCustomMenuButtonClickListener(View.OnClickListener clickListener) {

    }

    /**
     * Registers the like click again and loads the stored liked state asynchronously.
     */
    public void setLike(Nugget nugget) {
        rlLikeLayout.setOnClickListener(this);
        updateLikeState(nugget);
    }

    /**
     * The icon follows the liked field, not the method name. The count is rounded, and a null
     * count is swallowed the same way as in setCommentActive.
     */
    public void setLikeActive(Double count) {
        ivLikeIcon.setImageResource(liked ? DrawableResources.like_active : DrawableResources.like_inactive);
        try {
            String nmb = String.valueOf(Math.round(count));
            tvLikeCount.setText(nmb);
        } catch (Exception ignored) {
        }
    }

    /**
     * When the lookup finishes, sets liked and the icon from the Boolean result. Until then,
     * enableNext works from the previous value of liked.
     */
    private void updateLikeState(Nugget nugget) {
        NuggetCountTracker.isNuggetLiked(playerView.getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    liked = true;
                    ivLikeIcon.setImageResource(DrawableResources.like_active);
                } else {
                    liked = false;
                    ivLikeIcon.setImageResource(DrawableResources.like_inactive);
                }
                return null;
            }
        });
    }

    public void setLikeCount(Double count) {
        try {
            String nmb = String.valueOf(Math.round(count));
            tvLikeCount.setText(nmb);
        } catch (Exception ignored) {
        }
    }

    public void setLikeInActive() {
        ivLikeIcon.setImageResource(DrawableResources.like_inactive);
    }

    @Override
    public void setMenu(YouTubePlayerMenu menu) {

    }

    /**
     * The YoutubePlayerActivity overload only hides the notes section.
     */
    public void setNotes(Nugget nugget, YoutubePlayerActivity youtubePlayerActivity) {
        rlNotesLayout.setVisibility(View.GONE);
    }

    /**
     * notes must be non-null, because they are compared with "" directly. An empty value hides the
     * notes text; otherwise the text is rendered as HTML with <del> rewritten to <strike>, using
     * FROM_HTML_MODE_LEGACY on API 24 and above and the one-argument call below that.
     */
    public void setNotes(final Nugget nugget, final YoutubePlayerV2Activity youtubePlayerActivity) {
        rlNotesLayout.setVisibility(View.GONE);
        if (nugget.getNotes().equals("")) {
            tvNotes.setVisibility(View.GONE);
        } else {
            tvNotes.setVisibility(View.VISIBLE);

            String html = "";
            try {
                html = nugget.getNotes();
                html = html.replace("<del>", "<strike>");
                html = html.replace("</del>", "</strike>");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) tvNotes.setText(Html.fromHtml(html));
            else tvNotes.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

            // When the nugget lists hotwords, a progress dialog stays up while their values are
            // fetched, and the notes are then rendered again with {key} tokens replaced.
            if (nugget.getHotwords().size() > 0) {

                // progress dialog while the hotwords load
                final ProgressDialog progressDialog = new ProgressDialog(youtubePlayerActivity);
                progressDialog.setMessage(youtubePlayerActivity.getString(StringResources.loading_text));
                progressDialog.show();

                Helper.getHotWords(youtubePlayerActivity, nugget.getKey()).continueWith(new Continuation<HotwordCollection, Object>() {
                    @Override
                    public Object then(Task<HotwordCollection> task) throws Exception {
                        HotwordCollection hotwordCollection;
                        hotwordCollection = task.getResult();

                        // Maps each hotword key listed on the nugget to its value from the fetched
                        // collection; keys without a value map to null.
                        HashMap<String, String> hotWordHashMap = new HashMap<>();

                        for (String key : nugget.getHotwords()) {
                            hotWordHashMap.put(key, hotwordCollection.getValueByKey(key));
                        }

                        //check for hotwords in the notes of the nugget
                        //match and replace the actual string in the notes with the replacement from the set of hotwords

                        Pattern pattern = Pattern.compile("\\{([^\\}]+)\\}");
                        // The matcher runs over the original notes while replacements go into a
                        // separate string, so match positions are not affected by replacements.
                        // This pass starts from the raw notes, without the <del> rewrite. The
                        // pattern needs at least one character between the braces, so "{}" is
                        // never matched.
                        Matcher matcher = pattern.matcher(nugget.getNotes());

                        String text = nugget.getNotes();


                        while (matcher.find()) {

                            String key = matcher.group();
                            key = key.replace("{", "");
                            key = key.replace("}", "");

                            // Replaces every occurrence of the token at once; later matches of the
                            // same token replace nothing more. A token without a value is left as it is.
                            if (hotWordHashMap.get(key) != null) {
                                text = text.replace(matcher.group(), hotWordHashMap.get(key));
                            }
                        }


                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            tvNotes.setText(Html.fromHtml(text));
                        } else {
                            tvNotes.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                        }
                        // The dialog is dismissed only after the new text has been set.
                        progressDialog.dismiss();
                        return null;
                    }
                });
            }
            // Makes links inside the notes clickable. It is set right away, before any hotword
            // replacement finishes.
            if (tvNotes != null) tvNotes.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setNuggetActionListener(NuggetActionListener nuggetActionListener) {
        this.nuggetActionListener = nuggetActionListener;
    }

    /**
     * The YoutubePlayerActivity overload stores fewer fields: youtubeActivity, courseMode and the
     * feedback flags keep their previous values.
     */
    public void setNuggetDetails(YoutubePlayerActivity youtubePlayerActivity, Nugget nugget, Nugget feedNugget, User createdBy, int total, int position, boolean isStore) {

        this.nugget = nugget;
        this.feedNugget = feedNugget;
        this.position = position;
        this.total = total;
        this.feedMode = isStore;

        openPdfAttachment();

        tvPlaybackTitle.setText(nugget.getName());
        tvPlaybackTitle.setEllipsize(TextUtils.TruncateAt.END);

        tvPlaybackSubtitle.setText(createdBy.getFirstName() + " " + createdBy.getLastName());
        //use the feed's created-at time if there is one, else the nugget's
        tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(youtubePlayerActivity, nugget.getFeedCreatedAt()));
        // The first setText above is always overwritten here. A feed time above 0 is shown;
        // otherwise the nugget's createdAt is used, so a feed time of 0 falls back to the creation
        // time.
        long updatedAt = nugget.getFeedCreatedAt();
        if (updatedAt > 0) {
            updatedAt = nugget.getFeedCreatedAt();
            tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(youtubePlayerActivity, updatedAt));
        } else {
            updatedAt = nugget.getCreatedAt();
            tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(youtubePlayerActivity, updatedAt));
        }
    }

    /**
     * Copies every display and consumption flag from the host and refreshes the title, author,
     * timestamp and comment controls. It must run before playback callbacks, which read nugget,
     * feedNugget, position and total.
     */
    public void setNuggetDetails(YoutubePlayerV2Activity youtubePlayerActivity, Nugget nugget, Nugget feedNugget,
                                 User createdBy, int total, int position, boolean isFeedMode,
                                 boolean courseMode, boolean consumeEnabled, boolean courseCompleted, String consumptionType,
                                 boolean consumedFlag, boolean toastShown, boolean feedFlag) {

        this.youtubeActivity = youtubePlayerActivity;
        this.nugget = nugget;
        this.feedNugget = feedNugget;
        this.position = position;
        this.total = total;
        this.feedMode = isFeedMode;
        this.courseMode = courseMode;
        this.consumeEnabled = consumeEnabled;
        this.courseCompleted = courseCompleted;
        this.consumptionType = consumptionType;
        this.consumedFlag = consumedFlag;
        this.toastShown = toastShown;
        this.feedFlag = feedFlag;

        // When both the course and this nugget are already completed, the acknowledge button is
        // shown dimmed and disabled right away.
        if (courseCompleted && nugget.isNuggetInCourseCompleted()) {

            openPdfAttachment();

        }

        tvPlaybackTitle.setText(nugget.getName());
        // Tapping the title passes the nugget's name to openLink, which shows it in a simple
        // dialog when it is non-empty.
        tvPlaybackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(nugget.getName());
            }
        });

        tvPlaybackTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvPlaybackSubtitle.setText(String.format("%s %s", createdBy.getFirstName(), createdBy.getLastName()));


        //use the feed's created-at time if there is one, else the nugget's
        updateTimestamp(youtubePlayerActivity, nugget, feedNugget, isFeedMode);

        // Course mode disables the comments area and fades its icon and count to half opacity;
        // otherwise the area is enabled and made clickable again.
        if (courseMode) {
            if (rlCommentsLayout != null) rlCommentsLayout.setEnabled(false);
            if (ivCommentIcon != null) ivCommentIcon.setAlpha(0.5f);
            if (tvCommentCount != null) tvCommentCount.setAlpha(0.5f);

        } else {
            if (rlCommentsLayout != null) {
                rlCommentsLayout.setEnabled(true);
                rlCommentsLayout.setClickable(true);
            }

        }

        // Pagination and acknowledge state are refreshed last, after all the fields above are set.
        updatePagination();
        updateAcknowledgeState();
    }


    /**
     * When user overrides are allowed, fetches PDF items. A non-empty result replaces the nugget's
     * attachments; an empty result keeps the existing ones and, if the nugget has none, passes it
     * with true to recordConsumption. enableAcknowledge runs after the fetch, so the PDF icon
     * reflects the fetched list.
     */
    @Override
    public void setPdfAttachment() {
        if (nugget.isAllowUserOverrides()) {
            PdfHelper.fetchPdfItems(nugget.getKey(), youtubeActivity, nugget.getClassificationType())
                    .continueWith(new Continuation<ArrayList<PdfItem>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<PdfItem>> task) throws Exception {
                            ArrayList<PdfItem> itemArrHome = task.getResult();
                            if (itemArrHome != null && itemArrHome.size() > 0) {
                                if (nugget != null) nugget.setPdfAttachment(itemArrHome);
                            } else {
                                if (nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() == 0)
                                    recordConsumption(nugget, true);
                            }
                            enableAcknowledge();
                            return null;
                        }
                    });
        } else {
            enableAcknowledge();
        }
    }

    @Override
    public void setVideoTitle(String videoTitle) {

    }

    /**
     * Only stores the flag; no visibility is changed here.
     */
    @Override
    public void showBufferingProgress(boolean show) {
        bufferingShown = show;
    }

    /**
     * Shows or removes the whole control row; GONE frees its layout space.
     */
    public void showControls(boolean show) {
        llControl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCurrentTime(boolean show) {

    }

    @Override
    public void showCustomAction1(boolean show) {

    }

    @Override
    public void showCustomAction2(boolean show) {

    }

    @Override
    public void showDuration(boolean show) {

    }

    @Override
    public void showFullscreenButton(boolean show) {

    }

    @Override
    public void showMenuButton(boolean show) {

    }

    /**
     * The flag is kept so that onStateChange does not show the icon again while the host wants it
     * hidden.
     */
    @Override
    public void showPlayPauseButton(boolean show) {
        ivPlayPauseIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        playPauseVisible = show;
    }

    @Override
    public void showSeekBar(boolean show) {

    }

    @Override
    public void showUI(boolean show) {
    }

    @Override

    public void showVideoTitle(boolean show) {
    }

    @Override
    public void showYouTubeButton(boolean show) {

    }

    private void notifyConsumed(Context context, Nugget nugget, String uid, boolean withComment) {
    }
}
