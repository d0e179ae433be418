/*
 * Seeds, for user u1, one target of each kind: a general nugget, a course with its progress, an
 * approved leave response, a user form and a shift. It also seeds a notification pointing at each
 * target, then opens the notifications screen and taps each row in turn. Each tap is checked for
 * the activity it starts and the extras it carries. A notification's type selects the screen, and
 * its nuggetPayload, or for leave its requestId and status, locates the data that is loaded and
 * passed along. Each notification is found by its message, so the order of rows on screen does not
 * matter.
 */
package com.renrirel.knownuggetssdk.views.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.NotificationsActivity;
import com.dorbelia.know_nuggets_package.ShiftDetailActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The notifications screen, opened through the channel: each notification opens
 * what it tells of, a shared nugget, a course, a leave request, a form or a shift.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest extends SdkScreenTestBase {

    /** Taps the notification that shows this message and gives the screen that it starts. */
    private static Intent click(NotificationsActivity screen, String message) {
        // Laid out 4000 tall so all five rows exist as children.
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Clicks the card of each row whose texts contain the message; the messages are all
        // distinct, so exactly one row is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(message)) list.getChildAt(i).findViewById(ViewIds.cvItem).performClick();
        }
        // Idled five times so that work posted while an earlier idle ran also completes before the
        // started intent is read.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each click sees only
        // the intent it caused.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachNotificationOpensWhatItTellsOf() {
        // The nugget that k1's nodePath, nuggets/general/n1, points at.
        org().child("nuggets").child("general").child("n1").setValue(map("id", "n1", "name", "Tip", "author", "u2",
                "createdAt", 1000L, "organization", "org1", "type", "text-only", "classificationType", "general"));
        org().child("userFeed").child("u1").child("general").child("n1").setValue(map("createdAt", 1000L, "author", "u2"));
        org().child("nuggets").child("course").child("c1").setValue(map("name", "Onboarding", "description", "Start here",
                "author", "u2", "createdAt", 1000L, "organization", "org1", "classificationType", "course", "type", "course",
                "nuggets", map("n1", map("classificationType", "general", "order", 1L, "mandatory", true, "createdAt", 1L))));
        // u1's feed entry marks the course's one nugget completed, which gives
        // getCompletedSubCourse a value of 1 below.
        org().child("userFeed").child("u1").child("course").child("c1").setValue(map("createdAt", 1500L,
                "progress", map("n1", map("status", "completed", "startedAt", 1L, "skipped", false, "agreedAt", 2L))));
        // The response r1 that the leave notification k3 names.
        org().child("leaveRequests").child("responses").child("u1").child("r1").child("status").setValue("approved");
        // The shift s1 on day 20240502, which k4's payload finds by shiftDay and shiftId.
        org().child("shifts").child("days").child("20240502").child("s1").setValue(map("userId", "u1", "role", "Guard",
                "startTime", 10L, "endTime", 20L, "shiftDay", "20240502"));
        org().child("notifications").child("u1").child("k1").setValue(map("from", "u2", "createdAt", 1L, "type", "new_nugget_shared",
                "message", "A tip", "nuggetPayload", map("nodePath", "nuggets/general/n1", "authorId", "u2", "nuggetId", "n1")));
        org().child("notifications").child("u1").child("k2").setValue(map("from", "u2", "createdAt", 2L, "type", "new_course_shared",
                "message", "A course", "nuggetPayload", map("nodePath", "nuggets/course/c1", "authorId", "u2", "nuggetId", "c1")));
        // The leave notification carries no nuggetPayload: requestId, status and senderName sit on
        // the notification itself.
        org().child("notifications").child("u1").child("k3").setValue(map("from", "u2", "createdAt", 3L, "type", "leave_update",
                "message", "Leave approved", "status", "approved", "requestId", "r1", "senderName", "Bob Ray"));
        org().child("forms").child("user_forms").child("u1").child("f1").setValue(map("name", "Audit", "createdAt", 5L));
        // The form notification's nodePath is the user form seeded just above.
        org().child("notifications").child("u1").child("k5").setValue(map("from", "u2", "createdAt", 5L, "type", "new_form_shared",
                "message", "A form", "nuggetPayload", map("nodePath", "forms/user_forms/u1/f1", "nuggetId", "f1")));
        org().child("notifications").child("u1").child("k4").setValue(map("from", "u2", "createdAt", 4L, "type", "new_shift",
                "message", "A shift", "nuggetPayload", map("shiftDay", "20240502", "shiftId", "s1")));
        // The leave intent is expected to carry requestedUserId u1, the user signed in here.
        signIn();
        NotificationsActivity screen = open("notifications", NotificationsActivity.class);
        Intent nugget = click(screen, "A tip");
        assertEquals(TextNuggetActivity.class.getName(), nugget.getComponent().getClassName());
        // The nugget read from the path is passed on as a Serializable extra.
        assertEquals("Tip", ((Nugget) nugget.getSerializableExtra("nugget")).getName());

        Intent course = click(screen, "A course");
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        CourseDetail detail = (CourseDetail) course.getSerializableExtra("courseDetail");
        assertEquals("Onboarding", detail.getTitle());
        assertEquals(1, detail.getCompletedSubCourse());
        // A course opened from a notification is marked with courseType myCourses.
        assertEquals("myCourses", course.getStringExtra("courseType"));

        Intent leave = click(screen, "Leave approved");
        assertEquals(LeaveRequestWebViewActivity.class.getName(), leave.getComponent().getClassName());
        assertEquals("r1", leave.getStringExtra("leaveRequestId"));
        assertEquals("approved", leave.getStringExtra("leaveStatus"));
        assertEquals("u1", leave.getStringExtra("requestedUserId"));

        Intent form = click(screen, "A form");
        assertEquals(FormViewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Audit", ((UserForm) form.getSerializableExtra("user_form")).getName());
        // A shared form opens with is_new set to true.
        assertTrue(form.getBooleanExtra("is_new", false));

        Intent shiftDetail = click(screen, "A shift");
        assertEquals(ShiftDetailActivity.class.getName(), shiftDetail.getComponent().getClassName());
        ShiftListItem shift = (ShiftListItem) shiftDetail.getSerializableExtra("shiftItem");
        assertEquals("s1", shift.getKey());
        assertEquals("Guard", shift.getRole());
    }
}
