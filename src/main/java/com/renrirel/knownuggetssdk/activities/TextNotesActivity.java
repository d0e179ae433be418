/*
 * Displays a nugget passed in the "nugget" extra: its name as a title and its notes as HTML in a
 * WebView, with newlines turned into <br>. When the nugget lists hotwords, their values are loaded
 * asynchronously through Helper.getHotWords while a progress dialog shows, and each {name}
 * placeholder in the notes is filled in before rendering. Without a nugget the activity finishes
 * at once.
 */
package com.renrirel.knownuggetssdk.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextNotesActivity extends ThemedToolbarActivity {

    private TextView titleView;
    private WebView notesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(ColorResources.colorBlack);
        setContentView(LayoutIds.activity_text_notes);
        // initToolbar only binds the title and notes views, and must run before showNugget uses
        // them.
        initToolbar();

        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Nugget nugget = (Nugget) bundle.getSerializable("nugget");
                if (nugget != null) {
                    showNugget(nugget);
                    return;
                }
            }
        }
        // Reached when the intent, its extras or the nugget is missing, so the screen closes
        // without showing anything.
        finish();
    }

    private void initToolbar() {
        titleView = findViewById(ViewIds.title);
        notesView = findViewById(ViewIds.notes);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showNugget(final Nugget nugget) {
        // A null or empty name leaves the title view as the layout defines it.
        if (nugget.getName() != null && !nugget.getName().isEmpty()) {
            titleView.setText(nugget.getName());
            // If the typeface lookup throws, the title keeps its default typeface and the notes
            // still load.
            try {
                Typeface typeface = Typefaces.get(this, Integer.valueOf(Config.FONT_REGULAR));
                titleView.setTypeface(typeface);
            } catch (Exception e) {

            }
        }

        // With hotwords present the notes are rendered only inside the continuation, after the
        // lookup completes, and the dialog is dismissed there.
        if (nugget.getHotwords().size() > 0) {

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(StringResources.loading_text));
            progressDialog.show();

            com.renrirel.knownuggetssdk.Helper.getHotWords(this, nugget.getKey()).continueWith(new Continuation<HotwordCollection, Object>() {
                @Override
                public Object then(Task<HotwordCollection> task) {
                    HotwordCollection hotwordCollection = task.getResult();

                    // Each hotword of the nugget maps to whatever getValueByKey returns for it; a
                    // null value later leaves that placeholder untouched in the text.
                    HashMap<String, String> hotWordHashMap = new HashMap<>();
                    for (String hotword : nugget.getHotwords()) {
                        String val = hotwordCollection.getValueByKey(hotword);
                        hotWordHashMap.put(hotword, val);
                    }

                    // Replace each {hotword} placeholder in the notes with its value
                    Pattern pattern = Pattern.compile("\\{([^\\}]+)\\}");
                    Matcher matcher = pattern.matcher(nugget.getNotes());
                    String tempstring = nugget.getNotes();
                    // The matcher scans the original notes while replacements go into tempstring,
                    // and String.replace swaps every occurrence, so a repeated placeholder is
                    // filled on its first match. For example, "Go to {site}\nnow" with site mapped
                    // to "Dock 4" becomes "Go to Dock 4<br>now".
                    while (matcher.find()) {
                        String key = matcher.group().replace("{", "").replace("}", "");
                        String value = hotWordHashMap.get(key);
                        if (value != null) {
                            tempstring = tempstring.replace(matcher.group(), value);
                        }
                    }
                    String text = tempstring.replace("\n", "<br>");
                    notesView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    progressDialog.dismiss();
                    return null;
                }
            });

        } else if (notesView != null && nugget != null && nugget.getNotes() != null) {
            notesView.loadDataWithBaseURL(null, nugget.getNotes().replace("\n", "<br>"), "text/html", "utf-8", null);
        }
    }
}
