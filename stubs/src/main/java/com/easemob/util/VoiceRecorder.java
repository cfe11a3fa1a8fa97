// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: records a voice message (AMR)
// with android.media.MediaRecorder and posts the microphone level (what = 0..13) to the handler
// while recording.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorder {

    private static final int NO_PERMISSION = -1011;
    private static final int MAX_LEVEL = 13;

    private final Handler handler;
    private MediaRecorder recorder;
    private boolean recording;
    private long startTime;
    private File file;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts recording to a new file and returns its path. When the recorder cannot start (no
     * microphone permission, no microphone) the path is still returned and stopRecoding() gives
     * -1011.
     */
    public String startRecording(String appKey, String user, Context context) {
        discardRecording();
        file = new File(PathUtil.dir(context, "voice"), getVoiceFileName(user));
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(64);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            return file.getAbsolutePath();
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    MediaRecorder current = recorder;
                    if (current == null) {
                        break;
                    }
                    int level;
                    try {
                        level = current.getMaxAmplitude() * MAX_LEVEL / 32767;
                    } catch (RuntimeException e) {
                        break;
                    }
                    handler.sendEmptyMessage(Math.max(0, Math.min(MAX_LEVEL, level)));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    /**
     * Length in seconds when something was recorded; 0 when too short; -1011 when nothing could
     * be recorded (no permission or an empty file).
     */
    public int stopRecoding() {
        if (recorder == null) {
            recording = false;
            return NO_PERMISSION;
        }
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data
        }
        recorder.release();
        recorder = null;
        if (file == null || !file.exists() || file.length() == 0) {
            if (file != null) {
                file.delete();
            }
            return NO_PERMISSION;
        }
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public void discardRecording() {
        if (recorder != null) {
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing recorded yet
            }
            recorder.release();
            recorder = null;
            if (file != null) {
                file.delete();
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public String getVoiceFileName(String user) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return (user == null ? "" : user) + time + ".amr";
    }
}
