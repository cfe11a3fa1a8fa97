/*
 * Holds three nested value types that mirror JSON objects from a server: a voice account record, a
 * user's extended profile and a set of image links, all stored as strings. Each type is filled by
 * its parse method, either called directly or through its JSONObject constructor, which prints and
 * swallows a JSONException instead of throwing it. Each also implements Parcelable, writing its
 * fields as strings in a fixed order that its private Parcel constructor reads back, and
 * Serializable for Java serialization. The outer class has no state of its own and only groups the
 * nested types; FanEntity and FocusEntity reuse Pic.
 */
package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields or methods. The nested classes are static, so they can be created without an
 * Entity instance, and serializing one of them never serializes an Entity.
 */
public class Entity implements Serializable {

    /**
     * Fixed so that serialized data stays readable as long as the fields stay compatible; changing
     * it makes earlier serialized objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * Holds six string fields for a sub-account and its VoIP login. Unlike Extends and Pic, its
	 * parse requires every key, so incomplete input stops parsing instead of silently skipping
	 * fields.
	 */
	public static class UserCpp implements Parcelable, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * 创建日期
		 */
		private String dateCreated;
		/* 子账户Sid */
		private String subAccountSid;
		/* 子账户token */
		private String subToken;
		/* 客户端的UID值 */
		private String uid;
		/* 分配给客户端的VoIP号码 */
		private String voipAccount;
		/* VoIP密码 */
		private String voipPwd;
		

		/**
		 * Leaves all six fields null until the setters or parse fill them.
		 */
		public UserCpp() {
			
		}

		/**
		 * Parse errors are printed and dropped, so the object may be only partly filled: fields
		 * assigned before the failing key keep their values and the rest stay null. For example, a
		 * JSON object without "uid" sets dateCreated, subAccountSid and subToken, and leaves uid,
		 * voipAccount and voipPwd null. A caller can tell this apart from a full parse only by
		 * checking for nulls.
		 */
		public UserCpp(JSONObject jso) {
			try {
				parse(jso);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}

		/**
		 * Reads six strings in the order writeToParcel writes them, dateCreated first and voipPwd
		 * last; the two must change together or values land in the wrong fields. The constructor
		 * is private, so only CREATOR builds instances from a parcel.
		 */
		private UserCpp(Parcel source) {
			dateCreated = source.readString();
			subAccountSid = source.readString();
			subToken = source.readString();
			uid = source.readString();
			voipAccount = source.readString();
			voipPwd = source.readString();
			
		}

		/**
		 * Every key is required: JSONObject.getString throws JSONException when a key is absent,
		 * which stops the method at that key. Assignments run in declaration order, so the first
		 * missing key decides how far parsing gets, and on a reused object the fields after that
		 * point keep their old values.
		 */
		public void parse(JSONObject jso) throws JSONException {
			dateCreated = jso.getString("dateCreated");
			subAccountSid = jso.getString("subAccountSid");
			subToken = jso.getString("subToken");
			uid = jso.getString("uid");
			voipAccount = jso.getString("voipAccount");
			voipPwd = jso.getString("voipPwd");
		}

		/**
		 * 获取用户id
		 * 
		 * @return {@link String}UId
		 */
		public String getUid() {
			return uid;
		}

		/**
		 * 设置用户id
		 * 
		 * @param uid
		 *            {@link String}UId
		 */
		public void setUid(String uid) {
			this.uid = uid;
		}

		/**
		 * 获取子账户Sid
		 * 
		 * @return
		 */
		public String getSubAccountSid() {
			return subAccountSid;
		}

		/**
		 * 设置子账户Sid
		 * 
		 * @param subAccountSid
		 */
		public void setSubAccountSid(String subAccountSid) {
			this.subAccountSid = subAccountSid;
		}

		/**
		 * 获取子账户token
		 * @return
		 */
		public String getSubToken() {
			return subToken;
		}

		/**
		 * 设置子账户token
		 * @param subToken
		 */
		public void setSubToken(String subToken) {
			this.subToken = subToken;
		}

		/**
		 * 获取VoIP号码
		 * @return
		 */
		public String getVoipAccount() {
			return voipAccount;
		}

		/**
		 * 设置VoIP号码
		 * @param voipAccount
		 */
		public void setVoipAccount(String voipAccount) {
			this.voipAccount = voipAccount;
		}

		/**
		 * 获取VoIP密码
		 * @return
		 */
		public String getVoipPwd() {
			return voipPwd;
		}

		/**
		 * 设置VoIP密码
		 * @param voipPwd
		 */
		public void setVoipPwd(String voipPwd) {
			this.voipPwd = voipPwd;
		}

		
		
		/**
		 * 获取创建时间
		 * @return
		 */
		public String getDateCreated() {
			return dateCreated;
		}

		/**
		 *设置创建时间
		 * @param dateCreated
		 */
		public void setDateCreated(String dateCreated) {
			this.dateCreated = dateCreated;
		}

		/**
		 * Returns 0 because the parcel holds only strings and no file descriptors.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the six fields in the same order the Parcel constructor reads them.
		 * Parcel.writeString accepts null, so unset fields round-trip as null.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(dateCreated);
			dest.writeString(subAccountSid);
			dest.writeString(subToken);
			dest.writeString(uid);
			dest.writeString(voipAccount);
			dest.writeString(voipPwd);
			
		}

		/**
		 * Android finds this field by the name CREATOR when it unparcels a UserCpp, so it must
		 * stay public static final under that name. newArray returns an array of the given length
		 * filled with nulls.
		 */
		public static final Creator<UserCpp> CREATOR = new Creator<UserCpp>() {
			public UserCpp createFromParcel(Parcel source) {
				return new UserCpp(source);
			}

			public UserCpp[] newArray(int size) {
				return new UserCpp[size];
			}
		};

	}

