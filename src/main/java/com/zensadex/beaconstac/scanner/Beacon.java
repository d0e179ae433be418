/*
 * Holds the latest state of one Bluetooth LE device, identified by its device address, and turns
 * each sighting into parsed identifiers plus a smoothed signal reading. ScanService calls update()
 * for every advertisement. That call picks or swaps the RSSI filter, stamps the sighting time,
 * feeds the filter, and then either parses iBeacon fields itself or hands Eddystone data to
 * EddystoneParser. Distance and ranking both read the filtered RSSI, where -100 stands for no
 * reading. reset() and the expiry checks drive the lost and stale states the scan service relies
 * on, and a Parcel copy carries only the address, iBeacon numbers, measured power, last-seen time
 * and frame flags.
 */
package com.zensadex.beaconstac.scanner;

import android.bluetooth.le.ScanRecord;
import android.os.Parcel;
import android.os.Parcelable;

import com.zensadex.beaconstac.scanner.filter.ArmaFilter;
import com.zensadex.beaconstac.scanner.filter.FilterType;
import com.zensadex.beaconstac.scanner.filter.GaussianFilter;
import com.zensadex.beaconstac.scanner.filter.RssiFilter;
import com.zensadex.beaconstac.scanner.filter.RunningAverageFilter;
import com.zensadex.beaconstac.scanner.util.BeaconParser;

import java.util.UUID;

public class Beacon implements Parcelable {

    private String deviceAddress, instanceId, namespaceId;
    private UUID proximityUuid;
    private int channel, measuredPower, frameCount, major, minor, rssi, txPower;
    private boolean hasEddystone = false, hasIBeacon = false;
    private long lastSeenTime;

    /**
     * Compared against the requested type on each update; a mismatch rebuilds the filter and drops
     * its history.
     */
    private FilterType filterType = FilterType.ARMA;
    /**
     * Null until the first update(), so readers fall back: getFilteredRssi gives -100 and
     * getDistance gives -1.
     */
    private RssiFilter rssiFilter;
    /**
     * Cache for getKey(), filled on the first call made after a UUID is known.
     */
    private String key;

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

    protected Beacon() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Filter, UUID, Eddystone ids, rssi and txPower are not
     * restored, so a copy has no filter.
     */
    protected Beacon(Parcel in) {
        deviceAddress = in.readString();
        major = in.readInt();
        minor = in.readInt();
        measuredPower = in.readInt();
        lastSeenTime = in.readLong();
        hasIBeacon = in.readByte() != 0;
        hasEddystone = in.readByte() != 0;
    }

    private void setUuid(UUID uuid) {
        this.proximityUuid = uuid;
    }

    private void setLastSeenTime(long time) {
        this.lastSeenTime = time;
    }

    /**
     * Ignored before update() has created a filter.
     */
    private void updateRssi(int rssi) {
        if (rssiFilter != null) {
            rssiFilter.update(rssi);
        }
    }

    private UUID getUuid() {
        return proximityUuid;
    }

    /**
     * Returns -1 when there is no filter or the filtered value equals -100, the no-reading value;
     * otherwise BeaconParser.calculateDistance turns measured power and the filtered RSSI into a
     * distance.
     */
    public double getDistance() {
        if (null == rssiFilter || rssiFilter.getValue() == -100)
            return -1;
        return BeaconParser.calculateDistance(getMeasuredPower(), getFilteredRssi());
    }

    void setChannel(int channel) {
        this.channel = channel;
    }

    void setAdvertisedName(String advertisedName) {
    }

    protected void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    void setMajor(int major) {
        this.major = major;
    }

    void setDeviceAddress(String address) {
        deviceAddress = address;
    }

    void setFrameCount(int count) {
        this.frameCount = count;
    }

    void setRssi(int rssi) {
        this.rssi = rssi;
    }

    void setDeviceName(String name) {
    }

    void setHasIBeacon(boolean hasIBeacon) {
        this.hasIBeacon = hasIBeacon;
    }

    void setHasEddystone(boolean hasEddystone) {
        this.hasEddystone = hasEddystone;
    }

