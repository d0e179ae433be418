package com.dorbelia.hawkeye_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
            Intent start = shadowOf(app).getNextStartedService();
            Intent stop = start == null ? shadowOf(app).getNextStoppedService() : null;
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
                System.out.println("system       stops " + name.getShortClassName());
                if (running.containsKey(name)) {
                    running.remove(name).destroy();
                }
            } else {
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
