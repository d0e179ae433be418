/*
 * Represents one chat message between a sender and a receiver, with optional image, video, PDF and
 * audio attachments, a timestamp, a deleted flag and length and size values. Identity rests only
 * on key: equals and hashCode ignore every other field, so two objects with the same key count as
 * one message even if their text differs. The no-argument constructor sets all strings to "", the
 * numbers to 0 and the flags to false, and the five-argument constructor calls it first.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class ChatMessage implements Serializable {


    /**
     * imageURL and imgURL are separate fields with separate accessors; setting one leaves the
     * other unchanged.
     */
    private String from, to, message, imageURL, imgURL, type, videoURL;
    private long timestamp;
    private String key;
    /**
     * Because the boolean is named isPdf, its getter is isPdf() and its setter is setPdf.
     */
    private boolean isPdf, deleted;
    private String pdfTitle, pdfURL, audioURL;
    private long length;
    private long size;

    public ChatMessage() {
        from = "";
        to = "";
        message = "";
        imageURL = "";
        imgURL = "";
        type = "";
        videoURL = "";
        timestamp = 0;
        key = "";
        isPdf = false;
        deleted = false;
        pdfTitle = "";
        pdfURL = "";
        audioURL = "";
        length = 0L;
        size = 0L;

    }


    public ChatMessage(String from, String to, String message, long timeStamp, String key) {
        // Running this() first keeps every attachment field at "" instead of null, since this
        // constructor sets only sender, receiver, text, time and key.
        this();
        this.from = from;
        this.to = to;
        this.message = message;
        this.timestamp = timeStamp;
        this.key = key;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public String getFrom() {
        return from;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getKey() {
        return key;
    }

    public long getLength() {
        return length;
    }

    public String getMessage() {
        return message;
    }

    public String getPdfTitle() {
        return pdfTitle;
    }

    public String getPdfURL() {
        return pdfURL;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isPdf() {
        return isPdf;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPdf(boolean pdf) {
        isPdf = pdf;
    }

    public void setPdfTitle(String pdfTitle) {
        this.pdfTitle = pdfTitle;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain ChatMessage, even
        // with the same key.
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessage that = (ChatMessage) o;

        // For example, two messages with key "a" but different text are equal, so a HashSet
        // holding one will not add the other.
        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
