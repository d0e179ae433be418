/*
 * Streams the signed-in user's own nuggets from the primary organization's general nugget list and
 * turns them into feed items. getMyNuggets builds a query on
 * clientOrganizations/<org>/nuggets/general, keeps the rows whose "author" child equals the user's
 * uid, stores the query and its listener in fields, and attaches a persistent value listener.
 * Because the listener is persistent, the callback fires on the first load and again after every
 * later change. removeListener detaches whichever query and listener pair getMyNuggets stored
 * last.
 */
package com.renrirel.knownuggetssdk.nugget.data;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyNuggetsViewHelper {

    private Query q;
    private ValueEventListener listener;

    /**
     * onNuggetLoaded receives the whole filtered list on every change, and the list may be empty;
     * onNuggetFailed is called only when Firebase cancels the read.
     */
    public interface NuggetLoadCallback{
        void onNuggetLoaded(ArrayList<FeedListItem> feedListItems);
        void onNuggetFailed();
    }

    /**
     * Acts only after getMyNuggets has set both q and listener. Before that, a call does nothing.
     */
    public void removeListener(){
        if(q != null && listener != null) {
            q.removeEventListener(listener);
        }
    }

    public void getMyNuggets(Context context, NuggetLoadCallback nuggetLoadCallback){

        final String organizationId = UserUtils.getPrimaryOrgId(context);
        DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("nuggets")
                .child("general");
        Logger.logError("MyNuggetsViewHelper", "DBRef - getMyNuggets() : "+dbRef.toString());

        // Filters on the same "author" uid that createNuggetOffline writes; keepSynced keeps this
        // query's data mirrored in the local cache.
        q = dbRef.orderByChild("author").equalTo(Helper.getUser(context).getUid());
        q.keepSynced(true);

        listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<FeedListItem> feedListItems = new ArrayList<>();
                // A missing or empty node still produces one onNuggetLoaded call with an empty
                // list, so the caller gets an answer rather than silence.
                if(dataSnapshot.getValue() != null){
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        if(item.getValue() != null){
                            // Only map-valued children are converted to Nugget; a child holding a
                            // plain string or number is skipped.
                            if(item.getValue().getClass() == HashMap.class){
                                Nugget nugget = item.getValue(Nugget.class);
                                if (nugget != null) {
                                    nugget.setKey(item.getKey());
                                    // Only nuggets whose status is null are listed; any status
                                    // value keeps a nugget out of the list.
                                    if(nugget.getStatus() == null){
                                        FeedListItem feedListItem = new FeedListItem();
                                        feedListItem.setNugget(nugget);
                                        // The author comes from the in-memory user, then from the
                                        // shared-preferences copy. With neither, the item is still
                                        // added, without an author and without an authorName set
                                        // here. The name is the first and last name joined by one
                                        // space.
                                        if(Helper.currentUser != null){
                                            feedListItem.setAuthor(Helper.currentUser);
                                            nugget.setAuthorName(Helper.currentUser.getFirstName()+" "+Helper.currentUser.getLastName());
                                        } else if (Helper.getUserFromSharedPrefs(context) != null){
                                            feedListItem.setAuthor(Helper.getUserFromSharedPrefs(context));
                                            nugget.setAuthorName(Helper.getUserFromSharedPrefs(context).getFirstName()+" "+Helper.getUserFromSharedPrefs(context).getLastName());
                                        }
                                        feedListItems.add(feedListItem);
                                    }
                                }
                            }
                        }
                    }

                    // With a null callback the list is still built, then dropped.
                    if(nuggetLoadCallback == null)
                        return;

                    nuggetLoadCallback.onNuggetLoaded(feedListItems);

                } else {

                    if(nuggetLoadCallback == null)
                        return;

                    nuggetLoadCallback.onNuggetLoaded(feedListItems);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(nuggetLoadCallback != null){
                    nuggetLoadCallback.onNuggetFailed();
                }
            }
        };

        q.addValueEventListener(listener);
    }
}
