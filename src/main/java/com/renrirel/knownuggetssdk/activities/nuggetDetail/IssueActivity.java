/*
 * Places an IssueView in a styled window and relays the activity's results, back presses, pause,
 * destroy and permission results to it. The view calls back through onShareClicked, which opens
 * the share screen preset for sharing an issue, with the current user as author. Each relay is
 * guarded by a null check on the view, which is only assigned in onCreate.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.activities.ThemedToolbarActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.issue.view.IssueView;

public class IssueActivity extends ThemedToolbarActivity implements IssueView.IssueInteractionListener {

    /**
     * Global declarations
     */
    IssueView issueView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (issueView != null) {
            // Lets the issue view act on results of screens it launched.
            issueView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (issueView != null) {
            // The view handles back first, then super still closes the activity, so the view
            // cannot cancel leaving the screen.
            issueView.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window style is applied before the content is inflated.
        applyWindowStyle(this.getWindow());
        setContentView(LayoutIds.activity_issue);
        issueView = findViewById(ViewIds.issue_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (issueView != null) {
            // The view's teardown runs after the activity's own.
            issueView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (issueView != null) {
            // Lets the view react each time the screen leaves the foreground, not only when it is
            // destroyed.
            issueView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each listed request code is handled alike: an empty result array or a first result other
        // than granted passes that code to the helper; only the first permission is checked and
        // other codes are ignored.
        switch (requestCode) {
            case 1234:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialogHelper.alertUserForPermission(this, 1234);
                }
                break;
            case 1235:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialogHelper.alertUserForPermission(this, 1235);
                }
                break;
            case 1236:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialogHelper.alertUserForPermission(this, 1236);
                }
                break;
            case 1237:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialogHelper.alertUserForPermission(this, 1237);
                }
                break;
            case 1238:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialogHelper.alertUserForPermission(this, 1238);
                }
                break;
            case 1239:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialogHelper.alertUserForPermission(this, 1239);
                }
                break;
        }
    }

    @Override
    public void onShareClicked(Nugget nugget) {
        // The nugget key and the current user's uid identify what is shared and by whom; the
        // remaining extras tell ShareActivity the request comes from an issue, with showOnlyGroups
        // false and "tasklist" as classification type. Helper.getUser() must return a user here.
        startActivity(new Intent(this, ShareActivity.class)
                .putExtra("nuggetId", nugget.getKey())
                .putExtra("authorId", Helper.getUser().getUid())
                .putExtra("showOnlyGroups", false)
                .putExtra("isFromIncidentShare", true)
                .putExtra("classificationType", "tasklist")
                .putExtra("isFromIssue", true)
                .putExtra("toolbar_title", "issue"));
    }
}
