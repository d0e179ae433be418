package com.dorbelia.hawkeye_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part for the services that the app starts, in a run and in the tests, as Android
 * does: one instance per running service, created at its first start and handed every start
 * after it, destroyed when it stops itself or is stopped; ActivityManager lists the running ones.
 */
public final class RunningServices {
    private final Map<ComponentName, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private int startId;

    /** Starts and stops what the app asks for until it asks no more; returns whether a service was started. */
    @SuppressWarnings("unchecked")
    public boolean run() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        while (true) {
            ShadowLooper.idleMainLooper();
            // in the order the app asked: a stop asked before a start doesn't end what starts after it
            Boolean next = Requests.asked.isEmpty() ? null : Requests.asked.remove(0);
            Intent start = Boolean.TRUE.equals(next) ? nextStart(app) : null;
            Intent stop = Boolean.FALSE.equals(next) ? shadowOf(app).getNextStoppedService() : null;
            ComponentName stoppedBySelf = running.keySet().stream()
                    .filter(name -> shadowOf(running.get(name).get()).isStoppedBySelf()).findFirst().orElse(null);
            if (start != null) {
                System.out.println("system       starts " + start.getComponent().getShortClassName());
                ServiceController<? extends Service> service = running.get(start.getComponent());
                if (service == null) {
                    try {
                        service = Robolectric.buildService((Class<Service>) Class.forName(start.getComponent().getClassName()), start).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    running.put(start.getComponent(), service);
                }
                service.withIntent(start).startCommand(0, ++startId);
                started = true;
            } else if (stop != null || stoppedBySelf != null) {
                ComponentName name = stop != null ? stop.getComponent() : stoppedBySelf;
                if (running.containsKey(name)) {
                    System.out.println("system       stops " + name.getShortClassName());
                    running.remove(name).destroy();
                }
            } else if (next == null) {
                break;
            }
        }
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        return started;
    }

    /**
     * The next service that the app started, as Android resolves it. Robolectric lists a service
     * that the app binds among them too, which is not started (firebase-iid binds the app's
     * messaging service); one of another app (Play services) runs in that app's process, not here.
     */
    static Intent nextStart(Application app) {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && (!Requests.started.remove(start) || !app.getPackageName().equals(
                start.getComponent() != null ? start.getComponent().getPackageName() : start.getPackage())));
        if (start != null && start.getComponent() == null) {
            // an intent with the app's package and an action: the service whose filter takes it
            ResolveInfo to = app.getPackageManager().resolveService(start, 0);
            start.setComponent(new ComponentName(to.serviceInfo.packageName, to.serviceInfo.name));
        }
        return start;
    }

    /**
     * The order of the app's service starts (true) and stops (false), which Robolectric keeps in
     * two lists of their own (robolectric.properties applies it). A foreground start goes through
     * startService, which counts it once.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Requests extends ShadowContextImpl {
        static final List<Boolean> asked = new ArrayList<>();
        static final List<Intent> started = new ArrayList<>();

        @Resetter
        public static void reset() {
            asked.clear();
            started.clear();
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            asked.add(true);
            started.add(service);
            return super.startService(service);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent name) {
            asked.add(false);
            return super.stopService(name);
        }
    }

    /** The running instance of a service, or null. */
    public Service get(Class<? extends Service> type) {
        ServiceController<? extends Service> service = running.get(new ComponentName(RuntimeEnvironment.getApplication(), type));
        return service == null ? null : service.get();
    }

    /** The app's end: every running service is destroyed. */
    public void destroyAll() {
        running.values().forEach(ServiceController::destroy);
        running.clear();
    }
}
