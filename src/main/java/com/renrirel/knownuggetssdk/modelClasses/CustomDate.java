/*
 * Holds a date in two string forms, formatted and plain, both null until their setters run; it
 * defines no constructor, equals or hashCode of its own.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class CustomDate {

    private String formattedDate;
    private String plainDate;

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getPlainDate() {
        return plainDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setPlainDate(String plainDate) {
        this.plainDate = plainDate;
    }
}
