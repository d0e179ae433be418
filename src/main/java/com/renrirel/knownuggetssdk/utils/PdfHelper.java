/*
 * Fetches the PDF attachments assigned to the current user for a nugget, and starts a PDF download
 * once storage permission is held. The fetch reads one Firebase snapshot and resolves a bolts Task
 * with the attachments as a list.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.widget.Toast;

import bolts.TaskCompletionSource;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;

import java.util.ArrayList;

public class PdfHelper {

    /**
     * Reads clientOrganizations/{primary org}/userNuggetOverrides/{userStatus}/{nuggetId}/{user
     * uid}/pdfAttachment once; each child becomes one PdfItem in snapshot order, and a missing
     * node yields an empty list.
     */
    public static bolts.Task<ArrayList<PdfItem>> fetchPdfItems(String nuggetId, Context context, String userStatus) {
        final TaskCompletionSource<ArrayList<PdfItem>> source = new TaskCompletionSource<>();
        final ArrayList<PdfItem> list = new ArrayList<>();
        String orgId = UserUtils.getPrimaryOrgId(context);
        com.google.firebase.database.FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("userNuggetOverrides")
                .child(userStatus)
                .child(nuggetId)
                .child(Helper.getUser(context).getUid())
                .child("pdfAttachment").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // A cancelled read fails the task with the database error instead of resolving to
                // an empty list.
                source.setError(databaseError.toException());
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                for (com.google.firebase.database.DataSnapshot pdfSnapShot : dataSnapshot.getChildren()) {
                    PdfItem item = pdfSnapShot.getValue(PdfItem.class);
                    list.add(item);
                }

                source.setResult(list);
            }
        });

        return source.getTask();
    }

    public static void downloadPdf(Context context, String pdfUrl) {
        // Without permission only the explanation dialog is shown and nothing is downloaded, so
        // the caller must call this again after access is granted.
        if (!PermissionDialogHelper.checkStoragePermission(context)) {
            PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(context);
            permissionDialogBuilder.withStorage(true);
            permissionDialogBuilder.build().showPermissionAlertDialog(context,
                    context.getString(R.string.download_storage_permission_message));
        } else {
            DownloadHelper.downloadPdf(context, pdfUrl);
            // The toast confirms the request was handed to the download helper, not that the file
            // has finished.
            Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
        }
    }
}
