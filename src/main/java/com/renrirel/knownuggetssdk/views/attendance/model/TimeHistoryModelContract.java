/*
 * Declares the one-shot load of a user's cached attendance events, plus IBase's members.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.IBase;

public interface TimeHistoryModelContract extends IBase {
    void getCacheData(Context context, User user);
}
