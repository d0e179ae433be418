package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.views.nugget.NewMessageView;

/**
 * Host of the SDK screen "newNugget": shows NewMessageView (a new nugget with text, audio, images
 * or a video); the created nugget is sent on through ShareActivity.
 */
public class NewNuggetActivity extends AppCompatActivity implements NewMessageView.NewMessageListener {

    private NewMessageView newMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newMessageView = new NewMessageView(this);
        setContentView(newMessageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        newMessageView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewMessageCreated(String nuggetId) {
        startActivity(new Intent(this, ShareActivity.class)
                .putExtra("nuggetId", nuggetId)
                .putExtra("authorId", Helper.getUser().getUid())
                .putExtra("classificationType", "general"));
    }
}
