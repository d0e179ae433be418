/*
 * Reads the signed-in user's record under the primary organization in Firebase Realtime Database
 * and passes its nearby settings to the attached presenter. getNearbyTimer does nothing without a
 * presenter. Otherwise it keeps the path synced and listens for a single value. It calls
 * onNearbyTimerSuccess when the record has a non-null nearby section. It calls onNearbyTimerFailed
 * when the read is cancelled, the record is absent, the section is null or parsing throws. Every
 * callback checks the presenter again, so detaching before the result arrives means nothing is
 * reported.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.NearBy;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconNearbyModelContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListPresenterContract;

public class BeaconNearbyModel implements BeaconNearbyModelContract {

    /**
     * Package-private; read through getPresenter, so each callback sees the presenter attached
     * when it runs rather than when the request was made.
     */
    BeaconUserListPresenterContract presenter;


    private BeaconUserListPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(BeaconUserListPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void detachPresenter() {
        this.presenter = null;
    }

    @Override
    public void getNearbyTimer(final Context context) {

        if(getPresenter() == null){
            return;
        }

        final String primaryOrgId = UserUtils.getPrimaryOrgId(context);

       // Path: clientOrganizations, then the primary org id, then users, then the current user's
       // uid, on the database of the SDK's app instance.
       final DatabaseReference ref = FirebaseDatabase.getInstance(
               KnowNuggetsSDK.getInstance().getAppInstance(context)
       )
               .getReference()
               .child("clientOrganizations")
               .child(primaryOrgId)
               .child("users")
               .child(Helper.getUser(context).getUid());

       // Asks Firebase to keep this path synced locally; removing the listener below does not turn
       // that off.
       ref.keepSynced(true);

       ref.addValueEventListener(new ValueEventListener() {
           @Override
           public void onCancelled(DatabaseError databaseError) {
               if(getPresenter()!=null){
                   getPresenter().onNearbyTimerFailed();
               }
           }

           @Override
           public void onDataChange(DataSnapshot dataSnapshot) {
               // The listener removes itself on its first value, which turns this into a one-time
               // read.
               ref.removeEventListener(this);
               if(dataSnapshot.getValue()!=null){


                   try {
                       // Any exception while mapping the snapshot to User or reading its nearby
                       // section is caught below and reported as a failure.
                       User user = dataSnapshot.getValue(User.class);

                       NearBy nearBy = user.getNearBy();

                       if(getPresenter()!=null){
                           if(nearBy == null){
                               getPresenter().onNearbyTimerFailed();
                           }else{
                                getPresenter().onNearbyTimerSuccess(user.getNearBy());
                           }

                       }
                   }catch (Exception e){
                       if(getPresenter()!=null){
                           getPresenter().onNearbyTimerFailed();
                       }
                       e.printStackTrace();
                   }



               }else if(getPresenter()!=null){
                   getPresenter().onNearbyTimerFailed();
               }
           }
       });


    }
}
