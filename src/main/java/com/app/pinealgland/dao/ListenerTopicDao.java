/*
 * Inserts or updates one ListenerTopic keyed by its topic id, using the model's own query and save
 * calls.
 */
package com.app.pinealgland.dao;

import com.app.pinealgland.model.ListenerTopic;

public class ListenerTopicDao extends BaseDao {
    public void savaSql(String topic_id, String topic_text, String topic_up,boolean canMove) {
        ListenerTopic listenerTopic = ListenerTopic.query(topic_id);
        if (listenerTopic == null) {
            listenerTopic = new ListenerTopic();
            listenerTopic.topics_id = topic_id;
            listenerTopic.topics_text = topic_text;
            listenerTopic.topics_up = topic_up;
            listenerTopic.canMove = canMove;
            listenerTopic.save();
        } else {
            listenerTopic.topics_id = topic_id;
            listenerTopic.topics_text = topic_text;
            listenerTopic.save();
        }
    }
}
