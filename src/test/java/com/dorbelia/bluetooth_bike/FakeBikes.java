package com.dorbelia.bluetooth_bike;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in for the tests: the bikes that the ride services talk to. RxBleClient.create
 * (shadowed below) hands out a client that finds these bikes by MAC or in a scan; each bike keeps
 * its state and answers the reads, writes and notifications of its side of the protocol.
 */
public final class FakeBikes {
    private static final Map<String, Bike> bikes = new HashMap<>();

    @Implements(RxBleClient.class)
    public static class ShadowRxBleClient {
        @Implementation
        protected static RxBleClient create(Context context) {
            return client;
        }
    }

    public static void reset() {
        bikes.clear();
    }

    public static <T extends Bike> T add(T bike) {
        bikes.put(bike.mac, bike);
        return bike;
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
    public static Bike silent(String mac) {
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
        int rssi = -60;
        int txPower = -8;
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
                                    state.onNext(RxBleConnectionState.CONNECTED);
                                    emitter.onNext(connection);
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

        boolean connected() {
            return state.getValue() == RxBleConnectionState.CONNECTED;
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
    static final class BeastBike extends Bike {
        static final UUID AUTH = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97806");
        static final UUID READ = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97807");
        static final UUID COMMAND = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97805");
        static final int SET_SESSION = 2, AUTH_ACK = 4, AUTH_NACK = 5, LOCK = 6, UNLOCK = 8;

        final String key;
        final byte[] session;
        final byte[] nonce = {9, 8, 7, 6};
        int locked = 1;
        int handleEvent = 2;
        long odometer = 12345;
        float lat = 12.9f, lng = 77.6f;
        boolean authenticated;
        final List<Integer> commands = new ArrayList<>();
        /** The action byte of the frame that the app reads next. */
        private int action;

        BeastBike(String mac, String key, byte[] session) {
            super(mac);
            this.key = key;
            this.session = session;
        }

        /** The first notification is the session challenge. */
        @Override
        Observable<byte[]> notificationStream() {
            return notifications.startWith(Observable.fromCallable(() -> {
                action = SET_SESSION;
                return new byte[]{1};
            }));
        }

        /** The frame with the bike's state as it is now (the layout BeastBikeStatus reads). */
        @Override
        byte[] read(UUID uuid) {
            ByteBuffer b = ByteBuffer.allocate(140).order(ByteOrder.LITTLE_ENDIAN);
            b.put(0, (byte) action);
            if (action == SET_SESSION) {
                b.position(5);
                b.put(nonce);
            } else {
                b.put(36, (byte) 23);
                b.putInt(37, (int) odometer);
                b.putInt(41, 1700000000);
                b.put(45, (byte) 40);
                b.putFloat(47, lat);
                b.putFloat(51, lng);
                b.put(60, (byte) ((locked == 1 ? 0 : 1) | handleEvent << 1));
            }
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
    static final class InversBox extends Bike {
        static final UUID AUTH = UUID.fromString("a7c3e010-1a7b-4fa8-abed-5f2c8c82b57f");
        static final UUID COMMAND = UUID.fromString("a7c3e011-1a7b-4fa8-abed-5f2c8c82b57f");
        static final UUID STATUS = UUID.fromString("a7c3e012-1a7b-4fa8-abed-5f2c8c82b57f");

        final String credentials;
        boolean authenticated;
        int immobilizer = 1, centralLock = 1, alarmInput1 = 1, ignition = 1, relayState = 1;
        byte[] localIp = {1, 0, (byte) 168, (byte) 192};
        final List<Integer> commands = new ArrayList<>();

        InversBox(String mac, String credentials) {
            super(mac);
            this.credentials = credentials;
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
                authenticated = credentials.equals(new String(value));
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
            b.put((byte) ignition).put((byte) centralLock).put((byte) immobilizer).putShort((short) 1250)
                    .put((byte) alarmInput1).put((byte) 0).putFloat(52.5f).putFloat(13.4f)
                    .putShort((short) 0).putShort((short) 9).put((byte) 1).put((byte) 7).putShort((short) 60)
                    .put((byte) 0).putInt(4321).put((byte) 20).put((byte) relayState)
                    .put((byte) 18).put((byte) 1).put((byte) 1).put((byte) 7)
                    .putShort((short) 0x1A2B).putInt(98765).putShort((short) 262).putShort((short) 1)
                    .put(localIp).put((byte) 0).put((byte) 1);
            return b.array();
        }
    }
}
