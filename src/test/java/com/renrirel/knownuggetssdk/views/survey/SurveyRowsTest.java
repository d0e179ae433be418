/*
 * Exercises QuestionAdapter outside any SDK screen. Three questions (text, rating and nps) are
 * bound in a RecyclerView inside a plain Activity. The test types an answer, taps one button on
 * each scale, and presses the footer's submit. The listener logs each rating callback and the
 * submit in order, and the question objects themselves must hold the typed text and the chosen
 * ratings. The footer comes after the questions, so with three questions it is child 3.
 */
package com.renrirel.knownuggetssdk.views.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.customViews.RatingSliderView;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Rating;
import com.renrirel.knownuggetssdk.survey.adapter.QuestionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The survey's question rows: a typed answer and a tapped rating are kept on the question they
 * belong to, the rating is reported as an NPS answer only on an NPS row, and the footer submits.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyRowsTest {

    @Test
    public void rowsKeepTheirAnswersAndTheFooterSubmits() {
        // A plain Activity supplies the context and window that the RecyclerView needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        // The multiple-choice callback is left empty because no question here is multiple choice.
        QuestionAdapter adapter = new QuestionAdapter(new QuestionAdapter.AnswerListener() {
            @Override
            public void onMcqSelected(HashMap<String, Object> conditionMap, String selectedOption) {
            }

            @Override
            public void onRatingSelected(HashMap<String, Object> conditionMap, String ratingValue, boolean isNps) {
                // Each value is logged with its kind, so the order and the nps flag can be
                // compared in a single list.
                answers.add(ratingValue + (isNps ? " nps" : " rating"));
            }
        });
        adapter.setSubmitListener(new QuestionAdapter.SubmitListener() {
            @Override
            public void onSubmitClicked() {
                answers.add("submit");
            }
        });
        QuestionItem text = question("text", "Your name?");
        QuestionItem rating = question("rating", "How was it?");
        QuestionItem nps = question("nps", "Recommend us?");
        adapter.setQuestions(new ArrayList<>(Arrays.asList(text, rating, nps)));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A tall 1080x5000 area lets all four rows, the three questions and the footer, be bound
        // at once.
        activity.setContentView(list, new ViewGroup.LayoutParams(1080, 5000));
        list.measure(1080, 5000);
        list.layout(0, 0, 1080, 5000);
        ShadowLooper.idleMainLooper();

        ((EditText) list.getChildAt(0).findViewById(ViewIds.textAnswer)).setText("Ann");
        // The fourth button on the 1 to 5 scale is child 3, which reads 4.
        RatingSliderView ratingSlider = list.getChildAt(1).findViewById(ViewIds.ratingSliderView);
        ((ViewGroup) ratingSlider.getChildAt(0)).getChildAt(3).performClick();
        // On the nps row, child 0 is the first button, which reads 1.
        RatingSliderView npsSlider = list.getChildAt(2).findViewById(ViewIds.ratingSliderView);
        ((ViewGroup) npsSlider.getChildAt(0)).getChildAt(0).performClick();
        list.getChildAt(3).findViewById(ViewIds.bSubmit).performClick();

        assertEquals("Ann", text.getUserAnswer());
        assertEquals("4", rating.getUserRating());
        assertEquals("1", nps.getUserRating());
        // Only the two ratings and the submit are logged, because the typed text is stored on its
        // question without a callback.
        assertEquals(Arrays.asList("4 rating", "1 nps", "submit"), answers);
        assertTrue(((ViewGroup) ratingSlider.getChildAt(0)).getChildAt(3).isSelected());
        // A scale from 1 to 5 gives maxRating - minRating + 1 = 5 buttons.
        assertEquals(5, ((LinearLayout) ratingSlider.getChildAt(0)).getChildCount());
    }

    /**
     * Every question gets a 1 to 5 scale and an empty condition map, text rows included; the
     * rating rows read the scale, and the callbacks receive the map.
     */
    private static QuestionItem question(String type, String text) {
        QuestionItem item = new QuestionItem();
        item.setType(type);
        item.setText(text);
        item.setConditionMap(new HashMap<String, Object>());
        Rating scale = new Rating();
        scale.setMinRating(1);
        scale.setMaxRating(5);
        scale.setLabelMinRating("Poor");
        scale.setLabelMaxRating("Great");
        item.setRating(scale);
        return item;
    }
}
