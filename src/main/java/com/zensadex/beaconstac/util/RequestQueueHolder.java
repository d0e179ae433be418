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
     * Held only weakly: once no caller keeps the holder, it and its queue can be collected, and
     * the next getInstance builds new ones.
     */
    private static WeakReference<RequestQueueHolder> instance = new WeakReference<>(null);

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
        if (instance.get() == null) {
            instance = new WeakReference<>(new RequestQueueHolder());
        }
        return instance.get();
    }

    public <T> void addToRequestQueue(Context context, Request<T> request) {
        getRequestQueue(context).add(request);
    }
}
