/*
 * Records microphone audio into one fixed file in the app's files folder, in a non-cancellable
 * bottom sheet that starts recording as soon as it is built. A countdown task reposts itself on a
 * Handler with zero delay and writes the time left from endTime; when that runs out, the recording
 * is stopped one second later. Stopping always releases the recorder and resets the timer, and the
 * RecordingFinishedListener is told only when MediaRecorder.stop succeeded. Back and the delete
 * button both ask for confirmation; on yes the recording is stopped, the file deleted and the
 * sheet dismissed.
 */
package com.renrirel.knownuggetssdk.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordDialog extends com.google.android.material.bottomsheet.BottomSheetDialog implements View.OnClickListener {

    /**
     * A single fixed file in the app's own files folder, so each recording replaces the previous
     * one and delete removes the only copy. Set when the first dialog is built.
     */
    public static String OUTPUT_PATH = "";
    /**
     * Created in startRecording, then released and set to null in stopRecording.
     */
    private MediaRecorder recorder;
    private TextView timerView;
    private ImageView stopButton;
    private ImageView deleteButton;
    /**
     * Uptime at which recording ends: the start uptime plus 180000 ms.
     */
    private long endTime = 0;
    /**
     * True only if the last recorder.stop() returned without throwing; callers read it right after
     * stopRecording to decide whether to notify the listener.
     */
    private boolean stopSucceeded = false;
    private long remainingTime = 0;
    private long startBase = 0;
    private long elapsedTime = 0;
    private int millisPart;
    private int seconds = 0;
    private int minutes = 0;

    private RecordingFinishedListener listener;

    private Handler handler = new Handler();
    private Runnable updateTimerTask = new Runnable() {
        @Override
        public void run() {
            // remainingTime starts at 0, so the first run always takes this branch and computes
            // the real value.
            if (remainingTime >= 0) {
                remainingTime = endTime - SystemClock.uptimeMillis();
                // startBase stays 0, so the label shows time left rather than time recorded:
                // 125500 ms left gives 125 s, that is 2 minutes 5 seconds, shown as "2:05".
                elapsedTime = startBase + remainingTime;
                seconds = (int) (elapsedTime / 1000);
                minutes = seconds / 60;
                seconds = seconds % 60;
                millisPart = (int) (elapsedTime % 1000);

                timerView.setText(minutes + ":" + String.format("%02d", seconds));
                // A zero delay reposts at once, so the label updates as often as the handler's
                // queue allows until time runs out.
                handler.postDelayed(this, 0);
            } else {
                // Once remainingTime is negative, the task stops reposting itself. This runnable
                // goes to a separate Handler, so resetTimer does not remove it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        if (listener != null && stopSucceeded) {
                            listener.onYesClicked();
                        }
                        dismiss();
                    }
                }, 1000);
            }
        }
    };

    public AudioRecordDialog(Context context, int theme) {
        super(context, theme);
        // Each construction rewrites the shared static path; its value depends only on the
        // context's files folder.
        OUTPUT_PATH = context.getFilesDir().getPath() + File.separator + "AudioSample.mp3";
        setupView(context);
    }

    private void setupView(Context context) {
        View v = getLayoutInflater().inflate(LayoutIds.audio_record_layout, null);
        setContentView(v);
        // Not cancellable, and the key listener below consumes every key event, so back only opens
        // the delete confirmation.
        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        confirmDelete();
                    }
                    return true;
                }
            }
        });
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) v.getParent());
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only hidden, collapsed, dragging and settling are logged; any other state, such
                // as expanded, returns before logging.
                String state = "";

                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        state = "Hidden";
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        state = "Collapsed";
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        state = "Dragging";
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        state = "Settling";
                        break;
                    default:
                        return;
                }

                Logger.logDebug("BS", state);

            }
        });

        timerView = v.findViewById(ViewIds.tvTimer);
        stopButton = v.findViewById(ViewIds.ivStop);
        deleteButton = v.findViewById(ViewIds.ivDelete);

        stopButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Recording begins inside the constructor, as soon as the views are bound.
        startRecording();
    }

    /**
     * Source, format and encoder are set before the output file and prepare, the order
     * MediaRecorder requires. If prepare or start throws, the stop button, endTime and the
     * countdown are never set up.
     */
    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(OUTPUT_PATH);

        try {
            recorder.prepare();
            recorder.start();

            stopButton.setVisibility(View.VISIBLE);
            endTime = SystemClock.uptimeMillis() + 180000;
            handler.postDelayed(updateTimerTask, 0);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        // The flag is cleared first so a failed stop reads false. When the recorder is already
        // null, stop() throws NullPointerException, which the RuntimeException catch absorbs. The
        // finally block releases the recorder and resets the timer either way.
        stopSucceeded = false;
        try {
            recorder.stop();
            stopSucceeded = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            resetTimer();
        }
    }

    /**
     * Zeroes the countdown fields and removes pending runs of the update task, which ends the
     * label updates.
     */
    private void resetTimer() {
        endTime = 0;
        remainingTime = 0;
        startBase = 0;
        elapsedTime = 0;
        seconds = 0;
        minutes = 0;

        handler.removeCallbacks(updateTimerTask);
    }

    private void confirmDelete() {
        // Any exception from showing the confirmation is swallowed and recording keeps going;
        // choosing no also leaves it running.
        try {
            DialogUtils.showResourceConfirmDialog(getContext(), StringResources.yes, StringResources.no,
                    StringResources.delete_recording, StringResources.delete_recording_msg, true,
                    false, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onOkClicked() {
                            stopRecording();
                            MediaFileUtils.deleteFileAtPath(OUTPUT_PATH);
                            dismiss();
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        // The listener is told only after a successful stop, so the file at OUTPUT_PATH has been finalized.
        if (view.getId() == ViewIds.ivStop) {
            stopRecording();

            if (listener != null && stopSucceeded)
                listener.onYesClicked();

            dismiss();
        } else if (view.getId() == ViewIds.ivDelete) {
            confirmDelete();
        }
    }

    public void setRecordingFinishedListener(RecordingFinishedListener listener) {
        this.listener = listener;
    }

    public void setRecordingMode(boolean embeded) {
    }

    /**
     * The recording starts as soon as the sheet is built, whatever is set here.
     */
    public void setAutoStart(boolean autoStart) {
    }

    public interface RecordingFinishedListener {
        void onYesClicked();
    }
}
