package com.app.pinealgland.data.entity;

/**
 * One visitor in the data list of userZone/visitor.
 */
public class MessageMyVisitor {

    private String uid;
    private String username;
    private String time;
    private UserPicBean userPic;
    /** Whether the zone owner follows this visitor; flipped locally after a follow change. */
    private boolean isFocus;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public UserPicBean getUserPic() {
        return userPic;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    public static class UserPicBean {

        private String big;

        public String getBig() {
            return big;
        }
    }
}
