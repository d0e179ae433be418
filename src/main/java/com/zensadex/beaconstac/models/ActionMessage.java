/*
 * Plain holder for a message's icon, body, subject, footer, link and integer kind, set and read
 * through paired accessors. It is declared Parcelable, with a CREATOR that builds instances
 * through the Parcel constructor.
 */
package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionMessage implements Parcelable {

    private String icon;
    private String body;
    private String subject;
    private String footer;
    private String link;
    private int kind;

    public ActionMessage() {
    }

    protected ActionMessage(Parcel in) {
    }

    /**
     * Android's Parcelable contract requires this static field so the framework can rebuild
     * instances from a Parcel and allocate typed arrays of them.
     */
    public static final Creator<ActionMessage> CREATOR = new Creator<ActionMessage>() {
        @Override
        public ActionMessage createFromParcel(Parcel in) {
            return new ActionMessage(in);
        }

        @Override
        public ActionMessage[] newArray(int size) {
            return new ActionMessage[size];
        }
    };

    public String getSubject() {
        return subject;
    }

    public void ignoreCode(int code) {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLink() {
        return link;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the contents are file descriptors.
        return 0;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
