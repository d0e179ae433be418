/*
 * Adds toast display and the upload size check to the notification base; the byte count is
 * compared as a double, so exactly 15,000,000 bytes passes.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.content.Context;
import android.widget.Toast;

public abstract class UploadServiceBase extends NotificationServiceBase {
    protected void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // Upload limit of 15 MB
    protected boolean isFileTooLarge(byte[] bytes) {
        return bytes.length > 1.5e+7;
    }
}
