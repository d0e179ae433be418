/*
 * Carries one answer to a form question as a serializable bean. It has a no-argument constructor
 * and a getter and setter per field, with no checks or logic between them, so any value that is
 * set is stored and returned as given.
 */
package com.renrirel.knownuggetssdk.modelClasses.forms;

import java.io.Serializable;

/**
 * One answer of a form, by question id; image questions carry their upload settings.
 */
public class FormUserResponse implements Serializable {

    private String id;
    /**
     * Typed as Object, so the stored answer can be of any type; callers must test its type before
     * casting it.
     */
    private Object response;
    private String url;
    private String gsPath;
    /**
     * A primitive, so an unset limit reads as 0, just as an unset restrictImagePicker reads as
     * false.
     */
    private long limit;
    private boolean restrictImagePicker;

    public FormUserResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGsPath() {
        return gsPath;
    }

    public void setGsPath(String gsPath) {
        this.gsPath = gsPath;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public boolean isRestrictImagePicker() {
        return restrictImagePicker;
    }

    public void setRestrictImagePicker(boolean restrictImagePicker) {
        this.restrictImagePicker = restrictImagePicker;
    }
}
