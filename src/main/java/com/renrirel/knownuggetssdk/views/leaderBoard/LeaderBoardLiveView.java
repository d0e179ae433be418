/*
 * Shows the current month's leaderboard as a view: the top three entries fill a podium of avatars,
 * names and points, and later entries go into a RecyclerView list. Construction inflates the
 * layout, binds views, attaches the adapter and starts a load, and pull-to-refresh repeats the
 * load. Each load arms a 10-second timeout on the shared handler. Whichever comes first, a helper
 * callback or the timeout, clears the spinners and that timeout before the view picks list, podium
 * or empty state. Detaching from the window cancels the timeout and releases the helper.
 */
package com.renrirel.knownuggetssdk.views.leaderBoard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.LeaderBoardRecyclerAdapter;
import com.renrirel.knownuggetssdk.helpers.leaderBoard.LeaderBoardHelper;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Passes itself to loadLeaderBoards, so results come back through onLeaderBoardSuccess or
 * onEmptyLeaderboard.
 */
public class LeaderBoardLiveView extends RelativeLayout implements LeaderBoardHelper.LeaderBoardCallback {

    private SimpleDraweeView
            firstAvatar,
            secondAvatar,
            thirdAvatar;

    private TextView
            firstPlacePoints,
            secondPlacePoints,
            thirdPlacePoints;

    private TextView
            firstPlaceUserName,
            secondPlaceUserName,
            thirdPlaceUserName;

    private RecyclerView leaderBoardList;
    private ImageView emptyStateImage;
    private TextView noDataText;
    private LinearLayout toppersLayout;
    private LinearLayout progressLayout;
    private LinearLayout noDataLayout;
    private SwipeRefreshLayout swipeRefresh;

    private LeaderBoardHelper leaderBoardHelper;
    private LeaderBoardRecyclerAdapter adapter;
    /**
     * Bound to the looper of the thread that builds the view; in this class it carries only the
     * timeout runnable, which is why cancelTimeout can clear everything on it.
     */
    private Handler handler = new Handler();

    public LeaderBoardLiveView(Context context) {
        super(context);
        init(context, null);
    }

    public LeaderBoardLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Needs bindViews to have run first, since leaderBoardList comes from the inflated layout.
     */
    private void initList() {
        adapter = new LeaderBoardRecyclerAdapter();
        leaderBoardList.setLayoutManager(new LinearLayoutManager(getContext()));
        leaderBoardList.setAdapter(adapter);
    }

