/*
 * Mutable holder for one entry of a Rule's item list: a title, message, integer event type, delay
 * and priority. Values are set and read through paired accessors, with no checks and no defaults
 * beyond Java's zero and null.
 */
package com.zensadex.beaconstac.models;

public class RuleItem {

    private String title;
    private int priority;
    private String message;
    private int eventType;
    private int delay;

    public int getEventType() {
        return eventType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getMessage() {
        return message;
    }
}
