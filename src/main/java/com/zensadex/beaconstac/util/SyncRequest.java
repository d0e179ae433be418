/*
 * Builds and queues Volley JSON requests to a paged REST API, storing beacon (44) and rule (55)
 * pages or sending single bodies. A caller sets the type, then the URL (setUrl reads the type),
 * optionally the method and body, and calls send. send resets the store-clear flag for its type
 * and starts fetchPage, which follows each next link until it is null. The static pendingCount
 * fires the callback once both syncs finish. On a network error it arms a one-shot network
 * listener or connectivity receiver that reinitializes the app and flushes stored webhooks when
 * the network returns.
 */
package com.zensadex.beaconstac.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zensadex.beaconstac.BeaconStacApp;
import com.zensadex.beaconstac.interfaces.ResultCallback;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.database.AnalyticsDbHelper;
import com.zensadex.beaconstac.database.BeaconStore;
import com.zensadex.beaconstac.database.RuleStore;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequest {

    private String url;
    /**
     * -1 matches no case in the response switch, and setUrl treats it like any type that gets the
     * organization parameter.
     */
    private int requestType = -1;
    /**
     * Sent as page_size in the URL built by setUrl; later pages are reached through next links.
     */
    private int pageSize = 20;
    private JSONObject body = null;
    private ResultCallback callback;
    private Context context;
    /**
     * Last error passed to the callback: code 13 after a JSON parse failure, 12 after a failed
     * request when no DataPresent flag is stored.
     */
    private MSException error;
    /**
     * A Volley method constant; it stays GET unless setHttpMethod is given POST.
     */
    private int httpMethod = Request.Method.GET;
    private String tag = "";
    /**
     * Passed to AnalyticsDbHelper.deleteHeader after a type 77 request gets a non-null response.
     */
    private long targetId;
    private ConnectivityManager.OnNetworkActiveListener networkCallback;

    /**
     * Shared by all instances: counts finished beacon and rule syncs. At 2 the callback fires and
     * the count goes back to 0; a non-403 request failure also resets it.
     */
    private static int pendingCount;
    /**
     * Set by a failed request that has a callback and cleared after each beacon or rule response;
     * sendPendingData reinitializes only while it is set.
     */
    private static boolean retryPending;
    /**
     * True while a listener or receiver is waiting for connectivity, so later failures do not
     * register another.
     */
    private static boolean waitingForNetwork;
    /**
     * Reset on every failure and set once the reconnect work runs, so several network events after
     * one failure run that work once.
     */
    private static boolean receiverHandled;
    /**
     * Guards addDefaultNetworkActiveListener so that only one listener is added until
     * unregisterNetworkCallback clears the flag.
     */
    private static boolean networkCallbackRegistered;

    /**
     * Per-type flags reset by send and set after the first page clears its store, so later pages
     * add to the store instead of wiping earlier ones.
     */
    private static boolean beaconStoreCleared;
    private static boolean ruleStoreCleared;

    public SyncRequest(Context context) {
        this.context = context;
    }

    public SyncRequest(Context context, ResultCallback callback, String tag) {
        this.context = context;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * organizationId is unboxed and compared numerically with -1, the default getStoredLong
     * returns when no organization_id is stored.
     */
    private String organizationParam(Long organizationId) {
        if (organizationId != -1) {
            return "&organization=" + organizationId;
        } else {
            // No organization id stored: fetch for all organizations
            return "&organization=ALL";
        }
    }

    /**
     * pageUrl is null for the first page, which uses the url from setUrl; later pages pass the
     * absolute next link.
     */
    private void fetchPage(final String pageUrl) {
        String target;
        if (pageUrl == null) {
            target = url;
        } else {
            target = pageUrl;
        }

        // The same method and body go with every page request.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(httpMethod,
                target,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //If the response is not null parse the response
                        if (response != null) {
                            // A body of exactly ok reaches onResponse as null (see
                            // parseNetworkResponse) and skips this switch; types 66, 67 and -1
                            // match no case, so their responses are dropped.
                            switch (requestType) {
                                case 44: // beacons
                                    try {
                                        // Only the first page of a sync clears stored beacons,
                                        // because send resets the static flag.
                                        if (!beaconStoreCleared) {
                                            BeaconStore.getInstance(context).clearBeacons();
                                            beaconStoreCleared = true;
                                        }

                                        // getString returns the text null for a JSON null next,
                                        // which marks the last page; a missing next key throws
                                        // JSONException and goes to the catch.
                                        boolean more = !response.getString("next").matches("null");

                                        // more tells the store whether further pages follow.
                                        BeaconStore.getInstance(context).storeBeacons(response, more);
                                        if (more) {
                                            // More data is available, fetch the next page
                                            String next = toHttps(response.getString("next"));
                                            // Recursion through Volley callbacks fetches one page
                                            // at a time, each only after the previous one is
                                            // stored.
                                            fetchPage(next);
                                        } else {
                                            // data is successfully fetched. Call callback
                                            incrementPendingCount();
                                            // Two completions are expected, one beacon and one
                                            // rule sync; whichever finishes second fires onSuccess
                                            // and sets DataPresent, which lets later failed
                                            // requests still report success.
                                            if (pendingCount == 2) {
                                                pendingCount = 0;
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                                PrefsStore.putBoolean(context, "DataPresent", true);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A parse failure reports error 13 but leaves pendingCount
                                        // unchanged.
                                        error = new MSException(tag, 13);
                                        if (callback != null) {
                                            callback.onFailure(error);
                                        }
                                    }
                                    // Cleared after every beacon response, parsed or not, so a
                                    // later reconnect does not reinitialize.
                                    retryPending = false;
                                    break;
                                case 77: // analytics
                                    // Deletes the analytics row for targetId once the server
                                    // returns any JSON body.
                                    AnalyticsDbHelper.getInstance(context).deleteHeader(targetId);
                                    break;
                                case 55: // rules
                                    try {
                                        if (!ruleStoreCleared) {
                                            RuleStore.getInstance(context).clearRules();
                                            ruleStoreCleared = true;
                                        }
                                        // Each page is saved as it arrives, after the first page
                                        // has cleared the old rules.
                                        RuleStore.getInstance(context).saveRules(context, response);
                                        if (!response.getString("next").matches("null")) {
                                            // More data is available
                                            String next = response.getString("next");
                                            next = toHttps(next);
                                            fetchPage(next);
                                        } else {
                                            // data is successfully fetched. Call callback
                                            incrementPendingCount();
                                            if (pendingCount == 2) {
                                                pendingCount = 0;
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                                PrefsStore.putBoolean(context, "DataPresent", true);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        error = new MSException(tag, 13);
                                        if (callback != null) {
                                            callback.onFailure(error);
                                        }
                                    }
                                    retryPending = false;
                                    break;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // From API 23 (M) a default-network-active listener is used, below it a
                        // CONNECTIVITY_CHANGE receiver; neither is added while one is already
                        // waiting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !waitingForNetwork) {
                            registerNetworkCallback();
                        } else if (!waitingForNetwork) {
                            registerConnectivityReceiver();
                        }
                        // Reset on every failure so that the next network event runs the reconnect
                        // work again.
                        receiverHandled = false;
                        if (callback != null) {
                            // A 403 on the rules fetch counts as a finished rule sync, so the
                            // beacon sync can still complete the pair and fire onSuccess.
                            if (requestType == 55
                                    && error.networkResponse != null
                                    && error.networkResponse.statusCode == 403) {
                                incrementPendingCount();
                                if (pendingCount == 2) {
                                    pendingCount = 0;
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            } else {
                                // If valid data already exists, call success callback
                                // Else, call failure

                                boolean dataExists = PrefsStore.getBoolean(context,
                                        "DataPresent", false);
                                // With DataPresent stored, a failure still reports success on the
                                // stored data; without it, error 12 goes to onFailure. Both paths
                                // reset pendingCount.
                                if (dataExists) {
                                    callback.onSuccess();
                                } else {
                                    SyncRequest.this.error = new MSException(tag, 12);
                                    callback.onFailure(SyncRequest.this.error);
                                }
                                pendingCount = 0;
                            }
                            // Armed only when a callback exists, so requests without a callback
                            // never make sendPendingData reinitialize.
                            retryPending = true;
                        }
                    }
                }
        ) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // A body of exactly ok is treated as success with a null result, since JSON
                    // parsing would reject it.
                    String body = new String(response.data, "UTF-8");
                    if (body.equals("ok")) {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                    // Any other body goes through JsonObjectRequest's parsing; an empty or
                    // non-JSON body becomes a ParseError and reaches onErrorResponse.
                    return super.parseNetworkResponse(response);
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The developer token is read when the request is sent, so a token stored after
                // the SyncRequest was built is still used.
                headers.put("Authorization", "Token " + PrefsStore.getString(context, "developer_token", ""));
                return headers;
            }
        };

        // Each attempt waits up to 10000 ms; the retry count and backoff multiplier are
        // DefaultRetryPolicy's defaults.
        int socketTimeout = 10000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        // All instances share one queue through RequestQueueHolder; the request runs in the
        // background and Volley delivers results on the main thread.
        RequestQueueHolder.getInstance().addToRequestQueue(context, jsonObjectRequest);
    }

    private String toHttps(String url) {
        if (url.contains("http://")) {
            return url.replace("http://", "https://");
        }
        return url;
    }

    private void registerConnectivityReceiver() {
        waitingForNetwork = true;
        // This action string is the value of ConnectivityManager.CONNECTIVITY_ACTION.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void registerNetworkCallback() {
        waitingForNetwork = true;
        // The listener posts to the main looper, so its work runs on the same thread as the
        // receiver path and Volley's callbacks.
        networkCallback = new ConnectivityManager.OnNetworkActiveListener() {
            @Override
            public void onNetworkActive() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first event after a failure acts: it retries initialization if
                        // needed, flushes stored webhooks, removes the listener and marks the
                        // failure handled.
                        if (!receiverHandled) {
                            sendPendingData();
                            AppUtils.sendStoredData(context);
                            unregisterNetworkCallback();
                            receiverHandled = true;
                        }
                    }
                });
            }
        };
        if (!networkCallbackRegistered) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.addDefaultNetworkActiveListener(networkCallback);
            }
            networkCallbackRegistered = true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void unregisterNetworkCallback() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.removeDefaultNetworkActiveListener(networkCallback);
        }
        // Clearing both flags lets the next failure register a new listener.
        networkCallbackRegistered = false;
        waitingForNetwork = false;
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The work is posted only when the broadcast's network info reports a connection.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo.isConnected()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!receiverHandled) {
                            sendPendingData();
                            AppUtils.sendStoredData(context);
                            // Unregisters through the receiver's own context argument and clears
                            // waitingForNetwork so that a later failure can register again.
                            context.unregisterReceiver(connectivityReceiver);
                            waitingForNetwork = false;
                            receiverHandled = true;
                        }
                    }
                });
            }
        }
    };

    private void sendPendingData() {
        // Runs only after a failure set retryPending; a beacon or rule response clears it.
        if (retryPending) {
            String developerToken = PrefsStore.getString(context, "developer_token", "");
            if (developerToken.length() != 0) {
                // Reinitializes with the same callback only when a developer token is stored and
                // both location permissions are granted; an MSException from initialize is only
                // printed.
                if (AppUtils.hasLocationPermission(context)) {
                    try {
                        BeaconStacApp.initialize(context, developerToken, callback);
                    } catch (MSException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Must be called before setUrl, which uses the type to decide whether to append the
     * organization parameter.
     */
    public SyncRequest setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public SyncRequest setTargetId(long targetId) {
        this.targetId = targetId;
        return this;
    }

    /**
     * Synchronized on the class so concurrent increments are not lost; callers then compare the
     * count with 2 and reset it.
     */
    private static synchronized void incrementPendingCount() {
        ++pendingCount;
        Log.d(SyncRequest.class.toString(), String.valueOf(pendingCount));
    }

    public SyncRequest setHttpMethod(String httpMethod) {
        // Only POST changes the method, to 1, Volley's Request.Method.POST; any other string keeps
        // the current method.
        if (httpMethod.equals("POST")) {
            this.httpMethod = 1;
        }
        return this;
    }

    /**
     * JsonObjectRequest sends the body's JSON text when it is set; with null there is no request
     * content.
     */
    public SyncRequest setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public void send() {
        // Resets the clear flag for this type so the first page of the new sync replaces the old
        // store.
        if (requestType == 44) {
            beaconStoreCleared = false;
        } else if (requestType == 55) {
            ruleStoreCleared = false;
        }
        // null means the first page uses the url built by setUrl.
        fetchPage(null);
    }

    public SyncRequest setUrl(String url) {
        // Replaces any earlier url and adds page_size after a question mark, so a base B becomes
        // B?page_size=20.
        this.url = url + "?page_size=" + pageSize;
        switch (requestType) {
            // Types 77, 66 and 67 keep only page_size; every other type, including unset -1, also
            // gets the organization parameter.
            case 77:
            case 66:
            case 67:
                return this;
            default:
                // For example, a stored organization_id of 7 gives B?page_size=20&organization=7,
                // and no stored id gives &organization=ALL.
                long organizationId = PrefsStore.getStoredLong(context,
                        "organization_id", -1L);
                this.url += (organizationParam(organizationId));
                return this;
        }
    }
}
