/*
 * Setters a chat model exposes for isV, type and toUid.
 */
package com.app.pinealgland.activity.model;

public interface IChatModel {
    void setIsV(String isV);

    void setType(String type);

    void setToUid(String toUid);
}
