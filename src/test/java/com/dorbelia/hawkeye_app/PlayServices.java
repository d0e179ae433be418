package com.dorbelia.hawkeye_app;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.installations.remote.FirebaseInstallationServiceClient;
import com.google.firebase.installations.remote.InstallationResponse;
import com.google.firebase.installations.remote.TokenResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play services, the phone's com.google.android.gms app, which this machine lacks: a plain
 * stand-in for the start and the tests (Launch and the tests' common setup call apply,
 * robolectric.properties applies its shadow). The served Play services and Firebase libraries run
 * through it as they would through the real one:
 * - the FCM token: firebase-iid binds Play services' instance-id service (the c2dm REGISTER
 *   action) and asks it for a token; the service answers with the token of the app instance that
 *   asks (its instance id, the sender and the app: the same on each request until the app's data
 *   is cleared), or refuses when a test has it refuse; before it asks, firebase-iid has Firebase
 *   Installations register the app instance with its server, which this machine doesn't reach:
 *   the server is played here too (InstallationsServer), so no request leaves the machine;
 * - the vision module: play-services-vision loads its barcode detector from Play services; the
 *   detector is operational and reads the QR codes in the frames that it is handed (the camera's
 *   preview, FakeCamera) with the served ZXing decoder.
 */
public final class PlayServices {

    static final String PACKAGE = "com.google.android.gms";

    /** Play services on the phone, with its instance-id service; the vision module is its shadow. */
    public static void apply(Application app) {
        applyToken(app);
    }

    // ---- the FCM token -------------------------------------------------------------------------

    /** When set, Play services refuses token requests (a test sets it for the failure branch). */
    public static volatile boolean refuseTokens;