    /**
     * 保存用户 扩展信息
     */
    public static class Extends implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * All 30 fields are strings, including on/off switches such as is_call_on and
         * numeric-looking values such as prices; they are kept exactly as the server sends them
         * and are never converted here.
         */
        private String callFrom;
        private String callPrice;
        private String miniCharge;
        private String score;
        private String callTime;
        private String videoTime;
        private String comment;
        private String giftTotal;
        private String introduce;
        private String rank;
        private String rankNum;
        private String tag;
        private String textPrice;
        private String videoFrom;
        private String videoPrice;
        private String is_video_on;
        private String textTime;
        private String textHours;
        private String topic;
        private String uid;
        private String is_call_on;
        private String is_text_on;
        private String is_chat_on;
        private String is_taste_on;
        private String accRanChat;

        private String isApply;
        private String miniTextTime;
        private String create;
        private String textFrom;
        private String is_listener;
        public String getVideoFrom() {
            return videoFrom;
        }

        public String getVideoPrice() {
            return videoPrice;
        }

        public String getIs_video_on() {
            return is_video_on;
        }

        /**
         * Leaves all 30 fields null. Many fields, such as videoFrom, topic, rank and callPrice,
         * have only getters, so parse or a parcel is the only way to set them.
         */
        public Extends() {

        }

