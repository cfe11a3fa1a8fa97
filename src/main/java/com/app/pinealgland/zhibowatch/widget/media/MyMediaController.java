/*
 * Draws the playback controls for a QkVideoView and keeps them in step with it.
 * QkVideoView.setMediaController calls setMediaPlayer, which stores the player and hands the bar
 * to the screen's progress area. While the player plays, a main-thread handler refreshes the seek
 * bar and the time labels about once a second. A user drag pauses that refresh and seeks the
 * player directly. The player's prepared, error and start paths call updatePausePlay, and that
 * call restarts the refresh.
 */
package com.app.pinealgland.zhibowatch.widget.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.view.ZhiboLiveView;

import java.util.Locale;

/**
 * Play/pause button, progress bar and full screen button of a QkVideoView. The bar is handed to the
 * screen through ZhiboLiveView.addProgressView once a player is attached; the full screen button
 * only asks the screen to switch, by the "zhibo_full_screen" broadcast.
 */
public class MyMediaController extends FrameLayout {
    /**
     * The screen listens for this broadcast action; the controller itself never changes the
     * layout.
     */
    private static final String ACTION_FULL_SCREEN = "zhibo_full_screen";
    /**
     * This is the only message type the handler acts on.
     */
    private static final int SHOW_PROGRESS = 1;

    private ZhiboLiveView mLiveView;
    private QkVideoView mPlayer;
    private ImageButton mPauseButton;
    private ImageButton mFullButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    /**
     * This flag is true while a finger holds the seek bar, so the timed refresh and setProgress do
     * not move the thumb away from under it.
     */
    private boolean mDragging;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS) {
                // setProgress returns 0 while dragging or with no player. The delay below then
                // falls back to a full second.
                int pos = setProgress();
                if (!mDragging && mPlayer != null && mPlayer.isPlaying()) {
                    // The delay lands the next tick on the next whole second of playback. At
                    // position 2300 ms it waits 700 ms. The chain ends by itself once the player
                    // stops playing.
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                }
            }
        }
    };

    public MyMediaController(Context context, ZhiboLiveView liveView) {
        super(context);
        mLiveView = liveView;
        LayoutInflater.from(context).inflate(R.layout.zhibo_media_controller, this, true);
        mPauseButton = (ImageButton) findViewById(R.id.media_pause);
        mFullButton = (ImageButton) findViewById(R.id.media_full_screen);
        mProgress = (SeekBar) findViewById(R.id.media_progress);
        mCurrentTime = (TextView) findViewById(R.id.media_time_current);
        mEndTime = (TextView) findViewById(R.id.media_time_end);

        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a player is attached do nothing.
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Refreshing the icon also restarts the progress ticks when playback has just
                // resumed.
                updatePausePlay();
            }
        });
        mFullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent(ACTION_FULL_SCREEN));
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // Pending ticks are dropped so that none fires during the drag.
                mHandler.removeMessages(SHOW_PROGRESS);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This ignores changes made by setProgress itself, which would otherwise seek the
                // player back to where it already is.
                if (!fromUser || mPlayer == null) {
                    return;
                }
                long duration = mPlayer.getDuration();
                if (duration > 0) {
                    // The bar runs from 0 to 1000, so progress 250 of a 200000 ms stream seeks to
                    // 50000 ms. The multiplication is done in long to avoid int overflow.
                    int newPosition = (int) (duration * progress / 1000L);
                    mPlayer.seekTo(newPosition);
                    mCurrentTime.setText(stringForTime(newPosition));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                // setProgress runs only after mDragging is cleared, because it returns early while
                // the flag is set.
                setProgress();
                updatePausePlay();
            }
        });
    }

    /**
     * Called by QkVideoView.setMediaController: the bar starts following this player and is put
     * into the screen's progress area.
     */
    void setMediaPlayer(QkVideoView player) {
        mPlayer = player;
        // The screen's progress area receives this view only once a player exists.
        mLiveView.addProgressView(this);
        setProgress();
        updatePausePlay();
    }

    /**
     * Shows the play or the pause icon after the player's state, and keeps the progress moving
     * while it plays.
     */
    public void updatePausePlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            // Any queued tick is removed before a new one is sent, so repeated calls never run two
            // refresh chains at once.
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        } else {
            mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * @param type 1 portrait (the button offers full screen), 2 full screen (the button offers
     *             going back)
     */
    public void setFullButtonImage(int type) {
        // Any value other than 2 shows the enter-full-screen icon.
        if (type == 2) {
            mFullButton.setImageResource(android.R.drawable.ic_menu_revert);
        } else {
            mFullButton.setImageResource(android.R.drawable.ic_menu_zoom);
        }
    }

    public void showFullButton() {
        mFullButton.setVisibility(View.VISIBLE);
    }

    private int setProgress() {
        // With no player or during a drag the bar is left alone and 0 is returned.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            mProgress.setEnabled(true);
            // The position maps onto 0 to 1000, and the long math keeps 1000 × position from
            // overflowing int.
            mProgress.setProgress((int) (1000L * position / duration));
            mEndTime.setText(stringForTime(duration));
        } else {
            // A live stream has no length to seek in.
            mProgress.setEnabled(false);
            mProgress.setProgress(0);
            mEndTime.setText(stringForTime(0));
        }
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private String stringForTime(int timeMs) {
        // The result is h:mm:ss when there are hours, else mm:ss. For example, 3725000 ms gives
        // "1:02:05" and 65000 ms gives "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped once the view leaves the window.
        mHandler.removeMessages(SHOW_PROGRESS);
    }
}
