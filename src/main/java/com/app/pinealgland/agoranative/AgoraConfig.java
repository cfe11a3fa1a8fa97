/*
 * Holds the app id that AgoraInit passes to RtcEngine.create.
 */
package com.app.pinealgland.agoranative;

public interface AgoraConfig {
    String AGORA_KEY = "YOUR_AGORA_APP_ID";
}
