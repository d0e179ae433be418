package com.renrirel.knownuggetssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.listeners.AddressListener;
import com.renrirel.knownuggetssdk.geocode.ReverseGeocodeTask;
import com.renrirel.knownuggetssdk.intentService.LoggerService;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.CustomTokenResponse;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.modelClasses.newcontent.KnNewContent;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.AttendanceEventFetcher;
import com.renrirel.knownuggetssdk.modules.forms.FormReadTracker;
import com.renrirel.knownuggetssdk.analytics.geofence.GeofenceFetcher;
import com.renrirel.knownuggetssdk.utils.AppLog;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NotificationHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.beaconLiveTracking.BeaconLiveTrackingService;
import com.renrirel.knownuggetssdk.utils.LocationClient;
import com.renrirel.knownuggetssdk.utils.LocationClient.LastLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bolts.Continuation;

/**
 * All state is held in the one sharedInstance, so every field below is shared by all callers of
 * getInstance() in the process.
 */
public class KnowNuggetsSDK {

    //Main object
    @NonNull
    private final static KnowNuggetsSDK sharedInstance = new KnowNuggetsSDK();

    /**
     * The app used by getAppInstance(context) and getFirebaseApp(); it is null until
     * getAppInstance, initFirebase, getAppInstance_ or initializeFirebaseWithCredentials assigns
     * it, and getAppInstance(context) only builds a new one while it is still null.
     */
    private FirebaseApp firebaseApp = null;
    /**
     * Apps keyed by database key for the multi-database path; filled by getAppInstance_, initAllDb
     * and initializeFirebaseWithCredentials, read by getFirebaseApp(Context), and emptied by
     * clearAppInstance without unregistering the apps from Firebase.
     */
    private HashMap<String, FirebaseApp> appInstances = new HashMap<>();

    /**
     * Set at most once, when still null, because Firebase requires setPersistenceEnabled to be
     * called before any other use of a FirebaseDatabase instance and throws if it comes later.
     */
    private FirebaseDatabase firebaseDatabase;
    /**
     * Told about a signed-in user by the one-shot listener from createAuthListenerCallback; both
     * signOut overloads set it to null first so no sign-in is reported during sign-out.
     */
    private AuthListener authListener;
    /**
     * Sender id of the last credentials turned into FirebaseOptions; stays empty until one of the
     * app-building methods has run.
     */
    private String senderId = "";
    /**
     * Most recent reverse-geocode task started by requestLocation; cleanUp cancels it and sets it
     * back to null.
     */
    ReverseGeocodeTask locationTask;
    /**
     * Activity class used as the notification target in showSignedOutNotification, which shows
     * nothing while this is null.
     */
    private Class launcherClass;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Feature switches kept here and exposed only through their getters and setters; caching and
     * commenting start enabled, offline saving and related nuggets start disabled.
     */
    private boolean cachingAllowed = true;
    private boolean commentingAllowed = true;
    private boolean savingOfflineAllowed = false;
    private boolean canLoadRelatedNuggets = false;

    /**
     * Guards FrescoImageLoader.initFresco: every caller checks it and sets it right after the
     * first call, so later calls skip the initialisation.
     */
    boolean frescoInitialised = false;
    /**
     * Set by isUserAuthenticated after it calls loadScoobyConfig, so that method requests the
     * config only once per process; the call from continueWithSignIn does not check this flag.
     */
    private boolean scoobyConfigLoaded = false;


    /**
     * Wall-clock times in milliseconds; authRequestTime is set when a token is requested and
     * authResponseTime when the user node arrives, and their difference is logged as Auth_Diff on
     * success.
     */
    long authRequestTime = 0;
    long authResponseTime = 0;
    /**
     * One listener per feed type, so each can be detached from its own query; feedListener just
     * holds the listener built most recently.
     */
    private ValueEventListener generalListener, tasklistListener, feedListener, trainingListener, courseListener, notificationListener;
    private ValueEventListener newFormListener;
    /**
     * Queries paired with the listeners above; userFeedQuery is the last feed query built, and
     * removeFeedListener uses it only as a sign that some feed listener was set up.
     */
    private com.google.firebase.database.Query userFeedQuery, generalQuery, tasklistQuery, trainingQuery, courseQuery;
    private com.google.firebase.database.Query newFormQuery, notificationQuery;
    /**
     * Created lazily by getHelper and used to record every form seen by the forms listener.
     */
    private FormReadTracker helper;
    /**
     * Name of the FirebaseApp on the multi-database path and key into appInstances; loaded from
     * EncryptedPrefs under KN_CURRENT_DB_KEY when it is null or empty.
     */
    private String currentDbKey;


    /**
     * Private so that sharedInstance is the only instance.
     */
    private KnowNuggetsSDK() {

    }

    @NonNull
    public static KnowNuggetsSDK getInstance() {
        return sharedInstance;
    }

    /**
     * A method to check if firebase with name `name` is present or not
     *
     * @param mContext A context
     * @param name     The name of the firebase app
     * @return True if firebase with the name `name` exists else false.
     */
    public static boolean isFirebasePresent(@NonNull Context mContext, @NonNull String name) {
        // Calls getApps for each step; with no registered apps the loop body never runs and false
        // is returned. The name must match exactly, so "sdkName" does not match "SDKNAME".
        boolean isPresent = false;
        for (int i = 0; i < FirebaseApp.getApps(mContext).size(); i++) {
            if (FirebaseApp.getApps(mContext).size() > 0) {
                if (FirebaseApp.getApps(mContext).get(i).getName().equals(name)) {
                    isPresent = true;
                    break;
                }
            }
        }
        return isPresent;
    }

    /**
     * Writes six credential fields into the shared, unprefixed KN_SDK_PREFS file that
     * getCredentials(context) and getAppInstance(context) read back; the project id is not among
     * the saved values.
     */
    public static void saveCredentials(@NonNull Context mContext, @NonNull KNInstanceCredentials kNInstanceCredentials) {
        EncryptedPrefs.putString(mContext, KN_SDK_PREFS, KN_API_KEY, kNInstanceCredentials.getApiKey());
        EncryptedPrefs.putString(mContext, KN_SDK_PREFS, KN_APP_ID, kNInstanceCredentials.getAppId());
        EncryptedPrefs.putString(mContext, KN_SDK_PREFS, KN_STORAGE, kNInstanceCredentials.getStorageBucket());
        EncryptedPrefs.putString(mContext, KN_SDK_PREFS, KN_DB_URL, kNInstanceCredentials.getDatabaseUrl());
        EncryptedPrefs.putString(mContext, KN_SDK_PREFS, KN_SENDER_ID, kNInstanceCredentials.getSenderId());
        EncryptedPrefs.putString(mContext, KN_SDK_PREFS, KN_FB_NAME, kNInstanceCredentials.getFirebaseName());

    }


    /**
     * Writes the same six fields into a file named by the key, then repeats them unprefixed.
     * Example: dbKey "sdkName" writes to "sdkNameKN_SDK_PREFS" and then to "KN_SDK_PREFS", so both
     * getCredentials overloads see the latest set.
     */
    public static void saveCredentials(@NonNull Context mContext, @NonNull KNInstanceCredentials kNInstanceCredentials, @NonNull String dbKey) {
        EncryptedPrefs.putString(mContext, dbKey + KN_SDK_PREFS, KN_API_KEY, kNInstanceCredentials.getApiKey());
        EncryptedPrefs.putString(mContext, dbKey + KN_SDK_PREFS, KN_APP_ID, kNInstanceCredentials.getAppId());
        EncryptedPrefs.putString(mContext, dbKey + KN_SDK_PREFS, KN_STORAGE, kNInstanceCredentials.getStorageBucket());
        EncryptedPrefs.putString(mContext, dbKey + KN_SDK_PREFS, KN_DB_URL, kNInstanceCredentials.getDatabaseUrl());
        EncryptedPrefs.putString(mContext, dbKey + KN_SDK_PREFS, KN_SENDER_ID, kNInstanceCredentials.getSenderId());
        EncryptedPrefs.putString(mContext, dbKey + KN_SDK_PREFS, KN_FB_NAME, kNInstanceCredentials.getFirebaseName());
        saveCredentials(mContext, kNInstanceCredentials);
    }

    /**
     * Returns the registered app whose name equals currentDbKey, or null when currentDbKey is null
     * or no app has that name; lets callers reuse an app instead of having initializeApp reject a
     * name that is already taken.
     */
    private FirebaseApp findExistingApp(@NonNull Context mContext) {
        FirebaseApp instance = null;

        for (int i = 0; i < FirebaseApp.getApps(mContext).size(); i++) {
            if (currentDbKey != null && currentDbKey.equals(FirebaseApp.getApps(mContext).get(i).getName())) {
                instance = FirebaseApp.getInstance(currentDbKey);
                break;
            }
        }

        return instance;
    }

    /**
     * Uses the project id if given, else the first part of the storage bucket.
     */
    private String resolveProjectName(String storageBucket, String projectId) {
        // Example: projectId "" and storageBucket "demo-project.appspot.com" split on dots give
        // "demo-project"; a bucket with no dot is returned whole.
        if (projectId.isEmpty()) {
            return storageBucket.split("\\.")[0];
        }
        return projectId;
    }

    /**
     * Has no body, so callers simply continue; firebaseApp and appInstances keep whatever they
     * held before, which is null on a first run.
     */
    private void handleMissingCredentials(Context context) {
    }

    /**
     * Same one-time guard used elsewhere in this class, for hosts that want images ready before
     * any app is built.
     */
    public void initialiseFresco(@NonNull Context mContext) {
        if (!frescoInitialised) {
            FrescoImageLoader.initFresco(mContext);
            frescoInitialised = true;
        }
    }


