package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The chat screens as the app reaches them (the SDK's channel, user u1 "Ann" of org1 signed in),
 * with two more users of the organisation: Bob (u2) and Carl (u3), both active.
 */
public abstract class ChatTestBase extends AttendanceTestBase {

    protected void seedUsers() {
        db().child("users").child("u2").setValue(map("identifier", "emp-8", "organization", "org1",
                "firstName", "Bob", "lastName", "Stone", "isActive", true, "designation", "Driver"));
        db().child("users").child("u3").setValue(map("identifier", "emp-9", "organization", "org1",
                "firstName", "Carl", "lastName", "Dee", "isActive", true));
        ShadowLooper.idleMainLooper();
    }

    /** Ann's chat with Bob as the app opens it: recent contacts ("open"), then Bob's row. */
    protected ChatActivity openChatWithBob() {
        org().child("chat").child("recentContacts").child("u1").child("u2").setValue(map("createdAt", 1L, "status", "unseen"));
        ShadowLooper.idleMainLooper();
        Activity recent = Robolectric.buildActivity(RecentContactsActivity.class, open("recentContacts")).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = recent.findViewById(R.id.rvContactsList);
        layout(list);
        tap(list, 0);
        Intent chat = shadowOf(recent).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** FileProvider keeps its roots for the process, and each test has storage folders of its own. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
