// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: an image body. The thumbnail is
// the image file itself.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

    private final String thumbnailUrl;

    public ImageMessageBody(File imageFile) {
        super(imageFile);
        thumbnailUrl = remoteUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
