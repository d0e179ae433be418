/*
 * Holds one media record's fields and moves it between components in two ways: as an Android
 * Parcel through writeToParcel and the Parcel constructor, and through Java serialization through
 * writeObject and readObject. Both Parcel methods must write and read the same fields in the same
 * order, because a Parcel carries no field names. The Uri is kept out of default serialization and
 * travels as its string form after the other fields.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Media implements Parcelable, Serializable {

    /**
     * Rebuilds instances from a Parcel by delegating to the Parcel constructor; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
    private Integer id;
    private Integer postId;
    private String postType;
    private String mediaType;
    private String mediaUrl;
    private String mediaThumbnailUrl;
    private String createdAt;
    private String updateAt;

    // Uri is not Serializable; writeObject/readObject carry it as a string.
    private transient Uri uri;
    private boolean isExisting;

    public Media() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each nullable Integer is
     * preceded by a marker byte: 0 means null with no int following, and any other value means an
     * int follows.
     */
    public Media(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            postId = null;
        } else {
            postId = in.readInt();
        }
        postType = in.readString();
        mediaType = in.readString();
        mediaUrl = in.readString();
        mediaThumbnailUrl = in.readString();
        createdAt = in.readString();
        updateAt = in.readString();
        // The Uri class loader is passed so the Parcel can rebuild the Uri object that
        // writeParcelable stored.
        uri = in.readParcelable(Uri.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written for this flag.
        isExisting = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors or other special objects.
        return 0;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMediaThumbnailUrl() {
        return mediaThumbnailUrl;
    }

    public void setMediaThumbnailUrl(String mediaThumbnailUrl) {
        this.mediaThumbnailUrl = mediaThumbnailUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isExisting() {
        return isExisting;
    }

    public void setExisting(boolean existing) {
        isExisting = existing;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, id 7 is written as byte 1 then int 7, while a null id is written only as
        // byte 0, so the reader knows whether an int follows.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        if (postId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(postId);
        }
        dest.writeString(postType);
        dest.writeString(mediaType);
        dest.writeString(mediaUrl);
        dest.writeString(mediaThumbnailUrl);
        dest.writeString(createdAt);
        dest.writeString(updateAt);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (isExisting ? 1 : 0));
    }

    /**
     * Writes the non-transient fields first, then the Uri as a string or null; readObject must
     * read in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uriString = (String) in.readObject();
        // A null string restores a null Uri instead of being passed to Uri.parse.
        uri = uriString == null ? null : Uri.parse(uriString);
    }
}
