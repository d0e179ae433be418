package com.dorbelia.hawkeye_app;

import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The app on a phone whose Play services refuses it a token from the start. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefusedTest {

    @Rule
    public final HostAppRule host = new HostAppRule(true);

    @Test
    public void getTokenRepliesNullAndNoTokenReachesCleverTap() {
        assertNull(FirebaseHelperChannelTest.getToken(host));
        ShadowLooper.idleMainLooper();
        assertNull(FirebaseHelperChannelTest.cleverTapToken(host));
    }
}
