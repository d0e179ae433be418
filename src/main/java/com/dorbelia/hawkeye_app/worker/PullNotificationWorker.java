/*
 * Runs one polling round for an agent and then enqueues its own next run, forming a chain of
 * one-time requests tagged PERIODIC_NOTIFY_PULL. It reads the agent id, base URL, token and
 * interval from its input data and asks the server for the agent's updates through RetrofitClient
 * and ApiService. Each run also reports to CleverTap whether notifications are enabled. The HTTP
 * call is asynchronous, so doWork returns before any response arrives.
 */
package com.dorbelia.hawkeye_app.worker;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorbelia.hawkeye_app.model.AgentUpdates;
import com.clevertap.android.sdk.CleverTapAPI;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PullNotificationWorker extends Worker {
    private Context context;
    public PullNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        // -1 marks a missing agent id; a run without an id makes no request but still reports to
        // CleverTap and reschedules.
        int agentId = inputData.getInt("agent_id", -1);
        String token = inputData.getString("token");
        String baseUrl = inputData.getString("base_url");
        // A missing interval reads as 0, so the next run is queued with no delay.
        int scheduler_interval = inputData.getInt("sheduler_interval", 0);

        Log.d("PullNotificationWorker", baseUrl);
        if (agentId > -1) {
            // enqueue runs the request on a background thread, and its outcome has no effect on
            // the Result this method returns.
            RetrofitClient.createClient(baseUrl, token)
                    .create(ApiService.class)
                    .getUpdates(agentId)
                    .enqueue(new Callback<AgentUpdates>() {
                        @Override
                        public void onResponse(Call<AgentUpdates> call, Response<AgentUpdates> response) {
                            if (response.isSuccessful()) {
                                response.body();
                            }
                        }

                        @Override
                        public void onFailure(Call<AgentUpdates> call, Throwable t) {
                            // failures are ignored
                        }
                    });
        }

        // Sent once per run, this event records whether the user allows notifications and when the
        // run happened.
        boolean canShowNotification = NotificationManagerCompat.from(context).areNotificationsEnabled();
        CleverTapAPI cleverTapInstance = CleverTapAPI.getDefaultInstance(getApplicationContext());
        Map<String, Object> properties = new HashMap<>();
        properties.put("NotificationStatus", canShowNotification);
        properties.put("WorkerUpdateTime", Calendar.getInstance().getTime().toString());
        cleverTapInstance.pushEvent("PullNotification", properties);

        // schedules the next run of this worker
        OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(PullNotificationWorker.class)
                .setInitialDelay(scheduler_interval, TimeUnit.MINUTES)
                .setInputData(inputData)
                .addTag("PERIODIC_NOTIFY_PULL");

        WorkManager.getInstance(context).enqueue(request.build());
        return ListenableWorker.Result.success();
    }
}
