/*
 * Gson-mapped update message carrying its text and bike values.
 */
package com.dorbelia.hawkeye_app.model;

public class Message {
    public String getText() {
        return text;
    }

    public String getBike() {
        return bike;
    }

    private String text;
    private String bike;
}
