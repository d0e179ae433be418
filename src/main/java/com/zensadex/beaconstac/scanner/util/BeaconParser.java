package com.zensadex.beaconstac.scanner.util;

import java.util.UUID;

/**
 * Reads iBeacon data from a raw BLE advertisement: the manufacturer-specific AD structure
 * (type 0xFF) of company 0x004C with the iBeacon prefix 0x02 0x15, followed by the 16-byte
 * proximity UUID, major, minor (big endian) and the measured power at one metre (signed byte).
 */
public class BeaconParser {
    private static final int UUID_OFFSET = 4;
    private static final int MAJOR_OFFSET = 20;
    private static final int MINOR_OFFSET = 22;
    private static final int POWER_OFFSET = 24;
    private static final int PAYLOAD_LENGTH = 25;

    /**
     * Start of the iBeacon payload (the company id), or -1 when the record holds none.
     */
    private static int findPayload(byte[] scanRecord) {
        if (scanRecord == null) {
            return -1;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                return -1;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int start = i + 2;
            if (type == 0xFF && length - 1 >= PAYLOAD_LENGTH
                    && (scanRecord[start] & 0xFF) == 0x4C && scanRecord[start + 1] == 0x00
                    && scanRecord[start + 2] == 0x02 && (scanRecord[start + 3] & 0xFF) == 0x15) {
                return start;
            }
            i += length + 1;
        }
        return -1;
    }

    public static boolean isIBeacon(byte[] scanRecord) {
        return findPayload(scanRecord) >= 0;
    }

    public static UUID getUuid(byte[] scanRecord) {
        int p = findPayload(scanRecord);
        if (p < 0) {
            return null;
        }
        long msb = 0, lsb = 0;
        for (int i = 0; i < 8; i++) {
            msb = (msb << 8) | (scanRecord[p + UUID_OFFSET + i] & 0xFF);
            lsb = (lsb << 8) | (scanRecord[p + UUID_OFFSET + 8 + i] & 0xFF);
        }
        return new UUID(msb, lsb);
    }

    public static String getProximityUuid(byte[] scanRecord) {
        UUID uuid = getUuid(scanRecord);
        return uuid == null ? null : uuid.toString().toUpperCase();
    }

    public static int getMajor(byte[] scanRecord) {
        int p = findPayload(scanRecord);
        return p < 0 ? 0 : ((scanRecord[p + MAJOR_OFFSET] & 0xFF) << 8) | (scanRecord[p + MAJOR_OFFSET + 1] & 0xFF);
    }

    public static int getMinor(byte[] scanRecord) {
        int p = findPayload(scanRecord);
        return p < 0 ? 0 : ((scanRecord[p + MINOR_OFFSET] & 0xFF) << 8) | (scanRecord[p + MINOR_OFFSET + 1] & 0xFF);
    }

    public static int getMeasuredPower(byte[] scanRecord) {
        int p = findPayload(scanRecord);
        return p < 0 ? 0 : scanRecord[p + POWER_OFFSET];
    }

    /**
     * Distance in metres by the log-distance path loss model (exponent 2): the measured power is
     * the RSSI at one metre. -1 when either value is unknown (0).
     */
    public static double calculateDistance(int measuredPower, int rssi) {
        if (measuredPower == 0 || rssi == 0) {
            return -1;
        }
        return Math.pow(10d, (measuredPower - rssi) / 20d);
    }
}
