/*
 * Writes, removes and checks the current user's bookmark entries in the Firebase Realtime Database
 * under the primary organisation, and keeps the nugget's bookmarkCount in step through
 * Helper.addToCount. Each path is rebuilt from the context on every call, using Helper.getUser for
 * the uid and UserUtils for the organisation. Adding or removing by nugget also changes the count;
 * removing by key alone does not. No write is awaited.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;

import java.util.HashMap;
import java.util.Map;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Bookmarks of the user: one entry a nugget at clientOrganizations/&lt;org&gt;/bookmarks/&lt;uid&gt;,
 * the list the bookmark screens read, and the nugget's bookmarkCount.
 */
public class BookmarkActions {

    public static class BookmarkManager {

        /**
         * Rebuilt on every call from the SDK's Firebase app, so it follows the current primary
         * organisation.
         */
        private static DatabaseReference org(Context context) {
            return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context));
        }

        /**
         * One child per user uid, then one per nugget key.
         */
        private static DatabaseReference bookmark(Context context, String nuggetKey) {
            return org(context).child("bookmarks").child(Helper.getUser(context).getUid()).child(nuggetKey);
        }

        /**
         * Bookmarks the nugget with the time the user agreed to it in the feed; a nugget
         * acknowledged on the screen before the feed has that time gets the time of now.
         */
        public static void addBookmark(Context context, Nugget nugget, long agreedAt, boolean acknowledged) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("classificationType", nugget.getClassificationType());
            entry.put("author", nugget.getAuthor());
            entry.put("createdAt", ServerValue.TIMESTAMP);
            entry.put("bookmarked", true);
            // A positive agreedAt is stored as given. Zero or a negative value with acknowledged
            // stores the server time. Zero or a negative value without acknowledged stores no
            // agreedAt key at all.
            if (agreedAt > 0) entry.put("agreedAt", agreedAt);
            else if (acknowledged) entry.put("agreedAt", ServerValue.TIMESTAMP);
            // setValue replaces the whole entry, so bookmarking again overwrites the earlier
            // createdAt and agreedAt. The count change below is sent without waiting for this
            // write.
            bookmark(context, nugget.getKey()).setValue(entry);
            count(context, nugget, 1);
        }

        public static void removeBookmark(Context context, Nugget nugget) {
            bookmark(context, nugget.getKey()).removeValue();
            // Lowers the count even if no entry existed, since nothing is read first.
            count(context, nugget, -1);
        }

        /**
         * Drops the entry of a nugget that no longer exists.
         */
        public static void removeBookmark(Context context, String nuggetKey) {
            // Leaves bookmarkCount alone, because without the nugget its classification type is
            // unknown.
            bookmark(context, nuggetKey).removeValue();
        }

        public static Task<Boolean> isBookmarked(Context context, Nugget nugget) {
            final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
            bookmark(context, nugget.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Any value at the path counts as bookmarked, not only one with bookmarked set
                    // to true.
                    source.trySetResult(snapshot.getValue() != null);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read is reported as false rather than as an error, so this task
                    // never fails.
                    source.trySetResult(false);
                }
            });
            return source.getTask();
        }

        private static void count(Context context, Nugget nugget, int delta) {
            // The count lives under nuggets/<classificationType>/<key>, so a nugget with no type
            // skips the count while its entry is still written or removed.
            if (nugget.getClassificationType() == null) return;
            Helper.addToCount(org(context).child("nuggets").child(nugget.getClassificationType()).child(nugget.getKey())
                    .child("bookmarkCount"), delta);
        }
    }
}
