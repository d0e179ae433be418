/*
 * Attaches one Firebase Realtime Database listener to a month's leaderboard of the user's primary
 * organization, ordered by points/overall. Each snapshot is turned into a list of
 * LeaderBoardResult, each tagged with its child key, and handed to the callback. The query and
 * listener fields hold the one live subscription; loading again or calling release detaches it
 * first.
 */
package com.renrirel.knownuggetssdk.helpers.leaderBoard;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The live leaderboard of a month: clientOrganizations/&lt;org&gt;/leaderboards/&lt;year&gt;/&lt;month&gt;/&lt;uid&gt;
 * {name, avatar, points {overall}}. The callback hears the board, highest overall first, at once
 * and again on every change, until release.
 */
public class LeaderBoardHelper {

    private Query query;
    private ValueEventListener listener;

    public interface LeaderBoardCallback {
        void onLeaderBoardSuccess(List<LeaderBoardResult> list);

        void onEmptyLeaderboard();
    }

    public void loadLeaderBoards(Context context, String month, String year, final LeaderBoardCallback callback) {
        // Drops any earlier subscription so that two months never feed the same callback.
        release();
        query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context))
                .child("leaderboards").child(year).child(month).orderByChild("points/overall");
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<LeaderBoardResult> results = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    LeaderBoardResult result = child.getValue(LeaderBoardResult.class);
                    // A child that can't be read as a result is skipped.
                    if (result == null) continue;
                    result.setId(child.getKey());
                    // The query hands over children lowest overall first, so inserting each at the
                    // front reverses them. For example, scores 5, 9, 12 arrive in that order and
                    // leave as 12, 9, 5.
                    results.add(0, result);
                }
                if (results.isEmpty()) {
                    callback.onEmptyLeaderboard();
                } else {
                    callback.onLeaderBoardSuccess(results);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read, such as one refused by database rules, is reported as an empty
                // board.
                callback.onEmptyLeaderboard();
            }
        };
        query.addValueEventListener(listener);
    }

    /**
     * Stops hearing the board.
     */
    public void release() {
        if (query != null && listener != null) {
            query.removeEventListener(listener);
        }
        query = null;
        listener = null;
    }
}
