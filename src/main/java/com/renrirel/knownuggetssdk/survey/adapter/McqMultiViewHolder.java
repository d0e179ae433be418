/*
 * Shows a multiple-choice question where several options can be ticked at once. Each time a row is
 * bound, the option views are rebuilt from scratch. Each non-empty option becomes a horizontal row
 * holding a checkbox and a label. The ticked answers live in the question item's user option list
 * as 1-based option numbers in string form. Checkbox changes add and remove numbers from that list
 * directly, so the adapter's question list always holds the current answers.
 */
package com.renrirel.knownuggetssdk.survey.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class McqMultiViewHolder extends BaseViewHolder {

    private TextView questionText;
    private LinearLayout optionGroup;

    private Context context;

    public McqMultiViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        optionGroup = itemView.findViewById(ViewIds.optionGroup);
        questionText = itemView.findViewById(ViewIds.mcqMultiQuestion);
        questionText.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
    }

    /**
     * Views left over from the item this holder showed before are removed first, so options never
     * pile up on a recycled row.
     */
    private void bindOptions(QuestionItem item, List<String> options) {
        optionGroup.removeAllViews();
        // ids are unique per row: (row + 1) * 100 + option counter
        int viewId = (getAdapterPosition() + 1) * 100;
        // Example: the third row (position 2) gives its checkboxes ids 300, 301, 302 and so on.
        // The counter only moves past options that are actually shown.
        int finalId = viewId;
        for (int i = 0; i < options.size(); i++) {
            // Null and empty options are skipped, but i still counts them. This keeps each stored
            // answer number tied to the option's place in the original list.
            if (options.get(i) != null && !options.get(i).isEmpty()) {
                final LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                final CheckBox checkBox = new CheckBox(context);
                checkBox.setId(finalId++);
                final TextView textView = new TextView(context);
                try {
                    textView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.knprimaryTextColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                textView.setText(options.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.sp2px(context.getResources(), 16));
                textView.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
                // Restores the saved ticks. For example, a stored list of "1" and "3" ticks the
                // first and third options. This runs before the listener is attached, so restoring
                // does not add the numbers to the list a second time.
                if (item.getUserOptions() != null && !item.getUserOptions().isEmpty()) {
                    for (int j = 0; j < item.getUserOptions().size(); j++) {
                        if (String.valueOf(i + 1).equals(item.getUserOptions().get(j)))
                            checkBox.setChecked(true);
                    }
                }

                final int finalPos = i;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The item's own list is changed in place. Unticking removes the first
                        // entry equal to the option's number.
                        ArrayList<String> list = item.getUserOptions();
                        if (isChecked)
                            list.add(String.valueOf(finalPos + 1));
                        else
                            list.remove(String.valueOf(finalPos + 1));
                    }
                });
                linearLayout.addView(checkBox);
                linearLayout.addView(textView);
                // A tap anywhere on the row flips the checkbox. That fires the change listener
                // above, so the answer list stays in step.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
                optionGroup.addView(linearLayout);
            }
        }
    }

    public void bind(QuestionItem item) {
        questionText.setText((getAdapterPosition() + 1) + "." + item.getText());
        // With no options, any old option views are still cleared, so a recycled row shows none
        // from its previous question.
        if (item.getOptions() != null && !item.getOptions().isEmpty())
            bindOptions(item, item.getOptions());
        else
            optionGroup.removeAllViews();
    }
}
