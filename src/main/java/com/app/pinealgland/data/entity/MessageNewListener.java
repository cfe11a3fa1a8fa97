/*
 * Holds one page of listener cards. Their fields are filled by name from the reply, with two
 * transient fields added for list UI state. Most values stay raw strings. isFmale, isOnline and
 * isOffline turn the sex, online and offline strings into booleans by calling equals on the
 * constant, which tolerates null. As a result, a missing key reads as female, not online and not
 * offline.
 */
package com.app.pinealgland.data.entity;

import java.util.List;

/**
 * data of newUser/userListV13: one page of listeners. Promoted cards come in the same list with
 * an adId above 0.
 */
public class MessageNewListener {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String uid;
        private String username;
        private String type;
        private String isV;
        private String sex;
        private String age;
        private String tag;
        private String label;
        private String labelColor;
        /**
         * labelCount is the only int field, so a missing key leaves it at 0 rather than null.
         */
        private int labelCount;
        private String remark;
        private String rank;
        private String callTime;
        private String miniCharge;
        private String introduce;
        /**
         * Kept as text, so comparing it with 0 needs a parse first. A missing key leaves it null.
         */
        private String adId;
        /** "1" when the listener is online. */
        private String online;
        /** "1" when the listener takes offline (voice) orders. */
        private String offline;
        private PicBean pic;
        private UserIntroVoiceBean userIntroVoice;

        /** Local list state, not part of the reply. */
        private transient boolean animation;
        /**
         * Being transient, this field is skipped by serializers that honour the modifier, as Gson
         * does by default, so every freshly parsed row starts as false. It changes only through
         * setOpen.
         */
        private transient boolean open;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getType() {
            return type;
        }

        public String getIsV() {
            return isV;
        }

        public String getSex() {
            return sex;
        }

        /**
         * Same rule as entity.ListenerEntity: any sex other than "0" counts as female.
         */
        public boolean isFmale() {
            // Calling equals on the literal makes a null sex safe. "0" gives false, "1" gives
            // true, and null gives true, so a missing sex shows as female.
            return !"0".equals(sex);
        }

        public String getAge() {
            return age;
        }

        public String getTag() {
            return tag;
        }

        public String getLabel() {
            return label;
        }

        public String getLabelColor() {
            return labelColor;
        }

        public int getLabelCount() {
            return labelCount;
        }

        public String getRemark() {
            return remark;
        }

        public String getRank() {
            return rank;
        }

        public String getCallTime() {
            return callTime;
        }

        public String getMiniCharge() {
            return miniCharge;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getAdId() {
            return adId;
        }

        public boolean isOnline() {
            // Only the exact text "1" counts. "0", null and any other value give false, and
            // isOffline below follows the same rule.
            return "1".equals(online);
        }

        public boolean isOffline() {
            return "1".equals(offline);
        }

        public PicBean getPic() {
            return pic;
        }

        public UserIntroVoiceBean getUserIntroVoice() {
            return userIntroVoice;
        }

        public boolean isAnimation() {
            return animation;
        }

        public void setAnimation(boolean animation) {
            this.animation = animation;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public static class PicBean {

            private String big;

            public String getBig() {
                return big;
            }
        }

        public static class UserIntroVoiceBean {

            private String voiceIntro;
            private String total;

            public String getVoiceIntro() {
                return voiceIntro;
            }

            public String getTotal() {
                return total;
            }
        }
    }
}
