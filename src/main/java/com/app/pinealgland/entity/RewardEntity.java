package com.app.pinealgland.entity;

/**
 * One choice of the reward grid: a cash reward of a fixed price, or a text or call gift pack.
 * Built locally, never from JSON.
 */
public class RewardEntity {
    public static final String TYPE_REWARD = "reward";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_CALL = "call";

    private String price;
    private boolean isSelected;
    private String type;
    private String text;

    public RewardEntity(String price, boolean isSelected, String type, String text) {
        this.price = price;
        this.isSelected = isSelected;
        this.type = type;
        this.text = text;
    }

    public String getPrice() {
        return price;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
