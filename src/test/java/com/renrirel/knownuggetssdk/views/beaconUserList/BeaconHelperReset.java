package com.renrirel.knownuggetssdk.views.beaconUserList;

import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's beacon helper is a singleton that Robolectric keeps between tests: give it the state
 * of a new process.
 */
public final class BeaconHelperReset {
    private BeaconHelperReset() {
    }

    public static void reset() throws Exception {
        BeaconApiHelper shared = BeaconApiHelper.getInstance();
        BeaconApiHelper fresh = new BeaconApiHelper();
        for (Field f : BeaconApiHelper.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(shared, f.get(fresh));
            }
        }
    }
}
