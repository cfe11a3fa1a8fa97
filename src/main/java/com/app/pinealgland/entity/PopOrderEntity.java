package com.app.pinealgland.entity;

import java.util.List;

import com.google.gson.Gson;

/**
 * A page of the user's popularity-ad orders, read with Gson.
 */
public class PopOrderEntity {

    private List<ListEntity> list;

    /**
     * Gson maps JSON keys straight onto the field names. A missing key leaves its field null, and
     * malformed JSON makes Gson throw.
     */
    public static PopOrderEntity objectFromData(String str) {

        return new Gson().fromJson(str, PopOrderEntity.class);
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /**
         * The ad id.
         */
        private String id;

        public String getId() {
            return id;
        }
    }
}
