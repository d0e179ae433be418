package com.renrirel.knownuggetssdk.data.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.DatabaseReads;

import java.util.ArrayList;
import java.util.HashMap;

import bolts.Task;

/**
 * Reads and writes the data of the web forms, under clientOrganizations/<org>/forms: a form's
 * definition in nuggets/<form> (name, questions, isSignatureRequired, captureLocation, canShare),
 * a user's entry of it in responses/<form>/<uid>/<entry time>, with the answers by question id
 * under "responses" (the signature as signatureData, as the leave request page keeps it), the
 * location and the submitted mark beside them; a submitted entry is listed in the user's
 * lookups/<uid>/sentForms/<form> (name, createdAt, responses/<entry time>), which the sent forms
 * list and the share of a response read. The page's template URL is config/webview_form_url.
 */
public class FormRepository {

    private static DatabaseReference forms(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("forms");
    }

    private static DatabaseReference entry(Context context, String formKey, String timestamp, String userId) {
        return forms(context).child("responses").child(formKey).child(userId).child(timestamp);
    }

    private static DatabaseReference entry(Context context, String formKey, long timestamp) {
        return entry(context, formKey, String.valueOf(timestamp), Helper.getUser(context).getUid());
    }

    /**
     * The form's definition, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public Task<HashMap<String, Object>> getFormDefinition(Context context, String formKey) {
        return DatabaseReads.value(forms(context).child("nuggets").child(formKey)).onSuccess(task ->
                task.getResult() instanceof HashMap ? (HashMap<String, Object>) task.getResult() : null);
    }

    /**
     * The URL of the form page, or null when none is set.
     */
    public Task<String> getFormTemplateUrl(Context context) {
        return DatabaseReads.value(FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("config").child("webview_form_url")).onSuccess(task ->
                task.getResult() instanceof String ? (String) task.getResult() : null);
    }

    /**
     * The answers of userId's entry as JSON; "" when it has none.
     */
    public Task<String> fetchFormResponse(Context context, String formKey, String timestamp, String userId) {
        return fetchFormResponseMap(context, formKey, timestamp, userId).onSuccess(task ->
                task.getResult() == null || task.getResult().isEmpty() ? "" : GsonWrapper.getGson().toJson(task.getResult()));
    }

    /**
     * The answers of userId's entry by question id; null when it has none.
     */
    @SuppressWarnings("unchecked")
    public Task<HashMap<String, Object>> fetchFormResponseMap(Context context, String formKey, String timestamp, String userId) {
        return DatabaseReads.value(entry(context, formKey, timestamp, userId).child("responses")).onSuccess(task ->
                task.getResult() instanceof HashMap ? (HashMap<String, Object>) task.getResult() : null);
    }

    /**
     * Stores one answer that the page reports (JSON with its question id and response). An id
     * "q/2" is slot 2 of the list of q.
     */
    public void saveResponse(Context context, String formKey, long timestamp, String response) {
        FormUserResponse userResponse = GsonWrapper.getGson().fromJson(response, FormUserResponse.class);
        if (userResponse != null && userResponse.getId() != null && !userResponse.getId().isEmpty()) {
            entry(context, formKey, timestamp).child("responses").child(userResponse.getId()).setValue(userResponse.getResponse());
        }
    }

    public void saveSignature(Context context, String formKey, long timestamp, String base64) {
        entry(context, formKey, timestamp).child("responses").child("signatureData").setValue(base64);
    }

    public void saveLocation(Context context, String formKey, long timestamp, double latitude, double longitude) {
        HashMap<String, Object> location = new HashMap<>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        entry(context, formKey, timestamp).child("location").setValue(location);
    }

    /**
     * Marks the entry submitted at submittedAt and lists it in the user's sent forms under the
     * form's name.
     */
    public void markSubmitted(final Context context, final String formKey, final long timestamp, final long submittedAt) {
        HashMap<String, Object> submitted = new HashMap<>();
        submitted.put("isSubmitted", true);
        submitted.put("submittedAt", submittedAt);
        entry(context, formKey, timestamp).updateChildren(submitted);

        final DatabaseReference sent = forms(context).child("lookups").child(Helper.getUser(context).getUid())
                .child("sentForms").child(formKey);
        HashMap<String, Object> response = new HashMap<>();
        response.put("createdAt", submittedAt);
        sent.child("responses").child(String.valueOf(timestamp)).setValue(response);
        sent.child("createdAt").setValue(submittedAt);
        DatabaseReads.value(forms(context).child("nuggets").child(formKey).child("name")).onSuccess(task -> {
            if (task.getResult() != null) sent.child("name").setValue(task.getResult());
            return null;
        });
    }

    /**
     * Removes the user's entry, answers and all.
     */
    public void deleteFormResponse(Context context, String formKey, long timestamp) {
        entry(context, formKey, timestamp).removeValue();
    }

    /**
     * The picked images as Base64 JPEG, in order; null when any of them can't be read.
     */
    public static ArrayList<String> getBase64Images(Context context, ArrayList<Uri> uris) {
        ArrayList<String> images = new ArrayList<>();
        for (Uri uri : uris) {
            Bitmap bitmap = ImageUtils.getBitmapFromUri(context, uri);
            if (bitmap == null) {
                return null;
            }
            images.add(ImageUtils.bitmapToBase64(bitmap));
        }
        return images;
    }
}
