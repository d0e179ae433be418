/*
 * Builds its content in code and not from a layout: setup clears the view and stacks two lines of
 * text and a start button, and a click on that button goes to the listener passed in.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;

/**
 * Shown before a quiz that has attempts and a pass mark: the attempts allowed and the pass mark,
 * and a start button that hands over to the quiz.
 */
public class QuizInstructionView extends LinearLayout {

    public QuizInstructionView(Context context) {
        super(context);
        // Vertical so the two text lines and the button stack in the order they are added.
        setOrientation(VERTICAL);
    }

    public QuizInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setup(Nugget nugget, final QuizView.OnStarQuizListener listener) {
        // Clears earlier content, so calling setup again replaces the rows instead of adding a
        // second set.
        removeAllViews();
        TextView attempts = new TextView(getContext());
        attempts.setTextColor(Color.parseColor("#212121"));
        // Values are printed as the nugget returns them; an attempts value of 3 reads "Attempts:
        // 3".
        attempts.setText("Attempts: " + nugget.getAttempts());
        addView(attempts);
        TextView passMark = new TextView(getContext());
        passMark.setTextColor(Color.parseColor("#212121"));
        passMark.setText("Pass mark: " + nugget.getPassMark());
        addView(passMark);
        Button start = new Button(getContext());
        start.setText(StringResources.start);
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing.
                if (listener != null) listener.onStartQuizClicked();
            }
        });
        addView(start);
    }
}
