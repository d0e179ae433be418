/*
 * Evaluates rules against stored preference values, the device clock and the last beacon event,
 * then fires the rules that match. processRules is the entry point: under a class-wide lock it
 * checks each rule's flag, cooldown and item conditions. It then calls triggerRule at once or
 * schedules it on a Handler after a delay in seconds. triggerRule fans out to showNotification,
 * which builds and posts on a new thread, and reportEvent, which sends a POST or stores the event
 * when offline. The last event type and timestamps are read from PrefsStore.
 */
package com.zensadex.beaconstac;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zensadex.beaconstac.database.NotificationStore;
import com.zensadex.beaconstac.database.PendingWebhookStore;
import com.zensadex.beaconstac.database.WebhookStore;
import com.zensadex.beaconstac.models.ActionMessage;
import com.zensadex.beaconstac.models.BeaconRecord;
import com.zensadex.beaconstac.models.Rule;
import com.zensadex.beaconstac.models.RuleItem;
import com.zensadex.beaconstac.models.Settings;
import com.zensadex.beaconstac.util.AppUtils;
import com.zensadex.beaconstac.util.Logger;
import com.zensadex.beaconstac.util.PrefsStore;
import com.zensadex.beaconstac.util.SyncRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for processing rules.
 */

class RuleTrigger {

    /**
     * Static, so processRules calls on different instances run one at a time. Triggers scheduled
     * on a Handler run later, outside this lock.
     */
    private final static Object lock;

    static {
        lock = new Object();
    }

    private ArrayList<Handler> handlers;
    private MSBLEService service;
    /**
     * Static: built by the first constructor call and then shared by every instance.
     */
    private static RequestQueue requestQueue;

    private Context context;
    private NotificationManager notificationManager = null;

    /**
     * Keeps the MSBLEService reference only when the context is one, so triggerRule reports to the
     * service only in that case.
     */
    RuleTrigger(Context context) {
        if (context instanceof MSBLEService) {
            this.service = (MSBLEService) context;
        }
        this.context = context;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        if (handlers == null) {
            handlers = new ArrayList<Handler>();
        }
    }

