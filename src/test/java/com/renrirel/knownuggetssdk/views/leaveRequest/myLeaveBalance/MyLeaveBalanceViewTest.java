/*
 * Seeds leave balances under leaveRecords/balance/<year>/<uid> and opens the balance screen as Ann
 * (u1), checking which children become rows and what the rows show. The first test shows that only
 * the current calendar year's node is listed and only map children become rows. The second shows
 * the list clearing live when the node is removed.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.myLeaveBalance;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.MyLeaveBalanceActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * My leave balance, opened through the channel: this year's entries of the signed-in user, by name.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLeaveBalanceViewTest extends LeaveRequestTestBase {

    @Test
    public void showsThisYearsBalanceByName() {
        signIn("emp-1");
        // The year comes from the device clock, like the node the screen reads, so the seeded data
        // lands in the year that is shown.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Three children: two entry maps and a plain string, which must not become a row.
        db().child("clientOrganizations").child("org1").child("leaveRecords").child("balance")
                .child(String.valueOf(year)).child("u1").setValue(map(
                        "sick", map("entitlement", 6L, "consumed", 1L, "remaining", 5L),
                        "casual", map("name", "Casual", "entitlement", 12L, "consumed", 2L, "remaining", 10L),
                        "note", "not an entry"));
        // Last year's balance, which must not be listed.
        db().child("clientOrganizations").child("org1").child("leaveRecords").child("balance")
                .child(String.valueOf(year - 1)).child("u1").setValue(map("old", map("name", "Old")));

        MyLeaveBalanceActivity screen = open("myLeaveBalance", MyLeaveBalanceActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.my_leave_balance_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Idled after layout so the loaded rows are bound before being read.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, screen.findViewById(ViewIds.tvEmptyList).getVisibility());
        // Two rows, casual and sick; both the string child and the older year are left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Casual", text(list, 0, ViewIds.leave_title));
        // Numeric fields show as plain integers, so 12L is displayed as "12".
        assertEquals("12", text(list, 0, ViewIds.leave_entitlement));
        assertEquals("2", text(list, 0, ViewIds.leave_consumed));
        assertEquals("10", text(list, 0, ViewIds.leave_remaining));
        // an entry without a name is named after its key
        assertEquals("sick", text(list, 1, ViewIds.leave_title));
        assertEquals("5", text(list, 1, ViewIds.leave_remaining));
    }

    @Test
    public void aBalanceThatGoesShowsTheEmptyList() {
        signIn("emp-1");
        com.google.firebase.database.DatabaseReference balance = db().child("clientOrganizations").child("org1").child("leaveRecords")
                .child("balance").child(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))).child("u1");
        // One entry, so the screen opens with a row before the removal.
        balance.setValue(map("casual", map("name", "Casual", "entitlement", 12L, "consumed", 2L, "remaining", 10L)));
        MyLeaveBalanceActivity screen = open("myLeaveBalance", MyLeaveBalanceActivity.class);

        // Removes the whole node while the screen is open. The resulting empty data must empty the
        // adapter and show the empty-list label.
        balance.removeValue();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(ViewIds.my_leave_balance_recyclerview);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.tvEmptyList).getVisibility());
    }

    private static String text(RecyclerView list, int position, int id) {
        // Finds the row by adapter position rather than by child index; this is null for a
        // position with no bound view, which the layout above prevents.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
