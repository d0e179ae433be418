package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable beacon model built from a BeaconRecord. Two beacons are equal when their UUIDs match,
 * and no other field is compared.
 */
public class Beacon implements Parcelable {

    private ArrayList<String> labels;
    private String checksum;
    private String title;
    private int priority;
    private int distance;
    private String name;
    private double longitude;
    private String payload;
    private int minor;
    private String region;
    private String bucket;
    private String tag;
    private int rowId;
    private int rssi;
    private String note;
    private double latitude;
    private boolean active;
    private String namespace;
    private String extra;
    private int major;
    private int kind;
    private String instanceId;
    private String zone;
    private int battery;
    private String url;
    private int txPower;
    private String uuid;
    private long organization;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * mirrored in the other, or every later field is misread.
     */
    protected Beacon(Parcel in) {
        rowId = in.readInt();
        uuid = in.readString();
        name = in.readString();
        rssi = in.readInt();
        txPower = in.readInt();
        major = in.readInt();
        minor = in.readInt();
        battery = in.readInt();
        url = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readInt();
        title = in.readString();
        kind = in.readInt();
        namespace = in.readString();
        instanceId = in.readString();
        bucket = in.readString();
        zone = in.readString();
        priority = in.readInt();
        // The boolean travels as one byte, and any nonzero value reads back as true.
        active = in.readByte() != 0;
        payload = in.readString();
        extra = in.readString();
        note = in.readString();
        // labels comes back as a new list, or as null if null was written.
        labels = in.createStringArrayList();
        tag = in.readString();
        checksum = in.readString();
        organization = in.readLong();
    }

    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    /**
     * Copies fields from the record under different names. For example, the record's major becomes
     * rowId and its minor becomes major. region, bucket, zone, payload, extra and note stay null.
     */
    public Beacon(BeaconRecord beaconRecord) {
        title = beaconRecord.getOwnerId();
        kind  = beaconRecord.getSessionId();
        rowId = beaconRecord.getMajor();
        uuid  = beaconRecord.getKey();
        active = beaconRecord.isProcessed();
        namespace = beaconRecord.getSource();
        instanceId = beaconRecord.getSourceTag();
        name = beaconRecord.getDeviceId();
        txPower = beaconRecord.getMeasuredPower();
        minor = beaconRecord.getHeartbeat();
        major = beaconRecord.getMinor();
        url = beaconRecord.getLabel();
        latitude = beaconRecord.getLatitude();
        longitude = beaconRecord.getLongitude();
        battery = beaconRecord.getBatteryLevel();
        distance = beaconRecord.getSampleCount();
        priority = beaconRecord.getPriority();
        tag = beaconRecord.getHashKey();
        // The labels list is shared with the record, not copied.
        labels =  beaconRecord.getLabels();
        rssi = beaconRecord.getRssi();
        checksum = beaconRecord.getCreatedAt();
        organization = beaconRecord.getTimestamp();
    }

    /**
     * Major id of the beacon.
     *
     * @return Major id of the beacon.
     */
    public int getMajor() {
        return major;
    }

    /**
     * UUID of the beacon being broadcast.
     *
     * @return UUID of the beacon being broadcast.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Distance of the device from this beacon.
     *
     * @return the distance between the device and this beacon.
     */
    public int getDistance() {
        return distance;
    }

    /**
     * Whether the beacon is active or not
     * @return true if beacon is active, false otherwise
     */
    public boolean isActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Server id of the beacon (the record's sample count holds it).
     */
    public int getBeaconId() {
        return distance;
    }

    /**
     * Key of the beacon: upper-cased UUID, major and minor.
     */
    public String getBeaconKey() {
        return uuid;
    }

    /**
     * Organization of the beacon (the record's timestamp holds it).
     */
    public long getOrganization() {
        return organization;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Beacon)
            return ((Beacon) obj).getUuid().equals(this.getUuid());
        return false;
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }

    public String getTag() {
        return tag;
    }

    /**
     * Battery level of the beacon.
     */
    public int getBattery() {
        return battery;
    }

    /**
     * Returns the RSSI signal strength
     *
     * @return rssi strength.
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * @return URL of the beacon.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Labels associated with the beacon.
     *
     * @return List of string labels associated with this beacon.
     */
    public ArrayList<String> getLabels() {
        return labels;
    }

    /**
     * @return true if beacon is considered out of range (rssi < -85)
     */
    public boolean isOutOfRange() {
        return getRssi() < -85;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(rssi);
        dest.writeInt(txPower);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(battery);
        dest.writeString(url);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(distance);
        dest.writeString(title);
        dest.writeInt(kind);
        dest.writeString(namespace);
        dest.writeString(instanceId);
        dest.writeString(bucket);
        dest.writeString(zone);
        dest.writeInt(priority);
        // Written as one byte, 1 for true and 0 for false, which matches the read.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(payload);
        dest.writeString(extra);
        dest.writeString(note);
        dest.writeStringList(labels);
        dest.writeString(tag);
        dest.writeString(checksum);
        dest.writeLong(organization);
    }
}
