package com.renrirel.knownuggetssdk.modules.forms;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Records what the user has seen of the forms shared with them, on their entries under
 * clientOrganizations/<org>/forms/user_forms/<uid>.
 */
public class FormReadTracker {

    /**
     * Marks a form that has reached the device as received, once.
     */
    public void recordForm(Context context, UserForm userForm) {
        if (userForm == null || userForm.getKey() == null || userForm.isIsReceived()) {
            return;
        }
        userForms(context)
                .child(userForm.getKey())
                .child("isReceived")
                .setValue(true);
    }

    /**
     * Marks a form that the user has opened as read, once.
     */
    public void markFormRead(Context context, UserForm userForm) {
        if (userForm == null || userForm.getKey() == null || userForm.isIsRead()) {
            return;
        }
        userForms(context)
                .child(userForm.getKey())
                .child("isRead")
                .setValue(true);
    }

    /**
     * Keeps the definition of a form that has reached the device
     * (clientOrganizations/<org>/forms/nuggets/<form>) synced, so that its page opens offline.
     */
    public void syncForm(Context context, UserForm userForm) {
        if (userForm == null || userForm.getKey() == null) {
            return;
        }
        forms(context)
                .child("nuggets")
                .child(userForm.getKey())
                .keepSynced(true);
    }

    /**
     * The forms shared with the user, each with its key, read once.
     */
    public Task<ArrayList<UserForm>> fetchForms(Context context) {
        final TaskCompletionSource<ArrayList<UserForm>> source = new TaskCompletionSource<>();
        userForms(context)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        ArrayList<UserForm> forms = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            UserForm form = child.getValue(UserForm.class);
                            if (form != null) {
                                form.setKey(child.getKey());
                                forms.add(form);
                            }
                        }
                        source.trySetResult(forms);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }

    private static DatabaseReference forms(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(UserUtils.getPrimaryOrgId(context))
                .child("forms");
    }

    /** The entries of the forms shared with the signed-in user. */
    private static DatabaseReference userForms(Context context) {
        return forms(context).child("user_forms").child(Helper.getUser(context).getUid());
    }
}
