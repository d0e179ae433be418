/*
 * Shows a single nugget by reading it, its author and a set of display flags from the launching
 * intent and passing them all to a NuggetView in one initialize call. The view reports task
 * actions back through the listener interfaces, and each of those callbacks opens a task screen
 * carrying the same five extras: user, nugget, task title, url and index. Activity results go to
 * the view's task detail child, the view is torn down in onDestroy, and a denied permission
 * request makes PermissionDialogHelper alert the user with the same request code.
 */
package com.renrirel.knownuggetssdk.activities.nugget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ThemedToolbarActivity;
import com.renrirel.knownuggetssdk.activities.task.TaskLaborAddActivity;
import com.renrirel.knownuggetssdk.activities.task.TaskRemarkActivity;
import com.renrirel.knownuggetssdk.activities.task.TaskRemarkAddActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.nugget.NuggetView;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;
import com.renrirel.knownuggetssdk.views.task.TaskView;

public class NuggetActivity extends ThemedToolbarActivity implements PermissionDialogHelper.PermissionConstants, TaskDetailView.TaskDetailViewListener, TaskView.OnAddRemarkButtonListener {

    /**
     * Global declarations
     */
    private User author;
    private NuggetView nuggetView;
    /**
     * Display flags copied from the intent in onCreate; each is false when its key is absent.
     */
    private boolean isFav, isLiked, isTaskViewOnly, isFromSearch, isFromFeed, isFromCompletedTask;

    private Nugget nugget;
    /**
     * Kept as an empty string rather than null so the view always receives a non-null page type,
     * even when the extra is missing.
     */
    private String pageType = "";
    private boolean shouldShowMicroNot = false;
    private boolean isConsumed = false;

    /**
     * Find All Views
     */
    private void initToolbar() {
        nuggetView = (NuggetView) findViewById(ViewIds.nuggetView);
    }

    /**
     * Initialize the nugget view
     */
    private void initNuggetView() {
        // A false return means the nugget cannot be shown: the user sees a toast and the back
        // action closes the screen, so nothing after this call should assume a usable view.
        if (!nuggetView.initialize(nugget, author, isFav, isLiked, isTaskViewOnly, isFromSearch, isFromFeed, pageType, shouldShowMicroNot, isConsumed, isFromCompletedTask, this)) {
            showToast("Cannot read nugget message");
            onBackPressed();
        }
    }

    @Override
    public void OnAddRemarkButtonIsClicked(User author, Nugget nugget, String message, String reasonted, int returnIndex) {
        // The message and reasonted values travel under "taskTitle" and "url", the same keys the
        // labor and remark add screens below receive.
        startActivity(new Intent(this, TaskRemarkActivity.class).putExtra("user", author)
                .putExtra("nugget", nugget)
                .putExtra("taskTitle", message)
                .putExtra("url", reasonted)
                .putExtra("index", returnIndex));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (nuggetView != null){
            // Results go to the nugget view's task detail child, not to the nugget view itself;
            // the null check covers a layout without the view id.
            nuggetView.getTaskDetailView().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAddLaborClicked(User author, Nugget nugget, String taskTitle, String Url, int returnIndex) {

        startActivity(new Intent(this, TaskLaborAddActivity.class).putExtra("user", author)
                .putExtra("nugget", nugget)
                .putExtra("taskTitle", taskTitle)
                .putExtra("url", Url)
                .putExtra("index", returnIndex));

    }

    @Override
    public void onAddRemarkClicked(User author, Nugget nugget, String taskTitle, String Url, int returnIndex) {
        startActivity(new Intent(this, TaskRemarkAddActivity.class).putExtra("user", author)
                .putExtra("nugget", nugget)
                .putExtra("taskTitle", taskTitle)
                .putExtra("url", Url)
                .putExtra("index", returnIndex));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_nugget);
        initToolbar();

        // Without extras the view is never initialized and the screen stays empty.
        Bundle bundle=getIntent().getExtras();
        if(bundle==null){
            return;
        }

        // The author is read under "author", while the task screens started here receive it under
        // "user".
        Nugget nugget= (Nugget) bundle.getSerializable("nugget");
        User user= (User) bundle.getSerializable("author");
        isFav=bundle.getBoolean("isFav");
        isLiked=bundle.getBoolean("isLiked");
        isTaskViewOnly=bundle.getBoolean("isTaskViewOnly");
        isFromSearch=bundle.getBoolean("isFromSearch");
        isFromFeed=bundle.getBoolean("isFromFeed");
        pageType=bundle.getString("pageType","");
        shouldShowMicroNot=bundle.getBoolean("shouldShowMicroNot",false);
        isConsumed=bundle.getBoolean("isConsumed",false);
        isFromCompletedTask=bundle.getBoolean("isFromCompletedTask",false);
        // The fields must be set before initNuggetView, which reads them rather than these locals.
        this.nugget=nugget;
        this.author=user;
        initNuggetView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nuggetView != null){
            // Called after super.onDestroy so the view releases its resources last.
            nuggetView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every listed request code is handled alike: an empty result array, as from a cancelled
        // request, or a first result other than granted passes that same code to the helper. Only
        // the first permission in the array is checked, and codes not listed are ignored.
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

}
