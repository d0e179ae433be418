/*
 * A serializable record of one live beacon reading. It holds the beacon's name, id, battery level,
 * signal strength, department and recording data, plus the user, device user and organization it
 * belongs to. The accessors use snake_case names such as getBeacon_name while the fields are
 * camelCase, so anything that derives property names from accessors sees beacon_name and similar
 * names rather than the field names.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import java.io.Serializable;
import java.util.Map;

public class BeaconLive implements Serializable {


    private String beaconName;

    private int beaconId;

    private int batteryPercent;

    private int rssi;

    /**
     * The map is stored and returned as the same reference, so later changes by the caller show
     * through.
     */
    private Map<String,String> recordedAt;

    private String beaconDepartment;

    private String userId;

    private String deviceUserId;

    private String organization;

    /**
     * Leaves every field at its default, null or 0, for callers that fill it through the setters.
     */
    public BeaconLive(){

    }

    /**
     * Sets seven of the nine fields; deviceUserId and organization stay null until their setters
     * are called.
     */
    public BeaconLive(String beaconName, int beaconId, int batteryPercent, int rssi, Map<String, String> recordedAt, String beaconDepartment, String userId) {
        this.beaconName = beaconName;
        this.beaconId = beaconId;
        this.batteryPercent = batteryPercent;
        this.rssi = rssi;
        this.recordedAt = recordedAt;
        this.beaconDepartment = beaconDepartment;
        this.userId = userId;
    }

    public int getBattery_percent() {
        return batteryPercent;
    }

    public String getBeacon_department() {
        return beaconDepartment;
    }

    public int getBeacon_id() {
        return beaconId;
    }

    public String getBeacon_name() {
        return beaconName;
    }

    public String getDevice_user_id() {
        return deviceUserId;
    }

    public String getOrganization() {
        return organization;
    }

    public Map<String, String> getRecorded_at() {
        return recordedAt;
    }

    public int getRssi() {
        return rssi;
    }

    public String getUserId() {
        return userId;
    }

    public void setBattery_percent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setBeacon_department(String beaconDepartment) {
        this.beaconDepartment = beaconDepartment;
    }

    public void setBeacon_id(int beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeacon_name(String beaconName) {
        this.beaconName = beaconName;
    }

    public void setDevice_user_id(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setRecorded_at(Map<String, String> recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
