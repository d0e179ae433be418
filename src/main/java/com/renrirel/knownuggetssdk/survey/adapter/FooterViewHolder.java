/*
 * Holds the survey's last row, which holds the submit button. A tap on that button is passed to
 * the submit listener that the adapter gave this holder when it was built.
 */
package com.renrirel.knownuggetssdk.survey.adapter;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.survey.adapter.QuestionAdapter.SubmitListener;
import com.renrirel.knownuggetssdk.utils.Config;

public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Button submitButton;
    private SubmitListener submitListener;

    public FooterViewHolder(View itemView, SubmitListener listener) {
        super(itemView);
        submitListener = listener;
        bindView(itemView);
    }

    private void bindView(View view) {
        submitButton = view.findViewById(ViewIds.bSubmit);
        submitButton.setOnClickListener(this);
        // A failure to load or apply the font is ignored, so the button keeps its default typeface
        // instead of breaking the row.
        try {
            submitButton.setTypeface(Typefaces.get(view.getContext(), Config.FONT_REGULAR));
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.bSubmit) {
            // The listener can be null if the adapter had none set when this footer was created,
            // and then a tap does nothing.
            if (submitListener != null)
                submitListener.onSubmitClicked();
        }
    }
}
