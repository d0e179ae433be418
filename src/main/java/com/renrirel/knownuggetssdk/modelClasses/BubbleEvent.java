/*
 * Carries a title, an optional subtype, a show flag and a position; each constructor sets title
 * and show, only the three-argument one sets a subtype, and position stays 0 until setPosition is
 * called.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class BubbleEvent {

    private String title;
    private String subType;
    private boolean show;
    private int position;

    public BubbleEvent(String title, boolean show) {
        // The "" defaults are overwritten by the arguments that follow, except subType, which this
        // constructor leaves as "".
        this.title = "";
        this.subType = "";
        this.title = title;
        this.show = show;
    }

    public BubbleEvent(String title, boolean show, String subType) {
        this.title = "";
        this.subType = "";
        this.title = title;
        this.subType = subType;
        this.show = show;
    }

    public int getPosition() {
        return position;
    }

    public String getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShow() {
        return show;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
