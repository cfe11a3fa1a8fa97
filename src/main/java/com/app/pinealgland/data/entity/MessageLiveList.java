/*
 * Holds one page of live and announced entries as a list of ListBean rows. The rows have no
 * setters or constructors, so their fields can only be filled reflectively by name from the reply,
 * and they are read through getters. Every field is a String, so numeric values such as startTime,
 * price or popularity must be parsed by whoever reads them. Any key missing from the reply leaves
 * its field null.
 */
package com.app.pinealgland.data.entity;

import java.util.List;

/**
 * data of live/foreshowV16 and live/foreshow: one page of lives and announced lives.
 */
public class MessageLiveList {

    /**
     * Stays null when the reply carries no list, so callers check for null before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * All values are strings; startTime is in epoch seconds.
     */
    public static class ListBean {

        private String id;
        private String uid;
        private String username;
        private String title;
        private String topic;
        private String type;
        private String status;
        private String subType;
        /**
         * This is text in epoch seconds. Multiply by 1000 to get a Java millisecond time, for
         * example "1000" becomes 1000000 ms.
         */
        private String startTime;
        private String pic;
        private String popularity;
        /**
         * The price is kept as text, so it must be parsed before any arithmetic.
         */
        private String price;
        private String groupId;
        private String foreCapture;
        private String foreUrl;
        private String foreDuration;
        private String hdlUrl;
        private String capture;
        private String description;
        private String aipaiUrl;
        private String recordedTime;
        private String subAddress;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getTitle() {
            return title;
        }

        public String getTopic() {
            return topic;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getSubType() {
            return subType;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getPic() {
            return pic;
        }

        public String getPopularity() {
            return popularity;
        }

        public String getPrice() {
            return price;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getForeCapture() {
            return foreCapture;
        }

        public String getForeUrl() {
            return foreUrl;
        }

        public String getForeDuration() {
            return foreDuration;
        }

        public String getHdlUrl() {
            return hdlUrl;
        }

        public String getCapture() {
            return capture;
        }

        public String getDescription() {
            return description;
        }

        public String getAipaiUrl() {
            return aipaiUrl;
        }

        public String getRecordedTime() {
            return recordedTime;
        }

        public String getSubAddress() {
            return subAddress;
        }
    }
}
