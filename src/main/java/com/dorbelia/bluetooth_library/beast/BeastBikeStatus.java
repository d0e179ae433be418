package com.dorbelia.bluetooth_library.beast;

/**
 * The last status frame read from a Beast bike. BikeBleClient fills it field by field from the
 * decrypted frame (the setters are named after the frame offset they come from), BeastRideService
 * keeps it as lastStatus, and the bike plugin turns it into the JSON of "getLastStatus".
 * <p>
 * Frame layout: byte 36 signal quality, 37-40 odometer, 41-44 timestamp, 45 speed, 46 fuel
 * litres, 47-50 latitude, 51-54 longitude, 55 horizontal accuracy; byte 60: bit 0 bike lock
 * (0 locked, 1 unlocked), bits 1-2 knob event (1 ignition on, 2 handle lock, 3 handle unlock),
 * bit 4 engine, bit 5 ignition, bits 6 and 7 helmets 1 and 2; byte 61 bit 0 trunk lock; byte 68:
 * bits 0-2 GPS status, bit 3 GPS lock, bits 4-6 GPS failure; byte 72: bit 1 network failed,
 * bit 2 data error, bit 5 socket disconnected; bytes 128-137 helmet id; 138-139 fuel ADC count.
 * The frame carries no voltages and no secure-lock flag: those stay 0.
 */
public class BeastBikeStatus {
    private int signalQuality;
    private long odometer;
    private long timestamp;
    private int speed;
    private int fuelLts;
    private float lat;
    private float lng;
    private int horizontalAccuracy;
    private int bikeLockStatus;
    private int knobStatus;
    private int engineStatus;
    private int ignitionStatus;
    private int helmet1Status;
    private int helmet2Status;
    private int trunkLockStatus;
    private int gpsStatus;
    private int gpsLockStatus;
    private int gpsFail;
    private int networkFailed;
    private int dataError;
    private int socketDisconnected;
    private String helmetId = "";
    private int fuelAdcCount;
    private int extVoltage;
    private int internalVoltage;
    private int secureFlag;
    /** The whole frame in Base64; null until a frame has been read. */
    private String lastStatus;

    public void setByte36(int value) { signalQuality = value; }
    public void setUInt37(long value) { odometer = value; }
    public void setUInt41(long value) { timestamp = value; }
    public void setByte45(int value) { speed = value; }
    public void setByte46(int value) { fuelLts = value; }
    public void setFloat47(float value) { lat = value; }
    public void setFloat51(float value) { lng = value; }
    public void setByte55(int value) { horizontalAccuracy = value; }
    public void setByte60Bit0(int value) { bikeLockStatus = value; }
    public void setByte60Bits1To2(int value) { knobStatus = value; }
    public void setByte60Bit4(int value) { engineStatus = value; }
    public void setByte60Bit5(int value) { ignitionStatus = value; }
    public void setByte60Bit6(int value) { helmet1Status = value; }
    public void setByte60Bit7(int value) { helmet2Status = value; }
    public void setByte61Bit0(int value) { trunkLockStatus = value; }
    public void setByte68Bits0To2(int value) { gpsStatus = value; }
    public void setByte68Bit3(int value) { gpsLockStatus = value; }
    public void setByte68Bits4To6(int value) { gpsFail = value; }
    public void setByte72Bit1(int value) { networkFailed = value; }
    public void setByte72Bit2(int value) { dataError = value; }
    public void setByte72Bit5(int value) { socketDisconnected = value; }
    public void setHex128(String value) { helmetId = value; }
    public void setShort138(int value) { fuelAdcCount = value; }
    public void setRawBase64(String value) { lastStatus = value; }

    public int getSignalQuality() { return signalQuality; }
    public int getOdometer() { return (int) odometer; }
    public long getTimestamp() { return timestamp; }
    public int getSpeed() { return speed; }
    public int getFuelLts() { return fuelLts; }
    public double getLat() { return lat; }
    public double getLng() { return lng; }
    public double getLatitude() { return lat; }
    public double getLongitude() { return lng; }
    public int getHorizontalAccuracy() { return horizontalAccuracy; }
    public int getBikeLockStatus() { return bikeLockStatus; }
    public int getLockState() { return bikeLockStatus; }
    public int getBike() { return bikeLockStatus; }
    public int getKnobStatus() { return knobStatus; }
    public int getHandleEvent() { return knobStatus; }
    public int getKnob() { return knobStatus; }
    public int getEngineStatus() { return engineStatus; }
    public int getEngine() { return engineStatus; }
    public int getIgnitionStatus() { return ignitionStatus; }
    public int getHelmet1Status() { return helmet1Status; }
    public int getHelmet2Status() { return helmet2Status; }
    public int getHelmet() { return helmet1Status; }
    public int getTrunkLockStatus() { return trunkLockStatus; }
    public int getSeat() { return trunkLockStatus; }
    public int getGpsStatus() { return gpsStatus; }
    public int getGpsLockStatus() { return gpsLockStatus; }
    public int getGpsFail() { return gpsFail; }
    public int getNetworkFailed() { return networkFailed; }
    public int getDataError() { return dataError; }
    public int getSocketDisconnected() { return socketDisconnected; }
    public String getHelmetId() { return helmetId; }
    public int getFuelAdcCount() { return fuelAdcCount; }
    public int getExtVoltage() { return extVoltage; }
    public int getInternalVoltage() { return internalVoltage; }
    public int getSecureFlag() { return secureFlag; }
    public String getLastStatus() { return lastStatus; }

    /** True once a frame has come from the bike over the link. */
    public boolean isConnected() { return lastStatus != null; }
}