    /**
     * fetches a nugget of the given classification type from DB
     */
    @NonNull
    private Task<Nugget> fetchNugget(final Context context, final long createdAt, final String nuggetKey, @NonNull final String classType) {
        // The source can be completed by three parties: the data listener, the cancel callback and
        // the 10 s timeout. Each one checks isComplete first, because a TaskCompletionSource
        // throws if its result is set twice.
        final TaskCompletionSource<Nugget> source = new TaskCompletionSource<>();
        if (nuggetKey != null && !nuggetKey.isEmpty()) {
            // The org id becomes a path segment, giving
            // clientOrganizations/{orgId}/nuggets/{classType}/{nuggetKey}.
            final String orgId = UserUtils.getPrimaryOrgId(context);

            final DatabaseReference ref =
                    FirebaseDatabase.getInstance(getInstance().getAppInstance(context))
                            .getReference()
                            .child("clientOrganizations")
                            .child(orgId)
                            .child("nuggets")
                            .child(classType)
                            .child(nuggetKey);
            // Keeps this path mirrored in the local cache, so a later read of the same nugget can
            // be answered while offline.
            ref.keepSynced(true);

            // The no-argument Handler binds to the calling thread's Looper, so this method must
            // run on a thread that has one, such as the main thread.
            final Handler handler = new Handler();

            final ValueEventListener nuggetListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A missing node arrives here with a null value and is ignored, so the timeout
                    // below fails the task with 561.
                    if (snapshot.getValue() != null) {
                        KNSDKException exception;
                        try {
                            // Mapping a value that does not fit Nugget throws DatabaseException;
                            // the catch below only prints it, the handler is not cleared, and the
                            // task is settled later by the 561 timeout.
                            final Nugget nugget = snapshot.getValue(Nugget.class);
                            if (nugget != null) {
                                // The node's key comes from the snapshot, so the returned nugget
                                // carries the same key the feed item pointed to.
                                nugget.setKey(snapshot.getKey());
                                if (EntityValidator.isValidNugget(nugget)) {
                                    if (!source.getTask().isComplete()) {
                                        // The feed item's createdAt replaces the nugget's own, so
                                        // the KnNewContent built in listenToUserFeed carries the
                                        // time the item entered the user's feed.
                                        nugget.setCreatedAt(createdAt);
                                        source.setResult(nugget);
                                    } else if (!source.getTask().isComplete()) {
                                        exception = new KNSDKException("No Top Nugget data.", 557);
                                        source.setException(exception);
                                    }
                                } else if (!source.getTask().isComplete()) {
                                    // A nugget that EntityValidator rejects is reported with the
                                    // same 557 code as missing data.
                                    exception = new KNSDKException("No Top Nugget data.", 557);
                                    source.setException(exception);
                                }
                            } else if (!source.getTask().isComplete()) {
                                exception = new KNSDKException("No Top Nugget data.", 557);
                                source.setException(exception);
                            }
                            // Cancels the pending timeout once an answer has been handled, so the
                            // runnable does not run later against an already completed task.
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read, for example one denied by database rules, fails with 558
                    // and also stops the timeout.
                    if (!source.getTask().isComplete()) {
                        source.setException(new KNSDKException("Failed to load Nugget.", 558));
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            };

            // A single-value listener fires at most once; the timeout still removes it in case it
            // never fired.
            ref.addListenerForSingleValueEvent(nuggetListener);

            // A nugget that doesn't answer in 10 s (one that is missing) fails with 561; an answer
            // removes this from the handler.
            handler.postDelayed(new java.lang.Runnable() {
                @Override
                public void run() {
                    if (!source.getTask().isComplete()) {
                        source.setException(new KNSDKException("Nugget fetch timed out.", 561));
                    }
                    // Removing the listener after a timeout stops a late answer from reaching a
                    // source that has already failed.
                    ref.removeEventListener(nuggetListener);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, 10000);

        } else {
            // A null or empty key fails at once with 567, and the returned task is already
            // complete.
            if (!source.getTask().isComplete()) {
                source.setException(new KNSDKException("Invalid nugget id.", 567));
            }
        }
        return source.getTask();
    }

    public FirebaseApp getAppInstance(final Context context) {
        // Runs only while firebaseApp is null, so later calls return the same app even if the
        // saved credentials change.
        if (firebaseApp == null) {
            KNInstanceCredentials kNInstanceCredentials = getCredentials(context);
            // Only the api key is checked here; the other fields are passed to the builder as they
            // were stored, empty strings included.
            if (kNInstanceCredentials != null && kNInstanceCredentials.getApiKey() != null && !kNInstanceCredentials.getApiKey().isEmpty()) {
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setDatabaseUrl(kNInstanceCredentials.getDatabaseUrl());
                builder.setApiKey(kNInstanceCredentials.getApiKey());
                builder.setApplicationId(kNInstanceCredentials.getAppId());
                builder.setGcmSenderId(kNInstanceCredentials.getSenderId());
                builder.setProjectId(resolveProjectName(kNInstanceCredentials.getStorageBucket(), kNInstanceCredentials.getProjectId()));
                builder.setStorageBucket(kNInstanceCredentials.getStorageBucket());

                FirebaseOptions options = builder.build();


                // Cached so getSenderId can answer without reading preferences again.
                senderId = kNInstanceCredentials.getSenderId();
                // Uses the same fixed name as initFirebase, which reuses a registered "sdkName"
                // app instead of creating a second one.
                firebaseApp = FirebaseApp.initializeApp(context, options, "sdkName");

                // getFirebaseApp() returns the field just assigned, so persistence is switched on
                // for this new app before anything else touches its database.
                if (firebaseDatabase == null) {
                    firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp());
                    firebaseDatabase.setPersistenceEnabled(true);

                }
            } else {
                // Without an api key no app is built and the method returns null unless
                // firebaseApp was set elsewhere.
                handleMissingCredentials(context);
            }
            if (firebaseApp != null) {
                // Firebase calls an AuthStateListener once right after it is registered and again
                // on every sign-in or sign-out, so a user who is already signed in is resolved at
                // once.
                firebaseAuth = FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp());
                authStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(
                            @android.support.annotation.NonNull FirebaseAuth firebaseAuth) {
                        String logMsg = "";
                        final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            Logger.logDebug(TAG, "SDK has user: " + firebaseUser.getUid());
                            // Each time the auth state shows a user, that uid is passed to
                            // Helper.resolve with the context captured when the app was built.
                            Helper.resolve(context, firebaseUser.getUid());
                            logMsg = "KnowNuggetsSDK/SDK has user: " + firebaseUser.getUid();

                        } else {
                            Logger.logDebug(TAG, "SDK missing user");
                            logMsg = "KnowNuggetsSDK/SDK missing user";
                        }
                        AppLog.log(logMsg);
                    }
                };
                firebaseAuth.addAuthStateListener(authStateListener);
            }

            // Initialises Fresco as part of the first app build; the check after this block covers
            // calls that find the app already built.
            if (!frescoInitialised) {
                FrescoImageLoader.initFresco(context);
                frescoInitialised = true;
            }

        }

        if (!frescoInitialised) {
            FrescoImageLoader.initFresco(context);
            frescoInitialised = true;
        }
        return firebaseApp;
    }

