/*
 * Runs a bound Android service that owns one MediaPlayer, plays audio from a path or URL, and
 * reports each state change by posting BusEvent objects through the injected EventPosterHelper. A
 * client binds with getBindIntent, gets the instance through LocalBinder, and calls initPlayer,
 * which resets the player and prepares it asynchronously. onPrepared then starts playback,
 * pausePlayer toggles between pause and play, and the no-argument resetPlayer stops it. Completion
 * and errors reset the player so it can take a new source. onCreate must run before any other
 * method, because it injects the helper and creates the player.
 */
package com.app.pinealgland.data.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.data.BusEvent;
import com.app.pinealgland.injection.util.EventPosterHelper;

import java.io.IOException;

import javax.inject.Inject;

public class AudioPlayService extends Service
	implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener ,MediaPlayer.OnCompletionListener {

    /**
     * state of media player
     */
    public enum MediaStatus{
        MEDIA_PLAYER_STATUS_PREPARE,
        MEDIA_PLAYER_STATUS_PAUSE,
        MEDIA_PLAYER_STATUS_ERROR,
        MEDIA_PLAYER_STATUS_COMPLETE,
    }

    /**
     * The intent targets this class explicitly, so it only binds to this service; pass it to
     * bindService to get the LocalBinder.
     */
    public static Intent getBindIntent(Context context){
        return new Intent(context, AudioPlayService.class);
    }

    /**
     * Set by dependency injection in onCreate; every state change is reported through this helper.
     */
    @Inject EventPosterHelper eventPosterHelper;


    public AudioPlayService() {
    }

    /**
     * This is a binder for clients in the same process: it hands back the service object itself,
     * and callers then invoke its public methods directly.
     */
    public class LocalBinder extends Binder {
        public AudioPlayService getService() {
            return AudioPlayService.this;
        }
    }

    private IBinder mBinder;
    @Override
    public void onCreate() {
        // Injection must come before anything that posts events, or eventPosterHelper would still
        // be null.
        AppApplication.get(this).getApplicationComponent().inject(this);
        mBinder = new LocalBinder();
        // A single player is reused for every track; it is reset rather than replaced when the
        // source changes.
        mMediaPlayer  = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mMediaPlayer!=null){
            mMediaPlayer.release();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private MediaPlayer mMediaPlayer;

    public void initPlayer(String path){
        // Both branches end in resetPlayer(path); a track that is playing is stopped first, before
        // it is reset.
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
            resetPlayer(path);
        }else{
            resetPlayer(path);
        }
    }

    public void resetPlayer(String path){
        try {
            // reset returns the player to its idle state, the only state in which setDataSource
            // and the listener setup that follows are accepted.
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            // This returns at once; onPrepared, or onError if loading fails, arrives later on the
            // player's callback.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure while setting the source is reported with the same MediaError event
            // that onError posts.
            eventPosterHelper.postEventSafely(new BusEvent.MediaError());
        }
    }

    /**
     * Acts as a toggle: if playing, it pauses and posts MediaPause; otherwise it resumes with
     * start and posts MediaPrepare as the "playing" signal.
     */
    public void pausePlayer(){
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            eventPosterHelper.postEventSafely(new BusEvent.MediaPause());
        }else{
            mMediaPlayer.start();
            eventPosterHelper.postEventSafely(new BusEvent.MediaPrepare());
        }
    }

    /**
     * Stops playback on request and posts MediaComplete, so listeners handle it the same way as a
     * track that reached its end.
     */
    public void resetPlayer(){
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        eventPosterHelper.postEventSafely(new BusEvent.MediaComplete());
    }

    @Override public void onCompletion(MediaPlayer mp) {
        eventPosterHelper.postEventSafely(new BusEvent.MediaComplete());
        mMediaPlayer.reset();
    }

    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        eventPosterHelper.postEventSafely(new BusEvent.MediaError());
        mMediaPlayer.reset();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for the same failure.
        return true;
    }

    /**
     * MediaPrepare is posted just before playback starts, for both the first start here and a
     * resume in pausePlayer.
     */
    @Override public void onPrepared(MediaPlayer mp) {
        eventPosterHelper.postEventSafely(new BusEvent.MediaPrepare());
        mMediaPlayer.start();
    }
}
