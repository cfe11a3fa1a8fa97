package com.app.pinealgland.data.entity;

/**
 * A system message of the IM conversation "10000", flattened for the system message list: the
 * text body, the send time and id, and the "info" attribute parsed into ExtBean.InfoBean.
 */
public class MessageIMExtend {

    /** systemType of a message that came without an info attribute. */
    public static final String SYSTEM_TYPE_NONE = "-1";

    private String body;
    private long msgTime;
    private String msgID;
    private ExtBean ext;

    /** Local list state: whether the voice icon of this row animates. */
    private transient boolean animation;

    /**
     * An empty message whose ext.info is already set (systemType "-1"), so that a message without
     * an info attribute still has one to read.
     */
    public static MessageIMExtend getTemplate() {
        MessageIMExtend message = new MessageIMExtend();
        ExtBean ext = new ExtBean();
        ExtBean.InfoBean info = new ExtBean.InfoBean();
        info.systemType = SYSTEM_TYPE_NONE;
        ext.setInfo(info);
        message.ext = ext;
        return message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Epoch milliseconds.
     */
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public ExtBean getExt() {
        return ext;
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public static class ExtBean {

        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        /**
         * Filled by Gson from the message's "info" JSON, so the field names are its keys.
         */
        public static class InfoBean {

            private String id;
            private String title;
            private String systemType;
            private String toUid;
            private String toId;
            private String url;
            private String website;
            private String timeStamp;
            private String fileduration;
            /** Sex of the voice card's speaker; "0" is male. */
            private String sex;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getSystemType() {
                return systemType;
            }

            public String getToUid() {
                return toUid;
            }

            public String getToId() {
                return toId;
            }

            public String getUrl() {
                return url;
            }

            public String getWebsite() {
                return website;
            }

            public String getTimeStamp() {
                return timeStamp;
            }

            public String getFileduration() {
                return fileduration;
            }

            /**
             * Same rule as the listener list: any sex other than "0" counts as female.
             */
            public boolean isFMale() {
                return !"0".equals(sex);
            }
        }
    }
}
