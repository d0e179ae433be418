/*
 * Lets the user pick users and groups in a ShareView and sends a nugget, form response or shift to
 * them through Sender, then confirms with a success dialog. onCreate copies the launch extras into
 * fields, and the two onSendClicked callbacks from the view read those fields to choose which
 * Sender.send overload to call. Tapping OK in the dialog finishes the activity, first opening
 * IssueActivity when the dialog was shown for an issue.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.helpers.share.Sender;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.views.share.ShareView;

import java.util.HashMap;
import java.util.List;

public class ShareActivity extends ThemedToolbarActivity implements ShareView.ShareViewListener {

    /**
     * These fields are filled from the launch extras in onCreate and read later by the send
     * callbacks and the result dialog.
     */
    private String nuggetId;
    private ShareView shareView;
    private String authorId;
    private boolean isFromIncidentShare;
    private String classificationType;
    private boolean isShiftCreation;
    /**
     * The empty map is replaced by the "shiftMap" extra in onCreate, which is null when the extras
     * lack that key.
     */
    private HashMap<String, Object> shiftMap = new HashMap<>();
    private boolean isFromForm;
    private long formResponseId;
    private Bundle issueViewBundle;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // shareView stays null when the activity was started without extras, because onCreate
        // returns before looking it up.
        if (shareView != null) {
            shareView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle(getWindow());
        setContentView(LayoutIds.activity_share);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // Returning here leaves every field at its default and the ShareView never
            // initialized, although the layout is already shown.
            return;
        }

        nuggetId = bundle.getString("nuggetId");
        authorId = bundle.getString("authorId");
        boolean showOnlyGroups = bundle.getBoolean("showOnlyGroups", false);
        isFromIncidentShare = bundle.getBoolean("isFromIncidentShare", false);
        // classificationType falls back to "general" and is only passed in the plain content share
        // branch.
        classificationType = bundle.getString("classificationType", "general");
        isShiftCreation = bundle.getBoolean("isShiftCreation", false);
        shiftMap = (HashMap<String, Object>) bundle.getSerializable("shiftMap");
        isFromForm = bundle.getBoolean("isFromForm", false);
        formResponseId = bundle.getLong("formResponseId", 0);
        issueViewBundle = bundle.getBundle("issueViewBundle");

        shareView = findViewById(ViewIds.shareView);
        // initialize(this) registers this activity as the ShareViewListener, which is how the
        // onSendClicked callbacks reach it.
        shareView.initialize(this);

        applyOrgColor();
    }

    @Override
    public void onSendClicked(List<String> userIds, List<String> groupIds) {
        // An incident share takes priority over a form share when both flags are set; any other
        // case is a plain content share carrying classificationType.
        if (isFromIncidentShare) {
            Sender.send(this, authorId, nuggetId, userIds, groupIds);
            showMessage(StringResources.issue_share_msg);
        } else if (isFromForm) {
            Sender.send(this, authorId, nuggetId, formResponseId, userIds, groupIds);
            showMessage(StringResources.form_submitted_successfully);
        } else {
            Sender.send(this, authorId, nuggetId, userIds, groupIds, classificationType);
            showMessage(StringResources.content_share_msg);
        }
    }

    @Override
    public void onSendClicked(List<String> userIds, List<String> groupIds, boolean isChecklistShared) {
        // This overload acts only for shift creation; otherwise the click does nothing. RESULT_OK
        // is set right away, so the caller receives it once the dialog's OK finishes the activity.
        if (isShiftCreation) {
            Sender.send(this, authorId, userIds, groupIds, shiftMap, isChecklistShared);
            showMessage(StringResources.shift_share_message);
            setResult(RESULT_OK, new Intent());
        }
    }

    private void showMessage(int messageId) {
        showResultDialog(messageId, false);
    }

    private void showResultDialog(int messageId, final boolean isIssue) {
        try {
            // A dialog cannot be attached to a finishing activity, so the method returns without
            // showing anything.
            if (isFinishing()) {
                return;
            }
            DialogUtils.showResourceConfirmDialog(ShareActivity.this, StringResources.ok,
                    StringResources.no, StringResources.success, messageId, false, false, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onCancelClicked() {

                        }

                        @Override
                        public void onOkClicked() {
                            // For an issue dialog IssueActivity is started from issueViewBundle
                            // before finish, so the user lands on the issue screen instead of
                            // going straight back.
                            if (isIssue) {
                                startIssueActivity(issueViewBundle);
                            }
                            finish();
                        }
                    });

        } catch (Exception e) {

        }
    }

    private void startIssueActivity(Bundle bundle) {
        // The "type" key is written into the given bundle itself before its entries are copied
        // into the intent extras.
        bundle.putString("type", "issue");
        startActivity(new Intent(this, IssueActivity.class)
                .putExtras(bundle));

    }
}
