/*
 * Checks BeaconParser on iBeacon records built byte by byte, including malformed and null input,
 * and its signal-to-distance formula. It checks EddystoneParser's detection of a UID frame. It
 * also checks a scanner Beacon fed one iBeacon, one UID and one TLM record, which must merge them
 * under one key.
 */
package com.zensadex.beaconstac.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensadex.beaconstac.scanner.filter.FilterType;
import com.zensadex.beaconstac.scanner.util.BeaconParser;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reading iBeacon and Eddystone advertisements, and the distance from the signal.
 */
public class BeaconParsingTest {
    private static final UUID ID = UUID.fromString("f94dbb23-2266-7822-3782-57beac0952ac");

    /** Flags, then the iBeacon manufacturer data; a name structure first when named. */
    private static byte[] iBeacon(boolean named, int major, int minor, int power) {
        // 40 bytes leave room for 3 flag bytes, a 5-byte name and the 27-byte manufacturer
        // structure; the rest stays zero.
        ByteBuffer b = ByteBuffer.allocate(40);
        b.put(new byte[]{2, 1, 6});
        if (named) {
            b.put(new byte[]{4, 9, 'a', 'b', 'c'});
        }
        // Length 26, type 0xFF, company 0x004C little-endian, then 0x02 0x15 and 21 bytes: 16 of
        // UUID, 2 of major, 2 of minor, 1 of power.
        b.put(new byte[]{0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15});
        b.putLong(ID.getMostSignificantBits()).putLong(ID.getLeastSignificantBits());
        // 65535 is written as the short -1, bytes FF FF, so the parser must read major unsigned to
        // get 65535 back.
        b.putShort((short) major).putShort((short) minor).put((byte) power);
        return b.array();
    }

    @Test
    public void iBeaconFieldsAreReadWhereverTheStructureSits() {
        // The name structure shifts the manufacturer data by 5 bytes, so the parser has to find it
        // rather than read fixed offsets.
        for (boolean named : new boolean[]{false, true}) {
            byte[] record = iBeacon(named, 65535, 5, -59);
            assertTrue(BeaconParser.isIBeacon(record));
            assertEquals(ID, BeaconParser.getUuid(record));
            assertEquals("F94DBB23-2266-7822-3782-57BEAC0952AC", BeaconParser.getProximityUuid(record));
            assertEquals(65535, BeaconParser.getMajor(record));
            assertEquals(5, BeaconParser.getMinor(record));
            assertEquals(-59, BeaconParser.getMeasuredPower(record));
        }
    }

    @Test
    public void otherAdvertisementsAreNotIBeacons() {
        byte[] otherCompany = iBeacon(false, 1, 1, -59);
        // Index 5 is the low company byte in an unnamed record.
        otherCompany[5] = 0x59;
        // Ends two bytes into the UUID.
        byte[] truncated = new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15, 1, 2};
        for (byte[] record : new byte[][]{otherCompany, truncated, new byte[0], null}) {
            assertFalse(BeaconParser.isIBeacon(record));
            assertNull(BeaconParser.getUuid(record));
        }
    }

    @Test
    public void distanceGrowsTenfoldEveryTwentyDecibels() {
        // Distance is 10^((power - rssi)/20): -59 and -79 give 10^(20/20) = 10, and -59 and -39
        // give 0.1.
        assertEquals(1.0, BeaconParser.calculateDistance(-59, -59), 1e-9);
        assertEquals(10.0, BeaconParser.calculateDistance(-59, -79), 1e-9);
        assertEquals(0.1, BeaconParser.calculateDistance(-59, -39), 1e-9);
        // A zero power or zero RSSI gives -1.
        assertEquals(-1, BeaconParser.calculateDistance(0, -70), 0);
        assertEquals(-1, BeaconParser.calculateDistance(-59, 0), 0);
    }

    @Test
    public void beaconKeepsBothFramesOfOneDevice() {
        // Service data of length 23 for 0xFEAA: frame type 0x00, tx -20, a 10-byte namespace 1 to
        // 10, a 6-byte instance 0A to 0F, and two trailing zeros.
        byte[] uid = new byte[]{2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE, 0x17, 0x16, (byte) 0xAA, (byte) 0xFE, 0x00,
                -20, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0, 0};
        // TLM frame 0x20 of length 17: version 0, then 0x0B 0xB8 (3000), then 21, 0, then two
        // 4-byte counters.
        byte[] tlm = new byte[]{2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE, 0x11, 0x16, (byte) 0xAA, (byte) 0xFE,
                0x20, 0, 0x0B, (byte) 0xB8, 21, 0, 0, 0, 0, 9, 0, 0, 0, 1};
        assertTrue(EddystoneParser.isEddystone(uid));
        assertFalse(EddystoneParser.isEddystone(iBeacon(false, 1, 1, -59)));

        Beacon beacon = new Beacon();
        beacon.update(FilterType.ARMA, iBeacon(false, 2, 5, -59), -79, true, false, null);
        beacon.update(FilterType.ARMA, uid, -79, false, true, null);
        beacon.update(FilterType.ARMA, tlm, -79, false, true, null);
        // The key comes from the iBeacon's UUID, major and minor, and the Eddystone frames add to
        // the same Beacon.
        assertEquals("F94DBB23-2266-7822-3782-57BEAC0952AC:2:5", beacon.getKey());
        assertEquals("0102030405060708090a", beacon.getNamespaceId());
        assertEquals("0a0b0c0d0e0f", beacon.getInstanceId());
        assertEquals(-20, beacon.getTxPower());
        // 3000 and 21 are the TLM bytes 0x0BB8 and the byte after it.
        assertEquals(3000, beacon.getRssi());
        assertEquals(21, beacon.getFrameCount());
        // The iBeacon's power of -59 with readings of -79 gives 10 m, so the UID frame's tx of -20
        // is not used for distance.
        assertEquals(10.0, beacon.getDistance(), 1e-9);
    }
}
