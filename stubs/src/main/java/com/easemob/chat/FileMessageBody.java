// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a body that carries a file.
// There is no file server here, so the local file is also its "remote" copy: the remote url is
// the local path; a received image is copied into the image directory (EMChatManager).
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

    String localUrl;
    String remoteUrl;
    String secret = "";
    EMCallBack downloadCallback;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        remoteUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Kept for a download that never comes: received files are already local (see the class
     * comment), so received file messages arrive with status SUCCESS and nothing calls it.
     */
    public void setDownloadCallback(EMCallBack callback) {
        downloadCallback = callback;
    }
}
