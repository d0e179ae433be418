/*
 * Stores the two values of a search hit: the nugget id in _id and its classification type. Each is
 * null until set, and get_id and set_id keep the field's underscore in their names.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A search hit: a nugget id and its classification type.
 */
public class Hit implements Serializable {

    private String _id;
    private String classificationType;

    public Hit() {
    }

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        this._id = id;
    }
}
