/*
 * Activity that opens the URL carried by a notification: it reads the "url" and "notificationID"
 * extras, starts a view intent for the URL, cancels that notification and finishes.
 */
package com.zensadex.beaconstac;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zensadex.beaconstac.util.Logger;

public class NotificationHandler extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_handler);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        String url = getIntent().getExtras().getString("url");
        // A missing notificationID reads as 0.
        int notificationId = getIntent().getExtras().getInt("notificationID");
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed to open the viewer in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // When no app can open the URL, the error is logged and the notification is still
            // cancelled.
            Logger.logError("Cannot open this url");
        }
        notificationManager.cancel(notificationId);
        finish();
    }
}
