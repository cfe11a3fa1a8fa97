/*
 * A mutable holder for one helper: callers fill uid, name, verified flag and an already decoded
 * avatar through setters and read them back; nothing here parses JSON.
 */
package com.app.pinealgland.entity;

import android.graphics.Bitmap;

/**
 * A helper shown on the smart-search waiting screen: the home page's "userExtend" list.
 */
public class SearchPersonEntity {
    private String isV;
    private String uid;
    private String username;
    /**
     * A decoded image held in memory, not a URL.
     */
    private Bitmap icon;

    public String getIsV() {
        return isV;
    }

    public void setIsV(String isV) {
        this.isV = isV;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
