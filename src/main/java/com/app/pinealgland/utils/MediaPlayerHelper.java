/*
 * Wraps one MediaPlayer held in static fields. Callers set a path or a file descriptor and the
 * listeners first; getInstance then builds the player from that source and starts asynchronous
 * preparation. The prepared and completion callbacks forward to the static listeners. reset
 * releases the player, so the next getInstance builds a new one from whatever source is set at
 * that time.
 */
package com.app.pinealgland.utils;

import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.app.pinealgland.AppApplication;

import java.io.FileDescriptor;
import java.io.IOException;

public class MediaPlayerHelper {

    /**
     * getInstance and reset leave this flag alone; it changes only through setHasInstance.
     */
    private static boolean hasInstance = false;

    public static boolean isHasInstance() {
        return hasInstance;
    }

    public static void setHasInstance(boolean hasInstance) {
        MediaPlayerHelper.hasInstance = hasInstance;
    }

    private static MediaPlayerHelper mInstance;
    private static MediaPlayer mediaPlayer;
    private static String path;
    private static FileDescriptor fileDescriptor;
    private static OnCompleteListener completeListener;
    private static OnPrepareListener prepareListener;

    public static MediaPlayerHelper getInstance() {
        if (mInstance == null) {
            synchronized (MediaPlayerHelper.class) {
                // The second null check, made while holding the class lock, keeps two threads from
                // both creating a player.
                if (mInstance == null) {
                    mInstance = new MediaPlayerHelper();
                    initMediaPlayer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Releases the player and drops the references.
     */
    public static void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Clearing mInstance makes the next getInstance create and prepare a fresh player; path,
        // descriptor and listeners are kept.
        mInstance = null;
        mediaPlayer = null;
    }

    public static void setPath(String path) {
        MediaPlayerHelper.path = path;
    }

    public static void setFileDescriptor(FileDescriptor fileDescriptor) {
        MediaPlayerHelper.fileDescriptor = fileDescriptor;
    }

    public static void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        try {

            // A non-empty path wins over the descriptor. With neither set, prepareAsync runs on a
            // player with no source, and its IllegalStateException is only printed, so onPrepare
            // is not reached.
            if (!TextUtils.isEmpty(path)) {
                mediaPlayer.setDataSource(path);
            } else if (fileDescriptor != null && !TextUtils.isEmpty(fileDescriptor.toString()))
                mediaPlayer.setDataSource(fileDescriptor);

            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // The player is released as soon as playback ends, so replaying needs reset
                    // followed by getInstance; any exception here, including one from an unset
                    // listener, is swallowed.
                    mp.release();
                    completeListener.onComplete();
                } catch (Exception e) {

                }

            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareListener is called without a null check, so it has to be set before
                // preparation finishes.
                prepareListener.onPrepare();
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnPrepareListener {
        void onPrepare();
    }

    public void playIMTipsMusic() {
        // Plays the default notification sound through a Ringtone, apart from the shared player.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(AppApplication.getApp(), notification);
        r.play();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void setCompleteListener(OnCompleteListener completeListener) {
        MediaPlayerHelper.completeListener = completeListener;
    }

    public static void setPrepareListener(OnPrepareListener prepareListener) {
        MediaPlayerHelper.prepareListener = prepareListener;
    }
}
