package com.renrirel.knownuggetssdk.data.quiz;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.HashMap;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Keeps the signed-in user's progress through a quiz or survey: when it was started, the answer
 * to each question, the attempts and the score. A quiz played inside a course or playlist is kept
 * under the playlist's key, one played alone under "standalone".
 */
public class ResponseTracker {

    private static DatabaseReference org(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context));
    }

    private static DatabaseReference entry(Context context, String playlistKey, String nuggetKey) {
        return org(context).child("quizResponses").child(Helper.getUser(context).getUid())
                .child(playlistKey == null ? "standalone" : playlistKey).child(nuggetKey);
    }

    public static void recordQuizStarted(Context context, String playlistKey, String nuggetKey) {
        entry(context, playlistKey, nuggetKey).child("startedAt").setValue(ServerValue.TIMESTAMP);
    }

    public static void recordCourseQuizStarted(Context context, String playlistKey, String nuggetKey) {
        recordQuizStarted(context, playlistKey, nuggetKey);
    }

    /**
     * The answer to the question at the given index; a later answer replaces an earlier one.
     */
    public static void recordResponse(Context context, int index, Object answer, String playlistKey, String nuggetKey) {
        entry(context, playlistKey, nuggetKey).child("responses").child(String.valueOf(index)).setValue(answer);
    }

    public static void recordScore(Context context, String score, String playlistKey, String nuggetKey) {
        entry(context, playlistKey, nuggetKey).child("score").setValue(score);
    }

    public static void recordCourseScore(Context context, String score, String playlistKey, String nuggetKey) {
        recordScore(context, score, playlistKey, nuggetKey);
    }

    public static void recordAttempts(Context context, String nuggetKey, long attempts) {
        entry(context, null, nuggetKey).child("attempts").setValue(attempts);
    }

    public static void recordCourseAttempts(Context context, String playlistKey, String nuggetKey, long attempts) {
        entry(context, playlistKey, nuggetKey).child("attempts").setValue(attempts);
    }

    /**
     * What was recorded for the quiz (responses, score, attempts, startedAt); an empty map when
     * nothing was.
     */
    public static Task<HashMap<String, Object>> getQuizResult(Context context, String playlistKey, String nuggetKey) {
        final TaskCompletionSource<HashMap<String, Object>> source = new TaskCompletionSource<>();
        entry(context, playlistKey, nuggetKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataChange(DataSnapshot snapshot) {
                Object value = snapshot.getValue();
                source.trySetResult(value instanceof HashMap ? (HashMap<String, Object>) value : new HashMap<String, Object>());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * The page that shows a quiz result, set for the organisation under settings/summaryPageUrl;
     * null when none is set, and the caller shows its own page.
     */
    public static Task<String> getSummaryPageUrl(Context context) {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        org(context).child("settings").child("summaryPageUrl").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Object value = snapshot.getValue();
                source.trySetResult(value == null ? null : String.valueOf(value));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }
}
