/*
 * Hides long text behind a tappable link and switches between a shortened head and the full text.
 * setText(String) stores the text, resets the view to collapsed and renders. render decides
 * whether the text is long, then builds the shown text plus a clickable link span that flips
 * expanded and renders again. Text counts as long when it has more than showingLine lines or more
 * than showingLine × 40 characters.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows the first lines of a long text with a "see more" link, and the whole text
 * with a "show less" link once expanded.
 */
public class ReadMoreTextView extends AppCompatTextView {

    private int showingLine = 3;
    private String seeMoreText = "see more";
    private String showLessText = "show less";
    /**
     * The unshortened text; render always starts from it, so collapsing and expanding never lose
     * content.
     */
    private CharSequence fullText = "";
    private boolean expanded = false;

    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowingLine(int lines) {
        this.showingLine = lines;
    }

    public void setSeeMoreText(String text) {
        this.seeMoreText = text;
    }

    public void setShowLessText(String text) {
        this.showLessText = text;
    }

    public void setText(String text) {
        this.fullText = text == null ? "" : text;
        this.expanded = false;
        render();
    }

    private void render() {
        // Limit -1 keeps trailing empty lines, so "a\n\n" counts as three lines.
        String[] lines = fullText.toString().split("\n", -1);
        // With the default of 3 lines, text with four lines, or a single line of 121 characters,
        // is long; 120 characters on three lines is not.
        boolean longText = lines.length > showingLine || fullText.length() > showingLine * 40;
        if (!longText) {
            super.setText(fullText);
            return;
        }
        CharSequence shown;
        String link;
        if (expanded) {
            shown = fullText;
            link = showLessText;
        } else {
            StringBuilder head = new StringBuilder();
            // The head is the first showingLine lines, cut afterwards to showingLine × 40
            // characters; a single 200-character line therefore shows its first 120 characters
            // followed by "...".
            for (int i = 0; i < Math.min(showingLine, lines.length); i++) {
                if (i > 0) head.append('\n');
                head.append(lines[i]);
            }
            String h = head.toString();
            if (h.length() > showingLine * 40) h = h.substring(0, showingLine * 40);
            shown = h + "...";
            link = seeMoreText;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(shown).append(' ');
        // The span starts after the separating space, so only the link words respond to taps.
        int start = builder.length();
        builder.append(link);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                expanded = !expanded;
                render();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The link keeps the text's own colour and is drawn bold, without an underline.
                ds.setUnderlineText(false);
                ds.setColor(getCurrentTextColor());
                ds.setFakeBoldText(true);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(builder);
        // The ClickableSpan only receives taps while LinkMovementMethod is set on the view.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
