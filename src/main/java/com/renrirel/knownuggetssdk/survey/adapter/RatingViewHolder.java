/*
 * Shows a rating or NPS question using a slider. On each bind, the slider is given the item's
 * minimum and maximum values and their labels. Any saved rating is applied before the slider is
 * refreshed. Moving the slider stores the new value on the item and reports it, together with the
 * NPS flag, to the answer listener.
 */
package com.renrirel.knownuggetssdk.survey.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.customViews.RatingSliderView;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.survey.adapter.QuestionAdapter.AnswerListener;
import com.renrirel.knownuggetssdk.utils.Config;

public class RatingViewHolder extends RecyclerView.ViewHolder {

    private AnswerListener answerListener;
    private TextView questionText;
    private RatingSliderView ratingSlider;

    public RatingViewHolder(View itemView, AnswerListener listener) {
        super(itemView);
        itemView.getContext();
        answerListener = listener;
        questionText = itemView.findViewById(ViewIds.ratingQuestion);
        questionText.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
        ratingSlider = itemView.findViewById(ViewIds.ratingSliderView);
    }

    /**
     * The rating settings come from the item, which must hold a rating object or these calls fail.
     */
    public void bind(QuestionItem item, boolean isNps) {
        questionText.setText((getAdapterPosition() + 1) + "." + item.getText());
        ratingSlider.setMinValue(item.getRating().getMinRating());
        ratingSlider.setMaxValue(item.getRating().getMaxRating());
        ratingSlider.setMinLabelValue(item.getRating().getLabelMinRating());
        ratingSlider.setMaxLabelValue(item.getRating().getLabelMaxRating());
        // A saved rating is applied only when one exists.
        if (item.getUserRating() != null) {
            ratingSlider.setUserRating(item.getUserRating());
        }
        // Refresh runs after every setting above, so the slider is drawn with the current
        // question's range and value.
        ratingSlider.refresh();
        // A new listener replaces the old one on each bind, so changes are stored on the item
        // currently shown rather than on one this holder showed before.
        ratingSlider.setListener(new RatingSliderView.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(String currentValue, int currentPosition) {
                item.setUserRating(currentValue);
                if (answerListener != null)
                    answerListener.onRatingSelected(item.getConditionMap(), currentValue, isNps);
            }
        });
    }
}
