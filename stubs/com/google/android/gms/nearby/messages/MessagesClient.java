// Stand-in for Nearby Messages' MessagesClient (not served). There is no Nearby service: a
// subscription is kept in memory, and deliver() plays the service's part by sending each matching
// message to the subscribed PendingIntent; handleIntent reads it back for the receiver.
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessagesClient {
    static final String EXTRA_CONTENT = "nearby.message.content";
    static final String EXTRA_NAMESPACE = "nearby.message.namespace";
    static final String EXTRA_TYPE = "nearby.message.type";
    static final String EXTRA_LOST = "nearby.message.lost";

    private static final Map<PendingIntent, SubscribeOptions> subscriptions = new LinkedHashMap<>();

    private final Context context;
    private final MessagesOptions options;

    public MessagesClient(Context context, MessagesOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<Void> subscribe(PendingIntent pendingIntent, SubscribeOptions subscribeOptions) {
        synchronized (subscriptions) {
            subscriptions.put(pendingIntent, subscribeOptions);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(PendingIntent pendingIntent) {
        synchronized (subscriptions) {
            subscriptions.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    /** Reads a message delivered by {@link #deliver} and hands it to the listener. */
    public void handleIntent(Intent intent, MessageListener listener) {
        if (intent == null || !intent.hasExtra(EXTRA_CONTENT)) {
            return;
        }
        Message message = new Message(intent.getByteArrayExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_NAMESPACE), intent.getStringExtra(EXTRA_TYPE));
        if (intent.getBooleanExtra(EXTRA_LOST, false)) {
            listener.onLost(message);
        } else {
            listener.onFound(message);
        }
    }

    /**
     * The Nearby service's part: sends the message to every subscription whose filter matches it.
     * Returns how many subscriptions it reached.
     */
    public static int deliver(Context context, Message message, boolean lost) throws PendingIntent.CanceledException {
        Map<PendingIntent, SubscribeOptions> copy;
        synchronized (subscriptions) {
            copy = new LinkedHashMap<>(subscriptions);
        }
        int sent = 0;
        for (Map.Entry<PendingIntent, SubscribeOptions> e : copy.entrySet()) {
            if (!e.getValue().getFilter().matches(message)) {
                continue;
            }
            Intent fill = new Intent()
                    .putExtra(EXTRA_CONTENT, message.getContent())
                    .putExtra(EXTRA_NAMESPACE, message.getNamespace())
                    .putExtra(EXTRA_TYPE, message.getType())
                    .putExtra(EXTRA_LOST, lost);
            e.getKey().send(context, 0, fill);
            sent++;
        }
        return sent;
    }
}