    /**
     * Schedules the rule to be triggered after a delay.
     *
     * @param seconds - Seconds to delay trigger.
     */
    private void scheduleTrigger(int seconds, final Rule rule, final BeaconRecord beacon) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, or the constructor throws. The delay is seconds * 1000 in int
        // arithmetic; for example, 30 becomes 30000 ms.
        Handler handler = new Handler();
        handlers.add(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerRule(rule, beacon);
            }
        }, seconds * 1000);
    }

    /**
     * Works on a new thread because the icon is downloaded over the network, which Android does
     * not allow on the main thread. Every exception is caught and printed, so a failure drops only
     * this notification.
     */
    private void showNotification(final ActionMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String imgUrl = message.getIcon();
                    String title = message.getBody();
                    String contentText = message.getSubject();
                    String url;
                    // A non-empty footer is the tap target. If the footer is null or "", the link
                    // is used instead.
                    if (message.getFooter() != null && !message.getFooter().equals("")) {
                        url = message.getFooter();
                    } else {
                        url = message.getLink();
                    }

                    try {
                        Uri uri = Uri.parse(url);
                    } catch (Exception e) {
                        Logger.logError("Invalid url");
                    }

                    Intent intent = new Intent(context, NotificationHandler.class);
                    intent.putExtra("url", url);

                    Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new Notification.Builder(context.getApplicationContext(), "beaconstac_notification") : new Notification.Builder(context.getApplicationContext());
                    builder
                            .setSmallIcon(context.getApplicationInfo().icon)
                            .setContentText(contentText)
                            .setContentTitle(title)
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true);


                    // The message kind is both the request code here and the notification id
                    // below. So a later message of the same kind replaces the earlier
                    // notification, and FLAG_UPDATE_CURRENT replaces the earlier intent's url
                    // extra. FLAG_IMMUTABLE exists only from API 23, hence the version check.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), message.getKind(), intent, PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

                    Bitmap[] bitmap = new Bitmap[1];
                    InputStream in = null;
                    try {
                        URL url1 = new URL(imgUrl);
                        in = (InputStream) url1.getContent();
                        bitmap[0] = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        Logger.logError(e.getMessage());
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    if (!message.getIcon().equals("")) {

                        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                        bigPictureStyle.setBigContentTitle(title);
                        bigPictureStyle.setSummaryText(contentText);
                        bigPictureStyle.bigPicture(bitmap[0]);
                        builder.setLargeIcon(bitmap[0]).setStyle(bigPictureStyle).build();
                    }

                    if (url != null && !url.equals("")) {
                        builder.setContentIntent(pendingIntent);
                    }
                    builder.setDefaults(Notification.DEFAULT_SOUND);

                    // With a scan listener set, nothing is posted here. The listener gets the
                    // builder instead.
                    if (BeaconStacApp.getInstance().scanListener == null) {
                        getNotificationManager()
                                .notify(message.getKind(), builder.build());
                    } else {
                        BeaconStacApp.getInstance().scanListener.customize(builder);
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called either straight from processRules under the lock or later from a Handler. Non-zero
     * getCooldown and getVersion values are ids looked up in NotificationStore and WebhookStore,
     * and zero skips that action. The listener gets the models RuleTrigger, which is a different
     * class with the same simple name, hence the full name.
     */
    private void triggerRule(Rule rule, BeaconRecord beacon) {
        if (service != null) {
            service.reportRuleTriggered(rule, beacon);
        }

        // Check and trigger notification.
        if (rule.getCooldown() != 0) {
            NotificationStore notificationStore = NotificationStore.getInstance(context);
            ActionMessage action = notificationStore.getNotification(rule.getCooldown());
            showNotification(action);
        }

        // Check and trigger webhook.
        if (rule.getVersion() != 0) {
            WebhookStore webhookStore = WebhookStore.getInstance(context);
            Settings webhook = webhookStore.getWebhook(rule.getVersion());
            reportEvent(webhook);
        }

        if (BeaconStacApp.getInstance().listener != null) {
            BeaconStacApp.getInstance().listener.onRuleTriggered(new com.zensadex.beaconstac.models.RuleTrigger(rule));
        }

        resetNearBeacon();
    }

    /**
     * When online, the body is the webhook headers, then the app's values, then a timestamp in
     * epoch milliseconds. Because of that order, app values replace header keys with the same
     * name, and timestamp replaces both. The body is POSTed to the URL from getToken. When
     * offline, nothing is sent; only getTimeout() and the current time are saved.
     */
    private void reportEvent(Settings settings) {
        if (AppUtils.isNetworkConnected(context)) {
            HashMap<String, String> localValues = BeaconStacApp.getInstance().getValues();
            HashMap<String, String> values = settings.getHeaders();
            values.putAll(localValues);
            values.put("timestamp", String.valueOf(System.currentTimeMillis()));
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : values.keySet()) {
                    jsonObject.put(key, values.get(key));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }

            SyncRequest syncRequest = new SyncRequest(context);
            syncRequest.setRequestType(66);
            syncRequest.setHttpMethod("POST");
            syncRequest.setUrl(settings.getToken());
            syncRequest.setBody(jsonObject);
            syncRequest.send();

        } else {
            PendingWebhookStore.getInstance(context).savePendingWebhook(settings.getTimeout(), System.currentTimeMillis());
        }
    }

    /**
     * Only the two exit events apply a cooldown; any other last event returns true. Example: with
     * cooldown 30 and a stored date of 10000, the check passes once the clock reaches 40000 ms. A
     * missing date reads as 0, so the check passes. cooldown * 1000 is int arithmetic and stays in
     * range up to 2147483 seconds.
     */
    private boolean hasCooldownElapsed(int cooldown) {
        if (getLastEvent() == EventType.MSEventTypeExitBeacon.value) {
            long lastCampon = PrefsStore.getDictionaryLong(context, "lastCamponDate", 0L);
            return lastCampon + (cooldown * 1000) <= System.currentTimeMillis();
        } else if (getLastEvent() == EventType.MSEventTypeExitRegion.value) {
            long lastRegion = PrefsStore.getDictionaryLong(context, "lastRegionEnterDate", 0L);
            return lastRegion + (cooldown * 1000) <= System.currentTimeMillis();
        }
        return true;
    }


    /**
     * Picks the check by the item's event type: 1 numeric, 2 time of day, 3 string. Any other type
     * counts as not met.
     */
    private boolean checkCondition(RuleItem item) {
        switch (item.getEventType()) {

            case 1:

                return checkNumericCondition(item);

            case 2:

                return checkTimeCondition(item);

            case 3:

                return checkStringCondition(item);

            default:
                return false;
        }
    }


    /**
     * Parses the preference named by getTitle and getMessage as ints and compares them with the
     * operator chosen by getPriority. A missing preference or an unknown operator gives false.
     * Non-integer text throws NumberFormatException, which processRules does not catch, so the
     * remaining rules in that call are skipped. Example: stored "3", message "5", priority 1 gives
     * 3 < 5, which is true.
     */
    private boolean checkNumericCondition(RuleItem item) {
        boolean condition = false;

        String count = BeaconStacApp.getInstance().getPreference(item.getTitle());
        if (count != null) {
            int countInt = Integer.parseInt(count);
            int threshold = Integer.parseInt(item.getMessage());

            switch (item.getPriority()) {

                // '<'
                case 1:
                    if (countInt < threshold) {
                        condition = true;
                    }
                    break;

                // '<='
                case 2:
                    if (countInt <= threshold) {
                        condition = true;
                    }
                    break;

                // '>'
                case 3:
                    if (countInt > threshold) {
                        condition = true;
                    }
                    break;

                // '>='
                case 4:
                    if (countInt >= threshold) {
                        condition = true;
                    }
                    break;

                // '='
                case 5:
                    if (countInt == threshold) {
                        condition = true;
                    }
                    break;

            }
        }

        return condition;
    }

    /**
     * Empties the stored near-beacon value only when the last event was an exit from a beacon.
     */
    private void resetNearBeacon() {
        if (getLastEvent() == EventType.MSEventTypeExitBeacon.value) {
            PrefsStore.putDictionaryString(context, "nearbeacon", "");
        }
    }

    /**
     * Comparison ignores case, and Like/NotLike test whether one string contains the other.
     * Example: stored "Blue Shirt" with message "shirt" is true for operator 3 and false for 4. A
     * missing preference gives false for all four operators, including != and NotLike.
     */
    private boolean checkStringCondition(RuleItem item) {
        boolean booleanResult = false;

        int operator = item.getPriority();

        // The current value of the key.
        String currentValue = BeaconStacApp.getInstance().getPreference(item.getTitle());

        // The expected value of the key.
        String value = item.getMessage();

        if (currentValue != null) {
            switch (operator) {

                // ==
                case 1:
                    booleanResult = currentValue.equalsIgnoreCase(value);
                    break;

                // !=
                case 2:
                    booleanResult = !currentValue.equalsIgnoreCase(value);
                    break;

                // Like
                case 3:
                    booleanResult = currentValue.toLowerCase().contains(value.toLowerCase());
                    break;

                // NotLike
                case 4:
                    booleanResult = !currentValue.toLowerCase().contains(value.toLowerCase());
                    break;

            }
        }
        return booleanResult;
    }

    /**
     * Returns 0, the MSEventTypeNone value, when nothing has been stored yet.
     */
    private int getLastEvent() {
        return PrefsStore.getDictionaryInt(context, "lastEvent", 0);
    }

    /**
     * getMessage must be "H:M" with two integer parts, or parsing throws. The comparison uses the
     * local clock within the same day and never wraps past midnight: at 01:00, operator 2 with
     * "22:00" is false. An exact hour-and-minute match is false for both operators. At 14:05,
     * "14:30" is true for operator 1 and false for operator 2.
     */
    private boolean checkTimeCondition(RuleItem item) {
        Calendar cal = Calendar.getInstance();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        boolean booleanResult = false;

        String time = item.getMessage();

        if (time != null) {
            int hourComparision = Integer.parseInt(time.split(":")[0]);
            int minuteComparision = Integer.parseInt(time.split(":")[1]);

            switch (item.getPriority()) {

                // Current time is before the given time
                case 1:
                    if (hourComparision > hour)
                        booleanResult = true;
                    else if (hourComparision == hour) {

                        if (minuteComparision > minute) {
                            booleanResult = true;
                        }
                    }
                    break;

                // Current time is after the given time
                case 2:
                    if (hourComparision < hour)
                        booleanResult = true;
                    else if (hourComparision == hour) {

                        if (minuteComparision < minute) {
                            booleanResult = true;
                        }
                    }
                    break;

            }
        }

        return booleanResult;
    }

    /**
     * Only rules whose getDescription is "A" and whose cooldown, taken from getPriority, has
     * elapsed are evaluated.
     */
    void processRules(ArrayList<Rule> rules, BeaconRecord beacon) {
        synchronized (lock) {
            for (int index = 0; index < rules.size(); index++) {
                Rule rule = rules.get(index);
                if (rule.getDescription().equals("A") && hasCooldownElapsed(rule.getPriority())) {
                    boolean condition = false;
                    ArrayList<RuleItem> ruleItems = rule.getItems();
                    if (ruleItems != null && ruleItems.size() != 0) {
                        // Items are folded left to right, with getDelay as the join: 1 means OR, 2
                        // means AND, and any other value resets to false. The seed is false when
                        // the first join is OR and true otherwise, so the first item's result
                        // passes through unchanged. Example: joins 1 then 2 give c1 && c2, and
                        // joins 2 then 1 give c1 || c2.
                        condition = (ruleItems.get(0).getDelay() == 1) ? false : true;
                        for (RuleItem item : ruleItems) {
                            switch (item.getDelay()) {
                                default:
                                    condition = false;
                                    continue;
                                case 1:
                                    condition = condition || checkCondition(item);
                                    continue;
                                case 2:
                                    condition = condition && checkCondition(item);
                            }
                        }
                    } else {
                        // A rule with no items always counts as met.
                        condition = true;
                    }

                    if (condition) {
                        // Trigger immediately if the last event is an exit or there is no delay.
                        if (getLastEvent() != EventType.MSEventTypeExitBeacon.value && getLastEvent() != EventType.MSEventTypeExitRegion.value && rule.getPriority() != 0) {
                            // getPriority is the delay in seconds here and also the cooldown
                            // checked above.
                            scheduleTrigger(rule.getPriority(), rule, beacon);
                        } else {
                            triggerRule(rule, beacon);
                        }
                    }
                }
            }
        }
    }

    public ArrayList<Handler> getHandlers() {
        return handlers;
    }

    /**
     * Only drops the list's references. Runnables already posted stay queued and still fire unless
     * they are removed through each handler first.
     */
    void clearHandlers() {
        handlers.clear();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * These values are compared with the int stored under lastEvent. Only the two exit types
     * change behaviour in this class.
     */
    public enum EventType {

        MSEventTypeNone(0),

        MSEventTypeCampOn(1),

        MSEventTypeExitBeacon(2),

        MSEventTypeExitRegion(3);

        public int value;

        EventType(int value) {
            this.value = value;
        }

    }

}
