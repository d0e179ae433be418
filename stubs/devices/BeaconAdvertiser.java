// Stand-in for the beacons near the phone (devices, not to be had here): each beacon of a JSON file
// sends what such a beacon sends, its iBeacon advertisement and an Eddystone TLM frame (battery
// voltage, temperature, frames sent, time since power-on), as raw advertising data. The file is
// named by the system property beacons.file; a launcher run applies it, the tests name their own.
// Format: [{"address":"00:11:22:33:44:55","uuid":"F94DBB23-2266-7822-3782-57BEAC0952AC","major":2,
// "minor":5,"txPower":-59,"rssi":-60}], txPower being the power measured at 1 m, rssi the strength
// the phone receives; "battery" (mV, 3000) and "temperature" (degrees C, 20) may be added.
package devices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BeaconAdvertiser {
    public static final String FILE_PROPERTY = "beacons.file";

    public final String address;
    public final int rssi;
    private final UUID uuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int battery;
    private final int temperature;
    private final long poweredOn = System.currentTimeMillis();
    private int sent;

    private BeaconAdvertiser(JSONObject beacon) throws JSONException {
        address = beacon.getString("address");
        rssi = beacon.getInt("rssi");
        uuid = UUID.fromString(beacon.getString("uuid"));
        major = beacon.getInt("major");
        minor = beacon.getInt("minor");
        txPower = beacon.getInt("txPower");
        battery = beacon.optInt("battery", 3000);
        temperature = beacon.optInt("temperature", 20);
    }

    /** The beacons of a beacons file. */
    public static List<BeaconAdvertiser> read(String file) throws IOException, JSONException {
        JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        List<BeaconAdvertiser> beacons = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            beacons.add(new BeaconAdvertiser(array.getJSONObject(i)));
        }
        return beacons;
    }

    /** One advertising round: the iBeacon frame, then the Eddystone TLM frame. */
    public byte[][] advertise() {
        ByteBuffer iBeacon = ByteBuffer.allocate(30)
                .put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) txPower);
        sent += 2;
        ByteBuffer tlm = ByteBuffer.allocate(25)
                .put(new byte[]{2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE, 0x11, 0x16, (byte) 0xAA, (byte) 0xFE, 0x20, 0})
                .putShort((short) battery).putShort((short) (temperature * 256))
                .putInt(sent).putInt((int) ((System.currentTimeMillis() - poweredOn) / 100));
        return new byte[][]{iBeacon.array(), tlm.array()};
    }
}
