package com.zensadex.beaconstac.scanner;

import android.bluetooth.le.ScanRecord;

/**
 * Reads Eddystone frames (service data of the 16-bit service UUID 0xFEAA) into a Beacon: the UID
 * frame (0x00) gives the transmit power, namespace and instance ids, the URL frame (0x10) the
 * transmit power, and the TLM frame (0x20) the battery voltage and the temperature.
 */
class EddystoneParser {
    private static final int FRAME_UID = 0x00;
    private static final int FRAME_URL = 0x10;
    private static final int FRAME_TLM = 0x20;

    private final Beacon beacon;

    EddystoneParser(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Start of the Eddystone frame (its frame type byte) in a raw advertisement, or -1.
     */
    private static int findFrame(byte[] scanRecord) {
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
            if (type == 0x16 && length >= 4
                    && (scanRecord[i + 2] & 0xFF) == 0xAA && (scanRecord[i + 3] & 0xFF) == 0xFE) {
                return i + 4;
            }
            i += length + 1;
        }
        return -1;
    }

    static boolean isEddystone(byte[] scanRecord) {
        return findFrame(scanRecord) >= 0;
    }

    void parse(byte[] scanRecord, ScanRecord record) {
        int p = findFrame(scanRecord);
        if (p < 0) {
            return;
        }
        int end = p + (scanRecord[p - 4] & 0xFF) - 3;
        switch (scanRecord[p] & 0xFF) {
            case FRAME_UID:
                if (end >= p + 18) {
                    beacon.setTxPower(scanRecord[p + 1]);
                    beacon.setNamespaceId(hex(scanRecord, p + 2, 10));
                    beacon.setInstanceId(hex(scanRecord, p + 12, 6));
                }
                break;
            case FRAME_URL:
                if (end >= p + 2) {
                    beacon.setTxPower(scanRecord[p + 1]);
                }
                break;
            case FRAME_TLM:
                if (end >= p + 6) {
                    beacon.setRssi(((scanRecord[p + 2] & 0xFF) << 8) | (scanRecord[p + 3] & 0xFF));
                    beacon.setFrameCount(scanRecord[p + 4]);
                }
                break;
            default:
                break;
        }
    }

    private static String hex(byte[] data, int from, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            sb.append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
