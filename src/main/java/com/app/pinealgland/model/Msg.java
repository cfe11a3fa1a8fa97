/*
 * Keeps a local ActiveAndroid table of conversation rows, one per pair of the signed-in account's
 * uid (column uid) and the other party's uid (column toUid). Most lookups read the owner uid from
 * the Account singleton, so they see only the rows of whoever is signed in at the time of the
 * call. isShow holds "1" or "0" and decides whether getMsgsFromUid returns the row; hiding keeps
 * the row rather than deleting it.
 */
package com.app.pinealgland.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.entity.MsgEntity;

import java.util.List;

@Table(name = "Msgs_")
public class Msg extends Model {
    @Column(name = "sid")
    public String sid;
    @Column(name = "status")
    public String status;
    @Column(name = "tag")
    public String tag;
    @Column(name = "toUid")
    public String toUid;
    @Column(name = "uid")
    public String uid;
    @Column(name = "userInfo")
    public User userInfo;
    @Column(name = "isShow")
    public String isShow;
    @Column(name = "userType")
    public String userType;
    @Column(name = "msgNum")
    public int msgNum;

    public static String SPECIAL_WORD_INVITE_CALL = "邀请你通话...";
    public static String SPECIAL_VIDEO_INVITE_CALL = "邀请你视频通话...";

    public static List<Msg> getAll(){
        List<Msg> all = new Select().from(Msg.class).execute();
        return all;
    }

    public static List<Msg> getMsgsFromUid(String uid){
        if(uid!=null){
            // Here uid is matched as the owner uid directly, not taken from Account, and only
            // visible rows come back; a null uid returns null instead of a list.
            List<Msg> msgs = new Select().from(Msg.class).where("uid=? and isShow=?",uid,"1").execute();
            return msgs;
        }
        return null;
    }

    public static boolean isEmpty(){
        // executeSingle fetches at most one row, so the random ordering does not change the
        // answer: true means the signed-in account has no rows at all, visible or hidden.
        Msg first = new Select().from(Msg.class).where("uid=?",Account.getInstance().getUid()).orderBy("RANDOM()").executeSingle();
        return first == null;
    }

    public static Msg getMsgFromUid(String uid){
        // The argument is matched against toUid; the owner side is always the signed-in account.
        Msg msg = new Select().from(Msg.class).where("uid =? and toUid =?",Account.getInstance().getUid(),uid).executeSingle();
        return msg;
    }

    public static void hideMsgsFromUid(String uid){
        Msg msg = new Select().from(Msg.class).where("uid =? and toUid =?",Account.getInstance().getUid(),uid).executeSingle();
        if(msg!=null){
            // Hiding here also clears the unread count, unlike delArray and updateMsgIsShow, which
            // change isShow only.
            msg.isShow = "0";
            msg.msgNum=0;
            msg.save();
        }
    }

    public static void delMsg(String uid){
        if(uid!=null){
            new Delete().from(Msg.class).where("uid =? and toUid =?",Account.getInstance().getUid(),uid).executeSingle();
        }
    }

    public static void delArray(List<MsgEntity> data) {
        for(int i=0;i<data.size();i++){
            // Each entity's user uid is used as the toUid to hide; entities with no stored row are
            // skipped.
            Msg msg = new Select().from(Msg.class).where("uid =? and toUid =?",Account.getInstance().getUid(),data.get(i).getUserInfo().getUid()).executeSingle();
            if(msg!=null){
                msg.isShow = "0";
                msg.save();
            }
        }
    }

    public static void  updateMsgIsShow(String toUid,String isShow){
        Msg msg = new Select().from(Msg.class).where("uid = ? and toUid = ?",Account.getInstance().getUid(),toUid).executeSingle();
        if(msg!=null){
            msg.isShow = isShow;
            msg.save();
        }
    }

    public static String getMsgIsShow(String toUid){
        Msg msg = new Select().from(Msg.class).where("uid = ? and toUid = ?",Account.getInstance().getUid(),toUid).executeSingle();
        if(msg!=null){
            return msg.isShow;
        }
        // A missing row reads as hidden, the same as a stored "0".
        return "0";
    }


    public static MsgEntity getMsg2MsgEntity(String toUid) {

        // With no matching row the caller gets an empty MsgEntity rather than null. Only name,
        // type, uid, sid and user type are copied; the picture is a fresh empty Entity.Pic.
        Msg msg = new Select().from(Msg.class).where("uid =? and toUid =?",Account.getInstance().getUid(),toUid).executeSingle();
        MsgEntity msgEntity = new MsgEntity();
        if(msg!=null){
            MsgEntity.UserInfo userInfo = new MsgEntity.UserInfo();
            Entity.Pic pic = new Entity.Pic();
            userInfo.setName(msg.userInfo.username);
            userInfo.setPic(pic);
            userInfo.setType(msg.userInfo.type);
            userInfo.setUid(msg.userInfo.uid);

            msgEntity.setSid(msg.sid);
            msgEntity.setUserInfo(userInfo);
            msgEntity.setUserType(msg.userType);
        }
        return msgEntity;
    }

    public static boolean isExistByUid(String uid){
        // With no signed-in uid this answers false without querying.
        if(!TextUtils.isEmpty(Account.getInstance().getUid())){
            Msg msg = new Select().from(Msg.class).where("uid =? and toUid =?",Account.getInstance().getUid(),uid).executeSingle();
            return msg!=null;
        }
        return false;
    }

    /**
     * Creates new rows on every call and does not look for an existing row for the same pair;
     * isExistByUid can check that first.
     */
    public static void insert(MsgEntity msgEntity) {
        Msg msg = new Msg();
        msg.sid = msgEntity.getSid();
        msg.status = msgEntity.getStatus();
        msg.tag = msgEntity.getTag();

        User user = new User();
        user.uid = msgEntity.getUserInfo().getUid();
        user.type = msgEntity.getUserInfo().getType();
        user.username = msgEntity.getUserInfo().getName();
        user.isV = msgEntity.getUserInfo().getIsV();
        // Saved first so it has a database id when msg is saved, because the reference is stored
        // by that id.
        user.save();

        msg.userInfo =user;
        msg.userType = msgEntity.getUserType();
        msg.uid = Account.getInstance().getUid();
        msg.toUid = msgEntity.getUserInfo().getUid();
        // New rows start visible, and msgNum keeps its default of 0.
        msg.isShow = "1";
        msg.save();
    }
}
