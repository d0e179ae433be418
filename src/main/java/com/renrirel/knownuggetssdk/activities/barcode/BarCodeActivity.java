/*
 * Camera screen that scans QR codes with the Play services vision BarcodeDetector and returns or
 * opens what it reads. The launching intent picks one of three outcomes: in sign-up mode the value
 * is returned under selfSignUpUrl when it has the expected prefix, in URL mode it is opened in a
 * browser, and otherwise it is returned as qrDecodedValue. Each onResume builds a fresh detector
 * and camera source through startScanner, and each onPause releases the source. The surface
 * callbacks, the permission result and surfaceReady decide when the camera actually starts.
 */
package com.renrirel.knownuggetssdk.activities.barcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.analytics.AttendanceAnalytics;

import java.io.IOException;
import java.net.URL;

public class BarCodeActivity extends AppCompatActivity {
    SurfaceView surfaceView;
    private TextView messageView;
    private BarcodeDetector barcodeScanner;
    private boolean launchUrl = false;
    /**
     * Takes precedence over launchUrl when both extras are true.
     */
    private boolean selfSignUpScan = false;
    private String eventId = "";
    /**
     * Set and cleared by the surface callbacks, so startScanner can start a new source on a
     * surface that already exists.
     */
    private boolean surfaceReady = false;

    private void initViews(){
        surfaceView = findViewById(ViewIds.surfaceView);
        messageView = findViewById(ViewIds.qr_message_tv);
        if(getIntent()!=null)
        {   String scanMessage = null;
            scanMessage = getIntent().getStringExtra("pageTitle");
            // A missing or empty pageTitle keeps the layout's own message.
            if(scanMessage!=null && !scanMessage.isEmpty() && messageView!=null)
            {
                messageView.setText(scanMessage);
            }
        }

    }

    private void startScanner(){
        // The source of the last pause, which a permission result may have started again, gives
        // the camera back before a new source takes it.
        if (cameraSource != null)
            cameraSource.stop();
        BarcodeDetector.Builder barcodeFormat = new BarcodeDetector.Builder(this);
        int QR_CODE_FORMAT = 256;
        barcodeFormat.setBarcodeFormats(QR_CODE_FORMAT);
        // The detector is rebuilt on each resume, together with the camera source it feeds.
        barcodeScanner = barcodeFormat.build();
        cameraSource = new CameraSource.Builder(this, barcodeScanner)
                .setAutoFocusEnabled(true)
                .build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceReady = true;
                try {

                    // Without the camera permission a request is made with code 201, which
                    // onRequestPermissionsResult matches to start the camera or close the screen.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(BarCodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    }
                    else {
                        androidx.core.app.ActivityCompat.requestPermissions(BarCodeActivity.this,new String[]{Manifest.permission.CAMERA},201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                surfaceReady = false;
                // The source stops together with the surface, so it never draws to a surface that
                // is gone.
                cameraSource.stop();
            }
        });
        // A surface that outlived the pause is not created again, so the new source starts now.
        if (surfaceReady) {
            startCamera();
        }

        barcodeScanner.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if(barcodes.size() != 0){

                    for(int i = 0; i < barcodes.size(); i++){
                        Log.d("BarCodeActivity","barcode data "+barcodes.get(barcodes.keyAt(i)).rawValue);
                        if(selfSignUpScan){
                            Intent intent = new Intent();
                            // The result is RESULT_OK even when the value lacks the prefix, but
                            // then the intent has no selfSignUpUrl extra, so the caller has to
                            // check for it.
                            if(barcodes.get(barcodes.keyAt(i)).rawValue.startsWith("https://qr.signup.example/"))
                                intent.putExtra("selfSignUpUrl",barcodes.get(barcodes.keyAt(i)).rawValue);
                            vibrate();
                            setResult(RESULT_OK,intent);
                            finish();
                            return;
                        }
                        else {
                            if (launchUrl) {
                                handleScannedUrl(barcodes.get(barcodes.keyAt(i)).rawValue);
                                // Only the first code is handled; a value that fails
                                // handleScannedUrl's checks leaves the screen open and scanning
                                // goes on.
                                return;
                            } else {
                                Intent intent = new Intent();
                                // The raw text goes back to the calling activity unchanged.
                                intent.putExtra("qrDecodedValue", barcodes.get(barcodes.keyAt(i)).rawValue);
                                vibrate();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the camera source on the surface when the camera is allowed.
     */
    private void startCamera() {
        try {
            // Checks the permission again because it is also called from startScanner and from the
            // permission result.
            if (androidx.core.content.ContextCompat.checkSelfPermission(BarCodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleScannedUrl(String url){
        if(url.startsWith("www") || url.startsWith("http") || url.endsWith("")){
            if(!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
            }
            // An invalid value is ignored: nothing is logged, and no browser is opened.
            if(isValidUrl(url)) {
                AttendanceAnalytics.logScannedUrl(this, eventId, url);
                vibrate();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                // The scanner closes once the browser activity has been started.
                BarCodeActivity.this.finish();
            }
        }
    }

    private void vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from Android O; older versions use the plain duration call,
        // 100 ms in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            vibrator.vibrate(100);
        }
    }

    /**
     * Replaced by a new source on every startScanner and released on every onPause.
     */
    private CameraSource cameraSource;

    /**
     * Returns true only when the string parses as a java.net.URL and that URL also converts to a
     * java.net.URI; any exception gives false.
     */
    public boolean isValidUrl(String url) {
        try {
            URL url1 = new URL(url);
            url1.toURI();

            return true;
        }
        catch (Exception e) {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            launchUrl = intent.getBooleanExtra("launchURL", false);
            selfSignUpScan = intent.getBooleanExtra("selfSignUpScan",false);
            if(intent.getStringExtra("eventId") != null)
                eventId = intent.getStringExtra("eventId");
        }
        setContentView(LayoutIds.activity_bar_code);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing frees the camera while the screen is hidden; onResume builds a new source in
        // its place.
        if(cameraSource != null)
            cameraSource.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 201){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startCamera();
            }else {
                // Refusing the camera closes the scanner, since nothing can be scanned.
                BarCodeActivity.this.finish();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, which is why the scanner
        // is built here and not in onCreate.
        startScanner();
    }
}
