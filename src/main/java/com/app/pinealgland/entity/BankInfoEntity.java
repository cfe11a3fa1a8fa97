/*
 * Holds bank card and Alipay payout details, plus two optional strings, front and back, read from
 * one JSON object by parse; the getters and setters only expose the fields. Each card number or
 * account is stored beside its confirm copy exactly as received, and nothing here compares the
 * two.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfoEntity {
    private String front;
    private String back;
    private String bank_username;
    private String bank_name;
    private String bank_sub_name;
    private String bank_card_no;
    /**
     * Kept separate from bank_card_no; no code here checks that they are equal.
     */
    private String bank_confirm_card_no;
    private String bank_user_mobile;
    private String alipay_username;
    private String alipay_account;
    /**
     * Like the bank confirm field, it is stored as given and not compared with alipay_account.
     */
    private String alipay_confirm_account;
    private String alipay_user_mobile;


    public String getFront() {
        return front;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public String getBank_username() {
        return bank_username;
    }

    public void setBank_username(String bank_username) {
        this.bank_username = bank_username;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_sub_name() {
        return bank_sub_name;
    }

    public void setBank_sub_name(String bank_sub_name) {
        this.bank_sub_name = bank_sub_name;
    }

    public String getBank_card_no() {
        return bank_card_no;
    }

    public void setBank_card_no(String bank_card_no) {
        this.bank_card_no = bank_card_no;
    }

    public String getBank_confirm_card_no() {
        return bank_confirm_card_no;
    }

    public void setBank_confirm_card_no(String bank_confirm_card_no) {
        this.bank_confirm_card_no = bank_confirm_card_no;
    }

    public String getBank_user_mobile() {
        return bank_user_mobile;
    }

    public void setBank_user_mobile(String bank_user_mobile) {
        this.bank_user_mobile = bank_user_mobile;
    }

    public String getAlipay_username() {
        return alipay_username;
    }

    public void setAlipay_username(String alipay_username) {
        this.alipay_username = alipay_username;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public String getAlipay_confirm_account() {
        return alipay_confirm_account;
    }

    public void setAlipay_confirm_account(String alipay_confirm_account) {
        this.alipay_confirm_account = alipay_confirm_account;
    }

    public String getAlipay_user_mobile() {
        return alipay_user_mobile;
    }

    public void setAlipay_user_mobile(String alipay_user_mobile) {
        this.alipay_user_mobile = alipay_user_mobile;
    }


    /**
     * The ten bank and Alipay keys are mandatory. getString throws JSONException when one is
     * missing, and fields assigned before it keep their new values.
     */
    public void parse(JSONObject jso) throws JSONException {
        bank_username = jso.getString("bank_username");
        bank_name = jso.getString("bank_name");
        bank_sub_name = jso.getString("bank_sub_name");
        bank_card_no = jso.getString("bank_card_no");
        bank_confirm_card_no = jso.getString("bank_confirm_card_no");
        bank_user_mobile = jso.getString("bank_user_mobile");

        alipay_username = jso.getString("alipay_username");
        alipay_account = jso.getString("alipay_account");
        alipay_confirm_account = jso.getString("alipay_confirm_account");
        alipay_user_mobile = jso.getString("alipay_user_mobile");
        // front and back are optional. When a key is absent, the field keeps what it held before:
        // null on a fresh object, or the old value on a reused one.
        if (jso.has("front")) {
            front = jso.getString("front");
        }

        if (jso.has("back")) {
            back = jso.getString("back");
        }


    }
}