    public void initKNApp(final KNAppInit listener, Context context) {

        // Deleting coldStart/response is a write, so its success listener runs only once the
        // server acknowledges it; offline, the task stays pending and the listener gets no call
        // yet.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("coldStart")
                .child("response")
                .setValue(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listener.onSuccess();

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@android.support.annotation.NonNull Exception e) {
                        // Any failed write, such as one rejected by database rules, is reported to
                        // the caller as error 571.
                        KNError error = new KNError(571, "Failed to init app(cold start)");
                        listener.onFailure(error);
                    }
                });
    }

    @Nullable
    public String getSenderId() {
        return senderId;
    }

    /**
     * creates the SDK's FirebaseApp instance from the given credentials if not already created
     *
     * @param context used to create the FirebaseApp instance
     */
    public void initKNSDK(@NonNull Context context, @NonNull KNInstanceCredentials knInstanceCredentials) {
        // Does nothing when firebaseApp is already set, even if these credentials differ from the
        // ones it was built with.
        getAppInstance(context, knInstanceCredentials);
    }

    public FirebaseApp getAppInstance(Context context, KNInstanceCredentials credentials) {
        // No comparison with the given credentials is made; an existing app is returned as it is.
        if (firebaseApp == null) {
            initFirebase(context, credentials);
        }
        return firebaseApp;
    }

    /**
     * Initializes the SDK's {@link FirebaseApp} from the given credentials.
     *
     * @param mContext    An android{@link Context}
     * @param credentials KNInstanceCredentials needed to create the FirebaseApp instance
     */
    private void initFirebase(Context mContext, @NonNull KNInstanceCredentials credentials) {
        if (credentials != null) {
            // All four of api key, database url, app id and storage bucket must be non-empty;
            // sender id and project id are not set on these options.
            if (credentials.getApiKey() != null && !credentials.getApiKey().isEmpty() &&
                    credentials.getDatabaseUrl() != null && !credentials.getDatabaseUrl().isEmpty() &&
                    credentials.getAppId() != null && !credentials.getAppId().isEmpty() &&
                    credentials.getStorageBucket() != null && !credentials.getStorageBucket().isEmpty()) {

                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setDatabaseUrl(credentials.getDatabaseUrl());
                builder.setApiKey(credentials.getApiKey());
                builder.setApplicationId(credentials.getAppId());
                builder.setStorageBucket(credentials.getStorageBucket());

                FirebaseOptions options = builder.build();

                // An "sdkName" app that is already registered, for example one built by
                // getAppInstance(context) in the same process, is reused, since initializeApp
                // rejects a name that is already taken.
                boolean persistApp = false;
                for (int i = 0; i < FirebaseApp.getApps(mContext).size(); i++) {
                    if (FirebaseApp.getApps(mContext).get(i).getName().equalsIgnoreCase("sdkName")) {
                        persistApp = true;
                        break;
                    }
                }
                if (persistApp) {
                    firebaseApp = FirebaseApp.getInstance("sdkName");

                } else {
                    firebaseApp = FirebaseApp.initializeApp(mContext, options, "sdkName");

                }
                // Saving under "sdkNameKN_SDK_PREFS" and under the unprefixed file lets
                // getAppInstance(context) rebuild the app from preferences on a later launch.
                credentials.setFirebaseName("sdkName");
                saveCredentials(mContext, credentials, credentials.getFirebaseName());
                // Guarded like getAppInstance, because persistence can only be enabled before the
                // database instance is first used.
                if (firebaseDatabase == null) {
                    firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
                    firebaseDatabase.setPersistenceEnabled(true);

                }


            } else {
                // Callers must pass complete credentials; a missing or empty field ends in an
                // IllegalArgumentException rather than a silent skip.
                throw new IllegalArgumentException("Incorrect KNCredentials.");
            }
        } else {
            throw new IllegalArgumentException("KNInstanceCredentials cannot be null.");
        }
    }

    @Nullable
    public Class getLauncherClass() {
        return launcherClass;
    }

    /**
     * Must be set before a project check-out can show its signed-out notification.
     */
    public void setLauncherClass(@NonNull Class launcherClass) {
        this.launcherClass = launcherClass;
    }

    public boolean isAuthenticated(Context context) {
        // Builds the app from saved credentials if needed; a signed-in user also has their uid
        // passed to Helper.resolve before true is returned.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance(getInstance().getAppInstance(context)).getCurrentUser();
        if (firebaseUser == null) {
            return false;
        } else {
            Helper.resolve(context, firebaseUser.getUid());
            return true;
        }
    }

    public boolean isUserAuthenticated(final Context context, KNInstanceCredentials credentials) {
        // Unlike isAuthenticated, the app is built from the given credentials through
        // initFirebase, so incomplete credentials throw here when no app exists yet.
        if (!frescoInitialised) {
            FrescoImageLoader.initFresco(context);
            frescoInitialised = true;
        }
        FirebaseUser firebaseUser = FirebaseAuth.getInstance(getInstance().getAppInstance(context, credentials)).getCurrentUser();
        if (firebaseUser == null) {
            return false;
        } else {
            // The scooby config is requested only the first time a signed-in user is found by this
            // method.
            if (!scoobyConfigLoaded) {
                loadScoobyConfig(context);
                scoobyConfigLoaded = true;

            }
            Helper.resolve(context, firebaseUser.getUid());
            return true;
        }
    }

    public void setCommentingAllowed(boolean commentingAllowed) {
        this.commentingAllowed = commentingAllowed;
    }

    public boolean isCommentingAllowed() {
        return commentingAllowed;
    }

    public boolean isSavingOfflineAllowed() {
        return savingOfflineAllowed;
    }

    public void setSavingOfflineAllowed(boolean savingOfflineAllowed) {
        this.savingOfflineAllowed = savingOfflineAllowed;
    }

    public boolean isCachingAllowed() {
        return cachingAllowed;
    }

    public void setCachingAllowed(boolean cachingAllowed) {
        this.cachingAllowed = cachingAllowed;
    }

    /**
     * Returns the field as it is and builds nothing, so it is null until an app has been created.
     */
    public FirebaseApp getFirebaseApp() {
        return firebaseApp;
    }

    public FirebaseApp getFirebaseApp(Context context) {
        // A null or empty key is reloaded from preferences first. Example: with "orgA" stored,
        // this returns appInstances.get("orgA"), which is null unless an app was registered under
        // that key.
        if (currentDbKey == null || currentDbKey.isEmpty()) {
            currentDbKey = EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_CURRENT_DB_KEY, "");
        }
        return appInstances.get(currentDbKey);

    }

    public void clearAppInstance() {
        // Only the map is emptied; firebaseApp, currentDbKey and the apps registered with Firebase
        // stay, so getAppInstance_ later finds them through findExistingApp.
        if (appInstances != null) {
            appInstances.clear();
        }
    }


    public FirebaseApp getAppInstance_(final Context context) {
        // HashMap accepts a null key, so a first call with currentDbKey still null reads null here
        // and rebuilds.
        if (appInstances.get(currentDbKey) == null) {
            currentDbKey = EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_CURRENT_DB_KEY, "");
            Log.d("sharedPref", "gettingKey");
            // Reads the key-prefixed file, e.g. "orgAKN_SDK_PREFS" for key "orgA", which
            // saveCredentials(context, credentials, dbKey) wrote.
            KNInstanceCredentials kNInstanceCredentials = getCredentials(context, currentDbKey);
            if (kNInstanceCredentials != null && kNInstanceCredentials.getApiKey() != null && !kNInstanceCredentials.getApiKey().isEmpty()) {
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setDatabaseUrl(kNInstanceCredentials.getDatabaseUrl());
                builder.setApiKey(kNInstanceCredentials.getApiKey());
                builder.setApplicationId(kNInstanceCredentials.getAppId());
                builder.setGcmSenderId(kNInstanceCredentials.getSenderId());
                builder.setProjectId(resolveProjectName(kNInstanceCredentials.getStorageBucket(), kNInstanceCredentials.getProjectId()));
                builder.setStorageBucket(kNInstanceCredentials.getStorageBucket());

                FirebaseOptions options = builder.build();
                senderId = kNInstanceCredentials.getSenderId();

                // Reusing an app with the same name avoids the exception initializeApp throws for
                // a duplicate name, for example after clearAppInstance emptied the map.
                firebaseApp = findExistingApp(context);
                if (firebaseApp == null) {
                    firebaseApp = FirebaseApp.initializeApp(context, options, currentDbKey);
                }
                appInstances.put(currentDbKey, firebaseApp);

                try {
                    // Enabling persistence throws when the reused app's database has already been
                    // used; that case is caught, printed and the already configured database is
                    // kept.
                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp(context)).setPersistenceEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("setPersistenceEnabled", currentDbKey + " getInstance");
            } else {
                handleMissingCredentials(context);
            }
            // Runs with whatever app firebaseApp holds at this point, and each pass through this
            // block registers one more auth-state listener on it.
            if (firebaseApp != null) {
                firebaseAuth = FirebaseAuth.getInstance(firebaseApp);
                authStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(
                            @android.support.annotation.NonNull FirebaseAuth firebaseAuth) {
                        String logMsg = "";
                        final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            Logger.logDebug(TAG, "SDK has user: " + firebaseUser.getUid());
                            Helper.resolve(context, firebaseUser.getUid());
                            logMsg = "KnowNuggetsSDK/SDK has user: " + firebaseUser.getUid();

                        } else {
                            Logger.logDebug(TAG, "SDK missing user");
                            logMsg = "KnowNuggetsSDK/SDK missing user";
                        }
                        AppLog.log(logMsg);
                    }
                };
                firebaseAuth.addAuthStateListener(authStateListener);
            }

            if (!frescoInitialised) {
                FrescoImageLoader.initFresco(context);
                frescoInitialised = true;
            }
        }
        // Returns null when credentials were missing, since nothing was put under the key.
        return appInstances.get(currentDbKey);
    }

    public void createAuthListenerCallback(final Context context) {
        // Works only on the multi-database path; with no app for the current key it returns
        // without registering anything.
        if (getInstance().getFirebaseApp(context) == null) {
            return;
        }
        firebaseAuth = FirebaseAuth.getInstance(getInstance().getFirebaseApp(context));
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(
                    @android.support.annotation.NonNull FirebaseAuth firebaseAuth) {
                final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                // Because Firebase calls the listener right after registration, an already
                // signed-in user reaches onSignedIn at once.
                if (firebaseUser != null) {
                    Logger.logDebug(TAG, "SDK has user: " + firebaseUser.getUid());
                    Helper.resolve(context, firebaseUser.getUid());
                    AppLog.log("KnowNuggetsSDK/SDK has user: " + firebaseUser.getUid());
                    if (authListener != null) {
                        authListener.onSignedIn(firebaseUser);
                    }
                    // The listener removes itself after the first signed-in state, so onSignedIn
                    // fires at most once per call; a signed-out state keeps it registered and
                    // waiting.
                    firebaseAuth.removeAuthStateListener(this);
                } else {
                    Logger.logDebug(TAG, "SDK missing user");
                    AppLog.log("KnowNuggetsSDK/SDK missing user");
                }
            }
        };
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Nullable
    public KNInstanceCredentials getCredentials(Context context) {
        // Never returns null: values that were not saved come back as empty strings, and the
        // project id is not set.
        KNInstanceCredentials kNInstanceCredentials = new KNInstanceCredentials();
        kNInstanceCredentials.setApiKey(EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_API_KEY, ""));
        kNInstanceCredentials.setAppId(EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_APP_ID, ""));
        kNInstanceCredentials.setStorageBucket(EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_STORAGE, ""));
        kNInstanceCredentials.setDatabaseUrl(EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_DB_URL, ""));
        kNInstanceCredentials.setSenderId(EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_SENDER_ID, ""));
        kNInstanceCredentials.setFirebaseName(EncryptedPrefs.getString(context, KN_SDK_PREFS, KN_FB_NAME, ""));

        return kNInstanceCredentials;
    }

    @Nullable
    public KNInstanceCredentials getCredentials(Context context, @NonNull String dbKey) {
        // Same as the overload above but reads the file named "{dbKey}KN_SDK_PREFS".
        KNInstanceCredentials kNInstanceCredentials = new KNInstanceCredentials();
        kNInstanceCredentials.setApiKey(EncryptedPrefs.getString(context, dbKey + KN_SDK_PREFS, KN_API_KEY, ""));
        kNInstanceCredentials.setAppId(EncryptedPrefs.getString(context, dbKey + KN_SDK_PREFS, KN_APP_ID, ""));
        kNInstanceCredentials.setStorageBucket(EncryptedPrefs.getString(context, dbKey + KN_SDK_PREFS, KN_STORAGE, ""));
        kNInstanceCredentials.setDatabaseUrl(EncryptedPrefs.getString(context, dbKey + KN_SDK_PREFS, KN_DB_URL, ""));
        kNInstanceCredentials.setSenderId(EncryptedPrefs.getString(context, dbKey + KN_SDK_PREFS, KN_SENDER_ID, ""));
        kNInstanceCredentials.setFirebaseName(EncryptedPrefs.getString(context, dbKey + KN_SDK_PREFS, KN_FB_NAME, ""));

        return kNInstanceCredentials;
    }

    public boolean isCanLoadRelatedNuggets() {
        return canLoadRelatedNuggets;
    }

    public void setCanLoadRelatedNuggets(boolean canLoadRelatedNuggets) {
        this.canLoadRelatedNuggets = canLoadRelatedNuggets;
    }

    /**
     * Sends a message to the LoggerService, e.g. "E558" for error code 558.
     *
     * @param context used to start the service
     * @param message will be logged
     */
    final void logMessage(@NonNull final Context context, @NonNull String message) {
        // Null or empty input is only logged and nothing is sent to the service.
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }
        if (message == null) {
            Log.e(TAG, "Log message cannot be null.");
            return;
        }
        if (message.isEmpty()) {
            Log.e(TAG, "Log message cannot be empty.");
            return;
        }
        Intent intent = new Intent(context, LoggerService.class);
        intent.putExtra("message", message);
        intent.putExtra("tag", KnowNuggetsSDK.class.getSimpleName());
        // identifier is empty until authenticateUser stores the user identifier, so messages
        // logged earlier carry an empty value.
        intent.putExtra("identifier", identifier);

        // Starting a service can throw, for example when the app is in the background on newer
        // Android versions; the error is printed and the message is still written through Logger
        // below.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logError(KnowNuggetsSDK.class.getSimpleName(), "Log Message : " + message);
    }


    /**
     * Callback for initKNApp: onSuccess after the cold-start write is acknowledged, onFailure with
     * error 571.
     */
    public interface KNAppInit {
        void onSuccess();

        void onFailure(@NonNull KNError error);
    }

    /**
     * onSignedIn is called from the listener registered by createAuthListenerCallback.
     */
    public interface AuthListener {
        void onSignedIn(@NonNull FirebaseUser firebaseUser);

        void onSignedOut();
    }

    public void setAuthListener(@NonNull AuthListener authListener) {
        this.authListener = authListener;
    }

    public void signOut(@NonNull Context context) {
        // The listener is cleared before anything else, so no sign-in callback reaches the host
        // during sign-out.
        authListener = null;
        // The cleanup listener is registered while the user is still signed in; its first call
        // sees a user and does nothing, and it acts after the signOut call below.
        whenSignedOut(context);
        try {
            FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Once the user is signed out: forgets the user (the nearby crew alarm re-scans only for a
     * user) and stops the beacon work for him: Nearby messages, the scan and its listener, the
     * live tracking alarm.
     */
    private void whenSignedOut(final Context context) {
        // If no user is signed in when this is registered, Firebase's first call already sees null
        // and the cleanup runs at once.
        FirebaseAuth.getInstance(getAppInstance(context)).addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@android.support.annotation.NonNull FirebaseAuth auth) {
                if (auth.getCurrentUser() == null) {
                    // Removing itself first makes the cleanup run once, even though further auth
                    // changes would call it again.
                    auth.removeAuthStateListener(this);
                    Helper.clearUser(context);
                    BeaconApiHelper.stopBeaconWhenSignedOut(context);
                    BeaconApiHelper.getInstance().detachBeaconApiListener();
                    BeaconApiHelper.getInstance().stopBeaconScanningWithoutDetach(context);
                    BeaconLiveTrackingService.cancelAlarm(context);
                }
            }
        });
    }

    private void saveUser(Context context, User user) {
        // Stores the user as Gson JSON under KN_OR_USER in the KN_SDK_PREFS preferences file;
        // apply() writes to disk in the background.
        SharedPreferences sharedPreferences = context.getSharedPreferences(KN_SDK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        Gson gson = new Gson();

        String json = gson.toJson(user);
        prefsEditor.putString("KN_OR_USER", json);
        prefsEditor.apply();
    }


    /**
     * Stores the tag for the reverse-geocode request and starts the device-id cleanup. The
     * Firebase sign-out itself happens later, if at all, in removeDeviceIds, checkAssignedProjects
     * or the check-out of AttendanceEventFetcher.handleLocation.
     */
    public void signOut(@NonNull final Context context, String tag) {
        authListener = null;
        whenSignedOut(context);
        // Read later by requestLocation when it builds the ReverseGeocodeTask.
        pendingTag = tag;
        // This overload does not call FirebaseAuth.signOut itself.
        removeDeviceIds(context);
    }

    private void removeDeviceIds(final Context context) {
        // The root-level removal is started without waiting, and its result is not checked.
        if (Helper.getUser() != null) {
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("deviceIds")
                    .child(Helper.getUser().getUid())
                    .child("fcm")
                    .removeValue();
        }

        final String orgId = UserUtils.getPrimaryOrgId(context);
        // With no org id, or no user, no completion listener is added, so nothing further happens
        // in this method and no sign-out is started here.
        if (orgId != null && !orgId.isEmpty()) {
            DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(orgId);

            if (Helper.getUser() != null) {
                //Clear fcm
                ref.child("deviceIds")
                        .child(Helper.getUser().getUid())
                        .child("fcm")
                        .removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            // onComplete runs for both success and failure of the removal, so the
                            // next step happens either way.
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                User currentUser = Helper.currentUser;
                                if (currentUser == null) {
                                    // Falls back to the user saved in preferences when no
                                    // in-memory user is set.
                                    currentUser = Helper.getUserFromSharedPrefs(context);
                                }

                                // A kiosk user is signed out at once; other users first go through
                                // the assigned-project check.
                                if (currentUser.isIsKiosk()) {
                                    FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
                                } else {
                                    checkAssignedProjects(context);
                                }
                            }
                        });
            }


        }
    }

    private void showSignedOutNotification(final Context context, String project) {
        // Without a launcher class there is no activity to open from the notification, so only an
        // error is logged.
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            Logger.logError(TAG, "No launcher activity class provided");
            return;
        }
        // The text is the check-out message and the project name joined by a space, e.g.
        // "<checked-out text> Site A".
        NotificationHelper.getInstance().showNotification(
                context,
                KnowNuggetsSDK.getInstance().getLauncherClass(),
                context.getString(StringResources.you_have_signed_out),
                String.format("%s %s",
                        context.getString(StringResources.checked_out_from_project),
                        project
                ));
    }

    private void requestLocation(final Context context, final String projectName, final String projectKey) {
        LocationClient.getInstance().addLastLocationListener(new LastLocationListener() {
            @Override
            public void onLastLocation(final Location location, boolean canceled) {
                try {
                    // A null location still reaches handleLocation, with null location and
                    // address, so the check-out is not skipped.
                    if (location != null) {
                        locationTask = new ReverseGeocodeTask(new AddressListener() {
                            @Override
                            public void onAddressFetched(String address) {
                                AttendanceEventFetcher.handleLocation(context, projectName, location, address, projectKey);
                            }

                            @Override
                            public void onError(String error) {
                                // On a geocoding error the error text is passed in the address
                                // position.
                                AttendanceEventFetcher.handleLocation(context, projectName, location, error, projectKey);
                            }
                        }, location.getLatitude(), location.getLongitude(), pendingTag);

                        locationTask.execute();

                    } else {
                        AttendanceEventFetcher.handleLocation(context, projectName, null, null, projectKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LocationClient.getInstance().start(context);
    }

    /**
     * Signs out when there is no non-null assigned project, no latest attendance event, or the
     * latest event is "checkOut". After a "checkIn" the user is checked out of that event's project
     * at the device's location (which signs out), and a signed-out notification is shown. A failed or cancelled
     * project fetch only logs and keeps the session.
     */
    private void checkAssignedProjects(final Context context) {
        GeofenceFetcher.getInstance(context).fetchAssignedProjectIds(new Continuation<ArrayList<String>, bolts.Task<List<GeofencedProject>>>() {
            @Override
            public bolts.Task<List<GeofencedProject>> then(@NonNull bolts.Task<ArrayList<String>> task) throws Exception {
                ArrayList<String> projectIds = task.getResult();
                return GeofenceFetcher.fetchProjects(context, projectIds);
            }
        }).continueWith(new Continuation<List<GeofencedProject>, Object>() {
            @Override
            public Object then(@NonNull bolts.Task<List<GeofencedProject>> task) throws Exception {
                // A failed or cancelled fetch returns before any sign-out, leaving the user signed
                // in.
                if (task.isFaulted() || task.isCancelled()) {
                    Logger.logDebug(TAG, "Error while retrieving assigned projects");
                    return null;
                }
                if (task.isCompleted()) {

                    // An empty project list means nothing to check out from, so the user is signed
                    // out directly.
                    if (task.getResult().isEmpty()) {
                        FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
                        return null;
                    }

                    List<GeofencedProject> projects = new ArrayList<>();

                    // Null entries are dropped. Example: a result of [null, null] leaves projects
                    // empty and the user is signed out.
                    for (int i = 0; i < task.getResult().size(); i++) {
                        if (task.getResult().get(i) != null) {
                            projects.add(task.getResult().get(i));
                        }
                    }
                    if (projects.isEmpty()) {
                        FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
                        return null;
                    }

                    AttendanceEventFetcher.getInstance(context)
                            .fetchLatest(new Continuation<AttendanceEvent, Object>() {
                                @Override
                                public Object then(@NonNull bolts.Task<AttendanceEvent> task) throws Exception {
                                    // No latest event signs out; "checkIn" starts the
                                    // location-based check-out and shows the notification;
                                    // "checkOut" signs out; any other event value leads to no
                                    // action at all.
                                    if (task.getResult() != null) {
                                        if (task.getResult().getEvent().equals("checkIn")) {
                                            requestLocation(context, task.getResult().getProject(), task.getResult().getKey());
                                            showSignedOutNotification(
                                                    context,
                                                    task.getResult().getProject()
                                            );
                                        } else if (task.getResult().getEvent().equals("checkOut")) {
                                            FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
                                        }
                                    } else {
                                        FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
                                    }
                                    return null;
                                }
                            });


                }


                return null;
            }
        });

    }

    /**
     * Registers the default, unnamed FirebaseApp. A default app that already exists (the host's
     * own, or one from an earlier sign-in) is kept, as initializeApp would throw. No storage bucket
     * is set.
     */
    private void initFirebaseApp(Context context, String databaseUrl, String appId, String apiKey, String projectId, String senderId) {
        // Values come from the scooby config in loadScoobyConfig, where missing fields were
        // replaced by empty strings before reaching the builder.
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setDatabaseUrl(databaseUrl);
        builder.setApiKey(apiKey);
        builder.setApplicationId(appId);
        builder.setProjectId(projectId);
        builder.setGcmSenderId(senderId);

        FirebaseOptions options = builder.build();
        // FirebaseApp.DEFAULT_APP_NAME is the name used by the one-argument initializeApp below,
        // so this check and that call refer to the same app.
        if (!isFirebasePresent(context, FirebaseApp.DEFAULT_APP_NAME)) {
            FirebaseApp.initializeApp(context, options);
        }
    }

    public void doOnSignOut(Context context, String orgId, String projectId, boolean signOut) {
        // The orgId here is a FirebaseApp name; nothing happens unless an app with that name
        // exists and has a signed-in uid.
        if (isFirebasePresent(context, orgId)) {
            if (FirebaseAuth.getInstance(FirebaseApp.getInstance(orgId)).getUid() != null) {
                // Four removals follow: fcm and id under deviceIds/{uid}, then the same two under
                // clientOrganizations/{projectId}/deviceIds/{uid}; each result is only logged.
                FirebaseDatabase.getInstance(FirebaseApp.getInstance(orgId))
                        .getReference()
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(orgId)).getUid())
                        .child("fcm")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "ufsuccess");

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@android.support.annotation.NonNull Exception e) {
                                Log.d("remove", "uffailed");


                            }
                        });
                FirebaseDatabase.getInstance(FirebaseApp.getInstance(orgId))
                        .getReference()
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(orgId)).getUid())
                        .child("id")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "uisuccess");

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@android.support.annotation.NonNull Exception e) {
                                Log.d("remove", "uifailed");


                            }
                        });
                FirebaseDatabase.getInstance(FirebaseApp.getInstance(orgId))
                        .getReference()
                        .child("clientOrganizations")
                        .child(projectId)
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(orgId)).getUid())
                        .child("fcm")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "cufsuccess");

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@android.support.annotation.NonNull Exception e) {
                                Log.d("remove", "cuffailed");


                            }
                        });
                FirebaseDatabase.getInstance(FirebaseApp.getInstance(orgId))
                        .getReference()
                        .child("clientOrganizations")
                        .child(projectId)
                        .child("deviceIds")
                        .child(FirebaseAuth.getInstance(FirebaseApp.getInstance(orgId)).getUid())
                        .child("id")
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("remove", "cuisuccess");

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@android.support.annotation.NonNull Exception e) {
                                Log.d("remove", "cuifailed");


                            }
                        });

                // Signing out does not wait for the four removals; they were issued while the user
                // was still signed in.
                if (signOut) {
                    FirebaseAuth.getInstance(FirebaseApp.getInstance(orgId)).signOut();
                }

            }

        }
    }


    public void setListenerForNewContent(final Context applicationContext, @NonNull final KNResult<KnNewContent> callback) {
        // A null context is only logged here and the call still goes on; each listener method then
        // logs it again and returns.
        if (applicationContext == null) {
            Log.e(TAG, "application context cannot be null");

        }
        setListenerForNewContent(applicationContext, callback, true);
    }

    public void setListenerForNewContent(final Context context, @NonNull final KNResult<KnNewContent> callback, boolean showLatest) {
        if (context == null) {
            Log.e(TAG, "application context cannot be null");
        }
        // Each call detaches the earlier listener of its own type before adding a new one, so
        // calling this again does not stack feed or form listeners.
        listenToUserFeed(context, callback, KnContentType.KN_GENERAL_NUGGET, showLatest);
        listenToUserFeed(context, callback, KnContentType.KN_TODO_NUGGET, showLatest);
        listenToUserFeed(context, callback, KnContentType.KN_LEARN_NUGGET, showLatest);
        listenToUserFeed(context, callback, KnContentType.KN_COURSE, showLatest);
        listenToUserForms(context, callback, KnContentType.KN_NEW_FORM, showLatest);
        // All six listeners share one callback and the lastCreatedAt field, so what one reports
        // affects what the others report in showLatest mode.
        listenToNotifications(context, callback, showLatest);


    }


    /**
     * Each feed listener is detached from the query of its own type. The form listener is
     * detached from newFormQuery.
     */
    private void removeFeedListener(String classType) {

        // userFeedQuery is only set once a feed listener has been built, so on a fresh instance
        // this whole block is skipped.
        if (userFeedQuery != null) {

            // A switch on a String compares with equals, and a null classType would throw
            // NullPointerException; callers pass KnContentType constants.
            switch (classType) {
                case KnContentType.KN_GENERAL_NUGGET:
                    if (generalListener != null) {
                        generalQuery.removeEventListener(generalListener);
                    }
                    break;
                case KnContentType.KN_TODO_NUGGET:
                    if (tasklistListener != null) {
                        tasklistQuery.removeEventListener(tasklistListener);
                    }
                    break;
                case KnContentType.KN_LEARN_NUGGET:
                    if (trainingListener != null) {
                        trainingQuery.removeEventListener(trainingListener);
                    }
                    break;
                case KnContentType.KN_COURSE:
                    if (courseListener != null) {
                        courseQuery.removeEventListener(courseListener);
                    }
                    break;
            }
        }

        // The form branch is checked separately because forms use their own query field.
        if (newFormQuery != null) {

            switch (classType) {
                case KnContentType.KN_NEW_FORM:
                    if (newFormListener != null) {
                        newFormQuery.removeEventListener(newFormListener);
                    }
                    break;

            }
        }
    }


    /**
     * sets listener for a given classification type and executes callback to give context about new content
     * @param context mandatory for context based operations
     * @param callback gives the information about the new feed item
     * @param classType the classification type of the feed that will be listened to
     */

    private void listenToUserFeed(Context context, @NonNull final KNResult<KnNewContent> callback, final String classType, final boolean showLatest) {
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }
        if (!Helper.getUser(context).getUid().equalsIgnoreCase("foo")) {

            // Runs before the new query replaces the stored one, so the old listener is detached
            // from the query it was added to.
            removeFeedListener(classType);

            final Context finalContext = context;

            final String orgId = UserUtils.getPrimaryOrgId(context);

            // Ordering by createdAt and keeping the last child means each event carries at most
            // one item, the newest under userFeed/{uid}/{classType}.
            userFeedQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(orgId)
                    .child("userFeed")
                    .child(Helper.getUser(context).getUid())
                    .child(classType)
                    .orderByChild("createdAt")
                    .limitToLast(1);
            // Keeps this query mirrored locally, so the newest item is still delivered while
            // offline.
            userFeedQuery.keepSynced(true);

            // Create new Value event listener
            feedListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {

                        // Because of limitToLast(1) this loop runs at most once per event.
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            final FeedItem feedItem = ds.getValue(FeedItem.class);
                            if (feedItem != null) {
                                final String feedKey = ds.getKey();
                                feedItem.setKey(feedKey);
                                if (callback != null) {
                                    if (EntityValidator.isValidFeedItem(feedItem)) {
                                        if (feedItem.getClassificationType() != null && !feedItem.getClassificationType().isEmpty()) {
                                            if (feedItem.getKey() != null && !feedItem.getKey().isEmpty()) {
                                                // The feed item's key is used as the nugget key, and
                                                // its own classificationType picks the nugget
                                                // folder.
                                                fetchNugget(finalContext, feedItem.getCreatedAt(), feedItem.getKey(), feedItem.getClassificationType())
                                                        .addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@android.support.annotation.NonNull Exception e) {
                                                                // SDK errors keep their own code, such as 557, 558,
                                                                // 561 or 567; any other exception becomes 562. Each
                                                                // is also sent to logMessage as "E" plus the code.
                                                                if (e instanceof KNSDKException) {

                                                                    KNSDKException knsdkException = (KNSDKException) e;
                                                                    callback.onFailure(new KNError(knsdkException.getErrorCode(), e.getMessage()));
                                                                    logMessage(finalContext, "E" + knsdkException.getErrorCode());

                                                                } else {
                                                                    callback.onFailure(new KNError(562, e.getMessage()));
                                                                    logMessage(finalContext, "E" + "562");

                                                                }

                                                            }
                                                        })
                                                        .addOnSuccessListener(new OnSuccessListener<Nugget>() {
                                                            @Override
                                                            public void onSuccess(Nugget nugget) {
                                                                if (nugget != null) {
                                                                    String nuggetKey = nugget.getKey();
                                                                    KnNewContent knNewContent = new KnNewContent();
                                                                    knNewContent.setTitle(nugget.getName());
                                                                    knNewContent.setNuggetId(nugget.getKey());
                                                                    knNewContent.setCreatedAt(nugget.getCreatedAt());
                                                                    knNewContent.setAuthorName(nugget.getAuthorName());
                                                                    knNewContent.setType(classType);


                                                                    // isReceived comes from this snapshot, so it is true
                                                                    // only for items marked received before this event;
                                                                    // new ones get a reception record.
                                                                    if (!feedItem.isReceived()) {
                                                                        writeRecordReceptionEvent(finalContext, feedItem.getClassificationType(), nuggetKey);
                                                                    }

                                                                    // Without showLatest, only items not yet received
                                                                    // are reported. With showLatest, any item at least
                                                                    // as new as lastCreatedAt is reported, whatever its
                                                                    // received state.
                                                                    if (!showLatest) {
                                                                        if (!feedItem.isReceived() && callback != null) {
                                                                            callback.onSuccess(knNewContent);
                                                                        }
                                                                    } else {
                                                                        if (callback != null) {
                                                                            // lastCreatedAt is shared across all content types.
                                                                            // Example: a form reported at 1200 sets it to 1200,
                                                                            // so a general nugget created at 900 is then
                                                                            // skipped, while an item exactly at 1200 is reported
                                                                            // again when its data changes.
                                                                            if (nugget.getCreatedAt() >= lastCreatedAt) {
                                                                                callback.onSuccess(knNewContent);
                                                                                lastCreatedAt = nugget.getCreatedAt();
                                                                            }
                                                                        }
                                                                    }


                                                                } else {
                                                                    callback.onFailure(new KNError(557, "No Top Nugget data."));
                                                                }
                                                            }
                                                        });
                                            } else {
                                                callback.onFailure(new KNError(567, "Invalid nugget id."));

                                            }
                                        } else {
                                            // A feed item that EntityValidator rejects, or that
                                            // has no classification type, is reported as 555.
                                            callback.onFailure(new KNError(555, "No Feed data."));

                                        }
                                    } else {
                                        callback.onFailure(new KNError(555, "No Feed data."));

                                    }
                                }

                            }

                        }


                    } else {
                        // An empty feed for this type is reported as 555 on every event, including
                        // the first one after registration.
                        if (callback != null) {
                            callback.onFailure(new KNError(555, "No Feed data."));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    if (callback != null) {
                        callback.onFailure(new KNError(558, "Failed to load Nugget."));
                    }
                    logMessage(finalContext, "E" + 558);

                }
            };

            // Maps the type to one of four slots; any other type stays -1.
            int classificationLabel = -1;
            switch (classType) {
                case KnContentType.KN_GENERAL_NUGGET:
                    classificationLabel = 0;
                    break;
                case KnContentType.KN_TODO_NUGGET:
                    classificationLabel = 1;
                    break;
                case KnContentType.KN_LEARN_NUGGET:
                    classificationLabel = 2;
                    break;
                case KnContentType.KN_COURSE:
                    classificationLabel = 3;
                    break;
            }

            // Storing the listener and query per type is what lets removeFeedListener and
            // removeListenerForNewContent detach the right pair. For type -1 the method returns
            // without adding the listener, though the query was already built and kept synced.
            switch (classificationLabel) {


                case 0:
                    generalListener = feedListener;
                    generalQuery = userFeedQuery;

                    break;
                case 1:
                    tasklistListener = feedListener;
                    tasklistQuery = userFeedQuery;
                    break;
                case 2:
                    trainingListener = feedListener;
                    trainingQuery = userFeedQuery;
                    break;
                case 3:
                    courseListener = feedListener;
                    courseQuery = userFeedQuery;
                    break;
                default:
                    return;
            }

            // A value listener fires once with the current data right after it is added and again
            // on every change.
            userFeedQuery.addValueEventListener(feedListener);
        } else {
            if (callback != null) {
                callback.onFailure(new KNError(568, "Invalid user id."));
            }
            logMessage(context, "E" + 568);
        }


    }

    private void listenToNotifications(final Context context, @NonNull final KNResult<KnNewContent> callback, final boolean showLatest) {
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }
        // Unlike the feed path, this check has no failure branch, so that uid gets no callback.
        if (!Helper.getUser(context).getUid().equalsIgnoreCase("foo")) {
            final String orgId = UserUtils.getPrimaryOrgId(context);

            // Drops the notification listener registered before a new one replaces it.
            if (notificationQuery != null && notificationListener != null) {
                notificationQuery.removeEventListener(notificationListener);
            }
            // Watches only the newest entry under notifications/{uid}, ordered by createdAt.
            notificationQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(orgId)
                    .child("notifications")
                    .child(Helper.getUser(context).getUid())
                    .orderByChild("createdAt")
                    .limitToLast(1);
            notificationQuery.keepSynced(true);

            // Create new Value event listener
            notificationListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {

                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Notification notification = ds.getValue(Notification.class);
                            if (notification != null) {
                                final String notificationKey = ds.getKey();
                                notification.setKey(notificationKey);
                                // Only "leave_update" notifications become content; other types
                                // are skipped without a callback.
                                if (notification.getType().equalsIgnoreCase("leave_update")) {

                                    KnNewContent knNewContent = new KnNewContent();
                                    knNewContent.setAuthorName(notification.getSenderName());
                                    knNewContent.setCreatedAt(notification.getCreatedAt());
                                    // "approved" or "rejected" map to
                                    // KN_LEAVE_APPLICATION_RESPONSE and "pending" to
                                    // KN_LEAVE_REQUEST_RECEIVED; any other status leaves the type
                                    // unset.
                                    if (notification.getStatus().equalsIgnoreCase("approved") || notification.getStatus().equalsIgnoreCase("rejected")) {
                                        knNewContent.setType(KnContentType.KN_LEAVE_APPLICATION_RESPONSE);
                                    } else if (notification.getStatus().equalsIgnoreCase("pending")) {
                                        knNewContent.setType(KnContentType.KN_LEAVE_REQUEST_RECEIVED);
                                    }
                                    knNewContent.setLeaveRequestResponse(notification.getStatus());
                                    knNewContent.setTitle(notification.getMessage());

                                    // The local notification object keeps read as false, so the
                                    // check in the non-showLatest branch still sees the value from
                                    // before the mark.
                                    if (!notification.getRead()) {
                                        Helper.markNotificationAsRead(context, notification.getKey());
                                    }

                                    // Follows the same shared lastCreatedAt rule as the feed
                                    // listener, with equal timestamps reported again.
                                    if (showLatest) {
                                        if (callback != null) {
                                            if (notification.getCreatedAt() >= lastCreatedAt) {
                                                callback.onSuccess(knNewContent);
                                                lastCreatedAt = notification.getCreatedAt();
                                            }
                                        }
                                    } else {
                                        if (!notification.getRead()) {
                                            if (callback != null) {
                                                callback.onSuccess(knNewContent);
                                            }
                                        }
                                    }
                                }
                            }

                        }


                    } else {
                        if (callback != null) {
                            callback.onFailure(new KNError(555, "No Feed data."));
                        }
                    }
                }

                // A cancelled notification query produces no callback.
                @Override
                public void onCancelled(DatabaseError error) {
                    //intentionally kept blank
                }
            };

            notificationQuery.addValueEventListener(notificationListener);
        }


    }

    private void listenToUserForms(Context context, @NonNull final KNResult<KnNewContent> callback, String classType, final boolean showLatest) {
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }

        if (!Helper.getUser(context).getUid().equalsIgnoreCase("foo")) {


            final Context finalContext = context;

            final String orgId = UserUtils.getPrimaryOrgId(context);

            // With KN_NEW_FORM, only the form listener is detached, and only once newFormQuery has
            // been set.
            removeFeedListener(classType);

            // Watches only the newest entry under forms/user_forms/{uid}, ordered by createdAt.
            newFormQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(orgId)
                    .child("forms")
                    .child("user_forms")
                    .child(Helper.getUser(context).getUid())
                    .orderByChild("createdAt")
                    .limitToLast(1);
            newFormQuery.keepSynced(true);

            // Create new Value event listener
            newFormListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // An empty snapshot just skips this loop; unlike feeds and notifications, no
                    // 555 is reported.
                    for (DataSnapshot ds : snapshot.getChildren()) {

                        UserForm userForm = ds.getValue(UserForm.class);
                        if (userForm != null) {
                            userForm.setKey(ds.getKey());
                            KnNewContent knNewContent = new KnNewContent();
                            knNewContent.setTitle(userForm.getName());
                            knNewContent.setNuggetId(userForm.getKey());
                            knNewContent.setCreatedAt(userForm.getCreatedAt());
                            knNewContent.setType(KnContentType.KN_NEW_FORM);

                            // getHelper creates the tracker on first use, so every form seen here
                            // is recorded.
                            if (getHelper() != null) {
                                getHelper().recordForm(finalContext, userForm);
                            }

                            // Unshared forms are never reported. With showLatest, lastCreatedAt is
                            // updated before the callback runs, the reverse of the feed listener's
                            // order.
                            if (showLatest) {
                                if (userForm.isIsShared()) {
                                    if (callback != null && userForm.getCreatedAt() >= lastCreatedAt) {
                                        lastCreatedAt = userForm.getCreatedAt();
                                        callback.onSuccess(knNewContent);
                                    }
                                }

                            } else {


                                // Without showLatest, a form is reported only when it is shared
                                // and not yet received.
                                if (!userForm.isIsReceived() && userForm.isIsShared() && callback != null) {
                                    if (callback != null) {
                                        callback.onSuccess(knNewContent);
                                    }


                                }
                            }


                        }

                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled form query is reported with code 1111.
                    callback.onFailure(new KNError(1111, "NEW FORM DB Error"));

                }
            };
            newFormQuery.addValueEventListener(newFormListener);

        }


    }


    public void setTags(final Context context, final List<String> tags) {
        // Null context, null tags and an empty list are each only logged, and no request is
        // written.
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }
        if (tags == null) {
            Log.e(TAG, "Tags cannot be null.");
            return;
        }
        if (tags.isEmpty()) {
            Log.e(TAG, "Tags cannot be empty.");
            return;
        }


        // A request is written only for a user with a non-empty uid; otherwise "FAILED TO SET
        // TAGS" is logged.
        if (Helper.getUser(context) != null && !Helper.getUser(context).getUid().equals("")) {
            if (tags != null) {
                logMessage(context, "SET TAG REQUEST" + tags);
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", Helper.getUser(context).getUid());
            map.put("tags", tags);
            map.put("action", "set");
            // push() gives each request its own time-ordered key, so repeated calls add separate
            // userTagRequest entries instead of overwriting one another.
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("userTagRequest")
                    .push()
                    .setValue(map);
        } else {
            logMessage(context, "FAILED TO SET TAGS");
        }

    }

    /**
     * Same as setTags with action "add", except that a missing user is not logged.
     */
    public void addTags(final Context context, final List<String> tags) {

        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }
        if (tags == null) {
            Log.e(TAG, "Tags cannot be null.");
            return;
        }
        if (tags.isEmpty()) {
            Log.e(TAG, "Tags cannot be empty.");
            return;
        }


        if (Helper.getUser(context) != null && !Helper.getUser(context).getUid().equals("")) {
            if (tags != null) {
                logMessage(context, "ADD TAG REQUEST" + tags);
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", Helper.getUser(context).getUid());
            map.put("tags", tags);
            map.put("action", "add");
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("userTagRequest")
                    .push()
                    .setValue(map);

        }
    }

    /**
     * Writes a "clear" request that carries no tag list.
     */
    public void clearAllTags(@NonNull final Context context) {
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }
        if (Helper.getUser(context) != null && !Helper.getUser(context).getUid().equals("")) {

            logMessage(context, "CLEAR TAG REQUEST");

            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", Helper.getUser(context).getUid());
            map.put("action", "clear");
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("userTagRequest")
                    .push()
                    .setValue(map);
        }
    }

    public void updateName(@NonNull final Context context, @NonNull String firstName, @NonNull String lastName) {
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.");
            return;
        }
        // Null names become empty strings; an empty first name stops the update, while an empty
        // last name is allowed.
        if (firstName == null) {
            firstName = "";
        }

        if (lastName == null) {
            lastName = "";
        }
        if (firstName.isEmpty()) {
            Log.e(TAG, "First name cannot be empty.");
            return;
        }
        // Names are joined without a separator. Example: "first" and "last" log as "UPDATE_NAME
        // firstlast".
        logMessage(context, "UPDATE_NAME " + firstName + lastName);
        try {
            HashMap<String, Object> update = new HashMap<>();
            update.put("firstName", firstName);
            update.put("lastName", lastName);


            DatabaseReference mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(UserUtils.getPrimaryOrgId(context))
                    .child("users")
                    .child(Helper.getUser(context).getUid());
            // updateChildren changes only firstName and lastName under
            // clientOrganizations/{orgId}/users/{uid} and leaves the user's other fields in place.
            mRef.updateChildren(update);


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public void cleanUp() {

        // Cancels only the reverse-geocode task, interrupting it if it is running; the database
        // listeners are left registered.
        if (locationTask != null) {
            locationTask.cancel(true);
            locationTask = null;
        }
    }

    final void loadScoobyConfig(final Context context) {

        final String orgId = UserUtils.getPrimaryOrgId(context);
        // Without an org id nothing is read and no default app is registered.
        if (orgId != null && !orgId.isEmpty()) {

            final DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference()
                    .child("clientOrganizations")
                    .child(orgId)
                    .child("config")
                    .child("scoobyConfig");

            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener first makes this a one-time read, so later changes to
                    // the config do not run initFirebaseApp again.
                    databaseReference.removeEventListener(this);
                    // Firebase returns an object node as a map; any other value shape is ignored.
                    if (dataSnapshot.getValue() != null && (dataSnapshot.getValue() instanceof HashMap)) {
                        HashMap map = ((HashMap) dataSnapshot.getValue());

                        String dbUrl = "";
                        // Each field is used only if it is a String; a missing or non-string field
                        // becomes an empty string.
                        if (map.get("dbUrl") != null && map.get("dbUrl") instanceof String) {
                            dbUrl = (String) map.get("dbUrl");
                        }
                        String appId = "";
                        if (map.get("appId") != null && map.get("appId") instanceof String) {
                            appId = (String) map.get("appId");
                        }
                        String apiKey = "";
                        if (map.get("apiKey") != null && map.get("apiKey") instanceof String) {
                            apiKey = (String) map.get("apiKey");
                        }

                        String projectId = "";
                        if (map.get("projectId") != null && map.get("projectId") instanceof String) {
                            projectId = (String) map.get("projectId");


                        }
                        String senderId = "";
                        if (map.get("senderId") != null && map.get("senderId") instanceof String) {
                            senderId = (String) map.get("senderId");


                        }

                        // Registers the default app from these values; an existing default app is
                        // left as it is.
                        initFirebaseApp(context, dbUrl, appId, apiKey, projectId, senderId);


                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    //intentionally kept blank
                }
            });


        }
    }

    /**
     * Set by authenticateUser and sent with every logMessage intent; empty until a user identifier
     * is stored.
     */
    private String identifier = "";

    /**
     * authenticates a user using a userIdentifier provided by a system and an app's api key.
     *
     * @param activity        activity instance
     * @param apiKey          private api key
     * @param userIdentifier  assigned identifier
     * @param sdkAuthCallBack callbacks to give result to activity
     */
    public void authenticateUser(final Activity activity, String apiKey, String userIdentifier, final SdkAuthCallBacks sdkAuthCallBack) {
        // Both api key and user identifier must be non-empty; otherwise the callback gets 566 and
        // nothing is written.
        if (apiKey != null && !apiKey.isEmpty() && userIdentifier != null && !userIdentifier.isEmpty()) {
            EncryptedPrefs.putString(activity.getApplicationContext(), "kn_identifier_pref", "kn_identifier", userIdentifier);
            // Read back from preferences right after writing, so identifier holds the stored
            // value.
            identifier = EncryptedPrefs.getString(activity.getApplicationContext(), "kn_identifier_pref", "kn_identifier", "");
            logMessage(activity.getApplicationContext(), "CUSTOM TOKEN REQUEST");

            final HashMap<String, Object> tempTokenRequest = new HashMap<>();
            tempTokenRequest.put("apiKey", apiKey);
            tempTokenRequest.put("userIdentifier", userIdentifier);
            // ServerValue.TIMESTAMP is replaced by the server's own time when the request is
            // written.
            tempTokenRequest.put("createdAt", ServerValue.TIMESTAMP);

            DatabaseReference baseRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(activity.getApplicationContext()))
                    .getReference();
            // The push key is made on the device, so the response path is known before the request
            // is sent. Example: key K gives request customToken/request/K and awaited response
            // customToken/response/K.
            final DatabaseReference reqRef = baseRef
                    .child("customToken")
                    .child("request")
                    .push();

            String tokenRequestKey = reqRef
                    .getKey();

            final DatabaseReference responseRef = baseRef
                    .child("customToken")
                    .child("response")
                    .child(tokenRequestKey);

            // The write is not awaited; only a response or the 15 s timeout ends the wait.
            reqRef
                    .setValue(tempTokenRequest);

            Logger.logError(TAG, "Auth token requested");

            // Marks the start for the Auth_Diff value logged after the user node is loaded.
            authRequestTime = System.currentTimeMillis();
            final Handler timeoutHandler = new Handler();


            final ValueEventListener responseValueEventListener = new ValueEventListener() {


                @Override
                public void onDataChange(DataSnapshot snapshot) {


                    final CustomTokenResponse customTokenResponse = snapshot.getValue(CustomTokenResponse.class);

                    // The first event usually sees no response yet and is ignored; the listener
                    // stays attached until a non-empty token appears or the timeout fires.
                    if (customTokenResponse != null && !customTokenResponse.getToken().matches("")) {

                        // Stops both the 15 s timeout and this listener, so a token is acted on
                        // once.
                        timeoutHandler.removeCallbacksAndMessages(null);
                        responseRef.removeEventListener(this);

                        Log.d(TAG, "Auth token received");


                        Log.d(TAG, "Sign in started");

                        final Handler handler = new Handler();

                        // The org id from the response is stored before sign-in, so org-based
                        // paths used afterwards resolve to it.
                        UserUtils.setPrimaryOrgId(activity.getApplicationContext(), customTokenResponse.getOrganization());

                        continueWithSignIn(activity, customTokenResponse, sdkAuthCallBack, handler);
                        // Database events and the activity-scoped sign-in callback both run on the
                        // main thread, so the completion cannot clear this 10 s timer before it is
                        // posted; if sign-in has not completed within 10 s, 564 is reported.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeCallbacksAndMessages(null);
                                if (sdkAuthCallBack != null) {
                                    sdkAuthCallBack.onSdkAuthFailure(new KNError(564, "Timed out. Couldn't reach server."));

                                }
                            }
                        }, 10000);


                    }


                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled response read reports 553, logs it and stops the timeout.
                    if (sdkAuthCallBack != null)
                        sdkAuthCallBack.onSdkAuthFailure(new KNError(553, "Failed to Auth."));
                    logMessage(activity, "E" + String.valueOf(553));

                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            };


            responseRef.addValueEventListener(responseValueEventListener);

            // The overall 15 s limit removes the response listener and reports 549.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    responseRef.removeEventListener(responseValueEventListener);
                    timeoutHandler.removeCallbacksAndMessages(null);
                    if (sdkAuthCallBack != null)
                        sdkAuthCallBack.onSdkAuthFailure(new KNError(549, "Timed out. Couldn't reach server."));
                    logMessage(activity, "E" + String.valueOf(549));

                }
            }, 15000);


        } else {
            if (sdkAuthCallBack != null)
                sdkAuthCallBack.onSdkAuthFailure(new KNError(566, "Invalid key or identifier."));
        }
    }

    private void continueWithSignIn(final Activity activity, CustomTokenResponse customTokenResponse, SdkAuthCallBacks sdkAuthCallBack, final Handler signInHandler) {


        final SdkAuthCallBacks sdkAuthCallBacks = sdkAuthCallBack;
        FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(activity))
                .signInWithCustomToken(customTokenResponse.getToken())
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The sign-in timer is cancelled whatever the result.
                        signInHandler.removeCallbacksAndMessages(null);
                        if (task.isSuccessful()) {

                            final FirebaseUser firebaseUser = task.getResult().getUser();
                            Log.d("AuthExperiment", "Sign in completed");

                            // A signed-in user with an empty uid is reported as 551 and no user
                            // read is started.
                            if (firebaseUser.getUid().isEmpty()) {
                                if (sdkAuthCallBacks != null)
                                    sdkAuthCallBacks.onSdkAuthFailure(new KNError(551, "Couldn't fetch user id."));
                                logMessage(activity, "E" + String.valueOf(551));

                                return;

                            }
                            final Handler userHandler = new Handler();
                            // The user profile is read from the root users/{uid} node, not from
                            // the organisation.
                            final DatabaseReference databaseReference =
                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(activity.getApplicationContext()))
                                            .getReference()
                                            .child("users")
                                            .child(firebaseUser.getUid());

                            final ValueEventListener userValueEventListener = new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Any answer cancels the 563 timeout, including an empty one.
                                    userHandler.removeCallbacksAndMessages(null);
                                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                                        try {
                                            User user = dataSnapshot.getValue(User.class);
                                            user.setKey(dataSnapshot.getKey());

                                            authResponseTime = System.currentTimeMillis();

                                            // Nothing is reported unless a request time was
                                            // recorded and is not after the response. Example:
                                            // request at 1000 and response at 1850 log Auth_Diff
                                            // 850.
                                            if (authRequestTime != 0 && authResponseTime >= authRequestTime) {
                                                long authDiff = authResponseTime - authRequestTime;
                                                final Context logContext;
                                                final String logMsg;
                                                if (user == null || user.getKey() == null) {
                                                    if (sdkAuthCallBacks != null)
                                                        sdkAuthCallBacks.onSdkAuthFailure(new KNError(554, "User null."));
                                                    logContext = activity;
                                                    logMsg = "E" + String.valueOf(554);
                                                } else {

                                                    // On success the user is kept in memory, saved to
                                                    // preferences and resolved before the host callback
                                                    // runs; the scooby config load comes after the
                                                    // callback.
                                                    Helper.currentUser = user;
                                                    saveUser(activity, user);
                                                    Helper.resolve(activity, user.getKey());

                                                    if (!frescoInitialised) {
                                                        FrescoImageLoader.initFresco(activity);
                                                        frescoInitialised = true;
                                                    }

                                                    if (sdkAuthCallBacks != null) {
                                                        sdkAuthCallBacks.onSdkAuthSuccess();
                                                    }

                                                    loadScoobyConfig(activity.getApplicationContext());
                                                    logContext = activity.getApplicationContext();
                                                    logMsg = "SIGN IN SUCCESS USERID: " + firebaseUser.getUid() + " Auth_Diff in ms " + String.valueOf(authDiff);
                                                }

                                                logMessage(logContext, logMsg);
                                            }
                                        } catch (DatabaseException e) {
                                            if (sdkAuthCallBacks != null)
                                                sdkAuthCallBacks.onSdkAuthFailure(new KNError(552, "Couldn't resolve user."));
                                            logMessage(activity, "E" + String.valueOf(552));
                                        }

                                    } else {
                                        // A missing user node is reported as 554.
                                        if (sdkAuthCallBacks != null)
                                            sdkAuthCallBacks.onSdkAuthFailure(new KNError(554, "User null."));
                                        logMessage(activity, "E" + String.valueOf(554));
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    if (sdkAuthCallBacks != null)
                                        sdkAuthCallBacks.onSdkAuthFailure(new KNError(552, "Couldn't resolve user."));
                                    logMessage(activity, "E" + String.valueOf(552));
                                    userHandler.removeCallbacksAndMessages(null);
                                }
                            };

                            // The single read is paired with a 10 s timer that removes the
                            // listener and reports 563.
                            databaseReference.addListenerForSingleValueEvent(userValueEventListener);
                            userHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    databaseReference.removeEventListener(userValueEventListener);
                                    userHandler.removeCallbacksAndMessages(null);
                                    if (sdkAuthCallBacks != null) {
                                        sdkAuthCallBacks.onSdkAuthFailure(new KNError(563, "User resolve timeout."));

                                    }
                                }
                            }, 10000);


                        } else {
                            // A failed custom-token sign-in is reported as 550 and logged.
                            if (sdkAuthCallBacks != null)
                                sdkAuthCallBacks.onSdkAuthFailure(new KNError(550, "Couldn't Sign in."));
                            logMessage(activity, "E" + String.valueOf(550));

                        }
                    }
                });
    }

    /**
     * Detaches the four feed listeners, the form listener and the notification listener, using the
     * query stored for each type.
     */
    public void removeListenerForNewContent() {
        // The query and listener fields are not cleared and lastCreatedAt is not reset, so after
        // listening again only items at least as new as the last one reported are delivered in
        // showLatest mode.
        if (generalQuery != null && generalListener != null) {
            generalQuery.removeEventListener(generalListener);
        }
        if (tasklistQuery != null && tasklistListener != null) {
            tasklistQuery.removeEventListener(tasklistListener);
        }
        if (trainingQuery != null && trainingListener != null) {
            trainingQuery.removeEventListener(trainingListener);
        }
        if (courseQuery != null && courseListener != null) {
            courseQuery.removeEventListener(courseListener);
        }
        if (newFormQuery != null && newFormListener != null) {
            newFormQuery.removeEventListener(newFormListener);
        }
        if (notificationQuery != null && notificationListener != null) {
            notificationQuery.removeEventListener(notificationListener);
        }
    }

    /**
     * Shared by the feed, form and notification listeners; it starts at 0, so the first item seen
     * in showLatest mode is always reported. Example: a general nugget at 500 is reported and sets
     * 500, after which a course created at 300 is skipped.
     */
    long lastCreatedAt = 0;


    /**
     * The first four values are also used as child names under userFeed/{uid}; the leave values
     * only set the type of KnNewContent built from notifications.
     */
    public interface KnContentType {
        String KN_GENERAL_NUGGET = "general";
        String KN_TODO_NUGGET = "tasklist";
        String KN_LEARN_NUGGET = "training";
        String KN_COURSE = "course";
        String KN_NEW_FORM = "new_form";
        String KN_LEAVE_REQUEST_RECEIVED = "new_leave_request";
        String KN_LEAVE_APPLICATION_RESPONSE = "leave_request_response";
    }

    /**
     * Receives new content from the listeners set up by setListenerForNewContent, or a KNError
     * such as 555, 557, 558, 562, 567, 568 or 1111.
     */
    public interface KNResult<T> {
        void onSuccess(T t);

        void onFailure(@NonNull KNError error);
    }

    /**
     * Set by signOut(context, tag) and handed to ReverseGeocodeTask when a check-out location is
     * looked up.
     */
    String pendingTag = "";

    /**
     * Creates the tracker on first use, so callers never get null.
     */
    private FormReadTracker getHelper() {
        if (helper == null) {
            helper = new FormReadTracker();
        }
        return helper;
    }

    /**
     * The unprefixed preferences file; key-specific credentials go to the file named
     * "{dbKey}KN_SDK_PREFS" with the same value keys.
     */
    private static final String KN_SDK_PREFS = "KN_SDK_PREFS";
    private static final String KN_API_KEY = "API_KEY";
    private static final String KN_APP_ID = "APP_ID";
    private static final String KN_STORAGE = "STORAGE";
    private static final String KN_DB_URL = "DB_URL";
    private static final String KN_SENDER_ID = "senderId";
    private static final String KN_FB_NAME = "FB_NAME";
    /**
     * Preference key for the database key that names the app and indexes appInstances.
     */
    private static final String KN_CURRENT_DB_KEY = "current_db_key";


    /**
     * Failures carry the authentication codes 549 to 566 set in authenticateUser and
     * continueWithSignIn.
     */
    public interface SdkAuthCallBacks {
        void onSdkAuthSuccess();

        void onSdkAuthFailure(@NonNull com.renrirel.knownuggetssdk.modelClasses.KNError error);
    }


    public void writeRecordReceptionEvent(final Context context, String classType, final String nuggetKey) {

        // All four values must be non-null and non-empty; otherwise nothing is checked or written.
        if (context != null && classType != null && nuggetKey != null && !classType.isEmpty() && !nuggetKey.isEmpty()) {

            // A bare Nugget with only type and key is enough for the received check and the
            // reception record.
            final Nugget nugget = new Nugget();
            nugget.setClassificationType(classType);
            nugget.setKey(nuggetKey);
            Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(@NonNull bolts.Task<Boolean> task) throws Exception {

                    // The reception event is written only when isFeedReceived resolves to false,
                    // so an item already marked is not recorded twice by this path.
                    if (!task.getResult()) {

                        Helper.recordReceptionEventForFeed(context, nugget);
                    }
                    return null;
                }
            });
        }
    }

    public void writeRecordReceptionEvent(final Context context, final Nugget nugget) {

        // Unlike the overload above, the nugget's classification type is not checked here.
        if (context != null && nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(@NonNull bolts.Task<Boolean> task) throws Exception {

                    if (!task.getResult()) {

                        Helper.recordReceptionEventForFeed(context, nugget);
                    }
                    return null;
                }
            });
        }
    }

    public void initAllDb(Context context, String key) {

        // Credentials are read from "{key}KN_SDK_PREFS"; without an api key nothing is registered.
        KNInstanceCredentials kNInstanceCredentials = getCredentials(context, key);
        if (kNInstanceCredentials != null && kNInstanceCredentials.getApiKey() != null && !kNInstanceCredentials.getApiKey().isEmpty()) {
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            builder.setDatabaseUrl(kNInstanceCredentials.getDatabaseUrl());
            builder.setApiKey(kNInstanceCredentials.getApiKey());
            builder.setApplicationId(kNInstanceCredentials.getAppId());
            builder.setGcmSenderId(kNInstanceCredentials.getSenderId());
            builder.setProjectId(resolveProjectName(kNInstanceCredentials.getStorageBucket(), kNInstanceCredentials.getProjectId()));
            builder.setStorageBucket(kNInstanceCredentials.getStorageBucket());

            FirebaseOptions options = builder.build();
            senderId = kNInstanceCredentials.getSenderId();

            // initializeApp is called without checking for an existing app, and Firebase throws
            // for a duplicate name, so each key can be set up this way only once per process.
            FirebaseApp app = FirebaseApp.initializeApp(context, options, key);

            if (appInstances != null) {
                appInstances.put(key, app);
            }


            // Enabling persistence throws if this app's database was already used; that error is
            // caught and printed.
            try {
                FirebaseDatabase.getInstance(FirebaseApp.getInstance(key)).setPersistenceEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("setPersistenceEnabled", key + " initAllDb");
        }

    }

    public void initializeFirebaseWithCredentials(@NonNull Context mContext, @NonNull KNInstanceCredentials credentials) {
        // The current key comes from preferences; the credentials are saved under it and the app
        // is registered with that name. Example: key "orgA" writes "orgAKN_SDK_PREFS" and names
        // the app "orgA".
        currentDbKey = EncryptedPrefs.getString(mContext, KN_SDK_PREFS, KN_CURRENT_DB_KEY, "");
        if (credentials != null) {
            if (credentials.getApiKey() != null && !credentials.getApiKey().isEmpty()) {

                currentDbKey = EncryptedPrefs.getString(mContext, KN_SDK_PREFS, KN_CURRENT_DB_KEY, "");
                Log.d("sharedPref", "gettingKey");
                credentials.setFirebaseName(currentDbKey);
                // Also copies the credentials into the unprefixed file, so getCredentials(context)
                // returns this set too.
                saveCredentials(mContext, credentials, currentDbKey);
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setDatabaseUrl(credentials.getDatabaseUrl());
                builder.setApiKey(credentials.getApiKey());
                builder.setApplicationId(credentials.getAppId());
                builder.setGcmSenderId(credentials.getSenderId());
                builder.setProjectId(resolveProjectName(credentials.getStorageBucket(), credentials.getProjectId()));
                builder.setStorageBucket(credentials.getStorageBucket());

                FirebaseOptions options = builder.build();
                senderId = credentials.getSenderId();
                // An app already registered under the key is reused, avoiding the duplicate-name
                // exception from initializeApp.
                firebaseApp = findExistingApp(mContext);
                if (firebaseApp == null) {
                    firebaseApp = FirebaseApp.initializeApp(mContext, options, currentDbKey);
                }
                appInstances.put(currentDbKey, firebaseApp);

                try {
                    // getFirebaseApp(mContext) returns the entry just put, because currentDbKey
                    // now holds the same key.
                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp(mContext)).setPersistenceEnabled(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("setPersistenceEnabled", currentDbKey + " init");

            } else {

                // Credentials without an api key, or null credentials, leave firebaseApp and
                // appInstances as they were.
                handleMissingCredentials(mContext);
            }
        } else {
            handleMissingCredentials(mContext);
        }
    }


    /**
     * Log tag for this class's Log and Logger calls.
     */
    private static final String TAG = "KnowNuggetsSDK";


}
