/*
 * Tests the SDK's live, list and paged leaderboards, the badge grid with its single-badge screen,
 * and the credits page under Robolectric. Each test seeds scores or badges under org() and users
 * under the base class's tree, signs in, opens the screen by name, and checks rows, ranks and
 * paging. Paged boards show ten entries first; loadMoreItems fetches the rest after an idle of the
 * main looper. A BADGE map in the open request switches a board to that badge's badgeScores.
 */
package com.renrirel.knownuggetssdk.views.leaderBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.BadgeActivity;
import com.dorbelia.know_nuggets_package.BadgesActivity;
import com.dorbelia.know_nuggets_package.CreditsActivity;
import com.dorbelia.know_nuggets_package.LeaderBoardActivity;
import com.dorbelia.know_nuggets_package.LeaderBoardLiveActivity;
import com.dorbelia.know_nuggets_package.LeaderBoardPagedActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Leaderboards, badges and credits, each opened through the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderBoardsTest extends SdkScreenTestBase {

    @Test
    public void liveBoardOfTheMonthShowsToppersThenTheRestAndFollowsChanges() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 turns March's 2 into 3 before padding; the
        // screen reads the current month's node.
        com.google.firebase.database.DatabaseReference month = org().child("leaderboards")
                .child(String.valueOf(now.get(Calendar.YEAR))).child(AppUtils.padTwoDigits(now.get(Calendar.MONTH) + 1));
        String[] names = {"Ann Lee", "Bob Ray", "Cid Fox", "Dee Po", "Eve Sun"};
        long[] points = {50, 90, 70, 10, 30};
        for (int i = 0; i < names.length; i++) {
            // Users are u1 to u5, each with an overall points value.
            month.child("u" + (i + 1)).setValue(map("name", names[i], "points", map("overall", points[i])));
        }
        signIn();
        LeaderBoardLiveActivity screen = open("leaderboardLive", LeaderBoardLiveActivity.class);
        // Ranking by points gives Bob Ray 90, Cid Fox 70, then Ann Lee 50, who is u1 and so the
        // signed-in user.
        assertEquals("Bob Ray", text(screen, ViewIds.tvFirstPlaceUserName));
        assertEquals("90", text(screen, ViewIds.tvFirstPlacePoints));
        assertEquals("Cid Fox", text(screen, ViewIds.tvSecondPlaceUserName));
        // The signed-in user is shown as "you".
        assertEquals(screen.getString(com.renrirel.knownuggetssdk.StringResources.you), text(screen, ViewIds.tvThirdPlaceUserName));
        RecyclerView rest = screen.findViewById(ViewIds.rvList);
        // Eve Sun (30) and Dee Po (10) make up the rest list.
        assertEquals(2, rest.getAdapter().getItemCount());

        // Removing the month while the screen is open switches it to the no-data state, which
        // shows the board follows changes live.
        month.removeValue();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.llNoData).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ViewIds.llLeaderBoardToppers).getVisibility());
    }

    private void seedScores(int users) {
        for (int i = 1; i <= users; i++) {
            db().child("users").child("p" + i).setValue(map("firstName", "P" + i, "lastName", "X", "organization", "org1"));
            // User pN scores N × 10, so p12 leads with 120 and p1 is last with 10.
            org().child("scores").child("p" + i).setValue(i * 10);
        }
    }

    @Test
    public void listBoardPagesUsersByScore() {
        seedScores(12);
        signIn();
        LeaderBoardActivity screen = open("leaderboard", LeaderBoardActivity.class);
        ListView list = screen.findViewById(ViewIds.LeaderBoardList);
        // The first page holds ten of the twelve users, topped by P12 X.
        assertEquals(10, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("P12 X", ((TextView) first.findViewById(ViewIds.LeaderAvatarName)).getText().toString());

        LeaderBoardViewV1 board = (LeaderBoardViewV1) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The view is the content root's first child; loadMoreItems adds the last two, P2 X and P1
        // X, with P1 X ranked 12.
        board.loadMoreItems();
        ShadowLooper.idleMainLooper();
        assertEquals(12, list.getAdapter().getCount());
        View last = list.getAdapter().getView(11, null, list);
        assertEquals("P1 X", ((TextView) last.findViewById(ViewIds.LeaderAvatarName)).getText().toString());
        assertEquals("12", ((TextView) last.findViewById(ViewIds.LeaderSerial)).getText().toString());
    }

    @Test
    public void aBadgeGivenToOpenShowsThatBadgesBoard() {
        seedScores(3);
        org().child("badgeScores").child("b1").setValue(map("p1", 9, "p3", 4));
        signIn();
        LeaderBoardActivity screen = open(map("screen", "leaderboard", "BADGE", map("ID", "b1")), LeaderBoardActivity.class);
        ListView list = screen.findViewById(ViewIds.LeaderBoardList);
        // Only p1 (9) and p3 (4) have scores for badge b1, so two rows, with P1 ahead.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("P1 X", ((TextView) first.findViewById(ViewIds.LeaderAvatarName)).getText().toString());
    }

    @Test
    public void pagedBoardEndsWithAShortPage() {
        seedScores(12);
        signIn();
        LeaderBoardPagedActivity screen = open("leaderboardPaged", LeaderBoardPagedActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvLeaderBoard);
        // Ten users and the loading row.
        assertEquals(11, list.getAdapter().getItemCount());
        LeaderBoardViewV2 board = (LeaderBoardViewV2) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        board.loadMoreItems();
        ShadowLooper.idleMainLooper();
        // The second page holds the last two users and the loading row is dropped: 10 + 2 = 12.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void pagedBoardGivenABadgeListsThatBadgesBoardByScore() {
        seedScores(3);
        org().child("badgeScores").child("b1").setValue(map("p1", 9, "p3", 4));
        signIn();
        LeaderBoardPagedActivity screen = open(map("screen", "leaderboardPaged", "BADGE", map("ID", "b1")), LeaderBoardPagedActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvLeaderBoard);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Each row's first two texts are its rank and the user's full name.
        assertEquals(Arrays.asList("1", "P1 X"), texts(list.getChildAt(0)).subList(0, 2));
        assertEquals(Arrays.asList("2", "P3 X"), texts(list.getChildAt(1)).subList(0, 2));
    }

    @Test
    public void badgesOpenOneBadge() {
        org().child("badges").child("b1").setValue(map("name", "Helper", "message", "You helped ten times", "maxScore", 10));
        org().child("badges").child("b2").setValue(map("name", "Reader", "message", "You read it all", "maxScore", 5));
        signIn();
        BadgesActivity screen = open("badges", BadgesActivity.class);
        GridView grid = screen.findViewById(ViewIds.badge_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The item at position 1 opens b2, "Reader", as the badge screen's labels show.
        shadowOf(grid).performItemClick(1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        BadgeActivity badge = Robolectric.buildActivity(BadgeActivity.class, started).setup().get();
        assertEquals("Reader", text(badge, ViewIds.badge_textLabel));
        assertEquals("You read it all", text(badge, ViewIds.badge_messageLabel));
        // The dismiss label finishes the badge screen.
        badge.findViewById(ViewIds.dismissLabel).performClick();
        assertTrue(badge.isFinishing());
    }

    @Test
    public void creditsShowThePageTheSettingNames() {
        // The credits screen loads the URL from the kn.credits.url system property; the finally
        // block clears it so later tests do not see it.
        System.setProperty("kn.credits.url", "file:///tmp/credits.html");
        try {
            signIn();
            CreditsActivity screen = open("credits", CreditsActivity.class);
            WebView web = screen.findViewById(ViewIds.pdfWebView);
            assertEquals("file:///tmp/credits.html", shadowOf(web).getLastLoadedUrl());
        } finally {
            System.clearProperty("kn.credits.url");
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
