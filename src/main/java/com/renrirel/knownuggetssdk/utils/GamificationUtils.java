package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;

/**
 * The feedback shown when the user earns points for an action on a nugget: a toast with the
 * message (the only type the screens ask for); the callback runs once it is shown.
 */
public class GamificationUtils {

    public interface OkCallback {
        void onOkClicked();
    }

    public static void showGamificationFeedback(Context context, Nugget nugget, String type, String message, String action, final OkCallback callback) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (callback != null) callback.onOkClicked();
    }
}
