/*
 * Declares the attendance model's two operations, reading the special field and caching a
 * check-in, plus IBase's members.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.IBase;

public interface AttendanceModelContract extends IBase {
    void getSpecialField(Context context, User user);

    void cacheCheckInData(Context context, User user, String eventKey);
}
