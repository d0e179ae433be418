/*
 * Builds one log line from the client URL, the current time, the client key and the event text,
 * passes it to f.l.a.a.a(...).a(...), and writes the same line to logcat. The suffixed variant
 * puts the suffix directly before the event. Any exception is caught and printed, so callers never
 * see a failure.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

public class EventLogger {

    /**
     * The time comes from Calendar.getInstance().getTime(), so it is rendered by Date.toString in
     * the default time zone.
     */
    public static void logEvent(Context context, String clientUrl, String clientKey, String event){
        try {
            f.l.a.a.a(context, false, false, false, null, 0,
                    "", true).a(clientUrl + ""
                    + Calendar.getInstance().getTime() + ""
                    + clientKey + "" +
                    event);
            // The time is read a second time here, so the logcat line can differ slightly from the
            // one passed above.
            Log.d("", clientUrl + ""
                    + Calendar.getInstance().getTime() + ""
                    + clientKey + "" +
                    event);

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IllegalThreadStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Works like logEvent, except the suffix is placed before the event text; for example, suffix
     * "A:" and event "open" end the line with "A:open".
     */
    public static void logEventWithSuffix(Context context, String clientUrl, String clientKey, String event, String suffix){
        try {
            f.l.a.a.a(context, false, false, false, null, 0,
                    "", true).a(clientUrl + ""
                    + Calendar.getInstance().getTime() + ""
                    + clientKey + ""  +
                    suffix + event);
            Log.d("", clientUrl + ""
                    + Calendar.getInstance().getTime() + ""
                    + clientKey + ""  +
                    suffix + event);

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IllegalThreadStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
