/*
 * Splits an underscore-joined topic string into a list of its parts.
 */
package com.app.pinealgland.dao;

import java.util.ArrayList;

public class TopicListDao {

    public static ArrayList<String> topicList2TopArrayList(String topics) {
        ArrayList<String> arrayList = null;
        // For example "a_b" gives [a, b]; an input made only of underscores splits to an empty
        // array, and the method then returns null.
        String[] strings = topics.split("_");
        if (strings.length > 0) {
            arrayList = new ArrayList<>();
            for (String temp : strings) {
                arrayList.add(temp);
            }
        }
        return arrayList;
    }
}
