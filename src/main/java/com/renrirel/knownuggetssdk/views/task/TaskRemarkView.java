/*
 * Android view for editing the progress percentage and remark text of one task item. The
 * constructor that takes attributes does all the work: it inflates the layout and reads the user,
 * nugget, task title, thumbnail URL and index from the hosting Activity's intent extras. It then
 * fills the header and loads the stored remark behind a progress dialog. Save sends the percentage
 * and remark back and tells the listener only after the update succeeds, while Cancel tells the
 * listener at once.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskRemark;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

public class TaskRemarkView extends LinearLayout {

    ImageView thumbnailView;
    TextView authorName;
    TextView timeStamp;
    TextView taskTitleView;
    EditText percentageEdit;
    EditText remarkEdit;
    Button saveButton;
    Button cancelButton;
    /**
     * Null unless the context implements the listener interface, and both button handlers check
     * for that.
     */
    OnSaveCancelButtonClickListener buttonListener;
    View rootView;
    User user;
    Nugget nugget;
    String taskTitle;
    String url;
    /**
     * Position of the task item in the nugget, from the "index" extra (0 when absent).
     */
    int index;

    /**
     * Only the two-argument constructor inflates and binds the layout, so a view built through
     * this one has null child fields and no content.
     */
    public TaskRemarkView(Context context) {
        super(context);
    }

    public TaskRemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof OnSaveCancelButtonClickListener) {
            buttonListener = (OnSaveCancelButtonClickListener) context;
        }
        rootView = LayoutInflater.from(getContext()).inflate(LayoutIds.view_task_remark, this, true);
        bindViews(rootView);
        // The context must be an Activity whose intent carries the extras read below. A missing
        // bundle, user, nugget or task title makes the constructor throw.
        Bundle extras = ((Activity) context).getIntent().getExtras();
        user = (User) extras.getSerializable("user");
        nugget = (Nugget) extras.getSerializable("nugget");
        taskTitle = extras.getString("taskTitle");
        url = extras.getString("url");
        index = extras.getInt("index");

        authorName.setTypeface(Typefaces.get(getContext(), Config.FONT_LIGHT));
        timeStamp.setTypeface(Typefaces.get(getContext(), Config.FONT_LIGHT));

        authorName.setText(user.getFullName());
        timeStamp.setText(TimeAgo.getTimeAgo(getContext(), nugget.getCreatedAt()));
        taskTitleView.setText(taskTitle.toString());
        setThumbnail(url);

        // The dialog is dismissed in the continuation whether or not the load succeeds. The edit
        // fields are filled only on success and otherwise keep their layout defaults.
        final ProgressDialog loading = new ProgressDialog(getContext());
        loading.setMessage(getContext().getString(StringResources.loading_text));
        loading.show();

        Helper.getRemark(getContext(), nugget, index).continueWith(new Continuation<TaskRemark, Object>() {
            @Override
            public Object then(Task<TaskRemark> task) {
                loading.dismiss();
                if (!task.isCancelled() && !task.isFaulted()) {
                    TaskRemark remark = task.getResult();
                    percentageEdit.setText(remark.getProgress());
                    remarkEdit.setText(remark.getRemark());
                }
                return null;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so it includes any edits made after the stored
                // remark was loaded.
                String percent = percentageEdit.getText().toString();
                String remark = remarkEdit.getText().toString();
                // Only an empty percentage is rejected, with a toast. The text is not checked for
                // being a number or for its range, and the remark may be empty.
                if (!percent.equals("")) {
                    Helper.updateRemark(getContext(), nugget, index, percent, remark)
                            .continueWith(new Continuation<DatabaseReference, Object>() {
                                @Override
                                public Object then(Task<DatabaseReference> task) {
                                    // Runs once the update task finishes; the listener is told
                                    // only when it succeeded.
                                    if (task.isCancelled() || task.isFaulted()) {
                                        return null;
                                    }
                                    if (buttonListener != null) {
                                        buttonListener.OnSaveButtonIsClicked();
                                    }
                                    return null;
                                }
                            });
                } else {
                    Toast.makeText(getContext(),
                            StringResources.enter_percentage_completion,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.OnCancelButtonIsClicked();
                }
            }
        });
    }

    /**
     * Like the one-argument constructor, this one does no inflation or binding.
     */
    public TaskRemarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews(View v) {
        thumbnailView = (ImageView) v.findViewById(ViewIds.remarkThumbnail);
        authorName = (TextView) v.findViewById(ViewIds.remarkAuthorName);
        timeStamp = (TextView) v.findViewById(ViewIds.remarkTimeStamp);
        taskTitleView = (TextView) v.findViewById(ViewIds.remarkTaskTitle);
        percentageEdit = (EditText) v.findViewById(ViewIds.percentageEditText);
        remarkEdit = (EditText) v.findViewById(ViewIds.remarkEditText);
        saveButton = (Button) v.findViewById(ViewIds.remarkSave);
        cancelButton = (Button) v.findViewById(ViewIds.remarkCancel);
    }

    /**
     * Picks the image in this order: the given URL when it is not empty, else the nugget's
     * placeholder when that is not empty, else the nugget's thumbnail. An IllegalArgumentException
     * from the loader is ignored, which leaves the view visible with whatever it showed before.
     * Needs nugget to be set and url to be non-null.
     */
    public void setThumbnail(String url) {
        thumbnailView.setVisibility(VISIBLE);
        String drawable = nugget.getPlaceholder();
        try {
            if (url.equals("")) {
                if (!drawable.equals("")){
                    FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnailView, drawable);
                } else {
                    FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnailView, nugget.getThumbnail());
                }
            } else {
                FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnailView, url);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Implemented by the hosting Activity to learn when a remark was saved or editing was
     * cancelled.
     */
    public interface OnSaveCancelButtonClickListener {
        void OnSaveButtonIsClicked();
        void OnCancelButtonIsClicked();
    }
}
