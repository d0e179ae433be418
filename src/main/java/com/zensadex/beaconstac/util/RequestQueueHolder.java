package com.zensadex.beaconstac.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;

/**
 * Holds a shared request queue
 */

public class RequestQueueHolder {
    /**
     * Weak reference to the shared holder; a strong reference is also kept below, so the holder
     * and its queue stay alive and getInstance keeps returning the same one.
     */
    private static WeakReference<RequestQueueHolder> instance = new WeakReference<>(null);

    private static RequestQueueHolder strongInstance;

    private RequestQueue requestQueue;

    private RequestQueueHolder() {
    }

    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The queue is created with the context of the first caller.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public static synchronized RequestQueueHolder getInstance() {
        RequestQueueHolder current = instance.get();
        if (current == null) {
            current = new RequestQueueHolder();
            instance = new WeakReference<>(current);
        }
        strongInstance = current;
        return current;
    }

    public <T> void addToRequestQueue(Context context, Request<T> request) {
        getRequestQueue(context).add(request);
    }
}
