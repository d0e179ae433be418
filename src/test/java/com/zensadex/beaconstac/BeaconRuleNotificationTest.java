/*
 * Follows one rule from a scanned beacon to the user's tap: the SDK posts a notification, calls
 * the rule's webhook on the local server, and the notification's content intent opens
 * NotificationHandler, which then starts a view intent for the rule's URL. The test waits for the
 * notification with id 61 and for exactly one hook call before checking their contents.
 */
package com.zensadex.beaconstac;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.beacons.BeaconApiServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconRuleNotificationTest {
    private BeaconApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new BeaconApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void campOnRuleNotifiesCallsItsWebhookAndTheTapOpensItsUrl() throws Exception {
        Application app = BeaconTestSupport.device();
        BeaconStacApp sdk = BeaconTestSupport.initialize(app, server);
        BeaconTestSupport.scanNearBeacon(app, sdk);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getNotification(61) != null);
        Notification notification = shadowOf(manager).getNotification(61);
        assertEquals("Welcome", shadowOf(notification).getContentTitle().toString());
        assertEquals("You are in the lobby", shadowOf(notification).getContentText().toString());

        await(() -> server.get("hooks").size() == 1);
        assertEquals("lobby", server.get("hooks").get(0).getString("visitor"));

        // the user taps it: the system sends its content intent
        notification.contentIntent.send();
        // Sending the pending intent only records the start of NotificationHandler; nothing runs
        // until the activity is built from that intent below.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationHandler.class.getName(), tap.getComponent().getClassName());
        // Setting up the handler with the tapped intent is what makes it start the next activity,
        // which is read back as a view action for the rule's URL.
        Robolectric.buildActivity(NotificationHandler.class, tap).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/lobby", opened.getDataString());
    }
}
