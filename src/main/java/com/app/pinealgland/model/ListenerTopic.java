/*
 * An ActiveAndroid table of listener topics, each found by topics_id and grouped by its topics_up
 * value, with a canMove flag. update acts as an upsert keyed on topics_id alone and falls back to
 * insert. The getters list all rows or one group.
 */
package com.app.pinealgland.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ListenerTopics")
public class ListenerTopic extends Model {

    @Column(name = "type")
    public String type;

    @Column(name = "topics_id")
    public String topics_id;

    @Column(name = "topics_up")
    public String topics_up;

    @Column(name = "topics_text")
    public String topics_text;

    @Column(name = "canMove")
    public boolean canMove;

    /**
     * Despite the parameter name, the filter is on the topics_up column, not on type.
     */
    public static List<ListenerTopic> getAllData(String type) {

        return new Select().from(ListenerTopic.class).where("topics_up = ?", type).execute();
    }

    public static List<ListenerTopic> getAllData() {

        return new Select().from(ListenerTopic.class).execute();
    }

    /**
     * Both the id and the group must match a row, since the result is deleted without a null
     * check.
     */
    public static void removew(String topics_id, String topics_up) {
        ListenerTopic listenerTopic = new Select().from(ListenerTopic.class).where("topics_id = ? and topics_up = ?", topics_id, topics_up).executeSingle();
        listenerTopic.delete();
    }

    public static void update(String topics_id, String topics_up, boolean canMove) {

        // A null or empty id is ignored. Otherwise an existing row keeps its id and takes the new
        // group and flag, so a topic can move between groups.
        if(TextUtils.isEmpty(topics_id))return;
        ListenerTopic listenerTopic = new Select().from(ListenerTopic.class).where("topics_id = ?", topics_id).executeSingle();
        if (listenerTopic != null) {

            listenerTopic.topics_up = topics_up;
            listenerTopic.canMove = canMove;
            listenerTopic.save();
        }else{
            insert(topics_id,topics_up,canMove);
        }
    }

    public static void insert(String topics_id, String topics_up, boolean canMove){

        // Rows created here leave type and topics_text null.
        ListenerTopic listenerTopic = new ListenerTopic();

        listenerTopic.topics_up = topics_up;
        listenerTopic.topics_id = topics_id;
        listenerTopic.canMove = canMove;

        listenerTopic.save();
    }

    /**
     * 按 topics_id 查询话题
     *
     * @param topicsId topics_id
     * @return 查到的话题，没有则为 null
     */
    public static ListenerTopic query(String topicsId) {
        ListenerTopic topic = new Select().from(ListenerTopic.class).where("topics_id=?", topicsId).executeSingle();
        return topic;
    }
}
