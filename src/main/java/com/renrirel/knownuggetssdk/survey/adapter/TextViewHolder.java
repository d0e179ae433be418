/*
 * Shows a free-text question with an input field. On each bind, the item's saved answer is loaded
 * into the field, and a text watcher is attached that copies every edit back into the item. The
 * watcher from the previous bind is removed first, so each item receives only its own text.
 */
package com.renrirel.knownuggetssdk.survey.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;

public class TextViewHolder extends RecyclerView.ViewHolder {

    private TextView questionText;
    private EditText answerInput;
    private TextWatcher answerWatcher;

    public TextViewHolder(View itemView) {
        super(itemView);
        questionText = itemView.findViewById(ViewIds.textQuestion);
        answerInput = itemView.findViewById(ViewIds.textAnswer);
        questionText.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
        answerInput.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
    }

    public void bind(final QuestionItem item) {
        questionText.setText((getAdapterPosition() + 1) + "." + item.getText());
        // drop the watcher of the previously bound item so it is not updated by this one
        if (answerWatcher != null)
            answerInput.removeTextChangedListener(answerWatcher);
        // The saved text is loaded before the new watcher is attached, so loading it does not
        // write back to the item. A missing answer clears any text left from the previous item.
        if (item.getUserAnswer() != null)
            answerInput.setText(item.getUserAnswer());
        else
            answerInput.setText("");

        // The watcher keeps a reference to this item, and every change stores the field's whole
        // current text as the answer.
        answerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.setUserAnswer(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The watcher is kept in a field so the next bind can remove it.
        answerInput.addTextChangedListener(answerWatcher);
    }
}