        /**
         * Prints and swallows a JSONException from parse. Because parse checks each key with has
         * before reading it, a missing key alone does not throw; if getString fails on a key that
         * is present, parsing stops there and fields read later in parse stay null.
         */
        public Extends(JSONObject jso) {
            try {
                parse(jso);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        /**
         * Reads 30 strings in the same order writeToParcel writes them, ending with is_listener and
         * then create. A field added to one side must go at the same position on the other.
         */
        private Extends(Parcel source) {
            callFrom = source.readString();
            callPrice = source.readString();
            miniCharge = source.readString();
            score = source.readString();
            callTime = source.readString();
            videoTime = source.readString();
            comment = source.readString();
            giftTotal = source.readString();
            introduce = source.readString();
            rank = source.readString();
            rankNum = source.readString();
            tag = source.readString();
            textPrice = source.readString();
            videoFrom = source.readString();
            videoPrice = source.readString();
            is_video_on = source.readString();
            textTime = source.readString();
            textHours = source.readString();
            topic = source.readString();
            uid = source.readString();
            is_call_on = source.readString();
            is_text_on = source.readString();
            is_chat_on = source.readString();
            is_taste_on = source.readString();
            accRanChat = source.readString();
            isApply = source.readString();
            miniTextTime = source.readString();
            textFrom = source.readString();
            is_listener = source.readString();
            create = source.readString();
        }

        public String getCreate() {
            return create;
        }

        public void setCreate(String create) {
            this.create = create;
        }

        /**
         *
         * 获得评分
         * @return
         */
        public String getScore() {
            return score;
        }

        /**
         * 设置评分
         * @param score
         */
        public void setScore(String score) {
            this.score = score;
        }

        /**
         * 获得最小提现值
         * @return
         */
        public String getMiniCharge() {
            return miniCharge;
        }

        /**
         * 设置最小提现值
         * @param miniCharge
         */
        public void setMiniCharge(String miniCharge) {
            this.miniCharge = miniCharge;
        }

        /**
         * 获得紧急解决问题随机价格
         * @return
         */
        public String getAccRanChat() {
            return accRanChat;
        }

        /**
         * 设置紧急解决问题随机价格
         * @param accRanChat
         */
        public void setAccRanChat(String accRanChat) {
            this.accRanChat = accRanChat;
        }

        /**
         * 获得打电话开关
         * @return
         */
        public String getIs_call_on() {
            return is_call_on;
        }

        /**
         * 设置打电话开关
         * @param is_call_on
         */
        public void setIs_call_on(String is_call_on) {
            this.is_call_on = is_call_on;
        }

        /**
         * 获得打文字开关
         * @return
         */
        public String getIs_text_on() {
            return is_text_on;
        }

        /**
         * 设置打文字开关
         * @param is_text_on
         */
        public void setIs_text_on(String is_text_on) {
            this.is_text_on = is_text_on;
        }

        /**
         * 获得私聊开关
         * @return
         */
        public String getIs_chat_on() {
            return is_chat_on;
        }

        /**
         * 获得紧急解决问题开关
         * @return
         */
        public String getIs_taste_on() {
            return is_taste_on;
        }

        /**
         * 获得是否为精英
         * @return
         */
        public String getIs_listener() {
            return is_listener;
        }

        /**
         * 设置是否为精英
         * @param is_listener
         */
        public void setIs_listener(String is_listener) {
            this.is_listener = is_listener;
        }

        /**
         * 设置私聊开关
         * @param is_chat_on
         */
        public void setIs_chat_on(String is_chat_on) {
            this.is_chat_on = is_chat_on;
        }

        /**
         * 设置紧急解决问题开关
         * @param is_taste_on
         */
        public void setIs_taste_on(String is_taste_on) {
            this.is_taste_on = is_taste_on;
        }

        /**
         * 获取礼物价值
         * @return
         */
        public String getGiftTotal() {
            return giftTotal;
        }

        /**
         * 设置礼物价值
         * @param giftTotal
         */
        public void setGiftTotal(String giftTotal) {
            this.giftTotal = giftTotal;
        }

        public String getIsApply() {
            return isApply;
        }

        public void setIsApply(String isApply) {
            this.isApply = isApply;
        }

        /**
         * 获取关联话题
         * @return
         */
        public String getTopic() {
            return topic;
        }

        /**
         * 获取uid
         * @return
         */
        public String getUid() {
            return uid;
        }

        /**
         * 获取付费等级
         * @return
         */
        public String getRank() {
            return rank;
        }

        /**
         * 获取文字价格
         * @return
         */
        public String getTextPrice() {
            return textPrice;
        }

        public String getMiniTextTime() {
            return miniTextTime;
        }

        public String getTextHours() {
            return textHours;
        }

        /**
         * 获取文字时长
         * @return
         */
        public String getTextTime() {
            return textTime;
        }

        /**
         * 获取等级排名
         * @return
         */
        public String getRankNum() {
            return rankNum;
        }

        /**
         * 获取通话等级
         * @return
         */
        public String getCallFrom() {
            return callFrom;
        }

        public String getTextFrom() {
            return textFrom;
        }

        /**
         * 获取通话时间
         * @return
         */
        public String getCallTime() {
            return callTime;
        }

        /**
         * 获取视频时间
         * @return
         */
        public String getVideoTime() {
            return videoTime;
        }

        /**
         * 获取标签类
         * @return
         */
        public String getTag() {
            return tag;
        }

        /**
         * 获取自我介绍
         * @return
         */
        public String getIntroduce() {
            return introduce;
        }

        public String getCallPrice() {
            return callPrice;
        }

        /**
         * 获取评论数量
         * @return
         */
        public String getComment() {
            return comment;
        }

        /**
         * Reads only the keys that are present, so an absent key leaves its field unchanged: null
         * on a new object, or the earlier value when parse is called again on the same object.
         * This lets a partial JSON object update just some fields. The read order here, starting
         * with create, topic and uid, differs from the parcel order; only the parcel order has to
         * match between writer and reader.
         */
        public void parse(JSONObject jso) throws JSONException {
            if(jso.has("create")){
                create = jso.getString("create");
            }
            if(jso.has("topic")){
                topic = jso.getString("topic");
            }
            if(jso.has("uid")){
                uid = jso.getString("uid");
            }
            if(jso.has("rank")){
                rank = jso.getString("rank");
            }
            if(jso.has("textPrice")){
                textPrice = jso.getString("textPrice");
            }
            if (jso.has("videoPrice")){
                videoPrice = jso.getString("videoPrice");
            }
            if (jso.has("videoFrom")){
                videoFrom = jso.getString("videoFrom");
            }
            if (jso.has("is_video_on")){
                is_video_on = jso.getString("is_video_on");
            }
            if(jso.has("textTime")){
                textTime = jso.getString("textTime");
            }
            if (jso.has("textHours")){
                textHours = jso.getString("textHours");
            }
            if(jso.has("rankNum")){
                rankNum = jso.getString("rankNum");
            }
            if(jso.has("callFrom")){
                callFrom = jso.getString("callFrom");
            }
            if(jso.has("callTime")){
                callTime = jso.getString("callTime");
            }
            if(jso.has("videoTime")){
                videoTime = jso.getString("videoTime");
            }
            if(jso.has("tag")){
                tag = jso.getString("tag");
            }
            if(jso.has("introduce")){
                introduce = jso.getString("introduce");
            }
            if(jso.has("callPrice")){
                callPrice = jso.getString("callPrice");
            }
            if(jso.has("miniCharge")){
                miniCharge = jso.getString("miniCharge");
            }
            if(jso.has("score")){
                score = jso.getString("score");
            }
            if(jso.has("comment")){
                comment = jso.getString("comment");
            }
            if(jso.has("giftTotal")){
                giftTotal = jso.getString("giftTotal");
            }
            if(jso.has("is_call_on")){
                is_call_on = jso.getString("is_call_on");
            }
            if(jso.has("is_text_on")){
                is_text_on = jso.getString("is_text_on");
            }
            if(jso.has("is_chat_on")){
                is_chat_on = jso.getString("is_chat_on");
            }
            if(jso.has("is_taste_on")){
                is_taste_on = jso.getString("is_taste_on");
            }
            if(jso.has("is_listener")){
                is_listener = jso.getString("is_listener");
            }
            if(jso.has("accRanChat")){
                accRanChat = jso.getString("accRanChat");
            }
            if(jso.has("isApply")){
                isApply = jso.getString("isApply");
            }
            if(jso.has("miniTextTime")){
                miniTextTime = jso.getString("miniTextTime");
            }
            if(jso.has("textFrom")){
                textFrom = jso.getString("textFrom");
            }

         }

        /**
         * Only strings are written and no file descriptors, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the Parcel constructor, 30 strings ending with create.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(callFrom);
            dest.writeString(callPrice);
            dest.writeString(miniCharge);
            dest.writeString(score);
            dest.writeString(callTime);
            dest.writeString(videoTime);
            dest.writeString(comment);
            dest.writeString(giftTotal);
            dest.writeString(introduce);
            dest.writeString(rank);
            dest.writeString(rankNum);
            dest.writeString(tag);
            dest.writeString(textPrice);
            dest.writeString(videoFrom);
            dest.writeString(videoPrice);
            dest.writeString(is_video_on);
            dest.writeString(textTime);
            dest.writeString(textHours);
            dest.writeString(topic);
            dest.writeString(uid);
            dest.writeString(is_call_on);
            dest.writeString(is_text_on);
            dest.writeString(is_chat_on);
            dest.writeString(is_taste_on);
            dest.writeString(accRanChat);
            dest.writeString(isApply);
            dest.writeString(miniTextTime);
            dest.writeString(textFrom);
            dest.writeString(is_listener);
            dest.writeString(create);
        }

        /**
         * Android looks this field up by name when it unparcels an Extends; createFromParcel
         * relies on the private constructor reading the same 30-string order that writeToParcel
         * writes.
         */
        public static final Creator<Extends> CREATOR = new Creator<Extends>() {
            public Extends createFromParcel(Parcel source) {
                return new Extends(source);
            }

            public Extends[] newArray(int size) {
                return new Extends[size];
            }
        };

    }

	/**
	 * Holds image link strings for one picture in several sizes. Every key is optional in parse,
	 * and FanEntity and FocusEntity embed this type as a user picture.
	 */
	public static class Pic implements Parcelable, Serializable {

		private static final long serialVersionUID = 1L;
		private String big;
		private String normal;
		private String small;
		private String size_58;
		private String size_70;
		private String size_110;
		private String size_240;
		private String origin;

		/**
		 * All eight fields stay null until parse or the setters fill them; unlike Extends, every
		 * field here has a setter.
		 */
		public Pic() {
		}

		/**
		 * Parse errors are printed and dropped. Because parse checks each key with has, an absent
		 * key just leaves the matching field null.
		 */
		public Pic(JSONObject jso) {
			try {
				parse(jso);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		/**
		 * Reads eight strings, big first and origin last, in the exact order writeToParcel writes
		 * them; a new field has to go at the same position in both methods.
		 */
		private Pic(Parcel source) {
			big = source.readString();
			normal = source.readString();
			small = source.readString();
			size_58= source.readString();
			size_70= source.readString();
			size_110= source.readString();
			size_240= source.readString();
			origin = source.readString();
		}

        public String getSize_58() {
            return size_58;
        }

        public void setSize_58(String size_58) {
            this.size_58 = size_58;
        }

        public String getSize_70() {
            return size_70;
        }

        public void setSize_70(String size_70) {
            this.size_70 = size_70;
        }


        public String getSize_110() {
            return size_110;
        }

        public void setSize_110(String size_110) {
            this.size_110 = size_110;
        }

        public String getSize_240() {
            return size_240;
        }

        public void setSize_240(String size_240) {
            this.size_240 = size_240;
        }
        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }


	
		public String getBig() {
			return big;
		}

		public void setBig(String big) {
			this.big = big;
		}

		public String getSmall() {
			return small;
		}

		public void setSmall(String small) {
			this.small = small;
		}

		public String getNormal() {
			return normal;
		}

		public void setNormal(String normal) {
			this.normal = normal;
		}

		/**
		 * Each of the eight keys is read only if present, and a missing key keeps the field's
		 * current value. Calling parse on an existing Pic therefore merges the new keys over the
		 * old ones. Each size key, such as size_58 or size_110, is stored in the field of the same
		 * name.
		 */
		public void parse(JSONObject jso) throws JSONException {
			if (jso.has("big"))
				big = jso.getString("big");
			if (jso.has("normal"))
				normal = jso.getString("normal");
			if (jso.has("small"))
				small = jso.getString("small");
			if(jso.has("size_58"))
				size_58= jso.getString("size_58");
			if(jso.has("size_70"))
				size_70= jso.getString("size_70");

			if(jso.has("size_110"))
				size_110= jso.getString("size_110");
			if(jso.has("size_240"))
				size_240= jso.getString("size_240");
			if(jso.has("origin"))
				origin = jso.getString("origin");


		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes eight strings in the order the Parcel constructor reads them; null fields are
		 * written as null and read back as null.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(big);
			dest.writeString(normal);
			dest.writeString(small);
			dest.writeString(size_58);
			dest.writeString(size_70);
			dest.writeString(size_110);
			dest.writeString(size_240);
			dest.writeString(origin);
		}

		/**
		 * Android looks this field up by name when it unparcels a Pic; newArray returns an array
		 * of nulls of the requested length.
		 */
		public static final Creator<Pic> CREATOR = new Creator<Pic>() {
			public Pic createFromParcel(Parcel source) {
				return new Pic(source);
			}

			public Pic[] newArray(int size) {
				return new Pic[size];
			}
		};

	}
}
