/*
 * Holds a user's three gift totals and the payout details for a bank account and an Alipay
 * account, all as strings. The fields are filled from a JSON object by parse or one at a time
 * through the accessors. parse copies each key only when it is present, so a field whose key is
 * absent keeps its current value, which is null on a new instance. Unlike the entities that catch
 * JSONException themselves, this one lets that exception reach the caller.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftNumEntity {

    private String uid;
    /**
     * The totals are kept as the strings received, not as numbers, so callers must convert them
     * before doing arithmetic or comparing amounts.
     */
    private String gift1_total;
    private String gift2_total;
    private String gift3_total;
    /**
     * The bank fields and the Alipay fields are independent, and either group may stay null when
     * the JSON object carries only the other.
     */
    private String bank_name;
    private String bank_username;
    private String alipay_user_mobile;
    private String alipay_account;
    private String alipay_username;
    private String bank_card_no;
    private String bank_user_mobile;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_username() {
        return bank_username;
    }

    public void setBank_username(String bank_username) {
        this.bank_username = bank_username;

    }

    public String getAlipay_user_mobile() {
        return alipay_user_mobile;
    }

    public void setAlipay_user_mobile(String alipay_user_mobile) {
        this.alipay_user_mobile = alipay_user_mobile;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public String getAlipay_username() {
        return alipay_username;
    }

    public void setAlipay_username(String alipay_username) {
        this.alipay_username = alipay_username;
    }

    public String getBank_card_no() {
        return bank_card_no;
    }

    public void setBank_card_no(String bank_card_no) {
        this.bank_card_no = bank_card_no;
    }

    public String getBank_user_mobile() {
        return bank_user_mobile;
    }

    public void setBank_user_mobile(String bank_user_mobile) {
        this.bank_user_mobile = bank_user_mobile;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGift1_total() {
        return gift1_total;
    }

    public void setGift1_total(String gift1_total) {
        this.gift1_total = gift1_total;
    }

    public String getGift2_total() {
        return gift2_total;
    }

    public void setGift2_total(String gift2_total) {
        this.gift2_total = gift2_total;
    }

    public String getGift3_total() {
        return gift3_total;
    }

    public void setGift3_total(String gift3_total) {
        this.gift3_total = gift3_total;
    }



    /**
     * Reads keys one at a time in the listed order. If getString throws partway through, fields
     * assigned before that key keep their new values, fields after it keep their old ones, and the
     * exception propagates to the caller.
     */
    public void parse(JSONObject jso) throws JSONException {
        // Checking with has first means an absent key is skipped instead of throwing. For example,
        // an object holding only uid and gift1_total updates those two fields and leaves the other
        // nine untouched.
        if (jso.has("uid")) {
            uid = jso.getString("uid");
        }
        if (jso.has("gift1_total")) {
            gift1_total = jso.getString("gift1_total");
        }
        if (jso.has("gift2_total")) {
            gift2_total = jso.getString("gift2_total");
        }
        if (jso.has("gift3_total")) {
            gift3_total = jso.getString("gift3_total");
        }
        if (jso.has("bank_name")) {
            bank_name = jso.getString("bank_name");
        }
        if (jso.has("bank_username")) {
            bank_username = jso.getString("bank_username");
        }
        if (jso.has("alipay_user_mobile")) {
            alipay_user_mobile = jso.getString("alipay_user_mobile");
        }
        if (jso.has("alipay_account")) {
            alipay_account = jso.getString("alipay_account");
        }
        if (jso.has("alipay_username")) {
            alipay_username = jso.getString("alipay_username");
        }
        if (jso.has("bank_card_no")) {
            bank_card_no = jso.getString("bank_card_no");
        }
        if (jso.has("bank_user_mobile")) {
            bank_user_mobile = jso.getString("bank_user_mobile");
        }

    }

}
