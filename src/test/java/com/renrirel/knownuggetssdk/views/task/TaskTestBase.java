package com.renrirel.knownuggetssdk.views.task;

import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Payload;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

/**
 * The app as SdkScreenTestBase starts it, with Ann Lee (u1, emp-1) signed in and the manager Max
 * Boss (m1, emp-9) listed in organisation org1.
 */
public abstract class TaskTestBase extends SdkScreenTestBase {

    @Before
    public void signInAnn() {
        seedUser("u1", "emp-1", "Ann", "Lee");
        seedUser("m1", "emp-9", "Max", "Boss");
        ShadowLooper.idleMainLooper();
        signIn();
        KnowNuggetsSDK.getInstance().initialiseFresco(activity);
    }

    private void seedUser(String uid, String identifier, String first, String last) {
        Map<String, Object> user = map("identifier", identifier, "organization", "org1", "firstName", first,
                "lastName", last, "isActive", true, "avatar", "");
        db().child("users").child(uid).setValue(user);
        org().child("users").child(uid).setValue(user);
    }

    /** A task list nugget by m1 with the given tasks, stored and delivered to u1's feed. */
    protected static Nugget taskList(String key, String type, String... tasks) {
        Nugget nugget = new Nugget();
        nugget.setKey(key);
        nugget.setAuthor("m1");
        nugget.setName("Bike checks");
        nugget.setType(type);
        nugget.setClassificationType("tasklist");
        nugget.setThumbnail("file:///thumb.png");
        nugget.setPlaceholder("");
        nugget.setCreatedAt(System.currentTimeMillis());
        Payload payload = new Payload();
        payload.setTasks(Arrays.asList(tasks));
        nugget.setPayload(payload);
        org().child("nuggets").child("tasklist").child(key).setValue(map("author", "m1", "type", type,
                "name", "Bike checks", "payload", map("tasks", Arrays.asList(tasks))));
        org().child("userFeed").child("u1").child("tasklist").child(key).setValue(map("author", "m1"));
        ShadowLooper.idleMainLooper();
        return nugget;
    }
}
