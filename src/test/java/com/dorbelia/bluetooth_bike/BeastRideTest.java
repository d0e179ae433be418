package com.dorbelia.bluetooth_bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeastRideTest extends BikeChannelTestBase {

    @Test
    public void connectAuthenticatesWithTheSessionAndKey() {
        FakeBikes.BeastBike bike = FakeBikes.add(new FakeBikes.BeastBike(BEAST_MAC, BEAST_KEY, new byte[]{1, 2, 3, 4, 5, 6}));
        assertEquals("done", call("bluetoothData", "bikeType", "beast", "tokenKey", BEAST_SESSION, "bikeId", 7,
                "bleMac", BEAST_MAC, "licensePlate", "KA01", "encryptionKey", BEAST_KEY));
        dart.clear();
        assertEquals("done", call("bleConnect", "bikeType", "beast", "bikeState", "connect"));
        assertTrue(bike.authenticated);
        assertTrue(dart.contains("stateConnected:beast"));
        assertTrue(dart.contains("authenticated:beast"));
    }
}
