/*
 * Reads a certification notice out of a chat message's "info" JSON attribute and applies it to the
 * signed-in account. Call parse first, which returns this so the two calls can chain. Then
 * UpdateLocalData writes the type, name and listener extras into the Account singleton and its
 * user, and saves the user.
 */
package com.app.pinealgland.model;

import android.text.TextUtils;

import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;

/**
 * 听众获取认证通知
 */
public class ListenerVerityModel {
    private EMMessage mMessage;

    private String mType;
    private String mExpertName;
    private String mIsApply;
    private String mIsV;

    public ListenerVerityModel(EMMessage message){
        mMessage = message;
    }

    public String getType() {
        return mType;
    }

    public String getExpertName() {
        return mExpertName;
    }

    public String getIsApply() {
        return mIsApply;
    }

    public String getIsV() {
        return mIsV;
    }

    public ListenerVerityModel parse(){
        // Each key is optional and stays null when absent. If the info attribute is missing or any
        // read throws, the remaining keys are skipped and the exception is only printed.
        try {
            if (mMessage.getJSONObjectAttribute("info").has("type")) {
                mType = mMessage.getJSONObjectAttribute("info").getString("type");
            }
            if (mMessage.getJSONObjectAttribute("info").has("expertName")) {
                mExpertName = mMessage.getJSONObjectAttribute("info").getString("expertName");
            }
            if (mMessage.getJSONObjectAttribute("info").has("isApply")) {
                mIsApply = mMessage.getJSONObjectAttribute("info").getString("isApply");
            }
            if (mMessage.getJSONObjectAttribute("info").has("isV")) {
                mIsV = mMessage.getJSONObjectAttribute("info").getString("isV");
            }
        }catch (EaseMobException | JSONException e){
            e.printStackTrace();
        }

        return this;
    }

    //更新用户数据
    public void UpdateLocalData(){
        // The type is written even when parse left it null.
        Account.getInstance().setType(mType);
        Account.getInstance().getUser().type = mType;

        // The literal string "null" is treated like an empty name and keeps the current one.
        if (!TextUtils.isEmpty(mExpertName) && !"null".equals(mExpertName)){
            Account.getInstance().getUser().username = mExpertName;
            Account.getInstance().setUsername(mExpertName);
        }

        if ("1".equals(mType)){//1 听手
            Entity.Extends extends_t = Account.getInstance().getmExtends();
            // The extends object is created first so that setIsApply below has a target.
            if (extends_t==null){
                extends_t = new Entity.Extends();
                Account.getInstance().setmExtends(extends_t);
            }
            // A null isApply becomes "0", and a null or empty isV also becomes "0".
            Account.getInstance().getmExtends().setIsApply(mIsApply==null?"0":mIsApply);
            Account.getInstance().setIsV(TextUtils.isEmpty(mIsV)?"0":mIsV);
            UserViewHelper.setIsReFlashMyHead(true);
        }else if ("0".equals(mType)){//0普通用户
            // Type "0" clears the extras, and any type other than "0" or "1" leaves them
            // untouched.
            Account.getInstance().setmExtends(null);
        }

        Account.getInstance().getUser().save();
    }

}
