/*
 * Builds one effective Preferences object for a user from Firebase Realtime Database, under the
 * primary organization id. It reads that user's preferences node, then the organization's
 * preferences node, and combines the two field by field. Each public entry point chains the user
 * read into fetchOrganizationPreferences with Bolts continuations and completes its own
 * TaskCompletionSource. The user layer is carried into PreferencesData beside the organization
 * layer before merging. mergePreferences lets user values take precedence over organization values
 * and fills any missing or mistyped field with a hard-coded fallback. Every failure path
 * (cancellation, fault, missing data or a deserialization error) completes the returned task with
 * a null result rather than an error.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.PreferencesData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has only static methods and no fields; each read creates its own database reference and
 * listener.
 */
public class PreferencesMirrorHelper {

    /**
     * Resolves with the merged preferences of the signed-in user, or null. Callers must check for
     * null, because this method never faults or cancels the returned task.
     */
    public static Task<Preferences> getPreferences(Context ctx) {

        // Completed once, by whichever continuation ends the chain: after the user read if that
        // read fails, otherwise after the organization read.
        final TaskCompletionSource<Preferences> tcs = new TaskCompletionSource<>();

        fetchCurrentUserPreferences(ctx).continueWith(
                new Continuation<Preferences, Object>() {
                    @Override
                    public Object then(Task<Preferences> task) {

                        // A cancelled or faulted user read ends the chain here with null, and the
                        // organization read is not attempted.
                        if (task.isCancelled()) {
                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderUser() cancelled");
                            tcs.setResult(null);
                        } else if (task.isFaulted()) {
                            tcs.setResult(null);
                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderUser() faulted " + task.getError().getMessage());
                        } else {
                            // When user preferences exist, the organization read carries them
                            // along in PreferencesData so both layers reach the merge together.
                            if (task.getResult() != null) {
                                fetchOrganizationPreferences(ctx, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                                    @Override
                                    public Object then(Task<PreferencesData> task) {
                                        if (task.isCancelled()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() cancelled");
                                        } else if (task.isFaulted()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() faulted");
                                        } else {
                                            if (task.getResult() != null) {
                                                PreferencesData preferencesData = task.getResult();
                                                // Organization values go in as the first argument
                                                // and user values as the second. Because
                                                // pickPreference prefers the second argument, a
                                                // field set by the user beats the organization's
                                                // value.
                                                Preferences mergedPreferences = mergePreferences(preferencesData.getOrgPrefs(), preferencesData.getUserPrefs());
                                                tcs.setResult(mergedPreferences);
                                            } else {
                                                tcs.setResult(null);
                                                Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() is null");
                                            }
                                        }

                                        return null;
                                    }
                                });
                            } else {
                                // There are no stored user preferences, so task.getResult() is
                                // null here. The PreferencesData therefore carries a null user
                                // layer, which this branch does not use.
                                fetchOrganizationPreferences(ctx, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                                    @Override
                                    public Object then(Task<PreferencesData> task) {
                                        if (task.isCancelled()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() cancelled");
                                        } else if (task.isFaulted()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() faulted");
                                        } else {
                                            if (task.getResult() != null) {
                                                PreferencesData preferencesData = task.getResult();
                                                // An empty Preferences replaces the missing user
                                                // layer because mergePreferences returns null when
                                                // either argument is null. With it, fields left
                                                // unset in the new object take the organization
                                                // value or the fallback.
                                                Preferences defaultPreferences = new Preferences();
                                                Preferences mergedPreferences = mergePreferences(preferencesData.getOrgPrefs(), defaultPreferences);
                                                tcs.setResult(mergedPreferences);
                                            } else {
                                                tcs.setResult(null);
                                                Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() is null");
                                            }
                                        }

                                        return null;
                                    }
                                });
                            }
                        }

                        return null;
                    }
                });

        return tcs.getTask();
    }

    /**
     * Same chain as getPreferences, but the user node is chosen by the given userID instead of the
     * signed-in user's uid.
     */
    public static Task<Preferences> getPreferencesForUser(Context ctx, String userID) {

        final TaskCompletionSource<Preferences> tcs = new TaskCompletionSource<>();

        fetchUserPreferences(ctx, userID).continueWith(
                new Continuation<Preferences, Object>() {
                    @Override
                    public Object then(Task<Preferences> task) {

                        if (task.isCancelled()) {
                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderUser() cancelled");
                            tcs.setResult(null);
                        } else if (task.isFaulted()) {
                            tcs.setResult(null);
                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderUser() faulted " + task.getError().getMessage());
                        } else {
                            if (task.getResult() != null) {
                                fetchOrganizationPreferences(ctx, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                                    @Override
                                    public Object then(Task<PreferencesData> task) {
                                        if (task.isCancelled()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() cancelled");
                                        } else if (task.isFaulted()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() faulted");
                                        } else {
                                            if (task.getResult() != null) {
                                                PreferencesData preferencesData = task.getResult();
                                                Preferences mergedPreferences = mergePreferences(preferencesData.getOrgPrefs(), preferencesData.getUserPrefs());
                                                tcs.setResult(mergedPreferences);
                                            } else {
                                                tcs.setResult(null);
                                                Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() is null");
                                            }
                                        }

                                        return null;
                                    }
                                });
                            } else {
                                fetchOrganizationPreferences(ctx, task.getResult()).continueWith(new Continuation<PreferencesData, Object>() {
                                    @Override
                                    public Object then(Task<PreferencesData> task) {
                                        if (task.isCancelled()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() cancelled");
                                        } else if (task.isFaulted()) {
                                            tcs.setResult(null);
                                            Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() faulted");
                                        } else {
                                            if (task.getResult() != null) {
                                                PreferencesData preferencesData = task.getResult();
                                                // As in getPreferences, an empty Preferences
                                                // replaces the absent user layer so the merge does
                                                // not collapse to null.
                                                Preferences defaultPreferences = new Preferences();
                                                Preferences mergedPreferences = mergePreferences(preferencesData.getOrgPrefs(), defaultPreferences);
                                                tcs.setResult(mergedPreferences);
                                            } else {
                                                tcs.setResult(null);
                                                Logger.logError("PreferencesMirrorHelper", "getPreferencesUnderOrganization() is null");
                                            }
                                        }

                                        return null;
                                    }
                                });
                            }
                        }

                        return null;
                    }
                });

        return tcs.getTask();
    }

    /**
     * Reads clientOrganizations/<primary org id>/users/<signed-in uid>/preferences once and
     * resolves with it deserialized as Preferences. It resolves null when the node is absent,
     * cannot be mapped, or the read is cancelled.
     */
    private static Task<Preferences> fetchCurrentUserPreferences(Context ctx) {

        final TaskCompletionSource<Preferences> tcs = new TaskCompletionSource<>();

        String primaryOrgID = UserUtils.getPrimaryOrgId(ctx);
        final DatabaseReference mDataRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(ctx)).getReference()
                .child("clientOrganizations").child(primaryOrgID).child("users").child(Helper.getUser(ctx).getUid()).child("preferences");
        // keepSynced(true) keeps this path synced into the local cache, so later reads of it can
        // be answered from the local copy.
        mDataRef.keepSynced(true);

        ValueEventListener checkUserPrefListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The listener removes itself on its first callback, which turns a continuous
                // listener into a single read. Without this, a later change would call setResult
                // again on an already completed source, and Bolts rejects that with an exception.
                mDataRef.removeEventListener(this);

                if (dataSnapshot.getValue() != null) {
                    try {
                        final Preferences preferences = dataSnapshot.getValue(Preferences.class);
                        tcs.setResult(preferences);
                    } catch (Exception e) {
                        tcs.setResult(null);
                    }
                } else {
                    tcs.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation resolves null just like missing data, so callers cannot tell the
                // two cases apart.
                tcs.setResult(null);
            }
        };
        mDataRef.addValueEventListener(checkUserPrefListener);

        return tcs.getTask();
    }

    /**
     * Reads clientOrganizations/<primary org id>/details/preferences once and pairs it with the
     * userPreferences passed in, which may be null. An absent organization node resolves null, so
     * the whole chain yields null even when the user has preferences of their own.
     */
    private static Task<PreferencesData> fetchOrganizationPreferences(Context ctx, final Preferences userPreferences) {

        final TaskCompletionSource<PreferencesData> tcs = new TaskCompletionSource<>();

        String primaryOrgID = UserUtils.getPrimaryOrgId(ctx);
        final DatabaseReference mDataRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(ctx)).getReference()
                .child("clientOrganizations").child(primaryOrgID).child("details").child("preferences");
        mDataRef.keepSynced(true);

        ValueEventListener checkOrgPrefListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mDataRef.removeEventListener(this);

                if (dataSnapshot.getValue() != null) {
                    try {
                        final Preferences orgPrefs = dataSnapshot.getValue(Preferences.class);

                        // Both layers travel together in PreferencesData to the continuation that
                        // merges them.
                        final PreferencesData preferencesData = new PreferencesData();
                        preferencesData.setOrgPrefs(orgPrefs);
                        preferencesData.setUserPrefs(userPreferences);

                        tcs.setResult(preferencesData);
                    } catch (Exception e) {
                        tcs.setResult(null);
                    }
                } else {
                    tcs.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.setResult(null);
            }
        };
        mDataRef.addValueEventListener(checkOrgPrefListener);

        return tcs.getTask();
    }

    /**
     * Same single read and self-removing listener as fetchCurrentUserPreferences, but with the
     * user node chosen by userID.
     */
    private static Task<Preferences> fetchUserPreferences(Context ctx, String userID) {

        final TaskCompletionSource<Preferences> tcs = new TaskCompletionSource<>();

        String primaryOrgID = UserUtils.getPrimaryOrgId(ctx);
        final DatabaseReference mDataRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(ctx)).getReference()
                .child("clientOrganizations").child(primaryOrgID).child("users").child(userID).child("preferences");
        mDataRef.keepSynced(true);

        ValueEventListener checkUserPrefListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mDataRef.removeEventListener(this);

                if (dataSnapshot.getValue() != null) {
                    try {
                        final Preferences preferences = dataSnapshot.getValue(Preferences.class);
                        tcs.setResult(preferences);
                    } catch (Exception e) {
                        tcs.setResult(null);
                    }
                } else {
                    tcs.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.setResult(null);
            }
        };
        mDataRef.addValueEventListener(checkUserPrefListener);

        return tcs.getTask();
    }

    /**
     * Builds a new Preferences field by field and only reads from its two arguments. The values
     * pickPreference and pickMap return are set as they are, not copied. Either argument being
     * null makes the result null, which is why callers pass an empty Preferences when there is no
     * user layer.
     */
    public static Preferences mergePreferences(Preferences overridePrefs, Preferences defaultPrefs) {

        if (overridePrefs == null || defaultPrefs == null) {
            return null;
        }

        Preferences finalPrefs = new Preferences();

        // Each flag takes the defaultPrefs value, else the overridePrefs value, else false. The
        // cast unboxes a Boolean that cannot be null, because pickPreference returns either a
        // Boolean value or the Boolean fallback.
        finalPrefs.setIsAutoPlayVideo((boolean) pickPreference(overridePrefs.getIsAutoPlayVideo(), defaultPrefs.getIsAutoPlayVideo(), false));
        finalPrefs.setIsBeaconEnabled((boolean) pickPreference(overridePrefs.getIsBeaconEnabled(), defaultPrefs.getIsBeaconEnabled(), false));
        finalPrefs.setIsBeaconClockOutEnabled((boolean) pickPreference(overridePrefs.getIsBeaconClockOutEnabled(), defaultPrefs.getIsBeaconClockOutEnabled(), false));
        finalPrefs.setIsBeaconLive((boolean) pickPreference(overridePrefs.getIsBeaconLive(), defaultPrefs.getIsBeaconLive(), false));
        finalPrefs.setIsBeaconNearby((boolean) pickPreference(overridePrefs.getIsBeaconNearby(), defaultPrefs.getIsBeaconNearby(), false));
        finalPrefs.setIsContentCreation((boolean) pickPreference(overridePrefs.getIsContentCreation(), defaultPrefs.getIsContentCreation(), false));
        finalPrefs.setIsDevOptCheckReq((boolean) pickPreference(overridePrefs.getIsDevOptCheckReq(), defaultPrefs.getIsDevOptCheckReq(), false));
        finalPrefs.setIsFetchDeviceTime((boolean) pickPreference(overridePrefs.getIsFetchDeviceTime(), defaultPrefs.getIsFetchDeviceTime(), false));
        finalPrefs.setIsHideTimeAddress((boolean) pickPreference(overridePrefs.getIsHideTimeAddress(), defaultPrefs.getIsHideTimeAddress(), false));
        finalPrefs.setIsIssueReport((boolean) pickPreference(overridePrefs.getIsIssueReport(), defaultPrefs.getIsIssueReport(), false));
        finalPrefs.setIsKiosk((boolean) pickPreference(overridePrefs.getIsKiosk(), defaultPrefs.getIsKiosk(), false));
        finalPrefs.setIsLogReq((boolean) pickPreference(overridePrefs.getIsLogReq(), defaultPrefs.getIsLogReq(), false));
        finalPrefs.setIsMultiCheckin((boolean) pickPreference(overridePrefs.getIsMultiCheckin(), defaultPrefs.getIsMultiCheckin(), false));
        finalPrefs.setIsNewMsgCreate((boolean) pickPreference(overridePrefs.getIsNewMsgCreate(), defaultPrefs.getIsNewMsgCreate(), false));
        finalPrefs.setIsNewTaskCreate((boolean) pickPreference(overridePrefs.getIsNewTaskCreate(), defaultPrefs.getIsNewTaskCreate(), false));
        finalPrefs.setIsSpecialField((boolean) pickPreference(overridePrefs.getIsSpecialField(), defaultPrefs.getIsSpecialField(), false));
        finalPrefs.setIsSubmitForm((boolean) pickPreference(overridePrefs.getIsSubmitForm(), defaultPrefs.getIsSubmitForm(), false));
        finalPrefs.setIsNewShift((boolean) pickPreference(overridePrefs.getIsNewShift(), defaultPrefs.getIsNewShift(), false));

        finalPrefs.setIsLeaderboard((boolean) pickPreference(overridePrefs.getIsLeaderboard(), defaultPrefs.getIsLeaderboard(), false));
        finalPrefs.setIsBeaconOptional((boolean) pickPreference(overridePrefs.getIsBeaconOptional(), defaultPrefs.getIsBeaconOptional(), false));
        finalPrefs.setIsVerifyUserInLocation((boolean) pickPreference(overridePrefs.getIsVerifyUserInLocation(), defaultPrefs.getIsVerifyUserInLocation(), false));
        finalPrefs.setIsVerifyUserOutLocation((boolean) pickPreference(overridePrefs.getIsVerifyUserOutLocation(), defaultPrefs.getIsVerifyUserOutLocation(), false));
        finalPrefs.setIsQRAttendance((boolean) pickPreference(overridePrefs.getIsQRAttendance(), defaultPrefs.getIsQRAttendance(), false));
        finalPrefs.setIsSafeEntry((boolean) pickPreference(overridePrefs.getIsSafeEntry(), defaultPrefs.getIsSafeEntry(), false));
        finalPrefs.setIsMSNavEnabled((boolean) pickPreference(overridePrefs.getIsMSNavEnabled(), defaultPrefs.getIsMSNavEnabled(), false));
        finalPrefs.setIsAllShift((boolean) pickPreference(overridePrefs.getIsAllShift(), defaultPrefs.getIsAllShift(), false));
        // This is the one flag in this block whose fallback is true, so draft forms stay enabled
        // when neither layer sets the flag.
        finalPrefs.setIsDraftForm((boolean) pickPreference(overridePrefs.getIsDraftForm(), defaultPrefs.getIsDraftForm(), true));

        finalPrefs.setIsOpenShift((boolean) pickPreference(overridePrefs.getIsOpenShift(), defaultPrefs.getIsOpenShift(), false));
        finalPrefs.setHideShiftAttendance((boolean) pickPreference(overridePrefs.getHideShiftAttendance(), defaultPrefs.getHideShiftAttendance(), false));
        finalPrefs.setIsDropShiftEnabled((boolean) pickPreference(overridePrefs.getIsDropShiftEnabled(), defaultPrefs.getIsDropShiftEnabled(), false));

        // Fallback beacon timer with scanningFrequencyInSec 60, scanningTimeInSec 10 and
        // timeOutInSec 10, stored as boxed Integer values. It is used only when the chosen map is
        // missing or is not a HashMap.
        HashMap<String, Object> defaultBeaconPref = new HashMap<>();
        defaultBeaconPref.put("scanningFrequencyInSec", 60);
        defaultBeaconPref.put("scanningTimeInSec", 10);
        defaultBeaconPref.put("timeOutInSec", 10);

        // pickMap is needed because pickPreference has no HashMap case and would always return its
        // fallback for a map.
        finalPrefs.setBeaconLiveTimer((HashMap<String, Object>) pickMap(overridePrefs.getBeaconLiveTimer(), defaultPrefs.getBeaconLiveTimer(), defaultBeaconPref));

        // Strings fall back to "en", "default" or the empty string. A value of another type also
        // yields the fallback: for example, a number in the user layer's prefLang gives "en" even
        // if the organization layer holds a valid string.
        finalPrefs.setPrefLang((String) pickPreference(overridePrefs.getPrefLang(), defaultPrefs.getPrefLang(), "en"));
        finalPrefs.setSelfieConfig((String) pickPreference(overridePrefs.getSelfieConfig(), defaultPrefs.getSelfieConfig(), "default"));
        finalPrefs.setMLConfig((String) pickPreference(overridePrefs.getMLConfig(), defaultPrefs.getMLConfig(), ""));
        finalPrefs.setTimeSpecialFieldPlaceholder((String) pickPreference(overridePrefs.getTimeSpecialFieldPlaceholder(), defaultPrefs.getTimeSpecialFieldPlaceholder(), ""));

        // The same defaultTab list object goes to both tab setters, so when both fall back they
        // share one list.
        ArrayList<String> defaultTab = new ArrayList<>();
        defaultTab.add("feed");
        finalPrefs.setBottomTabAndroid((ArrayList<String>) pickPreference(overridePrefs.getBottomTabAndroid(), defaultPrefs.getBottomTabAndroid(), defaultTab));
        finalPrefs.setAppBottomTab((ArrayList<String>) pickPreference(overridePrefs.getAppBottomTab(), defaultPrefs.getAppBottomTab(), defaultTab));
        finalPrefs.setMoreTabConfig((HashMap<String, Object>) pickMap(overridePrefs.getMoreTabConfig(), defaultPrefs.getMoreTabConfig(), new HashMap<>()));

        // A Long setting is kept only when the chosen value is a Long; otherwise it becomes 6L for
        // the deadline buffer and -1L for the beacon org id. The (long) cast unboxes a non-null
        // Long.
        finalPrefs.setTaskDeadlineBuffer((long) pickPreference(overridePrefs.getTaskDeadlineBuffer(), defaultPrefs.getTaskDeadlineBuffer(), 6L));
        finalPrefs.setBeaconOrgID((long) pickPreference(overridePrefs.getBeaconOrgID(), defaultPrefs.getBeaconOrgID(), -1L));

        return finalPrefs;
    }

    // The second value wins over the first; the fallback is used when neither is set or the type does not match
    private static Object pickPreference(Object overrideObject, Object defaultObject, Object fallbackObject) {

        Object returnObject;

        // The value is chosen before any type check. A mistyped value in defaultObject therefore
        // yields the fallback even when overrideObject holds a value of the right type.
        if (defaultObject != null) {
            returnObject = defaultObject;
        } else if (overrideObject != null) {
            returnObject = overrideObject;
        } else {
            returnObject = fallbackObject;
        }

        // The runtime type of the fallback decides which type is accepted: String, Boolean,
        // ArrayList or Long. With any other fallback type, the fallback itself is returned.
        if (fallbackObject instanceof String) {
            if (returnObject instanceof String) {
                return (String) returnObject;
            } else {
                return fallbackObject;
            }
        } else if (fallbackObject instanceof Boolean) {
            if (returnObject instanceof Boolean) {
                return (Boolean) returnObject;
            } else {
                return fallbackObject;
            }
        } else if (fallbackObject instanceof ArrayList) {
            // Only the container type is checked, not the element type, so the cast to
            // ArrayList<String> is unchecked.
            if (returnObject instanceof ArrayList) {
                return (ArrayList<String>) returnObject;
            } else {
                return fallbackObject;
            }
        } else if (fallbackObject instanceof Long && returnObject instanceof Long) {
            return (Long) returnObject;
        }

        return fallbackObject;
    }

    /**
     * Uses the same selection order as pickPreference and accepts the chosen value only when both
     * it and the fallback are HashMaps. For example, a null defaultObject and a HashMap
     * overrideObject return the overrideObject map.
     */
    private static Object pickMap(Object overrideObject, Object defaultObject, Object fallbackObject) {

        Object returnObject;

        if (defaultObject != null) {
            returnObject = defaultObject;
        } else if (overrideObject != null) {
            returnObject = overrideObject;
        } else {
            returnObject = fallbackObject;
        }

        if (fallbackObject instanceof HashMap) {
            if (returnObject instanceof HashMap) {
                return (HashMap) returnObject;
            } else {
                return fallbackObject;
            }
        }

        return fallbackObject;
    }
}
