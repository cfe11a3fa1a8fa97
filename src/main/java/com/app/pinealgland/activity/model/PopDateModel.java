/*
 * Wraps one ShowEntity from ad-sale topic data for a date picker. Date name, money, ids and
 * availability are read live from the wrapped entity, while topic name, topic id and the selection
 * flag are stored locally and set by callers. isUsed reports a date as used up when its remaining
 * count is zero or less. hasPopDate tells whether an entity is wrapped; the delegating getters
 * dereference it directly, so check hasPopDate first whenever the entity may be null.
 */
package com.app.pinealgland.activity.model;

import com.app.pinealgland.entity.ADSaleInfoEntity;

public class PopDateModel {
    private ADSaleInfoEntity.TopicEntity.ShowEntity mShowEntity;
    private String dateName;
    private String dateId;
    private String money;
    private boolean isUsed = true;
    private String adId;
    private String topicName;
    private int topicId;
    private boolean isSelected = false;

    public PopDateModel(ADSaleInfoEntity.TopicEntity.ShowEntity showEntity) {
        mShowEntity = showEntity;
    }

    public ADSaleInfoEntity.TopicEntity.ShowEntity getShowEntity() {
        return mShowEntity;
    }

    public void setShowEntity(ADSaleInfoEntity.TopicEntity.ShowEntity showEntity) {
        mShowEntity = showEntity;
    }

    public String getDateName() {
        return mShowEntity.getDate();
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }


    public String getMoney() {
        return mShowEntity.getPrice();
    }

    public boolean isUsed() {
        return mShowEntity.getRemain() <= 0;
    }

    public boolean hasPopDate() {
        return mShowEntity !=null;
    }

    public String getDateId() {
        return mShowEntity.getAdTId();
    }
    public String getAdId() {
        return mShowEntity.getAdId();
    }
    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
