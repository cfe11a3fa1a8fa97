/*
 * Carries one user's profile, text and call package prices, counters and flags, mostly as strings,
 * plus three nested Entity objects built from the extends, pic and usercpp keys. parse fills the
 * fields from a server JSON object and renames a few keys on the way. The Parcelable half lets the
 * object travel between Android components: writeToParcel writes the fields in a fixed order, and
 * the protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 * isBoy, getSexStr and isBuyAD turn raw string or int codes into booleans or display text, and the
 * other members are plain accessors.
 */
package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity implements Parcelable {
    private String uid;
    private String constellation;
    private String subuid;
    private String username;
    private String sex;
    private String age;
    private String birthday;
    private String money;
    private String originalName;//原始昵称
    private String gainMoney;
    private String status;
    private String type;
    private String anonymous;
    private String scoreTotal;
    private String meiliValue;
    private String qinmianValue;

    private String fansTotal;
    private String focuTotal;

    private String orderTotal;
    private String giftTotal;
    private String postTotal;


    private String isV ; //是否被认证
    private String isPack ;

    private String pTextPrice1 ; //文本套餐1 价格
    private String pTextPrice2 ; //文本套餐2 价格
    private String pTextPrice3 ; //文本套餐3 价格

    private String packText ;
    private String packCall ;
    private String pCallType1Min ; //语音套餐1 分钟数
    private String pCallType2Min ; //语音套餐2 分钟数
    private String pCallType3Min ; //语音套餐3 分钟数

    private String pCallType1Rate ; //语音套餐1 比率
    private String pCallType2Rate ; //语音套餐2 比率
    private String pCallType3Rate ; //语音套餐3 比率

    private String tag ;
    private String introVoice ;//语音介绍
    private String introduceNormal;
    private String isCommend ;
    private String mobile ;
    private String offLine ;
    private String needUpdate ;
    /**
     * These three nested objects stay null until parse sees usercpp, pic or extends, or until a
     * setter is called. They go into the parcel through writeParcelable, so their types must be
     * Parcelable.
     */
    private Entity.UserCpp userCpp ;
    private Entity.Pic pic ;
    private Entity.Extends mExtends ;
    /**
     * Filled from the content key, and carried through the parcel as the last string.
     */
    private String content;
    /**
     * Unlike every other scalar field this is an int, which parse reads with getInt. It stays 0
     * when the key is absent.
     */
    private int isAD;


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so adding, removing or reordering a field on one side without the other shifts every
     * later value into the wrong field. online and isBusy are declared further down the class but
     * are read here like the rest.
     */
    protected UserEntity(Parcel in) {
        uid = in.readString();
        subuid = in.readString();
        username = in.readString();
        sex = in.readString();
        age = in.readString();
        money = in.readString();
        introduceNormal = in.readString();
        constellation = in.readString();
        anonymous = in.readString();
        status = in.readString();
        type = in.readString();
        scoreTotal = in.readString();
        focuTotal = in.readString();
        postTotal = in.readString();
        fansTotal = in.readString();
        giftTotal = in.readString();
        orderTotal = in.readString();
        gainMoney = in.readString();
        mobile = in.readString();
        offLine = in.readString();
        needUpdate = in.readString();
        introVoice = in.readString();
        isCommend = in.readString();
        isV = in.readString();
        isPack = in.readString();
        packText = in.readString();
        packCall = in.readString();
        pTextPrice1 = in.readString();
        pTextPrice2 = in.readString();
        pTextPrice3 = in.readString();
        pCallType1Min = in.readString();
        pCallType2Min = in.readString();
        pCallType3Min = in.readString();
        pCallType1Rate = in.readString();
        pCallType2Rate = in.readString();
        pCallType3Rate = in.readString();
        tag = in.readString();
        qinmianValue = in.readString();
        meiliValue = in.readString();
        birthday = in.readString();
        online = in.readString();
        isBusy = in.readString();
        // Each nested object is read with its own class's class loader so the framework can find
        // that class's CREATOR. The order extends, pic, usercpp must match writeToParcel.
        mExtends = in.readParcelable(Entity.Extends.class.getClassLoader());
        pic = in.readParcelable(Entity.Pic.class.getClassLoader());
        userCpp = in.readParcelable(Entity.UserCpp.class.getClassLoader());
        originalName = in.readString();
        content = in.readString();
    }

    /**
     * Builds an empty entity for parse or the setters to fill. Every String field starts null and
     * isAD starts at 0.
     */
    public UserEntity() {

    }

    public String getScoreTotal() {
        return scoreTotal;
    }
    public void setScoreTotal(String scoreTotal) {
        this.scoreTotal = scoreTotal;
    }
    public String getIntroduceNormal() {
        return introduceNormal;
    }
    public void setIntroduceNormal(String introduceNormal) {
        this.introduceNormal = introduceNormal;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getOriginalName() {
        return originalName;
    }
    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
    public String getConstellation() {
        return constellation;
    }
    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }
    public String getIsV() {
        return isV;
    }
    public void setIsV(String isV) {
        this.isV = isV;
    }

    public String getpCallType1Min() {
        return pCallType1Min;
    }
    public void setpCallType1Min(String pCallType1Min) {
        this.pCallType1Min = pCallType1Min;
    }
    public String getpCallType2Min() {
        return pCallType2Min;
    }
    public void setpCallType2Min(String pCallType2Min) {
        this.pCallType2Min = pCallType2Min;
    }
    public String getpCallType3Min() {
        return pCallType3Min;
    }
    public void setpCallType3Min(String pCallType3Min) {
        this.pCallType3Min = pCallType3Min;
    }
    public String getpCallType1Rate() {
        return pCallType1Rate;
    }
    public void setpCallType1Rate(String pCallType1Rate) {
        this.pCallType1Rate = pCallType1Rate;
    }
    public String getpCallType2Rate() {
        return pCallType2Rate;
    }
    public void setpCallType2Rate(String pCallType2Rate) {
        this.pCallType2Rate = pCallType2Rate;
    }
    public String getpCallType3Rate() {
        return pCallType3Rate;
    }
    public void setpCallType3Rate(String pCallType3Rate) {
        this.pCallType3Rate = pCallType3Rate;
    }
    public String getIsPack() {
        return isPack;
    }
    public void setIsPack(String isPack) {
        this.isPack = isPack;
    }
    public String getPackText() {
        return packText;
    }
    public void setPackText(String packText) {
        this.packText = packText;
    }
    public String getPackCall() {
        return packCall;
    }
    public void setPackCall(String packCall) {
        this.packCall = packCall;
    }
    public String getpTextPrice1() {
        return pTextPrice1;
    }
    public void setpTextPrice1(String pTextPrice1) {
        this.pTextPrice1 = pTextPrice1;
    }
    public String getpTextPrice2() {
        return pTextPrice2;
    }
    public void setpTextPrice2(String pTextPrice2) {
        this.pTextPrice2 = pTextPrice2;
    }
    public String getpTextPrice3() {
        return pTextPrice3;
    }
    public void setpTextPrice3(String pTextPrice3) {
        this.pTextPrice3 = pTextPrice3;
    }
    public String getIsCommend() {
        return isCommend;
    }
    public void setIsCommend(String isCommend) {
        this.isCommend = isCommend;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getIntroVoice() {
        return introVoice;
    }
    public void setIntroVoice(String introVoice) {
        this.introVoice = introVoice;
    }
    public String getNeedUpdate() {
        return needUpdate;
    }
    public void setNeedUpdate(String needUpdate) {
        this.needUpdate = needUpdate;
    }
    public String getOffLine() {
        return offLine;
    }
    public void setOffLine(String offLine) {
        this.offLine = offLine;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getGainMoney() {
        return gainMoney;
    }
    public void setGainMoney(String gainMoney) {
        this.gainMoney = gainMoney;
    }
    public String getSubuid() {
        return subuid;
    }
    public void setSubuid(String subuid) {
        this.subuid = subuid;
    }
    public String getOrderTotal() {
        return orderTotal;
    }
    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }
    public String getGiftTotal() {
        return giftTotal;
    }
    public void setGiftTotal(String giftTotal) {
        this.giftTotal = giftTotal;
    }

    /**
     * Declared after the accessors above, but parsed from the online and isBusy keys and carried
     * through the parcel like the other strings.
     */
    private String isBusy ;
    private String online ;

    public String getIsBusy() {
        return isBusy;
    }
    public void setIsBusy(String isBusy) {
        this.isBusy = isBusy;
    }
    public String getOnline() {
        return online;
    }
    public void setOnline(String online) {
        this.online = online;
    }
    public String getFocuTotal() {
        return focuTotal;
    }
    public void setFocuTotal(String focuTotal) {
        this.focuTotal = focuTotal;
    }
    /**
     * Reads and writes the qinmianValue field, which parse fills from the qinmianValue key, even
     * though the accessor names differ from the field name.
     */
    public String getQimianValue() {
        return qinmianValue;
    }
    public void setQimianValue(String qimianValue) {
        this.qinmianValue = qimianValue;
    }
    public String getMeiliValue() {
        return meiliValue;
    }
    public void setMeiliValue(String meiliValue) {
        this.meiliValue = meiliValue;
    }
    public String getPostTotal() {
        return postTotal;
    }
    public void setPostTotal(String postTotal) {
        this.postTotal = postTotal;
    }
    public String getAnonymous() {
        return anonymous;
    }
    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getFansTotal() {
        return fansTotal;
    }
    public void setFansTotal(String fansTotal) {
        this.fansTotal = fansTotal;
    }
    public String getBirthday() {
        return birthday;
    }
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getSex() {
        return sex;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Calls equals on sex itself, so sex must already be set. A null sex throws
     * NullPointerException here, unlike getSexStr. Only the exact string "0" gives true.
     */
    public boolean isBoy(){
        return sex.equals("0");
    }

    /**
     * Maps the code "0" to the character for male and any other value, null included, to the one
     * for female, because the constant is the receiver of equals. Example: sex "1" or an unparsed
     * null both give 女.
     */
    public String getSexStr(){
        return "0".equals(sex) ? "男" : "女" ;
    }


    public String getAge() {
        return age;
    }
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Returns the object that parse builds from the extends key and keeps in mExtends.
     */
    public Entity.Extends getExtends() {
        return mExtends;
    }

    public void setExtends(Entity.Extends extends1) {
        this.mExtends = extends1;
    }

    public Entity.Pic getPic() {
        return pic;
    }

    public void setPic(Entity.Pic pic) {
        this.pic = pic;
    }

    public int getIsAD() {
        return isAD;
    }
    public void setIsAD(int isAD) {
        this.isAD = isAD;
    }

    /**
     * True only when isAD is exactly 1. The default 0, and any other number such as 2, give false.
     */
    public boolean isBuyAD(){
        return isAD == 1  ;
    }

    /**
     * Copies each present key into its field and leaves absent ones unchanged, so calling it again
     * on the same object merges a second response into the first. A JSONException from any
     * getString, getInt or nested constructor stops it partway through, with earlier fields
     * already overwritten.
     */
    public void parse(JSONObject jso)throws JSONException{
        if(jso.has("age"))
            age = jso.getString("age");
        if(jso.has("originalName")){
            originalName = jso.getString("originalName");
        }
        if(jso.has("constellation")){
            constellation = jso.getString("constellation");
        }
        // The introduce key feeds introduceNormal, so code that needs the introduction must use
        // getIntroduceNormal.
        if(jso.has("introduce")){
            introduceNormal = jso.getString("introduce");
        }
        if(jso.has("extends")){
            // Each nested object is rebuilt from its sub-object and replaces any earlier one.
            // getJSONObject throws JSONException if the key maps to something that is not an
            // object.
            mExtends = new Entity.Extends(jso.getJSONObject("extends"));
        }
        if(jso.has("usercpp")){
            userCpp = new Entity.UserCpp(jso.getJSONObject("usercpp"));
        }
        if(jso.has("pic")){
            pic = new Entity.Pic(jso.getJSONObject("pic"));
        }
        if(jso.has("sex"))
            sex = jso.getString("sex");
        if(jso.has("tag"))
            tag = jso.getString("tag");

        if(jso.has("isV"))
            isV = jso.getString("isV");

        if(jso.has("isPack"))
            isPack = jso.getString("isPack");

        if(jso.has("packText"))
            packText = jso.getString("packText");
        if(jso.has("packCall"))
            packCall = jso.getString("packCall");

        if(jso.has("pTextPrice1"))
            pTextPrice1 = jso.getString("pTextPrice1"); //文本套餐1 价格
        if(jso.has("pTextPrice2"))
            pTextPrice2 = jso.getString("pTextPrice2"); //文本套餐2 价格
        if(jso.has("pTextPrice3"))
            pTextPrice3 = jso.getString("pTextPrice3"); //文本套餐3 价格

        if(jso.has("pCallType1Min"))
            pCallType1Min = jso.getString("pCallType1Min");
        if(jso.has("pCallType2Min"))
            pCallType2Min = jso.getString("pCallType2Min");
        if(jso.has("pCallType3Min"))
            pCallType3Min = jso.getString("pCallType3Min");
        if(jso.has("pCallType1Rate"))
            pCallType1Rate = jso.getString("pCallType1Rate");
        if(jso.has("pCallType2Rate"))
            pCallType2Rate = jso.getString("pCallType2Rate");
        if(jso.has("pCallType3Rate"))
            pCallType3Rate = jso.getString("pCallType3Rate");

        if(jso.has("isCommend"))
            isCommend = jso.getString("isCommend");

        // This runs after the sex key, so it overrides it. Example: {"sex":"0","sexname":"1"}
        // leaves sex as "1", which makes isBoy false and getSexStr give 女.
        if(jso.has("sexname"))
            sex = jso.getString("sexname");
        if(jso.has("username"))
            username = jso.getString("username");
        if(jso.has("money"))
            money = jso.getString("money");
        // The integral key feeds scoreTotal; no key named scoreTotal is read.
        if(jso.has("integral"))
            scoreTotal = jso.getString("integral");

        if(jso.has("focuTotal"))
            focuTotal = jso.getString("focuTotal");
        if(jso.has("postTotal"))
            postTotal = jso.getString("postTotal");
        if(jso.has("fansTotal"))
            fansTotal = jso.getString("fansTotal");
        if(jso.has("birthday"))
            birthday = jso.getString("birthday");
        if(jso.has("status"))
            status = jso.getString("status");

        if(jso.has("type"))
            type = jso.getString("type");
        if(jso.has("anonymous"))
            anonymous = jso.getString("anonymous");

        if(jso.has("qinmianValue"))
            qinmianValue = jso.getString("qinmianValue");

        if(jso.has("meiliValue"))
            meiliValue = jso.getString("meiliValue");

        // uid is read after most other keys, but the order only matters where two keys feed one
        // field, as with sex and sexname.
        if(jso.has("uid"))
            uid = jso.getString("uid");
        if(jso.has("giftTotal"))
            giftTotal = jso.getString("giftTotal");
        if(jso.has("orderTotal"))
            orderTotal = jso.getString("orderTotal");
        if(jso.has("gainMoney"))
            gainMoney = jso.getString("gainMoney");
        if(jso.has("online"))
            online = jso.getString("online");
        if(jso.has("isBusy"))
            isBusy = jso.getString("isBusy");

        if(jso.has("subuid"))
            subuid = jso.getString("subuid");

        if(jso.has("mobile"))
            mobile = jso.getString("mobile");
        // The key is the lowercase offline, while the field is offLine.
        if(jso.has("offline"))
            offLine = jso.getString("offline");
        if(jso.has("needUpdate"))
            needUpdate = jso.getString("needUpdate");

        if(jso.has("introVoice"))
            introVoice = jso.getString("introVoice");

        // This is the only key read as an int rather than a string. A value that cannot be turned
        // into an int makes getInt throw JSONException.
        if(jso.has("isAD")){
            isAD = jso.getInt("isAD");
        }

        if(jso.has("content")){
            content = jso.getString("content");
        }

    }

    public String getMoney() {
        return money;
    }
    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Null unless parse saw usercpp or setUserCpp was called.
     */
    public Entity.UserCpp getUserCpp() {
        return userCpp;
    }

    public void setUserCpp(Entity.UserCpp userCpp) {
        this.userCpp = userCpp;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(subuid);
        dest.writeString(username);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(money);
        dest.writeString(introduceNormal);
        dest.writeString(constellation);
        dest.writeString(anonymous);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(scoreTotal);
        dest.writeString(focuTotal);
        dest.writeString(postTotal);
        dest.writeString(fansTotal);
        dest.writeString(giftTotal);
        dest.writeString(orderTotal);
        dest.writeString(gainMoney);
        dest.writeString(mobile);
        dest.writeString(offLine);
        dest.writeString(needUpdate);
        dest.writeString(introVoice);
        dest.writeString(isCommend);
        dest.writeString(isV);
        dest.writeString(isPack);
        dest.writeString(packText);
        dest.writeString(packCall);
        dest.writeString(pTextPrice1);
        dest.writeString(pTextPrice2);
        dest.writeString(pTextPrice3);
        dest.writeString(pCallType1Min);
        dest.writeString(pCallType2Min);
        dest.writeString(pCallType3Min);
        dest.writeString(pCallType1Rate);
        dest.writeString(pCallType2Rate);
        dest.writeString(pCallType3Rate);
        dest.writeString(tag);
        dest.writeString(qinmianValue);
        dest.writeString(meiliValue);
        dest.writeString(birthday);
        dest.writeString(online);
        dest.writeString(isBusy);
        // The nested objects sit between the long run of strings and the final two, originalName
        // and content, exactly as in the constructor. They are written with flags 0 rather than
        // the flags passed in, and each type's own Parcelable code decides its layout.
        dest.writeParcelable(mExtends, 0);
        dest.writeParcelable(pic, 0);
        dest.writeParcelable(userCpp, 0);
        dest.writeString(originalName);
        dest.writeString(content);
    }

    /**
     * Required by Parcelable: the framework calls createFromParcel to rebuild an entity through
     * the protected constructor, and newArray to create typed arrays.
     */
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            return new UserEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
}
