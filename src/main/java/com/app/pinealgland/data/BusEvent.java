/*
 * Event types posted on an event bus, where the class itself tells subscribers what happened.
 * ReceiveSysMsg wraps one received EMMessage, MediaPlayerStatus carries an
 * AudioPlayService.MediaStatus, and the four empty classes carry no data and act as markers for
 * media prepare, complete, error and pause.
 */
package com.app.pinealgland.data;

import com.app.pinealgland.data.service.AudioPlayService;
import com.easemob.chat.EMMessage;

public class BusEvent {

    public static class ReceiveSysMsg {
        private EMMessage message;
        public ReceiveSysMsg(EMMessage message){
            this.message = message;
        }
        public EMMessage getMessage() {
            return message;
        }

        public void setMessage(EMMessage message) {
            this.message = message;
        }
    }

    public static class MediaPlayerStatus {
        private AudioPlayService.MediaStatus mediaStatus;

        /**
         * Leaves mediaStatus null, so a poster is expected to call setMediaStatus before posting.
         */
        public MediaPlayerStatus() {

        }
        public AudioPlayService.MediaStatus getMediaStatus() {
            return mediaStatus;
        }

        public void setMediaStatus(AudioPlayService.MediaStatus mediaStatus) {
            this.mediaStatus = mediaStatus;
        }
    }

    /**
     * Marker event: it has no fields and subscribers match on its type alone.
     */
    public static class MediaPrepare {
    }

    public static class MediaComplete {
    }

    public static class MediaError {
    }

    public static class MediaPause {
    }
}
