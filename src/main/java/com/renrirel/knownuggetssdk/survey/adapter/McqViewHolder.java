/*
 * Shows a single-choice question as radio buttons in a RadioGroup. The options come from the
 * item's option list. If that list is missing or empty, they come from its four fixed option
 * fields instead. The chosen option is stored on the item as a 1-based number in string form. The
 * answer listener is also told about the choice, together with the item's condition map.
 */
package com.renrirel.knownuggetssdk.survey.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.survey.adapter.QuestionAdapter.AnswerListener;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class McqViewHolder extends BaseViewHolder {

    private AnswerListener answerListener;

    private TextView questionText;
    private RadioGroup optionGroup;

    private Context context;

    public McqViewHolder(View itemView, AnswerListener listener) {
        super(itemView);
        context = itemView.getContext();
        answerListener = listener;
        optionGroup = itemView.findViewById(ViewIds.optionGroup);
        questionText = itemView.findViewById(ViewIds.mcqQuestion);
        questionText.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
    }

    /**
     * Clearing the group first stops buttons from a previously bound question staying in a
     * recycled row.
     */
    private void bindOptions(final QuestionItem item, List<String> options) {

        optionGroup.removeAllViews();
        // ids are unique per row: (row + 1) * 100 + option counter
        int viewId = (getAdapterPosition() + 1) * 100;
        // Uses the same id scheme as the multi-choice row. For example, row 0 gives its buttons
        // ids 100, 101, 102 and so on.
        int finalId = viewId;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i) != null && !options.get(i).isEmpty()) {
                final RadioButton radioButton = new RadioButton(context);
                radioButton.setId(finalId++);
                radioButton.setText(options.get(i));
                try {
                    radioButton.setTextColor(ContextCompat.getColor(getContext(), ColorResources.knprimaryTextColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.sp2px(context.getResources(), 16));
                radioButton.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));

                // Checked states are set only when a saved answer exists. With no saved answer,
                // the newly created buttons stay unchecked.
                if (item.getUserOptionIndex() != null && !item.getUserOptionIndex().isEmpty()) {
                    if (String.valueOf(i + 1).equals(item.getUserOptionIndex()))
                        radioButton.setChecked(true);
                    else
                        radioButton.setChecked(false);
                }

                final int finalPos = i;
                // The listener is attached after the saved state is restored, so restoring an
                // answer does not report it to the listener again.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The group is cleared and then this button is checked again, so only
                            // the button just chosen stays checked.
                            optionGroup.clearCheck();
                            radioButton.setChecked(true);
                            // The stored index is 1-based, but the value passed to the listener is
                            // 0-based. Choosing the third option stores "3" and reports "2".
                            item.setUserOptionIndex(String.valueOf(finalPos + 1));
                            if (answerListener != null)
                                answerListener.onMcqSelected(item.getConditionMap(), String.valueOf(finalPos));
                        }
                    }
                });

                optionGroup.addView(radioButton);
            }
        }
    }

    public void bind(QuestionItem item) {
        questionText.setText((getAdapterPosition() + 1) + "." + item.getText());
        List<String> options;
        if (item.getOptions() != null && !item.getOptions().isEmpty()) {
            options = item.getOptions();
        } else {
            // The fallback list always has four entries. Null or empty fields among them are
            // dropped by bindOptions.
            options = new ArrayList<>();
            options.add(item.getOption_1());
            options.add(item.getOption_2());
            options.add(item.getOption_3());
            options.add(item.getOption_4());
        }
        bindOptions(item, options);
    }
}
