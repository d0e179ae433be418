package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * A card that acts as a button (the retry buttons of the list screens): clickable and focusable,
 * with its label as a child in the layout.
 */
public class CardButton extends CardView {

    public CardButton(Context context) {
        super(context);
        init();
    }

    public CardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
    }
}
