package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gift. GiftUtil builds the gift shelf locally (icon resource id, price in coins, name, message,
 * type); parse fills a received-gift row of a station (sender, time, message).
 */
public class NewGiftEntity {
    private String uid;
    private String username;
    private String time;
    private String msg;
    private String name;
    private String type;
    private int price;
    private int iconID;
    private boolean check;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * A drawable resource id.
     */
    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Every key is optional and an absent key leaves its field unchanged. price and iconID are
     * local shelf data and are not read.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("time"))
            time = jso.getString("time");
        if (jso.has("msg"))
            msg = jso.getString("msg");
        if (jso.has("name"))
            name = jso.getString("name");
        if (jso.has("type"))
            type = jso.getString("type");
    }
}
