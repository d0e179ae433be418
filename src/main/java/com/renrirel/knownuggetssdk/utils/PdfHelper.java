package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.widget.Toast;

import bolts.h_2;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;

import java.util.ArrayList;

public class PdfHelper {

    /**
     * Reads the user's pdfAttachment entries for one nugget, under the userStatus branch of
     * userNuggetOverrides.
     */
    public static bolts.g_2<ArrayList<PdfItem>> fetchPdfItems(String nuggetId, Context context, String userStatus) {
        final h_2<ArrayList<PdfItem>> source = new h_2<>();
        final ArrayList<PdfItem> list = new ArrayList<>();
        String orgId = UserUtils.getPrimaryOrgId(context);
        com.google.firebase.database.g_2.a(KnowNuggetsSDK.getInstance().getAppInstance(context)).a()
                .e("clientOrganizations")
                .e(orgId)
                .e("userNuggetOverrides")
                .e(userStatus)
                .e(nuggetId)
                .e(Helper.getUser(context).getUid())
                .e("pdfAttachment").a(new com.google.firebase.database.r_2() {
            @Override
            public void onCancelled(com.google.firebase.database.c_2 databaseError) {

            }

            @Override
            public void onDataChange(com.google.firebase.database.b dataSnapshot) {
                // An absent node has no children, so the result is an empty list, not null.
                for (com.google.firebase.database.b pdfSnapShot : dataSnapshot.b()) {
                    PdfItem item = pdfSnapShot.a(PdfItem.class);
                    list.add(item);
                }

                source.a(list);
            }
        });

        return source.a();
    }

    /**
     * Without storage permission, this shows the permission dialog and returns without
     * downloading. The caller must invoke it again after permission is granted.
     */
    public static void downloadPdf(Context context, String pdfUrl) {
        if (!PermissionDialogHelper.checkStoragePermission(context)) {
            PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(context);
            permissionDialogBuilder.withStorage(true);
            permissionDialogBuilder.build().showPermissionAlertDialog(context,
                    context.getString(R.string.download_storage_permission_message));
        } else {
            DownloadHelper.downloadFile(context, pdfUrl);
            // The toast only reports that a download was started, not that it finished.
            Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
        }
    }
}
