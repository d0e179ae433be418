/*
 * Wraps a YouTubePlayerHost that fills the whole frame, plus the nugget controller that init
 * creates. init has to run before play, pause, showControls and the nugget setters, because all of
 * these call playerUIController directly. Only isPlaying and getCurSecond guard against it being
 * null. init registers the controller as a listener of the player and as a full-screen listener,
 * then sizes the view. Every later setPlayerSize call that changes between portrait and full
 * screen notifies the full-screen listeners in the order they were added. When the view is added
 * as an observer of a Lifecycle, ON_STOP pauses the host.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.youtubePlayer.ui.KnowDefaultPlayerUIController;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The YouTube player of a nugget screen: the player host, with the nugget's controls
 * (KnowDefaultPlayerUIController) drawn over it. The screen sizes it for portrait (40% of the
 * screen's height) or full screen, and the full-screen listeners hear each change. Observing the
 * screen's lifecycle, it pauses when the screen stops.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {

    /**
     * Created in the constructor and added as the only child. It is the YouTubePlayer that
     * initialize hands out, and also what onStop pauses.
     */
    private final YouTubePlayerHost host;
    /**
     * Null until init runs.
     */
    private KnowDefaultPlayerUIController playerUIController;
    /**
     * A LinkedHashSet ignores a listener that is added twice and notifies listeners in the order
     * they were added.
     */
    private final Set<YouTubePlayerFullScreenListener> fullScreenListeners = new LinkedHashSet<>();
    /**
     * Starts as false, so a first portrait sizing sends no event and a first full-screen sizing
     * sends an enter event.
     */
    private boolean fullScreen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        host = new YouTubePlayerHost(context);
        addView(host, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the nugget's controls over the player and sizes it for the screen's orientation.
     */
    public void init(Activity activity, int screenWidth, int screenHeight, int orientation, Bundle extras) {
        playerUIController = new KnowDefaultPlayerUIController(this, host, extras);
        host.addListener(playerUIController);
        // The controller is registered before setPlayerSize runs, so if init happens in landscape
        // the controller already hears the enter event.
        addFullScreenListener(playerUIController);
        // Any orientation other than ORIENTATION_LANDSCAPE, including undefined, is sized as
        // portrait.
        setPlayerSize(screenWidth, screenHeight, orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Hands the player to the listener once its host is loaded; its listeners then hear onReady.
     */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        // The listener gets the host before ready() is called, so any listeners it adds to the
        // host in onInitSuccess are already registered when onReady is sent.
        initListener.onInitSuccess(host);
        host.ready();
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        // Returns false when the listener is already registered.
        return fullScreenListeners.add(listener);
    }

    public void setPlayerParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
    }

    /**
     * portrait: the screen's width and 40% of its height; otherwise the whole screen, full screen.
     */
    public void setPlayerSize(int screenWidth, int screenHeight, boolean portrait) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // With no layout params yet (the view is not in a parent), plain ViewGroup.LayoutParams
        // are created and then overwritten just below.
        if (params == null) {
            params = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        }
        params.width = screenWidth;
        // Multiplying before dividing keeps integer precision: a height of 1920 gives 76800 / 100
        // = 768 pixels in portrait.
        params.height = portrait ? screenHeight * 40 / 100 : screenHeight;
        setLayoutParams(params);
        // The values are equal only when the mode changes. For example, when not full screen and
        // portrait is false, fullScreen becomes true and an enter event is sent; calling again
        // with the same orientation sends nothing.
        if (fullScreen == portrait) {
            fullScreen = !portrait;
            // Looping over an array copy lets a listener add or remove listeners during the
            // callback without a ConcurrentModificationException.
            for (YouTubePlayerFullScreenListener l : fullScreenListeners.toArray(new YouTubePlayerFullScreenListener[0])) {
                if (fullScreen) l.onYouTubePlayerEnterFullScreen();
                else l.onYouTubePlayerExitFullScreen();
            }
        }
    }

    public void play() {
        playerUIController.play();
    }

    public void pause() {
        playerUIController.pause();
    }

    public boolean isPlaying() {
        // The null checks let isPlaying and getCurSecond be called before init, where they return
        // false and 0.
        return playerUIController != null && playerUIController.isPlaying();
    }

    public int getCurSecond() {
        return playerUIController == null ? 0 : playerUIController.getCurSecond();
    }

    public void showControls(boolean show) {
        playerUIController.showControls(show);
    }

    public void setNuggetActionListener(KnowDefaultPlayerUIController.NuggetActionListener listener) {
        playerUIController.setNuggetActionListener(listener);
    }

    public void setNuggetDetails(YoutubePlayerActivity activity, Nugget nugget, Nugget feedNugget, User createdBy,
                                 int total, int position, boolean isStore) {
        playerUIController.setNuggetDetails(activity, nugget, feedNugget, createdBy, total, position, isStore);
    }

    public void setNuggetDetails(YoutubePlayerV2Activity activity, Nugget nugget, Nugget feedNugget, User createdBy,
                                 int total, int position, boolean isFeedMode, boolean courseMode, boolean consumeEnabled,
                                 boolean courseCompleted, String consumptionType, boolean consumedFlag, boolean toastShown,
                                 boolean feedFlag) {
        playerUIController.setNuggetDetails(activity, nugget, feedNugget, createdBy, total, position, isFeedMode,
                courseMode, consumeEnabled, courseCompleted, consumptionType, consumedFlag, toastShown, feedFlag);
    }

    public void setNotes(Nugget nugget, YoutubePlayerActivity activity) {
        playerUIController.setNotes(nugget, activity);
    }

    public void setNotes(Nugget nugget, YoutubePlayerV2Activity activity) {
        playerUIController.setNotes(nugget, activity);
    }

    public void setPdfAttachmene() {
        playerUIController.setPdfAttachment();
    }

    public void setLike(Nugget nugget) {
        playerUIController.setLike(nugget);
    }

    public void setLikeActive(Double count) {
        playerUIController.setLikeActive(count);
    }

    public void setLikeInActive() {
        playerUIController.setLikeInActive();
    }

    public void setLikeCount(Double count) {
        playerUIController.setLikeCount(count);
    }

    public void setComments(Nugget nugget) {
        playerUIController.setComments(nugget);
    }

    public void setCommentActive(Double count) {
        playerUIController.setCommentActive(count);
    }

    public void setCommentInActive(Double count) {
        playerUIController.setCommentInActive(count);
    }

    public void setCommentDialogDismissed() {
        playerUIController.setCommentDialogDismissed();
    }

    public void setBookMark(boolean value) {
        playerUIController.setBookMark(value);
    }

    public void hideBookMark() {
        playerUIController.hideBookMark();
    }

    /**
     * This method is annotated for ON_STOP, so it runs on a stop once the view is registered with
     * a Lifecycle. It pauses the host directly instead of going through the controller, so it also
     * works before init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        host.pause();
    }
}
