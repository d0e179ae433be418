/*
 * Exercises NotificationService and NotificationAdapter without the notifications screen. Twelve
 * notifications with rising createdAt are paged ten at a time, newest first. The second page is
 * turned into list items with their senders, and one bound row is checked for the sender's name
 * and the read flag its binding writes. The final lookups find a nugget by node path and check
 * availability by nugget id.
 */
package com.renrirel.knownuggetssdk.views.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.notification.adapter.NotificationAdapter;
import com.renrirel.knownuggetssdk.services.notification.NotificationService;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification list's data: pages newest first from a cursor, senders, the rows that mark
 * their notification read, and what a notification points at. (NotificationViewV2 itself waits
 * out of the build for the nugget, course and leave screens it opens.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends SdkScreenTestBase {

    @Test
    public void pagesNewestFirstWithSendersAndRowsMarkThemRead() {
        signIn();
        // Keys are zero-padded, k01 to k12, so key order and createdAt order agree, with k12
        // newest at 12000.
        for (int i = 1; i <= 12; i++) {
            org().child("notifications").child("u1").child(String.format("k%02d", i))
                    .setValue(map("from", "u2", "message", "New nugget: Tip " + i, "createdAt", 1000L * i, "type", "new_nugget_shared"));
        }
        org().child("nuggets").child("general").child("n1").setValue(map("name", "Tip", "type", "text-only"));
        ShadowLooper.idleMainLooper();
        // Initialised before any query in this test.
        NotificationService.init(activity);

        // A null cursor asks for the newest page: 10 of the 12, starting at k12.
        List<Notification> first = result(NotificationService.getNotifications(activity, null, 10));
        assertEquals(10, first.size());
        assertEquals("k12", first.get(0).getKey());
        // The cursor is page one's last key, k03. The next page holds the remaining two, k02 then
        // k01, and does not repeat the cursor.
        List<Notification> second = result(NotificationService.getNotifications(activity, first.get(9).getKey(), 10));
        assertEquals(2, second.size());
        assertEquals("k02", second.get(0).getKey());
        assertEquals("k01", second.get(1).getKey());

        List<NotificationListItem> items = new ArrayList<>(result(NotificationService.getNotificationListItems(activity, second)));
        // Sender u2 resolves to a user named Bob.
        assertEquals("Bob", items.get(0).getSender().getFirstName());
        NotificationAdapter adapter = new NotificationAdapter();
        adapter.setItems(items);
        adapter.addPlaceholder();
        // The placeholder adds a third item to the two, but getLastKey skips it and gives the last
        // real key, k01.
        assertEquals(3, adapter.getItemCount());
        assertEquals("k01", adapter.getLastKey());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        // Binding row 0, which is k02, writes read = true on k02 only; k01 has not been bound and
        // stays without a read flag.
        adapter.onBindViewHolder(row, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(row.itemView).contains("Bob Ray"));
        assertEquals(true, read(org().child("notifications").child("u1").child("k02").child("read")));
        assertNull(read(org().child("notifications").child("u1").child("k01").child("read")));

        assertEquals("Tip", result(NotificationService.getNuggetFromNodePath(activity, "nuggets/general/n1")).getName());
        // Availability is looked up by nugget id alone: n1 exists and n9 does not.
        assertTrue(result(NotificationService.isNuggetAvailable(activity, "n1")));
        assertFalse(result(NotificationService.isNuggetAvailable(activity, "n9")));
    }
}
