/*
 * Owns at most one MediaPlayer and drives it from broadcasts, registered in onCreate and removed
 * in onDestroy. play either resumes the loaded episode or stops the old player and prepares a new
 * one asynchronously. isPrepared and pauseWhenPrepared bridge the gap until onPrepared, so a pause
 * during preparation is kept and applied then. progressRunnable reposts itself each second on the
 * handler only while the player is playing; stop cancels it, releases the player and resets all
 * state.
 */
package com.app.pinealgland.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.PlayRecordListActivity;
import com.app.pinealgland.entity.AudioEntity;
import com.app.pinealgland.model.Down;

import java.io.IOException;

/**
 * Plays the radio episodes in the background. Started by PlayRecordListActivity and driven by its
 * broadcasts: "click_player" (extra "entity", the AudioEntity to play; when its url holds its own
 * id the downloaded file is played), "pause_media", "stop", "close" and "seekbar_progress" (ms).
 * It answers with "send_player" when playback (re)starts, "com.app.zhihui.service.RECEIVER"
 * {progress ms, isPlaying} every second while playing and on pause, and "media_finish" at the end.
 */
public class MediaPlayerService extends Service {
    /**
     * The listener must register for this exact action string to receive the progress updates.
     */
    private static final String ACTION_PROGRESS = "com.app.zhihui.service.RECEIVER";

    /**
     * The player screen, set by the screen when it opens.
     */
    public static PlayRecordListActivity mActivity;

    private MediaPlayer mediaPlayer;
    private AudioEntity playingEntity;
    /**
     * True from onPrepared until the next stop; start, seekTo and getCurrentPosition are called
     * only while it is true.
     */
    private boolean isPrepared;
    /**
     * Set by a pause that arrives during preparation, so onPrepared leaves the player paused; a
     * later play of the same episode or stop clears it.
     */
    private boolean pauseWhenPrepared;
    /**
     * Created on the main thread with the service, so the progress runs and the broadcast receiver
     * run on the same thread and never overlap.
     */
    private Handler handler = new Handler();

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            // Reposts only while playing, so after a pause or the end of the episode the
            // one-second loop stops by itself after one last report.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PlayRecordListActivity.CLICK_PLAYER.equals(action)) {
                AudioEntity entity = intent.getParcelableExtra("entity");
                play(entity);
            } else if (PlayRecordListActivity.PAUSE_MEDIA.equals(action)) {
                pause();
            } else if (PlayRecordListActivity.STOP_MEDIA.equals(action)) {
                stop();
            } else if (PlayRecordListActivity.CLOSE_MEDIA.equals(action)) {
                // stopSelf leads to onDestroy, which calls stop again and finds nothing left to
                // release.
                stop();
                AppApplication.entity = null;
                stopSelf();
            } else if (PlayRecordListActivity.SEEKBAR_PAOGRESS.equals(action)) {
                // A seek that arrives before preparation is dropped, not kept for later.
                if (mediaPlayer != null && isPrepared) {
                    mediaPlayer.seekTo(intent.getIntExtra(PlayRecordListActivity.SEEKBAR_PAOGRESS, 0));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayRecordListActivity.CLICK_PLAYER);
        filter.addAction(PlayRecordListActivity.PAUSE_MEDIA);
        filter.addAction(PlayRecordListActivity.STOP_MEDIA);
        filter.addAction(PlayRecordListActivity.CLOSE_MEDIA);
        filter.addAction(PlayRecordListActivity.SEEKBAR_PAOGRESS);
        // Registered in onCreate, so the service hears these broadcasts only after it has been
        // created, until onDestroy removes the receiver.
        registerReceiver(mediaReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All work arrives through the receiver, so a start command only keeps the service alive;
        // it is not recreated after its process is killed.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReceiver);
        // The receiver is removed first, so no late broadcast can create a new player after this
        // release.
        stop();
    }

    /**
     * The episode already loaded resumes where it stopped; any other one replaces it.
     */
    private void play(AudioEntity entity) {
        // Same id with a live player counts as a resume; for example, tapping the playing episode
        // again only re-sends "send_player" and restarts the progress loop.
        if (mediaPlayer != null && playingEntity != null && playingEntity.getId().equals(entity.getId())) {
            pauseWhenPrepared = false;
            if (isPrepared) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                onPlayStarted();
            }
            // Still preparing: "send_player" follows once it is ready.
            return;
        }
        // The previous player is released before a new one is built, so at most one player exists
        // at a time.
        stop();
        playingEntity = entity;
        String source = entity.getUrl();
        if (entity.getId().equals(source)) {
            // 本地播放
            source = Down.queryPath(entity.getId());
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                if (pauseWhenPrepared) {
                    return;
                }
                mp.start();
                onPlayStarted();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressRunnable);
                sendBroadcast(new Intent(PlayRecordListActivity.SEND_PLAYER_FINISH));
            }
        });
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(source);
            // Returns at once; onPrepared later starts playback unless a pause has arrived in the
            // meantime.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            // On any setup failure, stop releases the player and clears playingEntity, so the next
            // play of the same episode prepares it from scratch.
            MyLog.i("MediaPlayerService cannot play " + source + ": " + e.getMessage());
            stop();
        }
    }

    private void onPlayStarted() {
        sendBroadcast(new Intent(PlayRecordListActivity.SEND_PLATER));
        // Removing before posting keeps a single progress loop, even when onPlayStarted runs again
        // on a resume.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void pause() {
        // During preparation the pause is only remembered, because pause cannot be called on an
        // unprepared player.
        if (mediaPlayer != null && !isPrepared) {
            pauseWhenPrepared = true;
        }
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressRunnable);
        // One report is sent even when nothing plays; before preparation it carries progress 0 and
        // isPlaying false.
        sendProgress();
    }

    private void stop() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
        pauseWhenPrepared = false;
        // Clearing the entity makes the next play build a new player, even for the same episode.
        playingEntity = null;
    }

    private void sendProgress() {
        Intent intent = new Intent(ACTION_PROGRESS);
        if (mediaPlayer != null && isPrepared) {
            intent.putExtra("progress", mediaPlayer.getCurrentPosition());
            intent.putExtra("isPlaying", mediaPlayer.isPlaying());
        } else {
            intent.putExtra("progress", 0);
            intent.putExtra("isPlaying", false);
        }
        sendBroadcast(intent);
    }
}
