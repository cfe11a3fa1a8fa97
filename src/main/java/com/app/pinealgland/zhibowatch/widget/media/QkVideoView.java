/*
 * Plays a video stream on a SurfaceView and forwards the player's events to listeners.
 * mCurrentState records what the player has reached, and mTargetState records what was last asked
 * for. A start() that comes in while preparing is therefore carried out in onPrepared. The player
 * is created and prepared as soon as a URI is set, and it is given the surface whenever the
 * surface exists. When the surface comes back after the player was released, the same URI is
 * opened again. A MyMediaController attached through setMediaController reads position and
 * duration from this view, and this view tells it of state changes through updatePausePlay.
 */
package com.app.pinealgland.zhibowatch.widget.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.view.ZhiboLiveView;
import com.qukan.playsdk.IMediaPlayer;

import java.io.IOException;

/**
 * Video surface of the live and album screens. The Qukan play SDK only supplies the listener
 * types, so the stream is played by the platform MediaPlayer and its events are passed on to the
 * IMediaPlayer listeners (info 701/702 buffering start/end, as the platform reports them).
 * The stream opens as soon as a URI is set; the picture goes to the surface once it exists.
 */
public class QkVideoView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED are the states in which the player may be
     * queried and controlled, as isInPlaybackState checks.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    /**
     * This is what the player has actually reached.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * This is what callers last requested. It can run ahead of mCurrentState, for example PLAYING
     * while the player is still PREPARING.
     */
    private int mTargetState = STATE_IDLE;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * The size is 0 until the player reports a size. While either value is 0, onMeasure uses the
     * default sizes without aspect fitting.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private MyMediaController mMediaController;
    private ZhiboLiveView mLiveView;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private OnTouchEvent mOnTouchEvent;

    /**
     * What the listeners receive as the player.
     */
    private final IMediaPlayer mQkMediaPlayer = new IMediaPlayer() {
    };

    public QkVideoView(Context context) {
        super(context);
        init();
    }

    public QkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registering here is what makes surfaceCreated and surfaceDestroyed attach and detach the
        // display.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnTouchEvent(OnTouchEvent onTouchEvent) {
        mOnTouchEvent = onTouchEvent;
    }

    /**
     * @param liveView the screen that gets the controller's bar and is told when the first
     *                 picture is shown
     */
    public void setMediaController(MyMediaController controller, ZhiboLiveView liveView) {
        mMediaController = controller;
        mLiveView = liveView;
        // The controller calls back setMediaPlayer, which reads this view's state at once. The
        // controller should therefore be set after any stream it is meant to show.
        controller.setMediaPlayer(this);
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // release(false) drops any earlier player but keeps the target state, so a start()
        // requested before the URI changed still applies to the new stream.
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setDataSource(getContext(), mUri);
            // The surface may not exist yet. In that case surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous. The state stays PREPARING until mPreparedListener runs,
            // and until then control calls are ignored.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            MyLog.i("QkVideoView unable to open " + mUri + ": " + e.getMessage());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mQkMediaPlayer);
            }
            // A start() that was deferred while preparing is carried out now. Otherwise only the
            // controller's icon is refreshed.
            if (mTargetState == STATE_PLAYING) {
                start();
            } else if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            // Sizes of 0 are not applied to the surface.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                // The surface buffer takes the video's own size. requestLayout then makes
                // onMeasure fit the view to the new aspect ratio.
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // The target state also becomes COMPLETED, so no earlier start request is carried
            // over.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mQkMediaPlayer);
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            MyLog.i("QkVideoView error " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mQkMediaPlayer, what, extra);
            }
            // Handled here, so the platform does not report a completion as well.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Once the first frame renders, the screen removes its placeholder background.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mLiveView != null) {
                mLiveView.removeBackgroundImage();
            }
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mQkMediaPlayer, what, extra);
            }
            // Every info event is reported as handled.
            return true;
        }
    };

    private boolean isInPlaybackState() {
        return mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * Plays now when the stream is ready, otherwise as soon as it is.
     */
    public void start() {
        // Before the player is ready, only the target state is recorded, and onPrepared starts
        // playback later.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    void pause() {
        // Before the player is ready, or when it is already paused, only the target state changes.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    int getDuration() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        // Returns -1 when not ready. The controller treats any duration of 0 or below as a stream
        // without a length and disables seeking.
        return -1;
    }

    int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * Unlike release, this stops the player first and always clears the target state. mUri is
     * kept, so the next surfaceCreated opens the stream again.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * @param clearTargetState also forget that playback was asked for
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            // Does nothing when no player exists, and in that case the target state is left
            // unchanged as well.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * Playback belongs to this view and never runs on in the background, so stopping it is
     * releasing the player.
     */
    public void stopBackgroundPlay() {
        release(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOnTouchEvent != null) {
            // A registered handler fully replaces the default touch handling, and its return value
            // decides whether the event is consumed.
            return mOnTouchEvent.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the size offered by the parent unless the spec is UNSPECIFIED, in
        // which case the video size is used.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Fit the picture inside the space given, keeping its aspect ratio.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                // The video is taller than the box, so the width shrinks by the same rule.
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            // An existing player only needs the new surface.
            mMediaPlayer.setDisplay(holder);
        } else {
            // Coming back after stopPlayback (the screen was paused): open the same stream again.
            openVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared so that a later openVideo does not attach a destroyed surface, and
        // the player's display is detached.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    public interface OnTouchEvent {
        boolean onTouch(MotionEvent ev);
    }
}
