/*
 * Holds one page of a user's followers. Each ListBean carries a follower's uid and name and an
 * IconBean that exposes only the small picture. There are getters only, and the fields are filled
 * by name from the reply.
 */
package com.app.pinealgland.data.entity;

import java.util.List;

/**
 * data of follow/myFan: the users following the given uid.
 */
public class MessageMyFans {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String uid;
        private String username;
        private IconBean icon;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public IconBean getIcon() {
            return icon;
        }

        public static class IconBean {

            private String small;

            public String getSmall() {
                return small;
            }
        }
    }
}