    /**
     * Only a GaussianFilter keeps an initial RSSI; with any other filter or none this does
     * nothing, and getInitialRssi below returns 0.
     */
    void setInitialRssi(int rssi) {
        if (rssiFilter != null && rssiFilter instanceof GaussianFilter)
            ((GaussianFilter) rssiFilter).setInitialRssi(rssi);
    }

    int getInitialRssi() {
        if (rssiFilter != null && rssiFilter instanceof GaussianFilter)
            return ((GaussianFilter) rssiFilter).getInitialRssi();
        return 0;
    }

    void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    void setMinor(int minor) {
        this.minor = minor;
    }

    void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public int getChannel() {
        return channel;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getFilteredRssi() {
        if (rssiFilter == null) {
            return -100;
        }
        return rssiFilter.getValue();
    }

    public String getUuidString() {
        return getUuid() != null ? getUuid().toString().toUpperCase() : null;
    }

    /**
     * True when more than expiry milliseconds have passed since the last sighting; after reset()
     * sets the time to 0 this holds for any realistic expiry, such as 30000 ms.
     */
    public boolean isExpired(long expiry) {
        return (System.currentTimeMillis() - getLastSeenTime()) > expiry;
    }

    /**
     * Used when a beacon goes unseen for a cycle: the filter history is dropped, and the zero
     * last-seen time keeps the beacon out of callback results and makes isStale() true on the next
     * cycle unless update() stamps a new sighting first.
     */
    void reset() {
        if (null != rssiFilter) {
            rssiFilter.reset();
        }
        setLastSeenTime(0);
        setMeasuredPower(0);
    }

    /**
     * Stale means unseen for more than 30 seconds, the point at which ScanService drops the beacon
     * from its map.
     */
    public boolean isStale() {
        return isExpired(ScanService.thirtySecondsMillis);
    }

    public boolean hasIBeacon() {
        return hasIBeacon;
    }

    public boolean hasEddystone() {
        return hasEddystone;
    }

    /**
     * Built once as upper-cased UUID:major:minor (major 1, minor 2 gives the UUID followed by
     * :1:2) and cached; later changes to UUID, major or minor leave it unchanged. Returns null
     * while no UUID has been parsed.
     */
    public String getKey() {
        if (key == null && (getUuid() != null)) {
            key = String.format("%1$s:%2$s:%3$s", getUuidString(), getMajor(), getMinor()).toUpperCase();
        }
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        // Two beacons are equal when their device addresses match, both null included; identifiers
        // and signal are not compared.
        if (obj != null && (obj instanceof Beacon)) {
            Beacon beacon = (Beacon) obj;
            if (deviceAddress == null ? beacon.getDeviceAddress() == null : deviceAddress.equals(beacon.getDeviceAddress()))
                return true;
        }
        return false;
    }

    /**
     * Called once per received advertisement. The filter is created on first use and recreated
     * when the type changes, before the RSSI is fed, so the new reading lands in the new filter.
     */
    void update(FilterType type, byte[] scanRecord, int rssi, boolean iBeacon, boolean eddystone, ScanRecord scanRecord2) {
        if (rssiFilter == null || type != this.filterType) {
            switch (type) {
                case ARMA:
                    rssiFilter = new ArmaFilter();
                    break;
                case RUNNING_AVERAGE:
                    rssiFilter = new RunningAverageFilter();
                    break;
                case GAUSSIAN:
                    rssiFilter = new GaussianFilter();
                    break;
            }
            this.filterType = type;
        }
        setLastSeenTime(System.currentTimeMillis());
        updateRssi(rssi);
        // iBeacon fields come straight from the raw record bytes; Eddystone parsing also gets the
        // platform's parsed record, which is null on the pre-Lollipop scan path.
        if (iBeacon) {
            setUuid(BeaconParser.getUuid(scanRecord));
            setMajor(BeaconParser.getMajor(scanRecord));
            setMinor(BeaconParser.getMinor(scanRecord));
            setMeasuredPower(BeaconParser.getMeasuredPower(scanRecord));
        }
        if (eddystone) {
            new EddystoneParser(this).parse(scanRecord, scanRecord2);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAddress);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(measuredPower);
        dest.writeLong(lastSeenTime);
        dest.writeByte((byte) (hasIBeacon ? 1 : 0));
        dest.writeByte((byte) (hasEddystone ? 1 : 0));
    }
}