    /** Installs Play services with the permission that its instance-id service holds, and the service. */
    static void applyToken(Application app) {
        refuseTokens = false;
        PackageManager pm = app.getPackageManager();
        PackageInfo gms;
        try {
            gms = pm.getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            gms = new PackageInfo();
            gms.packageName = PACKAGE;
            gms.versionCode = 201516000;
        }
        // firebase-iid checks that Play services holds the permission to send it messages
        gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(pm).installPackage(gms);
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), PlayServices::tokenRequest));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".iid.InstanceIdService"), service.getBinder());
    }

    /** A request on the bound service: arg1 its id, data {pkg, data: the request}; the reply carries the id. */
    private static boolean tokenRequest(Message request) {
        Bundle asked = request.getData().getBundle("data");
        Bundle answer = new Bundle();
        if (refuseTokens) {
            answer.putString("error", "AUTHENTICATION_FAILED");
        } else {
            answer.putString("registration_id", token(request.getData().getString("pkg"), asked));
        }
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        Bundle data = new Bundle();
        data.putBundle("data", answer);
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The token of an app instance for a sender and scope: the instance id, then a digest of the rest. */
    static String token(String pkg, Bundle asked) {
        String instance = asked.getString("appid");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("|", pkg,
                    asked.getString("sender"), asked.getString("scope"), instance).getBytes(StandardCharsets.UTF_8));
            return instance + ":APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Firebase Installations' server, which firebase-installations' client asks over HTTPS: it
     * registers each installation that it is asked to register (its fid, with a refresh token of
     * its own) and hands that installation auth tokens, each good for a week, for its refresh
     * token; for any other it answers an auth error (the client then registers the installation
     * anew). robolectric.properties applies it.
     */
    @Implements(value = FirebaseInstallationServiceClient.class, isInAndroidSdk = false)
    public static class InstallationsServer {

        private static final long TOKEN_LIFE_SECONDS = 7 * 24 * 60 * 60;

        /** The refresh token of each registered installation, by its fid. */
        private static final Map<String, String> installations = new ConcurrentHashMap<>();

        @Implementation
        protected InstallationResponse createFirebaseInstallation(String apiKey, String fid, String projectId,
                                                                  String appId, String iidToken) {
            String refreshToken = UUID.randomUUID().toString();
            installations.put(fid, refreshToken);
            return InstallationResponse.builder()
                    .setUri("projects/" + projectId + "/installations/" + fid)
                    .setFid(fid)
                    .setRefreshToken(refreshToken)
                    .setAuthToken(authToken())
                    .setResponseCode(InstallationResponse.ResponseCode.OK)
                    .build();
        }

        @Implementation
        protected TokenResult generateAuthToken(String apiKey, String fid, String projectId, String refreshToken) {
            if (!refreshToken.equals(installations.get(fid))) {
                return TokenResult.builder().setResponseCode(TokenResult.ResponseCode.AUTH_ERROR).build();
            }
            return authToken();
        }

        private static TokenResult authToken() {
            return TokenResult.builder()
                    .setToken(UUID.randomUUID().toString())
                    .setTokenExpirationTimestamp(TOKEN_LIFE_SECONDS)
                    .setResponseCode(TokenResult.ResponseCode.OK)
                    .build();
        }
    }

    // ---- the vision module ---------------------------------------------------------------------

    static final String BARCODE_MODULE = "com.google.android.gms.vision.dynamite.barcode";
    static final String BARCODE_CREATOR = "com.google.android.gms.vision.barcode.ChimeraNativeBarcodeDetectorCreator";

    /** Play services' module loader: it holds the vision barcode module; any other loads as it would. */
    @Implements(value = DynamiteModule.class, isInAndroidSdk = false)
    public static class VisionModule {

        @RealObject
        private DynamiteModule module;

        @Implementation
        protected static DynamiteModule load(Context context, DynamiteModule.VersionPolicy policy, String id)
                throws DynamiteModule.LoadingException {
            if (!id.equals(BARCODE_MODULE)) {
                return reflector(Loader.class).load(context, policy, id);
            }
            return ReflectionHelpers.callConstructor(DynamiteModule.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, context.getApplicationContext()));
        }

        @Implementation
        protected IBinder instantiate(String className) throws DynamiteModule.LoadingException {
            if (className.equals(BARCODE_CREATOR)) {
                return new BarcodeDetectorCreator();
            }
            return reflector(Loader.class, module).instantiate(className);
        }
    }

    @ForType(DynamiteModule.class)
    interface Loader {
        @Static
        @Direct
        DynamiteModule load(Context context, DynamiteModule.VersionPolicy policy, String id);

        @Direct
        IBinder instantiate(String className);
    }

    /** The module's detector creator: each call (code 1: context, options) gives a new detector. */
    private static final class BarcodeDetectorCreator extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetectorCreator");
            reply.writeNoException();
            reply.writeStrongBinder(new BarcodeDetector());
            return true;
        }
    }

    /**
     * A detector of the module: code 1 detects in a frame's grey image (the image wrapped, then the
     * frame's metadata: width 2, height 3), code 3 releases it. It finds the QR code that the image
     * shows, if any, and answers it as a Barcode with its raw value.
     */
    private static final class BarcodeDetector extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1 && code != 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector");
            if (code == 3) {
                reply.writeNoException();
                return true;
            }
            ByteBuffer image = ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            int width = 0;
            int height = 0;
            if (data.readInt() != 0) {
                int end = SafeParcelReader.validateObjectHeader(data);
                while (data.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(data);
                    int field = SafeParcelReader.getFieldId(header);
                    if (field == 2) {
                        width = SafeParcelReader.readInt(data, header);
                    } else if (field == 3) {
                        height = SafeParcelReader.readInt(data, header);
                    } else {
                        SafeParcelReader.skipUnknownField(data, header);
                    }
                }
            }
            reply.writeNoException();
            reply.writeTypedArray(read(image, width, height), 0);
            return true;
        }

        private static Barcode[] read(ByteBuffer image, int width, int height) {
            byte[] grey = new byte[width * height];
            ByteBuffer pixels = image.duplicate();
            pixels.rewind();
            pixels.get(grey);
            try {
                Result found = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false))));
                Barcode code = new Barcode();
                code.format = Barcode.QR_CODE;
                code.valueFormat = Barcode.TEXT;
                code.rawValue = found.getText();
                code.displayValue = found.getText();
                return new Barcode[]{code};
            } catch (ReaderException e) {
                return new Barcode[0];
            }
        }
    }
}
