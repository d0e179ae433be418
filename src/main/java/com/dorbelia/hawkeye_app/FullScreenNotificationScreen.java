/*
 * Shows a full-screen alert for an incoming task, filled from the string map in the "data" extra,
 * and plays sound and vibration for a limited time. onCreate binds the views and reads the ringer
 * mode, then starts a countdown and the alert. Both take their length from the map's "duration"
 * value in seconds, defaulting to 15. The countdown ending, a touch, either button, or destruction
 * all call stopAlerts, which stops the ringtone, media player, timer and vibrator; the buttons
 * also return to MainActivity.
 */
package com.dorbelia.hawkeye_app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class FullScreenNotificationScreen extends AppCompatActivity {

    TextView licensePlateView;
    TextView licenseNumberView;
    TextView taskTypeView;
    TextView notificationTypeView;
    ImageView bikeImageView;

    MediaPlayer mediaPlayer;
    Ringtone ringtone;
    CountDownTimer countDownTimer;

    AudioManager audioManager;
    /**
     * Captured once in onCreate; it decides between sound plus vibration, vibration only, or
     * neither.
     */
    int ringerMode;

    private Vibrator vibrator;

    /**
     * duration is in milliseconds. The pattern {0, duration} vibrates at once for that long; above
     * 10 s it becomes a 1 s pause followed by 10 s of vibration. For example, 15 s gives 15000 >
     * 10000, so the pattern is {1000, 10000}. Repeat index 0 loops the pattern until it is
     * cancelled, so stopAlerts is what ends it.
     */
    private void startVibration(long duration) {
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        final long[] durations = {0, duration};
        if (duration > 10000) {
            durations[0] = 1000;
            durations[1] = 10000;
        }

        // Waveform repeated from its start until cancelled
        int[] amplitudes = {0, 255}; // Off/Max (pause, vibe)

        // VibrationEffect exists from API 26; older devices use the pattern-only call with the
        // same repeat index and no amplitudes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createWaveform(durations, amplitudes, 0));
            }
        } else {
            if (vibrator != null) {
                vibrator.vibrate(durations, 0);
            }
        }
    }

    /**
     * Reads the keys imageUrl, licensePlate, taskType and notificationType from the map.
     */
    private void bindNotificationData(HashMap<String, String> data) {
        Picasso.get().load(data.get("imageUrl")).into(bikeImageView);

        // The last space-separated word of licensePlate goes to the second view and the rest to
        // the first. For example, "AB 12 3456" shows "AB 12" and "3456".
        String[] licenceNo = data.get("licensePlate").split(" ");
        licensePlateView.setText(data.get("licensePlate").replace(licenceNo[licenceNo.length - 1], "").trim() );
        licenseNumberView.setText(licenceNo[licenceNo.length - 1]);
        taskTypeView.setText(data.get("taskType"));

        notificationTypeView.setText(data.get("notificationType"));
    }

    /**
     * duration is in seconds; "20" gives a 20000 ms timer. Ticks every 1000 ms do nothing, and
     * only onFinish acts.
     */
    private void startCountdown(HashMap<String, String> data) {
        long duration = 15;
        if (data != null && data.get("duration") != null)
            duration = Long.parseLong(data.get("duration"));

        countDownTimer = new CountDownTimer(duration * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                stopAlerts();
            }
        }.start();
    }

    /**
     * Every step checks its own state, so the method can run several times for one alert: from
     * onFinish, a touch, a button and onDestroy.
     */
    private void stopAlerts() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();

            if (ringtone != null && ringtone.isPlaying())
                ringtone.stop();

            cancelCountdown();

            if (vibrator != null && vibrator.hasVibrator())
                vibrator.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the same duration parsing as startCountdown and converts it to milliseconds for
     * vibration. In normal ringer mode it plays the bundled raw sound and vibrates; in vibrate
     * mode it only vibrates; in silent mode it does neither.
     */
    public void startAlert(HashMap<String, String> data) {

        try {
            long duration = 15;
            if (data != null && data.get("duration") != null)
                duration = Long.parseLong(data.get("duration"));

            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                try {

                    // android.resource URI that names the raw sound by package and resource name.
                    Uri alarmUri = Uri.parse("android.resource://" + getPackageName() + "/raw/soundtone_notification");

                    ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmUri);
                    ringtone.play();

                    startVibration(duration * 1000);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                startVibration(duration * 1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void cancelCountdown () {
        try {

            if (countDownTimer != null)
                countDownTimer.cancel();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_notification);

        licensePlateView = findViewById(R.id.bike_number);
        licenseNumberView = findViewById(R.id.bike_number2);
        taskTypeView = findViewById(R.id.task_type);
        notificationTypeView = findViewById(R.id.notification_type_name);
        bikeImageView = findViewById(R.id.bike_image);

        Intent intent = getIntent();
        // MyFirebaseMessagingService sends this map as a HashMap so it travels as a Serializable
        // extra.
        HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra("data");

        bindNotificationData(data);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Must be read before startAlert, which branches on it.
        ringerMode = audioManager.getRingerMode();
        Log.d("", "" + ringerMode);

        findViewById(R.id.open_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlerts();
                Intent intent = new Intent(FullScreenNotificationScreen.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlerts();
                Intent intent = new Intent(FullScreenNotificationScreen.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The countdown starts before the alert; when it finishes it stops the looping vibration
        // and the sound.
        startCountdown(data);
        startAlert(data);
    }

    @Override
    protected void onDestroy() {
        stopAlerts();
        super.onDestroy();
    }

    /**
     * A touch not consumed by a view silences the alert but leaves the screen open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        stopAlerts();
        return super.onTouchEvent(event);
    }
}
