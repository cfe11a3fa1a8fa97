/*
 * Caches topics in a local ActiveAndroid table, with lookups by the server id _id and by
 * topicType, and bulk removal of one topicType's rows by their isHot value. The author is kept
 * both as a reference to a saved User row and as copied fields such as ownName, sex and isV.
 */
package com.app.pinealgland.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Topics")
public class Topic extends Model {
    @Column(name = "_id")
    public String _id;
    @Column(name = "type")
    public int type;
    @Column(name = "uid")
    public String uid;
    @Column(name = "strCommentId")
    public String strCommentId;
    @Column(name = "icon")
    public String icon;
    @Column(name = "thumbIcon")
    public String thumbIcon;
    @Column(name = "title")
    public String title;
    @Column(name = "content")
    public String content;
    @Column(name = "describe")
    public String describe;
    @Column(name = "isShowAuthIcon")
    public int isShowAuthIcon;
    @Column(name = "isHot")
    public String isHot;
    @Column(name = "ownUid")
    public String ownUid;
    /**
     * Stored as the id of a User row, so that User must be saved before the Topic is saved.
     */
    @Column(name = "ownUserInfo")
    public User ownUserInfo;
    @Column(name = "sex")
    public int sex;
    @Column(name = "ownName")
    public String ownName;
    @Column(name = "hasPraise")
    public int hasPraise;
    @Column(name = "praiseNum")
    public int praiseNum;
    @Column(name = "commentNum")
    public int commentNum;
    @Column(name = "userType")
    public int userType;
    @Column(name = "isV")
    public String isV;
    @Column(name = "topicType")
    public String topicType;

    public static List<Topic> getTopics() {
        List<Topic> all = new Select().from(Topic.class).execute();
        return all;
    }

    public static boolean isContainById(String id) {
        // Only checks existence; executeSingle stops at the first match, so duplicate ids still
        // answer true.
        Topic topic = new Select().from(Topic.class).where("_id = ?", id).executeSingle();
        return topic != null;
    }

    public static boolean isContainByTopicType(String topicType) {
        Topic topic = new Select().from(Topic.class).where("topicType = ?", topicType).executeSingle();
        return topic != null;
    }

    public static List<Topic> getTopicByToicType(String topicType) {
        List<Topic> all = new Select().from(Topic.class).where("topicType = ?", topicType).execute();
        return all;
    }

    public static void removeTopicByTopicType(String topicType, String isHot) {
        // Deletes every row where both topicType and isHot match; rows of that type with a
        // different isHot value stay.
        new Delete().from(Topic.class).where("topicType = ? and isHot = ?", topicType, isHot).execute();
    }

}
