package com.app.pinealgland.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * Ad slots on sale, grouped by topic. Gson style: fields are named after the JSON keys.
 */
public class ADSaleInfoEntity {

    private List<TopicEntity> topic;

    /**
     * Gson maps JSON keys straight onto the field names; malformed JSON makes Gson throw.
     */
    public static ADSaleInfoEntity objectFromData(String str) {
        return new Gson().fromJson(str, ADSaleInfoEntity.class);
    }

    public List<TopicEntity> getTopic() {
        return topic;
    }

    public static class TopicEntity {

        /**
         * Also the id of the topic's radio button on the buy screen.
         */
        private int id;
        private String title;
        private List<ShowEntity> show;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<ShowEntity> getShow() {
            return show;
        }

        /**
         * One sale date of a topic's ad slot.
         */
        public static class ShowEntity {
            private String date;
            private String price;
            /**
             * Slots still free on this date; 0 or less means sold out.
             */
            private int remain;
            private String adTId;
            private String adId;

            public String getDate() {
                return date;
            }

            public String getPrice() {
                return price;
            }

            public int getRemain() {
                return remain;
            }

            public String getAdTId() {
                return adTId;
            }

            public String getAdId() {
                return adId;
            }
        }
    }
}
