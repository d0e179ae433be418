/*
 * Plain holder for one saved draft of a form: the form's id and name, the draft's timestamp key
 * and the form's creation time, used to build, sort and reopen entries in the draft list.
 */
package com.renrirel.knownuggetssdk.views.forms.draft;

public class DraftForm {
    /**
     * String fields start as empty strings rather than null, so calls such as
     * getTimeStamp().equalsIgnoreCase(...) in the list view work on a draft whose setter was never
     * called.
     */
    String formId = "";
    String timeStamp = "";
    String formName = "";
    /**
     * Copied from the parent form's creation time and used as the main sort key in the list,
     * newest first; an unset value of 0 sorts after any positive time.
     */
    long createdAt = 0;
    String name = "";
    String userId = "";

    public long getCreatedAt() {
        return createdAt;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public String getName() {
        return name;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
