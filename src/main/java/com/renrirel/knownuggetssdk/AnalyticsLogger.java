/*
 * Logs a "nugget_opened" event through Firebase Analytics for the current user and returns the
 * random UUID stored with that event. The event carries the nugget id, the source and the time of
 * the call.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.UUID;

public class AnalyticsLogger {
    private FirebaseAnalytics analytics;
    private Context context;

    public AnalyticsLogger(Context context){
        analytics= FirebaseAnalytics.getInstance(context);
        this.context=context;
    }

    public String logNuggetOpened(String nuggetId,String source){

        Date now = new Date();
        UUID id= UUID.randomUUID();
        Bundle bundle= new Bundle();
        bundle.putString("userId", Helper.getUser(context).getUid());
        bundle.putString("nuggetId",nuggetId);
        bundle.putString("source",source);
        bundle.putString("uuid",id.toString());
        // The epoch time in milliseconds is stored as a double because the bundle gets it through
        // putDouble rather than putLong.
        bundle.putDouble("timestamp",now.getTime());
        analytics.logEvent("nugget_opened", bundle);
        return id.toString();
    }

}
