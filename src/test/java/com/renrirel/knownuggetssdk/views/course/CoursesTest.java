/*
 * Seeds two courses with their nuggets and the user's course feed, then walks through My courses,
 * a course's detail and a course played as a playlist. seedCourses takes the progress stored for
 * c1, which drives the "done/total" counts, the row statuses and which rows of an in-sequence
 * course are enabled. Screens are chained with started, which takes the last intent a screen
 * started and builds the next activity from it, so each step needs the step before it to have
 * started something. The tests also read writes back from the data: survey responses, consumption
 * events and quiz responses.
 */
package com.renrirel.knownuggetssdk.views.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.MyCoursesActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.QuizNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.SurveyNuggetActivity;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;
import com.renrirel.knownuggetssdk.views.quiz.QuizView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * My courses, a course's detail and a course played as a playlist, from the channel's open
 * (myCourses). Course c1 (in sequence) holds a text nugget, a survey and a training quiz; c2 one
 * text nugget.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest extends SdkScreenTestBase {

    /**
     * Every nugget here is by u2 with createdAt 1000; notes are "About " plus the name, and
     * payload holds the type-specific content, such as the questions.
     */
    private void seedNugget(String classification, String key, String name, String type, Object payload) {
        org().child("nuggets").child(classification).child(key).setValue(map("name", name, "notes", "About " + name,
                "author", "u2", "authorName", "Bob Ray", "createdAt", 1000L, "organization", "org1", "type", type,
                "classificationType", classification, "payload", payload));
    }

    /**
     * Builds one entry of a course's nuggets map: the classification the nugget lives under, its
     * place in the course given by order, and mandatory set to true.
     */
    private static Map<String, Object> item(String classification, long order) {
        return map("classificationType", classification, "order", order, "createdAt", 1000L, "mandatory", true);
    }

    /**
     * c1 orders t1, s1 and q1 as 1, 2 and 3 and is consumed in sequence; c2 holds only t2. In the
     * user's feed c1 has createdAt 2000 and c2 has 1000, so c1 lists first, and only c1 carries
     * the given progress.
     */
    private void seedCourses(Map<String, Object> progress) {
        seedNugget("general", "t1", "Read the rules", "text-only", map("x", 1));
        // s1 is stored as a quiz-type nugget under general, with an mcq question and no answer,
        // and it opens as a survey; q1 lives under training with an empty question type, answer
        // "1" and scored set.
        seedNugget("general", "s1", "Your view", "quiz", map("questions", Collections.singletonList(
                map("type", "mcq", "text", "Which gate?", "options", Arrays.asList("North", "South")))));
        seedNugget("training", "q1", "Safety quiz", "quiz", map("questions", Collections.singletonList(
                map("type", "", "text", "Where is the kit?", "options", Arrays.asList("Van", "Desk"), "answer", "1", "scored", true))));
        seedNugget("general", "t2", "Exit signs", "text-only", map("x", 1));
        org().child("nuggets").child("course").child("c1").setValue(map("name", "Site safety", "description", "Start here",
                "type", "course", "createdAt", 500L, "shouldConsumeInSequence", true, "nuggets", map(
                        "t1", item("general", 1L), "s1", item("general", 2L), "q1", item("training", 3L))));
        org().child("nuggets").child("course").child("c2").setValue(map("name", "Fire exits", "description", "Ways out",
                "type", "course", "createdAt", 400L, "nuggets", map("t2", item("general", 1L))));
        org().child("userFeed").child("u1").child("course").child("c1").setValue(map("classificationType", "course",
                "createdAt", 2000L, "progress", progress));
        org().child("userFeed").child("u1").child("course").child("c2").setValue(map("classificationType", "course",
                "createdAt", 1000L));
    }

    /**
     * Measuring with unspecified specs and laying out at 1080 by 5000 gives every row of these
     * short lists a child view.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
    }

    /**
     * Fails unless the next started intent targets the given class, then builds that activity from
     * the intent and idles the main looper so its data loads before the caller checks it.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** Signs in and opens My courses, which lists the given titles and progress. */
    private MyCoursesActivity openMyCourses(List<String> listed) {
        signIn();
        // The guard keeps Fresco from being initialized twice in one process when another test has
        // already done it.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        MyCoursesActivity screen = open("myCourses", MyCoursesActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.mRVList);
        layout(list);
        // texts(list) reads each row's title followed by its progress; for example, c1 with t1
        // done shows "Site safety" then "1/3".
        assertEquals(listed, texts(list));
        return screen;
    }

    /** Taps the first (newest) course. */
    private static CourseDetailActivity openFirstCourse(MyCoursesActivity screen) {
        ((RecyclerView) screen.findViewById(ViewIds.mRVList)).getChildAt(0).performClick();
        return started(screen, CourseDetailActivity.class);
    }

    /** Types a search and waits for the list's filter (it runs on a thread of its own). */
    private static void search(MyCoursesActivity screen, String text, int expected) throws InterruptedException {
        RecyclerView list = screen.findViewById(ViewIds.mRVList);
        ((EditText) screen.findViewById(ViewIds.mETSearch)).setText(text);
        // Polls at most 200 times with 10 ms sleeps, about two seconds, until the adapter holds
        // the expected count; if it never does, the loop simply ends and the caller's assertions
        // report the mismatch.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        layout(list);
    }

    @Test
    public void myCoursesListsFiltersAndOpensACourse() throws Exception {
        seedCourses(map("t1", map("status", "completed")));
        // One of three nuggets completed gives 1/3 for c1; c2 has no progress, so it shows 0/1.
        MyCoursesActivity courses = openMyCourses(Arrays.asList("Site safety", "1/3", "Fire exits", "0/1"));
        // The search ignores case, so "FIRE" keeps only "Fire exits"; the empty search afterwards
        // restores both courses before one is opened.
        search(courses, "FIRE", 1);
        assertEquals(Arrays.asList("Fire exits", "0/1"), texts(courses.findViewById(ViewIds.mRVList)));
        search(courses, "", 2);
        CourseDetailActivity detail = openFirstCourse(courses);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("Site safety", "Start here")));
        RecyclerView rows = detail.findViewById(ViewIds.course_detail_recycler_view);
        layout(rows);
        // Each row shows the nugget name and then its status, which is empty when the progress
        // holds none; only t1 is completed.
        assertEquals(Arrays.asList("Read the rules", "completed", "Your view", "", "Safety quiz", ""), texts(rows));
        // Child 1 is s1, the first unfinished nugget, and child 2 is q1, which comes after it.
        assertTrue("the next nugget of an in-sequence course opens", rows.getChildAt(1).isEnabled());
        assertFalse("a later one waits for those before it", rows.getChildAt(2).isEnabled());
        // No toast has been shown yet, because the course is not complete.
        assertNull(ShadowToast.getTextOfLatestToast());

        // the course's progress comes in complete: the course is done
        org().child("userFeed").child("u1").child("course").child("c1").child("progress").setValue(map(
                "t1", map("status", "completed"), "s1", map("status", "completed"), "q1", map("status", "completed")));
        ShadowLooper.idleMainLooper();
        layout(rows);
        assertEquals(Arrays.asList("Read the rules", "completed", "Your view", "completed", "Safety quiz", "completed"), texts(rows));
        assertTrue(rows.getChildAt(2).isEnabled());
        assertEquals("Gam course complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCourseIsPlayedAsAPlaylist() throws Exception {
        seedCourses(map("t1", map("status", "completed")));
        CourseDetailActivity detail = openFirstCourse(openMyCourses(Arrays.asList("Site safety", "1/3", "Fire exits", "0/1")));
        RecyclerView rows = detail.findViewById(ViewIds.course_detail_recycler_view);
        layout(rows);
        // Row 0 is t1. Opening it starts PlaylistActivity, which in turn starts
        // MediaNuggetActivity for the text-only slide as soon as it is built.
        rows.getChildAt(0).performClick();
        PlaylistActivity playlist = started(detail, PlaylistActivity.class);

        MediaNuggetActivity text = started(playlist, MediaNuggetActivity.class);
        assertTrue(texts(text.getWindow().getDecorView()).contains("Read the rules"));
        // Next on the playlist moves on to the second slide, s1, which starts as a
        // SurveyNuggetActivity.
        playlist.findViewById(ViewIds.ivNext).performClick();

        // the survey slide: answered and submitted, kept under the course
        SurveyNuggetActivity survey = started(playlist, SurveyNuggetActivity.class);
        assertFalse("in an in-sequence course Next waits for the survey", survey.findViewById(ViewIds.ivNext).isEnabled());
        RecyclerView questions = survey.findViewById(ViewIds.surveyList);
        layout(questions);
        RadioGroup options = questions.getChildAt(0).findViewById(ViewIds.optionGroup);
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        // The submit button sits in the survey list's second row, after the single question.
        questions.getChildAt(1).findViewById(ViewIds.bSubmit).performClick();
        ShadowLooper.idleMainLooper();
        // responses/s1/u1 holds one generated key per submission; its only value is this
        // submission, tagged with the course id c1 as playlistId.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read(org().child("responses").child("s1").child("u1"))).values().iterator().next();
        assertEquals("c1", sent.get("playlistId"));
        assertEquals("2", ((Map<?, ?>) ((List<?>) sent.get("responses")).get(0)).get("response"));
        boolean consumedInCourse = false;
        // Consumption events are keyed by generated ids, so all of them are scanned for one with
        // nuggetId s1 and key c1, the course the survey was taken in.
        for (Object event : ((Map<?, ?>) read(org().child("events").child("consumption"))).values()) {
            consumedInCourse |= "s1".equals(((Map<?, ?>) event).get("nuggetId")) && "c1".equals(((Map<?, ?>) event).get("key"));
        }
        assertTrue(consumedInCourse);
        // Once the survey is sent, Next is enabled again for this in-sequence course.
        assertTrue(survey.findViewById(ViewIds.ivNext).isEnabled());

        // Submitting shows an AlertDialog, and its positive button closes the survey screen.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(survey.isFinishing());

        Intent next = shadowOf(playlist).getNextStartedActivity();
        assertEquals("the next slide is the quiz", QuizNuggetActivity.class.getName(), next.getComponent().getClassName());
        // Pos is the zero-based slide index: t1 is 0, s1 is 1 and q1 is 2.
        assertEquals(2, next.getIntExtra("Pos", -1));
    }

    @Test
    public void aQuizOfACourseStopsWhereItsScreenIsBuilt() throws Exception {
        // With t1 and s1 completed, the count is 2/3 and q1, in row 2, is the next one that can be
        // opened.
        seedCourses(map("t1", map("status", "completed"), "s1", map("status", "completed")));
        CourseDetailActivity detail = openFirstCourse(openMyCourses(Arrays.asList("Site safety", "2/3", "Fire exits", "0/1")));
        RecyclerView rows = detail.findViewById(ViewIds.course_detail_recycler_view);
        layout(rows);
        rows.getChildAt(2).performClick();
        PlaylistActivity playlist = started(detail, PlaylistActivity.class);

        // QuizView.initialize sets a background colour that the code leaves blank
        try {
            // Building the quiz screen is expected to throw StringIndexOutOfBoundsException;
            // reaching fail means the screen was built instead.
            started(playlist, QuizNuggetActivity.class);
            fail("the quiz screen was built");
        } catch (StringIndexOutOfBoundsException e) {
            // The stack is walked to the first parseColor frame, and the frame right after it, its
            // caller, must be QuizView.initialize.
            StackTraceElement[] at = e.getStackTrace();
            int i = 0;
            while (!at[i].getMethodName().equals("parseColor")) i++;
            assertEquals(QuizView.class.getName() + ".initialize", at[i + 1].getClassName() + "." + at[i + 1].getMethodName());
        }
        // Because the screen stops while it is being built, nothing is written under
        // quizResponses.
        assertNull("nothing of the quiz was recorded", read(org().child("quizResponses")));
    }

    @Test
    public void aCourseDeletedWithItsEntryLeavesMyCourses() throws Exception {
        seedCourses(map("t1", map("status", "completed")));
        MyCoursesActivity courses = openMyCourses(Arrays.asList("Site safety", "1/3", "Fire exits", "0/1"));
        // Both the course and the user's feed entry for c2 are removed, and idling the looper lets
        // the live list drop it, leaving only c1 with its 1/3.
        org().child("nuggets").child("course").child("c2").removeValue();
        org().child("userFeed").child("u1").child("course").child("c2").removeValue();
        ShadowLooper.idleMainLooper();
        RecyclerView list = courses.findViewById(ViewIds.mRVList);
        layout(list);
        assertEquals(Arrays.asList("Site safety", "1/3"), texts(list));
    }
}
