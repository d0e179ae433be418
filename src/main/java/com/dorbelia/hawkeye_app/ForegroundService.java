/*
 * Runs a foreground service that polls a server for agent updates on a repeating timer and posts a
 * notification for each update it receives. onStartCommand shows the persistent notification with
 * id 99, stores the token from the start intent, and starts a Handler loop that calls fetchAgent
 * at once and then again after every interval. fetchAgent sends a Retrofit request using the base
 * URL and agent id from that same intent. Its response handler refreshes the shared authToken and
 * passes the body to handleAgent, which posts notification 100. A new start cancels the earlier
 * loop before beginning another, and onDestroy cancels the loop.
 */
package com.dorbelia.hawkeye_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorbelia.hawkeye_app.model.AgentUpdates;
import com.dorbelia.hawkeye_app.model.Message;
import com.dorbelia.hawkeye_app.worker.ApiService;
import com.dorbelia.hawkeye_app.worker.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForegroundService extends Service {

    /**
     * Token sent with each request; it is replaced by any Authorization header the server returns.
     */
    private String authToken;

    /**
     * Drives the polling loop; it is kept so later starts and onDestroy can remove its pending
     * callbacks.
     */
    private Handler handler;

    /**
     * The channel is created only on API 26 and above, where channels exist; the manager is
     * returned on every version for posting notifications.
     */
    private NotificationManager createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(serviceChannel);
        }
        return notificationManager;
    }

    /**
     * Builds a notification on "ForegroundServiceChannel" whose tap opens MainActivity. With isNew
     * true it is the quiet running notice. With false it adds red colour, a vibration pattern (0
     * ms wait, 500 ms on, 1000 ms off) and the default notification sound, which is how updates
     * are shown.
     */
    private NotificationCompat.Builder buildNotification(String title, String body, boolean isNew) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE is added only on API 23
        // and above.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ForegroundServiceChannel");
        notificationBuilder
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        if (!isNew) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.red));
            notificationBuilder.setVibrate(new long[]{0, 500, 1000});
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        return notificationBuilder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void fetchAgent(Intent intent) {

        // -1 marks a missing agent id, and no request is sent in that case.
        int agent_id = intent.getIntExtra("agent_id", -1);
        String baseURL = intent.getStringExtra("base_url");

        if (agent_id > -1) {
            RetrofitClient.createClient(baseURL, authToken).create(ApiService.class).getUpdates(agent_id).enqueue(new Callback<AgentUpdates>() {
                @Override
                public void onResponse(Call<AgentUpdates> call, Response<AgentUpdates> response) {

                    // The token is replaced from any response that carries an Authorization
                    // header, even failed ones, before the success check. Later requests use it.
                    String newToken = response.headers().get("Authorization");
                    if (newToken != null) {
                        authToken = newToken;
                    }

                    if (response.isSuccessful() && response.body() != null) {

                        AgentUpdates agent = response.body();
                        handleAgent(agent);
                    }
                }

                // Failures are ignored; the loop keeps running, so the next tick sends a fresh
                // request.
                @Override
                public void onFailure(Call<AgentUpdates> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Shows the update's bike as the title and its text as the body; an agent without an update
     * posts nothing.
     */
    public void handleAgent(AgentUpdates agent) {

        Message message = agent.getUpdate();

        // Each update replaces the previous update notification; 99 stays the running one.
        if (agent.getUpdate() != null) {
            createNotificationChannel().notify(100, buildNotification(message.getBike(), message.getText(), false).build());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // The interval is in minutes and defaults to 0 when the extra is absent. For example, 5
        // gives 5 * 60 * 1000 = 300000 ms between requests, while 0 re-posts the runnable with no
        // delay.
        final int intervalMinutes = intent.getIntExtra("sheduler_interval", 0);
        createNotificationChannel();

        Notification notification = buildNotification("App is running", "Fetching Tasks...", true).build();

        // Id 99 belongs to the running notice; update notifications use 100 so they never replace
        // it.
        startForeground(99, notification);

        // Clearing the old handler on each start stops repeated starts from stacking several
        // polling loops.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        // The token must be read before runnable.run(), because the first fetch happens
        // synchronously below.
        authToken = intent.getStringExtra("token");

        Runnable runnable = new Runnable() {
            public void run() {
                fetchAgent(intent);
                handler.postDelayed(this, intervalMinutes * 60 * 1000);
            }
        };

        // The first fetch runs now rather than after one interval.
        runnable.run();

        // START_NOT_STICKY means the system does not restart the service with a null intent, which
        // the reads above would depend on.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes every pending runnable so polling stops with the service.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
