/*
 * Stores user profiles in a local ActiveAndroid table keyed by the uid column and keeps them in
 * step with three sources: raw values, the signed-in Account, and a MsgEntity. makeUserToMsgEntity
 * builds a message entity from a stored row and, when none exists, starts updateUserByPost, which
 * fetches the user from the server and stores it through Msg.insert. getUserPic builds an avatar
 * path from a uid and a size type.
 */
package com.app.pinealgland.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.entity.MsgEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "UsersTest")
public class User extends Model {
    @Column(name = "uid")
    public String uid;
    @Column(name = "subuid")
    public String subuid;
    @Column(name = "username")
    public String username;
    @Column(name = "age")
    public String age;
    @Column(name = "xingzuo")
    public String xingzuo;
    @Column(name = "mobile")
    public String mobile;
    /**
     * These "0" defaults hold only for rows built here and left unset; the Account overloads
     * overwrite them with whatever the Account returns.
     */
    @Column(name = "fansTotal")
    public String fansTotal = "0";
    @Column(name = "focuTotal")
    public String focuTotal = "0";
    @Column(name = "sex")
    public String sex;
    @Column(name = "money")
    public String money;
    @Column(name = "isV")
    public String isV;
    @Column(name = "birthday")
    public String birthday;
    @Column(name = "type")
    public String type;
    @Column(name = "status")
    public String status;

    @Column(name = "postTotal")
    public String postTotal;
    @Column(name = "giftTotal")
    public String giftTotal;

    @Column(name = "visitorNum")
    public String visitorNum = "0";

    public static List<User> getAll() {
        List<User> all = new Select().from(User.class).execute();
        return all;
    }

    public static User getUserFromUid(String uid) {
        User user;
        // A null uid returns null without querying.
        if (uid != null) {
            user = new Select().from(User.class).where("uid=?", uid).executeSingle();
        } else {
            user = null;
        }
        return user;
    }

    public static boolean userIsExist(String uid) {
        User user = new Select().from(User.class).where("uid =?", uid).executeSingle();
        return user != null;
    }

    /**
     * Adds a new row on each call without checking userIsExist, so two calls store two rows for
     * one uid; sid is not stored.
     */
    public static void insertUser(String uid, String name, String type, String isV, String sid) {
        User temp = new User();

        temp.uid = uid;
        temp.username = name;
        temp.type = type;
        temp.isV = isV;
        temp.save();

    }

    public static void updateUser(String uid, String name, String type, String isV, String sid) {
        // Only the first row with this uid is updated; when none exists nothing is written, so a
        // caller that needs the row must insert it.
        User temp = new Select().from(User.class).where("uid = ?", uid).executeSingle();
        if (temp != null) {
            temp.username = name;
            temp.type = type;
            temp.isV = isV;
            temp.save();
        }
    }

    public static void insertUser(Account account) {
        User user = new User();
        user.uid = account.getUid();
        user.username = account.getUsername();
        user.xingzuo = account.getXingzuo();
        user.isV = account.getIsV();
        user.age = account.getAge();
        user.birthday = account.getBirthday();
        user.fansTotal = account.getFansTotal();
        user.focuTotal = account.getFocuTotal();
        user.mobile = account.getMobile();
        user.money = account.getMoney();
        user.sex = account.getSex();
        user.status = account.getStatus();
        user.subuid = account.getSubuid();
        user.type = account.getType();
        user.visitorNum = account.getVisitorNum();
        user.save();
    }

    public static void updateUser(Account account) {
        // Goes through getUserFromUid, so a null account uid means no update.
        User user = getUserFromUid(account.getUid());
        if (user != null) {
            user.username = account.getUsername();
            user.xingzuo = account.getXingzuo();
            user.isV = account.getIsV();
            user.age = account.getAge();
            user.birthday = account.getBirthday();
            user.fansTotal = account.getFansTotal();
            user.focuTotal = account.getFocuTotal();
            user.mobile = account.getMobile();
            user.money = account.getMoney();
            user.sex = account.getSex();
            user.status = account.getStatus();
            user.subuid = account.getSubuid();
            user.type = account.getType();
            user.visitorNum = account.getVisitorNum();
            user.save();
        }
    }

    public static void insertUser(MsgEntity entity) {
        // The entity's userType, not a field of its userInfo, is passed on as the user type.
        insertUser(entity.getUserInfo().getUid(), entity.getUserInfo().getName(), entity.getUserType(), entity.getUserInfo().getIsV(), entity.getSid());
    }

    public static void updateUser(MsgEntity entity) {
        updateUser(entity.getUserInfo().getUid(), entity.getUserInfo().getName(), entity.getUserType(), entity.getUserInfo().getIsV(), entity.getSid());
    }

    public static void insertUser(UserEntity userEntity) {

    }

    public static void updateUser(UserEntity userEntity) {

    }

    public static MsgEntity makeUserToMsgEntity(User user, String uid) {
        MsgEntity msgEntity = new MsgEntity();

        MsgEntity.UserInfo userInfo = new MsgEntity.UserInfo();
        userInfo.setUid(uid);
        // userType starts empty and is replaced only when a stored user is found.
        msgEntity.setUserType("");
        if (user == null) {
            msgEntity.setUserInfo(userInfo);
            // Returns at once with only the uid filled; the fetch runs asynchronously, and once it
            // stores the user a later lookup by uid can find the row.
            User.updateUserByPost(uid);
        } else {
            userInfo.setIsV(user.isV);
            userInfo.setUid(user.uid);
            userInfo.setType(user.type);
            userInfo.setName(user.username);
            // The picture is a new empty Entity.Pic; no stored picture is looked up.
            Entity.Pic pic = new Entity.Pic();
            userInfo.setPic(pic);
            msgEntity.setUserInfo(userInfo);
            msgEntity.setUserType(user.type);
        }
        return msgEntity;
    }

    public static void copyInfoToMsg(String uid) {
        getUserFromUid(uid);
    }

    public static String getUserPic(String uid, String type) {
        if (uid != null && type != null) {
            // uid must be a decimal number that fits in a long, or parseLong throws
            // NumberFormatException. The folder is uid modulo 255: uid "1000" gives 1000 % 255 =
            // 235, so the path ends in 235/1000/ followed by type.
            long uidNumber = Long.parseLong(uid);
            return "http://avatar.backend.example/user/" + uidNumber % 255 + "/" + uid + "/" + type;
        }
        return null;

    }

    public static void updateUserByPost(String uid) {
        Map<String, String> data = new HashMap<>();
        // Sends the signed-in uid, and the user being looked up as serve_uid.
        data.put("uid", Account.getInstance().getUid());
        data.put("serve_uid", uid);

        RequestParams params = HttpClient.getRequestParams(data);
        HttpClient.postAsync("https://www.backend.example/app/service/getService", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject dataJson = response.getJSONObject("data");
                    JSONObject jsa = dataJson.getJSONObject("list");
                    MsgEntity msgEntity = new MsgEntity();
                    // data.list is parsed into a MsgEntity and stored with Msg.insert, which saves
                    // both a User row and a visible Msg row for the signed-in account. A missing
                    // key only prints the stack trace, and nothing is stored.
                    msgEntity.parse(jsa);
                    Msg.insert(msgEntity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String statusCode, String msg) {

            }
        });
    }
}
