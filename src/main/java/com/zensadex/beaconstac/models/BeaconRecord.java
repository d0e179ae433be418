/*
 * Parcelable beacon record whose constructor derives a composite key from a UUID, a campaign id
 * and a priority; all other fields are filled through setters. Beacon's constructor reads it field
 * by field and renames many values along the way, so these getters feed Beacon's public view.
 * Parcel reading and writing share one fixed field order, and the two methods must be kept in
 * step.
 */
package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.UUID;

public class BeaconRecord implements Parcelable {

    private double accuracy;
    private String zone;
    private int major;
    private ArrayList<String> labels;
    private double longitude;
    private int priority;
    private int minor;
    private String region;
    private int sampleCount;
    private int rssi;
    private long timestamp;
    private String deviceId;
    private String sourceTag;
    private int measuredPower;
    private String tagsRaw;
    private String source;
    private String extra1;
    private int batteryLevel;
    private String label;
    private int sessionId;
    private String key;
    private String ownerId;
    private double latitude;
    private String note;
    /**
     * Kept as a primitive array so writeToParcel can use writeIntArray; setIndexes and getIndexes
     * convert it to and from ArrayList<Integer>.
     */
    private int[] indexes;
    private String hashKey;
    private String createdAt;
    private int heartbeat;
    private boolean processed;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later read onto the wrong bytes. The
     * processed flag travels as one byte, and any nonzero value means true.
     */
    protected BeaconRecord(Parcel in) {
        accuracy = in.readDouble();
        major = in.readInt();
        key = in.readString();
        deviceId = in.readString();
        rssi = in.readInt();
        measuredPower = in.readInt();
        minor = in.readInt();
        heartbeat = in.readInt();
        batteryLevel = in.readInt();
        label = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        sampleCount = in.readInt();
        ownerId = in.readString();
        sessionId = in.readInt();
        source = in.readString();
        sourceTag = in.readString();
        extra1 = in.readString();
        note = in.readString();
        priority = in.readInt();
        processed = in.readByte() != 0;
        tagsRaw = in.readString();
        region = in.readString();
        zone = in.readString();
        indexes = in.createIntArray();
        labels = in.createStringArrayList();
        hashKey = in.readString();
        createdAt = in.readString();
        timestamp = in.readLong();
    }

    /**
     * Android's Parcelable contract requires this static field to rebuild records from a Parcel
     * and to allocate typed arrays.
     */
    public static final Creator<BeaconRecord> CREATOR = new Creator<BeaconRecord>() {
        @Override
        public BeaconRecord createFromParcel(Parcel in) {
            return new BeaconRecord(in);
        }

        @Override
        public BeaconRecord[] newArray(int size) {
            return new BeaconRecord[size];
        }
    };

    /**
     * ownerId keeps the UUID's lower-case toString form, while key upper-cases it and appends
     * campaignId and priority with colons. For example, f7826da6-4fa2-4e98-8024-bc5b71e0893e with
     * campaign 5 and priority 3 gives F7826DA6-4FA2-4E98-8024-BC5B71E0893E:5:3. The priority
     * argument goes into major, not the priority field. A null uuid throws NullPointerException.
     * Beacon copies key into its uuid, so Beacon.equals treats records built from the same three
     * inputs as one beacon.
     */
    public BeaconRecord(UUID uuid, int campaignId, int priority) {
        ownerId = uuid.toString();
        sessionId = campaignId;
        major = priority;
        key = uuid.toString().toUpperCase() + ":" + campaignId + ":" + priority;
        processed = false;
        source = "BSK";
        sourceTag = "";
    }

    /**
     * Beacon's constructor copies this into its minor field, so heartbeat, not minor, becomes
     * Beacon's minor.
     */
    public int getHeartbeat() {
        return heartbeat;
    }

    /**
     * Copies the values into a new array, so later changes to the list do not reach the record. A
     * null list or null element throws NullPointerException.
     */
    public void setIndexes(ArrayList<Integer> indexes) {
        this.indexes = new int[indexes.size()];
        for (int i=0; i<indexes.size(); i++)
            this.indexes[i] = indexes.get(i);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void ignoreFlagA(boolean flag) {
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Beacon stores this value as its major, which Beacon.getMajor returns.
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Stores the list itself, not a copy, so the caller, getLabels and any Beacon built from this
     * record share one list.
     */
    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void ignoreFlagB(boolean flag) {
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getKey() {
        return key;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSampleCount(int count) {
        this.sampleCount = count;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSource() {
        return source;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Beacon copies this into its distance field, which it returns from both getDistance and
     * getBeaconId.
     */
    public int getSampleCount() {
        return sampleCount;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public boolean isProcessed() {
        return processed;
    }

    /**
     * Beacon's constructor copies this value into its url field.
     */
    public void setLabel(String uri) {
        this.label = uri;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Holds the priority argument given to the constructor; Beacon copies it into its rowId.
     */
    public int getMajor() {
        return major;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Beacon copies this into its organization field.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public int getPriority() {
        return priority;
    }

    public String getHashKey() {
        return hashKey;
    }

    public int getRssi() {
        return rssi;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Builds a fresh boxed list on every call, so edits to the result do not reach the record. The
     * array must be non-null, set either by setIndexes or from a Parcel, or the loop throws
     * NullPointerException.
     */
    public ArrayList<Integer> getIndexes() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int index : indexes)
            result.add(index);

        return result;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    /**
     * The write order must match the Parcel constructor field for field, and the boolean is
     * written as a single byte of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(accuracy);
        dest.writeInt(major);
        dest.writeString(key);
        dest.writeString(deviceId);
        dest.writeInt(rssi);
        dest.writeInt(measuredPower);
        dest.writeInt(minor);
        dest.writeInt(heartbeat);
        dest.writeInt(batteryLevel);
        dest.writeString(label);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(sampleCount);
        dest.writeString(ownerId);
        dest.writeInt(sessionId);
        dest.writeString(source);
        dest.writeString(sourceTag);
        dest.writeString(extra1);
        dest.writeString(note);
        dest.writeInt(priority);
        dest.writeByte((byte) (processed ? 1 : 0));
        dest.writeString(tagsRaw);
        dest.writeString(region);
        dest.writeString(zone);
        dest.writeIntArray(indexes);
        dest.writeStringList(labels);
        dest.writeString(hashKey);
        dest.writeString(createdAt);
        dest.writeLong(timestamp);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * @return true if beacon is considered out of range (rssi < -85)
     */
    public boolean isWeak() {
        // The comparison is strict: rssi -86 counts as weak, but -85 does not.
        return getRssi() < -85;
    }

    /**
     * Same effect as setProcessed(false).
     */
    public void markUnprocessed() {
        this.processed = false;
    }
}
