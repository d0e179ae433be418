/*
 * Tests surveys opened from the general feed in NuggetActivity. openFromFeed completes the survey
 * map a test gives with shared fields, writes it and its feed entry, opens the feed, and follows
 * the tap into NuggetActivity. The tests read the list's visible texts and answer rows by their
 * position. They check the refusal when a required answer is missing and what a full submit writes
 * under responses and quizResponses. A sectioned survey must follow the branch that a condition
 * names, and the attachment chooser must leave out entries that have no url.
 */
package com.renrirel.knownuggetssdk.views.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.FeedActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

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
 * A survey in the general feed, opened from the channel's open (feed): a choice, several choices, a
 * rating and a typed answer, all required, sent on submit; a survey in sections.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends SdkScreenTestBase {

    /** Puts the survey in Ann's general feed, opens the feed through the channel and taps it. */
    private NuggetActivity openFromFeed(Map<String, Object> survey) {
        // Because putAll overwrites matching keys, type quiz, author u2 and the other shared
        // fields hold for every survey.
        survey.putAll(map("author", "u2", "authorName", "Bob Ray", "createdAt", 1000L, "organization", "org1",
                "type", "quiz", "classificationType", "general"));
        org().child("nuggets").child("general").child("sv1").setValue(survey);
        // The feed entry under userFeed/u1 is what makes sv1 show up as a row.
        org().child("userFeed").child("u1").child("general").child("sv1").setValue(map("author", "u2",
                "classificationType", "general", "createdAt", 1000L));
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        FeedActivity feed = open("feed", FeedActivity.class);
        RecyclerView items = feed.findViewById(ViewIds.rvFeed);
        layout(items);
        // row 0 is the pinned strip
        items.getChildAt(1).findViewById(ViewIds.cvItem).performClick();
        // The tap only records the start, so its intent is checked and then used to build the
        // screen.
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NuggetActivity.class.getName(), started.getComponent().getClassName());
        NuggetActivity screen = Robolectric.buildActivity(NuggetActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Measuring and laying out at 1080x5000 binds every row of the short lists used here.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
    }

    /**
     * This builds a rating question on a 1 to 5 scale, which the list shows as 1 to 5 followed by
     * the two end labels.
     */
    private static Map<String, Object> rating(String text) {
        return map("type", "rating", "text", text, "rating", map("minRating", 1L, "maxRating", 5L,
                "labelMinRating", "Poor", "labelMaxRating", "Great"));
    }

    @Test
    public void aSurveyIsAnsweredAndSubmitted() {
        NuggetActivity screen = openFromFeed(map("name", "Site check", "notes", "Four questions", "payload",
                map("questions", Arrays.asList(map("type", "mcq", "text", "Which gate?", "options", Arrays.asList("North", "South")),
                        map("type", "mcq-multi", "text", "What do you wear?", "options", Arrays.asList("Gloves", "Boots", "Hat")),
                        rating("How safe is it?"), map("type", "text", "text", "What is missing?")))));

        RecyclerView questions = screen.findViewById(ViewIds.surveyList);
        // Before any manual layout, the first question's text is already visible, so at least row
        // 0 has been bound.
        assertTrue("the screen's own layout pass shows the questions", texts(questions).contains("1.Which gate?"));
        layout(questions);
        // Questions are numbered 1 to 4, the multi-choice row yields an empty text before each
        // option label, and the footer adds Submit.
        assertEquals(Arrays.asList("1.Which gate?", "North", "South", "2.What do you wear?", "", "Gloves", "", "Boots", "", "Hat",
                "3.How safe is it?", "1", "2", "3", "4", "5", "Poor", "Great", "4.What is missing?", "", "Submit"), texts(questions));
        // Checking child 1 picks South, which is stored as response "2" because the answer is
        // one-based.
        RadioGroup choice = questions.getChildAt(0).findViewById(ViewIds.optionGroup);
        ((RadioButton) choice.getChildAt(1)).setChecked(true);
        ViewGroup wear = questions.getChildAt(1).findViewById(ViewIds.optionGroup);
        // Tapping children 0 and 2 picks Gloves and Hat, which are saved as the list "1", "3".
        wear.getChildAt(0).performClick();
        wear.getChildAt(2).performClick();
        // Child 3 of the scale is the value 4.
        ViewGroup scale = questions.getChildAt(2).findViewById(ViewIds.ratingSliderView);
        ((ViewGroup) scale.getChildAt(0)).getChildAt(3).performClick();

        // the typed answer is still missing: nothing is sent
        questions.getChildAt(4).findViewById(ViewIds.bSubmit).performClick();
        ShadowLooper.idleMainLooper();
        // The submit is refused while any answer is empty, and nothing is written under responses.
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertNull(read(org().child("responses").child("sv1")));

        // the screen's own layout pass sized the list to its window: lay it out again
        layout(questions);
        ((EditText) questions.getChildAt(3).findViewById(ViewIds.textAnswer)).setText("A first aid kit");
        // The submit is repeated now that all four questions are answered.
        questions.getChildAt(4).findViewById(ViewIds.bSubmit).performClick();
        ShadowLooper.idleMainLooper();
        // The response is stored under a generated key, so the only value is taken without knowing
        // that key.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read(org().child("responses").child("sv1").child("u1"))).values().iterator().next();
        assertEquals("general", sent.get("classificationType"));
        List<?> answers = (List<?>) sent.get("responses");
        List<Object> given = Arrays.asList("2", Arrays.asList("1", "3"), "4", "A first aid kit");
        // Each answer sits at its question's index, and the same four values, in order, also go to
        // quizResponses/u1/standalone/sv1.
        for (int i = 0; i < 4; i++) assertEquals(given.get(i), ((Map<?, ?>) answers.get(i)).get("response"));
        assertEquals(given,
                read(org().child("quizResponses").child("u1").child("standalone").child("sv1").child("responses")));

        // A complete submit shows a confirmation dialog, and its positive button finishes the
        // screen.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("Survey completed"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("OK leaves the survey", screen.isFinishing());
    }

    @Test
    public void aSectionedSurveyFollowsTheChosenBranch() {
        // The start section has one yes/no question whose condition map names the section hurt,
        // while nextSectionID points to fine.
        NuggetActivity screen = openFromFeed(map("name", "Incident check", "notes", "", "initSection", "start", "sections", map(
                "start", map("name", "Start", "nextSection", "next", "nextSectionID", "fine", "questions", Collections.singletonList(
                        map("type", "mcq", "text", "Anyone hurt?", "options", Arrays.asList("Yes", "No"), "condition", map("-0", "hurt")))),
                "hurt", map("name", "Hurt", "nextSection", "submit", "questions", Collections.singletonList(rating("How badly?"))),
                "fine", map("name", "Fine", "nextSection", "submit", "questions", Collections.singletonList(
                        map("type", "text", "text", "What happened?"))))));
        RecyclerView questions = screen.findViewById(ViewIds.surveyList);
        layout(questions);
        // Only the start section's single question and the footer are shown.
        assertEquals(Arrays.asList("1.Anyone hurt?", "Yes", "No", "Submit"), texts(questions));
        RadioGroup choice = questions.getChildAt(0).findViewById(ViewIds.optionGroup);
        ((RadioButton) choice.getChildAt(0)).setChecked(true);
        // In a section that is not the last, submit moves on to the next section instead of
        // sending.
        questions.getChildAt(1).findViewById(ViewIds.bSubmit).performClick();
        ShadowLooper.idleMainLooper();

        // "Yes" leads to the section its condition names, not to the next one
        layout(questions);
        // Question numbering restarts at 1 in the new section.
        assertEquals(Arrays.asList("1.How badly?", "1", "2", "3", "4", "5", "Poor", "Great", "Submit"), texts(questions));
        assertNull("nothing is sent before the last section", read(org().child("responses").child("sv1")));
        // Child 1 of the scale is the value 2.
        ViewGroup scale = questions.getChildAt(0).findViewById(ViewIds.ratingSliderView);
        ((ViewGroup) scale.getChildAt(0)).getChildAt(1).performClick();
        questions.getChildAt(1).findViewById(ViewIds.bSubmit).performClick();
        ShadowLooper.idleMainLooper();
        // One send carries the answers from both sections, and each entry holds its question index
        // within its section, the one-based answer and the sectionID.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read(org().child("responses").child("sv1").child("u1"))).values().iterator().next();
        assertEquals(Arrays.asList(map("question", 0L, "response", "1", "sectionID", "start"),
                map("question", 0L, "response", "2", "sectionID", "hurt")), sent.get("responses"));
    }

    @Test
    public void aFileWithoutAnAddressIsLeftOutOfTheFileChooser() {
        // The three attachments are one with a name and url, one with only a name, and one with
        // only a url.
        NuggetActivity screen = openFromFeed(map("name", "Site check", "notes", "", "pdfAttachment", Arrays.asList(
                map("name", "Rules", "url", "https://example.com/rules.pdf"), map("name", "Draft"),
                map("url", "https://example.com/map.pdf")), "payload", map("questions", Collections.singletonList(
                map("type", "text", "text", "What is missing?")))));
        screen.findViewById(ViewIds.ivPdfAttachment).performClick();
        android.widget.ListView files = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> shown = new java.util.ArrayList<>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) shown.add(files.getAdapter().getItem(i));
        // Draft has no url and is dropped, and the url-only entry is listed as 2.pdf because it
        // has no name.
        assertEquals(Arrays.asList("Rules", "2.pdf"), shown);
        // Item 1 is the url-only file, and picking it starts an activity whose url extra is that
        // file's address.
        files.performItemClick(null, 1, 1);
        assertEquals("https://example.com/map.pdf", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }
}
