package com.renrirel.knownuggetssdk.views.nugget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.TextNotesActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The notes of a nugget, as the media nugget screen opens them, with their hotwords filled in. */
@RunWith(RobolectricTestRunner.class)
public class TextNotesTest extends SdkScreenTestBase {

    @Test
    public void notesShowWithHotwordsReplacedAndWithoutANuggetTheScreenCloses() {
        signIn();
        org().child("hotwords").child("n1").child("site").setValue("Dock 4");
        ShadowLooper.idleMainLooper();
        Nugget nugget = new Nugget();
        nugget.setKey("n1");
        nugget.setName("Safety walk");
        nugget.setNotes("Meet at {site}\nBring boots");
        nugget.setHotwords(Collections.singletonList("site"));

        TextNotesActivity notes = Robolectric.buildActivity(TextNotesActivity.class,
                new Intent(activity, TextNotesActivity.class).putExtra("nugget", nugget)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Safety walk", ((TextView) notes.findViewById(ViewIds.title)).getText().toString());
        WebView web = notes.findViewById(ViewIds.notes);
        assertEquals("Meet at Dock 4<br>Bring boots", shadowOf(web).getLastLoadDataWithBaseURL().data);

        assertTrue(Robolectric.buildActivity(TextNotesActivity.class, new Intent(activity, TextNotesActivity.class))
                .setup().get().isFinishing());
    }
}
