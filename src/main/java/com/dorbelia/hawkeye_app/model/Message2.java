package com.dorbelia.hawkeye_app.model;

/**
 * No setter exists, so text stays null unless filled reflectively.
 */
public class Message2 {
    public String getText() {
        return text;
    }

    private String text;
}
