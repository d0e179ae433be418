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
import java.util.List;
import java.util.Map;

/**
 * A survey in the general feed, opened from the channel's open (feed): a choice, a rating and a
 * typed answer, all required, sent on submit.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends SdkScreenTestBase {

    @Test
    public void aSurveyIsAnsweredAndSubmitted() {
        org().child("nuggets").child("general").child("sv1").setValue(map("name", "Site check", "notes", "Three questions",
                "author", "u2", "authorName", "Bob Ray", "createdAt", 1000L, "organization", "org1", "type", "quiz",
                "classificationType", "general", "payload", map("questions", Arrays.asList(
                        map("type", "mcq", "text", "Which gate?", "options", Arrays.asList("North", "South")),
                        map("type", "rating", "text", "How safe is it?", "rating", map("minRating", 1, "maxRating", 5,
                                "labelMinRating", "Poor", "labelMaxRating", "Great")),
                        map("type", "text", "text", "What is missing?")))));
        org().child("userFeed").child("u1").child("general").child("sv1").setValue(map("author", "u2",
                "classificationType", "general", "createdAt", 1000L));
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        FeedActivity feed = open("feed", FeedActivity.class);
        RecyclerView items = feed.findViewById(ViewIds.rvFeed);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 5000);
        // row 0 is the pinned strip
        items.getChildAt(1).findViewById(ViewIds.cvItem).performClick();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(NuggetActivity.class.getName(), started.getComponent().getClassName());
        NuggetActivity screen = Robolectric.buildActivity(NuggetActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView questions = screen.findViewById(ViewIds.surveyList);
        questions.measure(0, 0);
        questions.layout(0, 0, 1080, 5000);
        assertEquals(Arrays.asList("1.Which gate?", "North", "South", "2.How safe is it?", "1", "2", "3", "4", "5", "Poor", "Great",
                "3.What is missing?", "", "Submit"), texts(questions));
        RadioGroup choice = questions.getChildAt(0).findViewById(ViewIds.optionGroup);
        ((RadioButton) choice.getChildAt(1)).setChecked(true);
        ViewGroup scale = questions.getChildAt(1).findViewById(ViewIds.ratingSliderView);
        ((ViewGroup) scale.getChildAt(0)).getChildAt(3).performClick();

        // the typed answer is still missing: nothing is sent
        questions.getChildAt(3).findViewById(ViewIds.bSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertNull(read(org().child("responses").child("sv1")));

        // the screen's own layout pass sized the list to its window: lay it out again
        questions.measure(0, 0);
        questions.layout(0, 0, 1080, 5000);
        ((EditText) questions.getChildAt(2).findViewById(ViewIds.textAnswer)).setText("A first aid kit");
        questions.getChildAt(3).findViewById(ViewIds.bSubmit).performClick();
        ShadowLooper.idleMainLooper();
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read(org().child("responses").child("sv1").child("u1"))).values().iterator().next();
        assertEquals("general", sent.get("classificationType"));
        List<?> answers = (List<?>) sent.get("responses");
        assertEquals(Arrays.asList("2", "4", "A first aid kit"), Arrays.asList(((Map<?, ?>) answers.get(0)).get("response"),
                ((Map<?, ?>) answers.get(1)).get("response"), ((Map<?, ?>) answers.get(2)).get("response")));
        assertEquals(Arrays.asList("2", "4", "A first aid kit"),
                read(org().child("quizResponses").child("u1").child("standalone").child("sv1").child("responses")));

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("Survey completed"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("OK leaves the survey", screen.isFinishing());
    }
}
