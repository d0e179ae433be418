// Stand-in for the bikes (devices over Bluetooth LE): the Beast bikes and Invers boxes that the
// ride services talk to, and devices that only advertise (a helmet). The app reaches them through
// RxAndroidBle: client() finds them by MAC or in a scan; each bike keeps its state and answers the
// reads, writes and notifications of its side of the protocol. A run or a test fills it from the
// JSON file named by the system property bluetooth.bikes, one entry a bike under its MAC:
// {"<MAC>": {"type": "beast" | "invers" | other (advertises only), "<field>": value, ...}}, the
// fields being the public fields of its class below (numbers, strings, Base64 for bytes).
package devices;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public final class Bikes {
    /** The system property naming the bikes file. */
    public static final String PROPERTY = "bluetooth.bikes";

    private static final Map<String, Bike> bikes = new LinkedHashMap<>();

    /** Replaces the bikes with those of the file. */
    public static void load(String file) throws Exception {
        JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        bikes.clear();
        for (Iterator<String> macs = all.keys(); macs.hasNext(); ) {
            String mac = macs.next();
            JSONObject fields = all.getJSONObject(mac);
            String type = fields.optString("type");
            Bike bike = type.equals("beast") ? new BeastBike(mac) : type.equals("invers") ? new InversBox(mac) : silent(mac);
            bike.fill(fields);
            bikes.put(mac, bike);
        }
    }

    public static Bike get(String mac) {
        return bikes.get(mac);
    }

    public static RxBleClient client() {
        return client;
    }

    private static final RxBleClient client = new RxBleClient() {
        @Override
        public RxBleDevice getBleDevice(String mac) {
            Bike bike = bikes.get(mac);
            return bike != null ? bike.device : unknownDevice(mac);
        }

        @Override
        public Observable<ScanResult> scanBleDevices(com.polidea.rxandroidble2.scan.ScanSettings settings,
                                                     com.polidea.rxandroidble2.scan.ScanFilter... filters) {
            // each device advertises twice; results come later, on the main looper
            return Observable.fromIterable(new ArrayList<>(bikes.values())).flatMap(bike -> {
                ScanResult result = new ScanResult(bike.device, bike.rssi, 0L, ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, bike.scanRecord);
                return Observable.just(result, result);
            }).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public java.util.Set<RxBleDevice> getBondedDevices() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<com.polidea.rxandroidble2.RxBleScanResult> scanBleDevices(UUID... uuids) {
            throw new UnsupportedOperationException();
        }

        @Override
        public com.polidea.rxandroidble2.scan.BackgroundScanner getBackgroundScanner() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<State> observeStateChanges() {
            return Observable.never();
        }

        @Override
        public State getState() {
            return State.READY;
        }

        @Override
        public boolean isScanRuntimePermissionGranted() {
            return true;
        }

        @Override
        public String[] getRecommendedScanRuntimePermissions() {
            return new String[0];
        }
    };

    /** A MAC that no bike answers: connecting never succeeds. */
    private static RxBleDevice unknownDevice(String mac) {
        return silent(mac).device;
    }

    /** A device that advertises but answers no read or write (a helmet, say). */
    private static Bike silent(String mac) {
        return new Bike(mac) {
            @Override
            byte[] read(UUID uuid) {
                throw new IllegalStateException();
            }

            @Override
            void write(UUID uuid, byte[] value) {
                throw new IllegalStateException();
            }
        };
    }

    /** One bike: its link state and its GATT side, driven through RxAndroidBle's interfaces. */
    public abstract static class Bike {
        final String mac;
        public int rssi = -60;
        public int txPower = -8;
        /** What the device advertises: its tx power. */
        final ScanRecord scanRecord = (ScanRecord) Proxy.newProxyInstance(ScanRecord.class.getClassLoader(),
                new Class<?>[]{ScanRecord.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTxPowerLevel":
                            return txPower;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        final BehaviorSubject<RxBleConnectionState> state = BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED);
        final PublishSubject<byte[]> notifications = PublishSubject.create();
        final List<byte[]> written = new ArrayList<>();
        final RxBleDevice device;
        final RxBleConnection connection;

        Bike(String mac) {
            this.mac = mac;
            connection = (RxBleConnection) Proxy.newProxyInstance(RxBleConnection.class.getClassLoader(),
                    new Class<?>[]{RxBleConnection.class}, (proxy, method, args) -> {
                        if (args == null || !(args[0] instanceof UUID)) {
                            throw new UnsupportedOperationException(method.getName());
                        }
                        UUID uuid = (UUID) args[0];
                        switch (method.getName()) {
                            case "readCharacteristic":
                                return Single.fromCallable(() -> read(uuid));
                            case "writeCharacteristic":
                                return Single.fromCallable(() -> {
                                    byte[] value = (byte[]) args[1];
                                    written.add(value);
                                    write(uuid, value);
                                    return value;
                                });
                            case "setupNotification":
                                return Observable.just(notificationStream());
                            default:
                                throw new UnsupportedOperationException(method.getName());
                        }
                    });
            device = (RxBleDevice) Proxy.newProxyInstance(RxBleDevice.class.getClassLoader(),
                    new Class<?>[]{RxBleDevice.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getMacAddress":
                                return mac;
                            case "getName":
                                return "bike " + mac;
                            case "getBluetoothDevice":
                                return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                            case "getConnectionState":
                                return state.getValue();
                            case "observeConnectionStateChanges":
                                // as RxAndroidBle: changes only, not the state at subscription
                                return state.distinctUntilChanged().skip(1);
                            case "establishConnection":
                                return Observable.<RxBleConnection>create(emitter -> {
                                    state.onNext(RxBleConnectionState.CONNECTING);
                                    // a device that isn't there never answers: the link stays in the making
                                    if (bikes.get(mac) == this) {
                                        state.onNext(RxBleConnectionState.CONNECTED);
                                        emitter.onNext(connection);
                                    }
                                }).doOnDispose(() -> state.onNext(RxBleConnectionState.DISCONNECTED));
                            case "hashCode":
                                return mac.hashCode();
                            case "equals":
                                return proxy == args[0];
                            case "toString":
                                return "bike " + mac;
                            default:
                                throw new UnsupportedOperationException(method.getName());
                        }
                    });
        }

        public boolean connected() {
            return state.getValue() == RxBleConnectionState.CONNECTED;
        }

        /** Sets the fields that the bikes file names. */
        void fill(JSONObject fields) throws Exception {
            for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                String name = names.next();
                if (!name.equals("type")) {
                    Field f = getClass().getField(name);
                    Class<?> t = f.getType();
                    f.set(this, t == int.class ? fields.getInt(name) : t == long.class ? fields.getLong(name)
                            : t == float.class ? (float) fields.getDouble(name)
                            : t == byte[].class ? Base64.getDecoder().decode(fields.getString(name)) : fields.getString(name));
                }
            }
        }

        /** What the app gets when it subscribes to the bike's notifications. */
        Observable<byte[]> notificationStream() {
            return notifications.hide();
        }

        abstract byte[] read(UUID uuid);

        abstract void write(UUID uuid, byte[] value);
    }

    /**
     * A Beast bike: it challenges the app with a session nonce, checks the answer (the session id
     * and the nonce, AES-CTR with the bike's key), then takes lock and unlock commands. Every frame
     * it sends is 140 bytes, encrypted with the same key; a notification tells the app to read it.
     */
    public static final class BeastBike extends Bike {
        static final UUID AUTH = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97806");
        static final UUID READ = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97807");
        static final UUID COMMAND = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97805");
        static final int SET_SESSION = 2, AUTH_ACK = 4, AUTH_NACK = 5, LOCK = 6, UNLOCK = 8;

        /** The AES key, the session id that the app must answer with (the ride's tokenKey), the bike's nonce. */
        public String key = "";
        public byte[] session = {};
        public byte[] nonce = {9, 8, 7, 6};
        /** The status that the bike sends (BeastBikeStatus's layout). */
        public int locked = 1;
        public int handleEvent = 2;
        public int signalQuality = 23;
        public long odometer = 12345;
        public long timestamp = 1700000000;
        public int speed = 40;
        public float lat = 12.9f, lng = 77.6f;
        public boolean authenticated;
        public final List<Integer> commands = new ArrayList<>();
        /** The action byte of the frame that the app reads next. */
        private int action;

        BeastBike(String mac) {
            super(mac);
        }

        /** The first notification is the session challenge. */
        @Override
        Observable<byte[]> notificationStream() {
            return notifications.startWith(Observable.fromCallable(() -> {
                action = SET_SESSION;
                return new byte[]{1};
            }));
        }

        /**
         * The frame with the bike's state as it is now (the layout BeastBikeStatus reads), which
         * the app reads from every frame; the session challenge's frame carries the nonce too.
         */
        @Override
        byte[] read(UUID uuid) {
            ByteBuffer b = ByteBuffer.allocate(140).order(ByteOrder.LITTLE_ENDIAN);
            b.put(0, (byte) action);
            if (action == SET_SESSION) {
                b.position(5);
                b.put(nonce);
            }
            b.put(36, (byte) signalQuality);
            b.putInt(37, (int) odometer);
            b.putInt(41, (int) timestamp);
            b.put(45, (byte) speed);
            b.putFloat(47, lat);
            b.putFloat(51, lng);
            b.put(60, (byte) ((locked == 1 ? 0 : 1) | handleEvent << 1));
            return crypt(b.array());
        }

        @Override
        void write(UUID uuid, byte[] value) {
            byte[] plain = crypt(value);
            if (uuid.equals(AUTH)) {
                byte[] expected = Arrays.copyOf(session, session.length + nonce.length);
                System.arraycopy(nonce, 0, expected, session.length, nonce.length);
                authenticated = Arrays.equals(expected, plain);
                notify(authenticated ? AUTH_ACK : AUTH_NACK);
            } else if (uuid.equals(COMMAND) && authenticated) {
                commands.add((int) plain[0]);
                if (plain[0] == LOCK) {
                    locked = 1;
                } else if (plain[0] == UNLOCK) {
                    locked = 0;
                }
                notify(plain[0] + 1);
            }
        }

        /** Tells the app that a frame (its action byte the answer) is there to read. */
        void notify(int answer) {
            action = answer;
            notifications.onNext(new byte[]{1});
        }

        byte[] crypt(byte[] bytes) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES"),
                        new IvParameterSpec("zyxwvutsrqponmlk".getBytes("ISO-8859-1")));
                return cipher.doFinal(bytes);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * An Invers box: it accepts "sessionKey&&&encryptionKey", then takes 4-byte command words
     * (5 lock, 8 mobilize, 2 trunk, 0 knob, 256 locate, 1024 disconnect) and notifies its
     * 50-byte status frame after each change.
     */
    public static final class InversBox extends Bike {
        static final UUID AUTH = UUID.fromString("a7c3e010-1a7b-4fa8-abed-5f2c8c82b57f");
        static final UUID COMMAND = UUID.fromString("a7c3e011-1a7b-4fa8-abed-5f2c8c82b57f");
        static final UUID STATUS = UUID.fromString("a7c3e012-1a7b-4fa8-abed-5f2c8c82b57f");

        /** The keys that the box accepts (the second and third part of the ride's tokenKey). */
        public String sessionKey = "", encryptionKey = "";
        public boolean authenticated;
        /** The status that the box sends (BikeStatus's fields). */
        public int ignition = 1, centralLock = 1, immobilizer = 1, boardVoltage = 1250, alarmInput1 = 1;
        public float lat = 52.5f, lng = 13.4f;
        public int odometer = 4321, relayState = 1, gsmLac = 0x1A2B, gsmCellId = 98765, gsmMcc = 262, doors = 0, windows = 1;
        public String localIp = "192.168.0.1";
        public final List<Integer> commands = new ArrayList<>();

        InversBox(String mac) {
            super(mac);
        }

        @Override
        byte[] read(UUID uuid) {
            if (uuid.equals(AUTH)) {
                return new byte[]{(byte) (authenticated ? 1 : 0)};
            }
            return status();
        }

        @Override
        void write(UUID uuid, byte[] value) {
            if (uuid.equals(AUTH)) {
                authenticated = (sessionKey + "&&&" + encryptionKey).equals(new String(value));
            } else if (uuid.equals(COMMAND) && authenticated) {
                int command = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
                commands.add(command);
                if (command == 5) {
                    immobilizer = 1;
                } else if (command == 8) {
                    immobilizer = 2;
                } else if (command == 2) {
                    centralLock = 2;
                }
                // the new status follows the write's answer
                new Handler(Looper.getMainLooper()).post(() -> notifications.onNext(status()));
            }
        }

        byte[] status() {
            ByteBuffer b = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) ignition).put((byte) centralLock).put((byte) immobilizer).putShort((short) boardVoltage)
                    .put((byte) alarmInput1).put((byte) 0).putFloat(lat).putFloat(lng)
                    .putShort((short) 0).putShort((short) 9).put((byte) 1).put((byte) 7).putShort((short) 60)
                    .put((byte) 0).putInt(odometer).put((byte) 20).put((byte) relayState)
                    .put((byte) 18).put((byte) 1).put((byte) 1).put((byte) 7)
                    .putShort((short) gsmLac).putInt(gsmCellId).putShort((short) gsmMcc).putShort((short) 1);
            // the box sends its address lowest byte first
            String[] ip = localIp.split("\\.");
            for (int i = 3; i >= 0; i--) {
                b.put((byte) Integer.parseInt(ip[i]));
            }
            b.put((byte) doors).put((byte) windows);
            return b.array();
        }
    }
}
