/*
 * Drives voice playback for one message row, with state shared across all rows through the two
 * static fields. onClick first stops whichever listener is playing, through currentPlayListener,
 * and then plays this message unless it was the one just stopped. playVoice routes the audio and
 * prepares the file; only after prepare succeeds does it record itself as the player and start
 * sound and animation. stopPlayVoice reverses each of these steps and runs on completion or when
 * another click stops it. Both paths end in notifyDataSetChanged so the list redraws from the new
 * state.
 */
package com.app.pinealgland.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

/**
 * Click on a voice message row: plays its file with MediaPlayer (through the speaker or the
 * earpiece, as HXSDKHelper's setting says), animating the row's icon. Only one voice plays at a
 * time: isPlaying and currentPlayListener describe the one playing, and activity.playMsgId its
 * message id, which the adapter uses to keep the animation on the right row. Clicking the
 * playing row stops it. Playing a received message marks it listened (hiding its unread dot)
 * and, in a one-to-one chat, acks it as read.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Static, so every row's listener sees one value. It is true only between a successful prepare
     * and the next stopPlayVoice.
     */
    public static boolean isPlaying = false;
    /**
     * Set and cleared together with isPlaying, so it is non-null exactly while isPlaying is true,
     * and onClick can call it without a null check.
     */
    public static VoicePlayClickListener currentPlayListener = null;

    private EMMessage message;
    private VoiceMessageBody voiceBody;
    private ImageView voiceIconView;
    private ImageView ivReadStatus;
    private BaseAdapter adapter;
    private ChatActivity activity;
    private MediaPlayer mediaPlayer;
    private AnimationDrawable voiceAnimation;

    /**
     * ivReadStatus is the unread dot, null for sent messages.
     */
    public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, ImageView ivReadStatus,
                                  BaseAdapter adapter, ChatActivity activity) {
        this.message = message;
        // The cast throws ClassCastException if the body is not a VoiceMessageBody, so this
        // listener may only be attached to voice rows.
        this.voiceBody = (VoiceMessageBody) message.getBody();
        this.voiceIconView = voiceIconView;
        this.ivReadStatus = ivReadStatus;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Worked out before stopping, because stopPlayVoice sets playMsgId to null.
            boolean samePlaying = activity.playMsgId != null && activity.playMsgId.equals(message.getMsgId());
            currentPlayListener.stopPlayVoice();
            if (samePlaying) {
                return;
            }
        }
        playVoice(voiceBody.getLocalUrl());
    }

    private void playVoice(String filePath) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // With the speaker setting on, this uses normal mode with the music stream. Otherwise the
        // in-communication mode and voice-call stream send sound to the earpiece.
        if (HXSDKHelper.getInstance().getSettingMsgSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() loads the file synchronously. A missing or unreadable file throws here and
            // drops into the catch before any shared state is touched.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            isPlaying = true;
            currentPlayListener = this;
            activity.playMsgId = message.getMsgId();
            mediaPlayer.start();
            showAnimation();

            if (message.direct == EMMessage.Direct.RECEIVE) {
                // Group messages are never acked. isAcked is set only when the ack call returns,
                // so a failed ack is tried again on the next play.
                if (!message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat) {
                    try {
                        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                        message.isAcked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!message.isListened()) {
                    message.setListened(true);
                    if (ivReadStatus != null) {
                        ivReadStatus.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Lets the adapter redraw rows from playMsgId and the listened flag.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the half-set-up player and restores the audio mode, since playback never
            // started.
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void showAnimation() {
        if (message.direct == EMMessage.Direct.RECEIVE) {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        }
        // The cast holds only while these two drawables are animation lists. The animation is kept
        // so stopPlayVoice can stop it.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (message.direct == EMMessage.Direct.RECEIVE) {
            // Back to the still icon for the row's direction.
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        } else {
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Mode returns to normal whichever route playVoice chose.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        isPlaying = false;
        currentPlayListener = null;
        activity.playMsgId = null;
        adapter.notifyDataSetChanged();
    }
}
