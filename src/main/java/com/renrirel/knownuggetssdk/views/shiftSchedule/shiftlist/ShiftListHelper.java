/*
 * Reads one shift-day record from the Firebase Realtime Database once and hands it back as a bolts
 * Task. getLastCheckInShift builds the path from the user's primary organisation plus the two
 * given keys, then registers a single-value listener. The callback completes the task with an
 * error on cancellation or a parse failure, and with null when nothing is stored. Otherwise the
 * result is a ShiftListItem filled field by field from the raw map.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist;

import android.content.Context;
import android.util.Log;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.HashMap;

public class ShiftListHelper {


    /**
     * The returned task completes only when the listener fires. organisationId is used as the key
     * under days, while the organisation segment itself comes from the stored primary org id.
     */
    public static Task<ShiftListItem> getLastCheckInShift(final Context context, String organisationId, String claimedKey) {
        final TaskCompletionSource<ShiftListItem> taskSource = new TaskCompletionSource<>();
        String orgId = UserUtils.getPrimaryOrgId(context);
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(orgId).child("shifts")
                .child("days").child(organisationId).child(claimedKey);
        // keepSynced keeps this location mirrored in the local cache, so later single reads can be
        // answered from local data.
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                taskSource.trySetError(error.toException());
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Only non-null data is parsed. Without data, taskSource receives a null result.
                if (snapshot.getValue() != null) {
                    try {

                        // A snapshot holding child nodes is cast to HashMap. A scalar or list
                        // value fails the cast, and the task ends with that error.
                        HashMap<String, Object> shiftDayData = (HashMap<String, Object>) snapshot.getValue();

                        Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + shiftDayData.get("shiftDay"));

                        // Mandatory fields are cast directly, so a wrong type fails the whole
                        // parse. durationMin, events, availableSlots and the raw map are each
                        // wrapped separately, so a mismatch there is only logged and that field is
                        // left unset.
                        ShiftListItem shiftListItem = new ShiftListItem();
                        shiftListItem.setKey(snapshot.getKey());
                        shiftListItem.setAuthorId((String) shiftDayData.get("authorId"));
                        shiftListItem.setAuthorName((String) shiftDayData.get("authorName"));
                        shiftListItem.setCreatedAt(((Long) shiftDayData.get("createdAt")));
                        shiftListItem.setDate(((Long) shiftDayData.get("date")));
                        try {
                            shiftListItem.setDurationMin((Long)shiftDayData.get("durationMin"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            shiftListItem.setEvents((HashMap) shiftDayData.get("events"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            shiftListItem.setAvailableSlots((Long)shiftDayData.get("availableSlots"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            shiftListItem.setShiftMap(shiftDayData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shiftListItem.setEndTime((Long) shiftDayData.get("endTime"));
                        shiftListItem.setLocation((String) shiftDayData.get("location"));
                        shiftListItem.setLocationId((String) shiftDayData.get("locationId"));
                        shiftListItem.setNotes((String) shiftDayData.get("notes"));
                        shiftListItem.setRole((String) shiftDayData.get("role"));
                        shiftListItem.setStartTime(((Long) shiftDayData.get("startTime")));

                        shiftListItem.setUserId((String) shiftDayData.get("userId"));

                        // shiftDay may be stored as text or as a number, and each goes to a
                        // different setter; any other type sets neither.
                        if(shiftDayData.get("shiftDay") instanceof String){
                            shiftListItem.setShiftDay((String) shiftDayData.get("shiftDay"));
                        }

                        if(shiftDayData.get("shiftDay") instanceof Long){
                            shiftListItem.setShiftDayLong(((Long) shiftDayData.get("shiftDay")));
                        }

                        // A missing or non-boolean isCheckedIn marks the item as a first clock-in
                        // instead of setting the checked-in flag.
                        if(shiftDayData.get("isCheckedIn") instanceof Boolean){
                            shiftListItem.setCheckedIn((Boolean) shiftDayData.get("isCheckedIn"));
                        } else {
                            shiftListItem.setFirstClockin(true);
                        }

                        taskSource.setResult(shiftListItem);


                    } catch (Exception e) {
                        e.printStackTrace();
                        taskSource.trySetError(e);
                    }
                } else {
                    taskSource.trySetResult(null);
                }
            }
        });

        return taskSource.getTask();
    }
}
