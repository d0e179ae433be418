/*
 * Describes a stored audio file by its bucket, content type, filename, length, size, transcript
 * and URL, using public fields that the getters and setters also expose. Equality and hashing
 * cover all seven fields, comparing the two doubles bit-wise and the strings null-safely, so equal
 * items always hash alike. The no-argument constructor sets every string to "" and both numbers to
 * 0.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class AudioItem implements Serializable {

    /**
     * The fields are public, so code can change them directly without the setters, and such
     * changes still affect equals and hashCode.
     */
    public String bucket;
    public String contentType;
    public String filename;
    public double length;
    public double size;
    public String transcript;
    public String url;

    public AudioItem() {
        this.bucket = "";
        this.contentType = "";
        this.filename = "";
        this.length = 0;
        this.size = 0;
        this.transcript = "";
        this.url = "";

    }

    public AudioItem(String bucket, String contentType, String filename, double length, double size, String transcript, String url) {
        this.bucket = bucket;
        this.contentType = contentType;
        this.filename = filename;
        this.length = length;
        this.size = size;
        this.transcript = transcript;
        this.url = url;
    }

    public String getBucket() {
        return bucket;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFilename() {
        return filename;
    }

    public double getLength() {
        return length;
    }

    public double getSize() {
        return size;
    }

    public String getTranscript() {
        return transcript;
    }

    public String getUrl() {
        return url;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Using instanceof instead of a getClass comparison lets a subclass instance count as
        // equal when its fields match.
        if (!(obj instanceof AudioItem)) return false;

        AudioItem audioItem = (AudioItem) obj;

        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, so two items with NaN
        // lengths compare equal while lengths of 0.0 and -0.0 do not.
        if (Double.compare(audioItem.length, length) != 0) return false;
        if (Double.compare(audioItem.size, size) != 0) return false;
        if (bucket != null ? !bucket.equals(audioItem.bucket) : audioItem.bucket != null)
            return false;
        if (contentType != null ? !contentType.equals(audioItem.contentType) : audioItem.contentType != null)
            return false;
        if (filename != null ? !filename.equals(audioItem.filename) : audioItem.filename != null)
            return false;
        if (transcript != null ? !transcript.equals(audioItem.transcript) : audioItem.transcript != null)
            return false;
        return url != null ? url.equals(audioItem.url) : audioItem.url == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = bucket != null ? bucket.hashCode() : 0;
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        // doubleToLongBits followed by XOR of the upper and lower 32 bits folds each 64-bit double
        // into an int; using the same bit patterns as Double.compare in equals keeps equal items
        // on equal hash codes.
        temp = Double.doubleToLongBits(length);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(size);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (transcript != null ? transcript.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