    public LeaderBoardLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters: views must be bound before the adapter is attached and before the first load
     * shows the progress layout and arms the timeout.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.leaderboard_layout, this, true);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        bindViews(view);
        initList();
        getUserLeaderBoards();
    }

    private void bindViews(View view) {
        firstAvatar = view.findViewById(ViewIds.civFirst);
        secondAvatar = view.findViewById(ViewIds.civSecond);
        thirdAvatar = view.findViewById(ViewIds.civThird);
        firstPlacePoints = view.findViewById(ViewIds.tvFirstPlacePoints);
        secondPlacePoints = view.findViewById(ViewIds.tvSecondPlacePoints);
        thirdPlacePoints = view.findViewById(ViewIds.tvThirdPlacePoints);
        firstPlaceUserName = view.findViewById(ViewIds.tvFirstPlaceUserName);
        secondPlaceUserName = view.findViewById(ViewIds.tvSecondPlaceUserName);
        thirdPlaceUserName = view.findViewById(ViewIds.tvThirdPlaceUserName);
        leaderBoardList = view.findViewById(ViewIds.rvList);
        emptyStateImage = view.findViewById(ViewIds.ivEmptyState);
        noDataText = view.findViewById(ViewIds.tvNoData);
        progressLayout = view.findViewById(ViewIds.llProgress);
        noDataLayout = view.findViewById(ViewIds.llNoData);
        toppersLayout = view.findViewById(ViewIds.llLeaderBoardToppers);
        swipeRefresh = view.findViewById(ViewIds.swipeRefresh);
        // A refresh does not show the progress layout, since the swipe spinner already shows
        // activity; it still arms the timeout so the spinner stops if no callback arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scheduleTimeout();
                getLeaderBoards();
            }
        });
    }

    /**
     * Shows the "you" string and a gold ring when userId matches the uid from Helper.getUser()
     * case-insensitively and that uid is not "foo"; otherwise shows the name with a grey ring. A
     * null or empty name leaves the text and ring unchanged.
     */
    private void bindPlaceName(TextView textView, String name, String userId, SimpleDraweeView avatar) {
        if (name == null || name.isEmpty()) {
            return;
        }
        if (userId != null && !userId.isEmpty() && !Helper.getUser().getUid().equalsIgnoreCase("foo") && Helper.getUser().getUid().equalsIgnoreCase(userId)) {
            String you = getContext().getString(StringResources.you);
            textView.setText(you);
            if (avatar != null) {
                applyGoldBorder(avatar);
            }
        } else {
            textView.setText(name);
            applyGreyBorder(avatar);
        }
    }

    /**
     * Circle crop with a 4dp accent-colored border; if the dp-to-pixel conversion or setBorder
     * throws, the avatar is still made round, only without a border.
     */
    private void applyGoldBorder(SimpleDraweeView avatar) {
        if (avatar != null) {
            int color = getResources().getColor(ColorResources.knaccentColor);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(4);
            try {
                float padding = UIUtils.dp2px(getContext().getResources(), 4F);
                roundingParams
                        .setBorder(
                                color,
                                (int) padding
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
            roundingParams.setRoundAsCircle(true);
            avatar.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * A null or empty URL leaves the avatar as it is; loader errors are printed, not passed on.
     */
    private void loadAvatar(SimpleDraweeView avatar, String avatarUrl) {
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            return;
        }
        try {
            FrescoImageLoader.loadSmall(avatar, avatarUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With reset, the whole list goes into the adapter; setLeaderBoards uses this for one or two
     * entries. Without reset, entries 0 to 2 go to the podium and the rest to the adapter: for 5
     * results, indices 3 and 4 become list rows. The non-reset path needs at least three entries
     * or subList throws, and setLeaderBoards takes it only for more than three. A null or empty
     * list, or a null adapter, changes nothing.
     */
    private void addResults(List<LeaderBoardResult> leaderBoards, boolean reset) {
        if (leaderBoards != null && !leaderBoards.isEmpty()) {
            if (reset){
                if (adapter != null) {
                    adapter.setItems(leaderBoards);
                } else {
                    return;
                }
            }else {
                setTopperLeaderBoard(new ArrayList<>(leaderBoards.subList(0, 3)));
                if (adapter != null) {
                    List<LeaderBoardResult> result = new ArrayList<>(leaderBoards.subList(3, leaderBoards.size()));
                    adapter.setItems(result);
                } else {
                    return;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes both podium and list visible; setLeaderBoards then hides whichever part the entry
     * count does not need.
     */
    private void showList() {
        leaderBoardList.setVisibility(VISIBLE);
        toppersLayout.setVisibility(VISIBLE);
        noDataLayout.setVisibility(GONE);
        emptyStateImage.setVisibility(GONE);
        noDataText.setVisibility(GONE);
    }

    /**
     * Same as the gold border but 2dp wide and grey; it also accepts a null avatar, which
     * bindPlaceName may pass.
     */
    private void applyGreyBorder(SimpleDraweeView avatar) {
        if (avatar != null) {
            int color = getResources().getColor(ColorResources.bg_tag);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(2);
            try {
                float padding = UIUtils.dp2px(getContext().getResources(), 2F);
                roundingParams
                        .setBorder(
                                color,
                                (int) padding
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
            roundingParams.setRoundAsCircle(true);
            avatar.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Reached from the timeout, the empty callback and a null or empty success list.
     */
    private void showEmptyState() {
        leaderBoardList.setVisibility(GONE);
        toppersLayout.setVisibility(GONE);
        noDataLayout.setVisibility(VISIBLE);
        emptyStateImage.setVisibility(VISIBLE);
        noDataText.setVisibility(VISIBLE);
        noDataText.setText(getContext().getString(StringResources.leaderboard_empty_state));
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    private void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * After 10 * 1000 = 10,000 ms with no callback, this ends refresh and progress and falls back
     * to the empty state. A callback that arrives first removes the runnable through
     * cancelTimeout.
     */
    private void scheduleTimeout() {
        int timeout = 10 * 1000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefreshing();
                cancelTimeout();
                hideProgress();
                showEmptyState();
            }
        }, timeout);
    }

    private LeaderBoardHelper getLeaderBoardHelper() {
        if (leaderBoardHelper == null) {
            leaderBoardHelper = new LeaderBoardHelper();
        }
        return leaderBoardHelper;
    }

    /**
     * Calendar.MONTH is zero-based, so March gives 2 and month becomes 3 before padding; the year
     * is sent as its decimal string. The helper reports back to this view.
     */
    private void getLeaderBoards() {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int month = monthNumber + 1;
        String monthString = AppUtils.padTwoDigits(month);
        String yearString = String.valueOf(year);
        getLeaderBoardHelper().loadLeaderBoards(getContext(), monthString, yearString, this);
    }

    /**
     * The first load; unlike a swipe refresh, it also shows the progress layout.
     */
    private void getUserLeaderBoards() {
        showProgress();
        scheduleTimeout();
        getLeaderBoards();
    }

    /**
     * A null token removes every pending callback and message on the handler, so any armed timeout
     * is dropped, not just the latest.
     */
    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads indices 0 to 2 directly, so it needs at least three entries; setTopperLeaderBoard
     * ensures exactly three. Each slot is filled on its own, so a null entry leaves that slot as
     * it was, and points show the overall total.
     */
    private void setHeaderLeaderBoard(List<LeaderBoardResult> leaderBoards) {
        if (leaderBoards.get(0) != null) {
            if (leaderBoards.get(0).getName() != null && !leaderBoards.get(0).getName().isEmpty()) {
                bindPlaceName(
                        firstPlaceUserName,
                        leaderBoards.get(0).getName(),
                        leaderBoards.get(0).getId(),
                        firstAvatar
                );
            }
            if (leaderBoards.get(0).getPoints() != null) {
                firstPlacePoints.setText(String.valueOf(leaderBoards.get(0).getPoints().getOverall()));
            }
            loadAvatar(firstAvatar, leaderBoards.get(0).getAvatar());
        }

        if (leaderBoards.get(1) != null) {
            if (leaderBoards.get(1).getName() != null && !leaderBoards.get(1).getName().isEmpty()) {
                bindPlaceName(
                        secondPlaceUserName,
                        leaderBoards.get(1).getName(),
                        leaderBoards.get(1).getId(),
                        secondAvatar
                );
            }
            if (leaderBoards.get(1).getPoints() != null) {
                secondPlacePoints.setText(String.valueOf(leaderBoards.get(1).getPoints().getOverall()));
            }
            loadAvatar(secondAvatar, leaderBoards.get(1).getAvatar());
        }
        if (leaderBoards.get(2) != null) {
            if (leaderBoards.get(2).getName() != null && !leaderBoards.get(2).getName().isEmpty()) {
                bindPlaceName(
                        thirdPlaceUserName,
                        leaderBoards.get(2).getName(),
                        leaderBoards.get(2).getId(),
                        thirdAvatar
                );
            }
            if (leaderBoards.get(2).getPoints() != null) {
                thirdPlacePoints.setText(String.valueOf(leaderBoards.get(2).getPoints().getOverall()));
            }
            loadAvatar(thirdAvatar, leaderBoards.get(2).getAvatar());
        }
    }


    /**
     * Picks the layout by entry count: one or two entries show only the list, exactly three only
     * the podium, and more than three both. A null or empty list shows the empty state; if the
     * adapter is null, only showList runs.
     */
    private void setLeaderBoards(List<LeaderBoardResult> leaderBoards) {
        if (leaderBoards != null && !leaderBoards.isEmpty()) {
            showList();
            if (adapter != null) {
                if (leaderBoards.size() == 1 || leaderBoards.size() == 2) {
                    toppersLayout.setVisibility(GONE);
                    leaderBoardList.setVisibility(VISIBLE);
                    noDataText.setVisibility(GONE);
                    addResults(leaderBoards, true);
                } else if (leaderBoards.size() == 3) {
                    toppersLayout.setVisibility(VISIBLE);
                    leaderBoardList.setVisibility(GONE);
                    noDataText.setVisibility(GONE);
                    ArrayList<LeaderBoardResult> results = new ArrayList<>(leaderBoards.subList(0, 3));
                    setTopperLeaderBoard(results);
                } else {
                    toppersLayout.setVisibility(VISIBLE);
                    leaderBoardList.setVisibility(VISIBLE);
                    noDataText.setVisibility(GONE);
                    addResults(leaderBoards, false);
                }
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * The size check keeps setHeaderLeaderBoard from indexing past the list; any other count
     * leaves the podium unchanged.
     */
    private void setTopperLeaderBoard(ArrayList<LeaderBoardResult> leaderBoardToppers) {
        if (leaderBoardToppers != null && !leaderBoardToppers.isEmpty() && leaderBoardToppers.size() == 3) {
            setHeaderLeaderBoard(leaderBoardToppers);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Cancels the pending timeout so it cannot change views after detach, then releases the
     * helper.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeout();
        getLeaderBoardHelper().release();
    }

    @Override
    public void onLeaderBoardSuccess(List<LeaderBoardResult> list) {
        stopRefreshing();
        hideProgress();
        cancelTimeout();
        setLeaderBoards(list);
    }

    @Override
    public void onEmptyLeaderboard() {
        stopRefreshing();
        hideProgress();
        cancelTimeout();
        showEmptyState();
    }

    /**
     * Only clears the loading indicators and logs the message, so whatever the view showed before
     * stays on screen.
     */
    public void onFailure(Exception e) {
        stopRefreshing();
        hideProgress();
        cancelTimeout();
        if (e != null && e.getMessage() != null) {
            Logger.logError("LeaderBoardLiveView", "onFailure : " + e.getMessage());
        }
    }
}
