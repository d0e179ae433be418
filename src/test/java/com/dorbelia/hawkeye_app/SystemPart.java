package com.dorbelia.hawkeye_app;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;


import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * What Android and the world around the phone do, in a run and in the tests: the alarms that come
 * due and the jobs that the app schedules. The launcher's verbs: "wait SECONDS" (the clock runs,
 * then the alarms set and the screen on top are printed), "nearby found|lost {namespace, type}"
 * (the Nearby service delivers a message) and "db PATH" (the SDK's database at that path).
 * Given the setting location ("lat,lng"), the phone's location is on and has a GPS and a network
 * fix there; "location LAT,LNG" moves the phone there.
 */
public final class SystemPart {
    /** The launcher's work after each call: started services, notifications and Activities. */
    public interface Step {
        void run() throws Exception;
    }

    private SystemPart() {
    }

    /** Runs a launcher verb; false when the words are a channel call. */
    public static boolean verb(String word, String argument, Object arguments, Step after) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (word) {
            case "wait":
                System.out.println("user         waits " + argument + " s");
                // the app's clock runs with the wall clock, which its alarms are set by
                long start = System.currentTimeMillis();
                for (long passed = 0, total = Long.parseLong(argument) * 1000; passed < total; ) {
                    Thread.sleep(100);
                    long now = Math.min(System.currentTimeMillis() - start, total);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
                    passed = now;
                    step(app);
                    after.run();
                }
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app).getScheduledAlarms()) {
                    System.out.println("alarm        " + name(alarm) + " in " + (alarm.triggerAtTime - now(alarm.type)) / 1000 + " s");
                }
                Activity top = HostPart.top();
                System.out.println("== " + top.getClass().getSimpleName());
                // the window on top: a dialog or popup that the screen shows, else the screen
                Launch.Run.dump(HostPart.window(), "");
                return true;
            case "nearby":
                Map<?, ?> message = (Map<?, ?>) arguments;
                System.out.println("nearby       " + argument + " " + message + ", to " + MessagesClient.deliver(app,
                        new Message(new byte[0], (String) message.get("namespace"), (String) message.get("type")),
                        "lost".equals(argument)) + " subscriber(s)");
                step(app);
                after.run();
                return true;
            case "location":
                System.out.println("user         moves the phone to " + argument);
                location(app, argument);
                ShadowLooper.idleMainLooper();
                step(app);
                after.run();
                return true;
            case "db":
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(app)).getReference(argument)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                System.out.println("database     " + argument + " = " + new Gson().toJson(snapshot.getValue()));
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        });
                ShadowLooper.idleMainLooper();
                return true;
            default:
                return false;
        }
    }

    /**
     * As Android does: fires the alarms that came due (Robolectric hands their broadcasts to the
     * manifest's receivers) and runs the scheduled jobs that came due.
     */
    public static void step(Application app) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app).getScheduledAlarms()) {
            if (alarm.triggerAtTime <= now(alarm.type)) {
                System.out.println("system       fires alarm " + name(alarm));
                alarms(app).fireAlarm(alarm);
            }
        }
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            long[] due = Jobs.due.getOrDefault(job.getId(), new long[2]);
            if (due[0] > SystemClock.elapsedRealtime()) {
                continue;
            }
            if (!job.isPeriodic()) {
                scheduler.cancel(job.getId());
            }
            System.out.println("system       runs job " + job.getService().getShortClassName());
            JobParameters params = mock(JobParameters.class);
            when(params.getJobId()).thenReturn(job.getId());
            when(params.getExtras()).thenReturn(job.getExtras());
            @SuppressWarnings("unchecked")
            Class<JobService> type = (Class<JobService>) Class.forName(job.getService().getClassName());
            JobService service = Robolectric.buildService(type).create().get();
            service.onStartJob(params);
            if (job.isPeriodic()) {
                Jobs.due.put(job.getId(), new long[]{SystemClock.elapsedRealtime() + job.getIntervalMillis(), 0});
            } else if (shadowOf(service).getIsRescheduleNeeded()) {
                // again after the job's backoff, linear or exponential in the times it asked, at most 5 hours
                long backoff = job.getBackoffPolicy() == JobInfo.BACKOFF_POLICY_LINEAR
                        ? job.getInitialBackoffMillis() * (due[1] + 1) : job.getInitialBackoffMillis() << due[1];
                scheduler.schedule(job);
                Jobs.due.put(job.getId(), new long[]{SystemClock.elapsedRealtime() + Math.min(backoff, 5 * 3600_000L), due[1] + 1});
            }
        }
    }

    /**
     * The system's job scheduler (robolectric.properties applies it): a job comes due after its
     * minimum latency, a periodic one at its first period's flex window, by the elapsed-realtime
     * clock, as JobScheduler has it; WorkManager's delayed work is such a job.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /** Per job id: when it comes due, and how many times in a row it asked to be rescheduled. */
        static final Map<Integer, long[]> due = new HashMap<>();

        @Resetter
        public static void reset() {
            due.clear();
        }

        @Implementation
        @Override
        public int schedule(JobInfo job) {
            due.put(job.getId(), new long[]{SystemClock.elapsedRealtime()
                    + (job.isPeriodic() ? job.getIntervalMillis() - job.getFlexMillis() : job.getMinLatencyMillis()), 0});
            return super.schedule(job);
        }
    }

    /** The phone's location on (GPS and network). */
    public static void locationOn(Application app) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A fix of the provider at lat, lng, now, which becomes its last known location. */
    public static Location fix(Application app, String provider, double lat, double lng) {
        Location here = new Location(provider);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, here);
        return here;
    }

    /**
     * The setting location ("lat,lng", none when blank): location on in high accuracy, and a GPS
     * and a network fix there (each its provider's last known location), which the phone reports
     * once a second of the app's clock to the app's location requests.
     */
    public static void location(Application app, String setting) {
        if (setting == null || setting.isEmpty()) {
            return;
        }
        String[] at = setting.split(",");
        locationOn(app);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Handler main = new Handler(Looper.getMainLooper());
        reporting = new Runnable() {
            @Override
            public void run() {
                // the phone moved (the launcher's "location LAT,LNG"): the fixes of the place before stop
                if (reporting != this) {
                    return;
                }
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location here = fix(app, provider, Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
                }
                main.postDelayed(this, 1000);
            }
        };
        main.post(reporting);
    }

    /** What reports the phone's fixes, once a second. */
    private static Runnable reporting;

    private static ShadowAlarmManager alarms(Application app) {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String name(ShadowAlarmManager.ScheduledAlarm alarm) {
        return alarm.operation == null ? alarm.getTag() : shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
    }

    private static long now(int type) {
        return type == AlarmManager.RTC_WAKEUP || type == AlarmManager.RTC
                ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }
}
