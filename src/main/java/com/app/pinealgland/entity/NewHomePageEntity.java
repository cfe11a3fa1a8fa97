/*
 * Gathers the sections of a home page response into one Serializable object. parse first replaces
 * every list field with an empty list, then walks the known keys in a fixed order. It builds an
 * entity per array element or per sub-object and delegates to that entity's own parse. All JSON
 * errors are caught in one block and only printed, so the first failure ends parsing: sections
 * earlier in the order are filled, and later ones stay empty or keep old values. The nested Icon,
 * Huodong and Entrence types follow the same present-key-only pattern, each catching its own
 * JSONException.
 */
package com.app.pinealgland.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomePageEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    ArrayList<ListenerEntity> listen;
    ArrayList<ArticleEntity> articleEntity;
    ArrayList<StationEntity> station;
    ArrayList<TopicEntity> topicEntities;
    ArrayList<HomeTrendEntity> homeTrendEntities;
    ArrayList<AdEntity> adEntity;
    /**
     * Created inside parse only after every array section before it succeeds; if a JSONException
     * is thrown earlier it keeps its previous value, which is null on a new object.
     */
    FocusEntity focusEntity;
    TitleEntity title;
    ArrayList<TitleEntity> title_list;
    String isBound;
    /**
     * parse never assigns this single entry; it changes only through setEntrence, while the parsed
     * entrance list goes to entrences.
     */
    Entrence entrence;
    List<Entrence> entrences;



    /**
     * Not read from JSON; callers set it with setLastUpdateTime.
     */
    private long lastUpdateTime;
    /**
     * Filled from the "user" array; each element is the nested UserInfo type of CommentEntity.
     */
    private ArrayList<CommentEntity.UserInfo> user;
    String topic;
    String question;
    Huodong huodong;

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    private Icon icon;

    public String getIsBound() {
        return isBound;
    }

    public void setIsBound(String isBound) {
        this.isBound = isBound;
    }

    public Huodong getHuodong() {
        return huodong;
    }

    public void setHuodong(Huodong huodong) {
        this.huodong = huodong;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Entrence getEntrence() {
        return entrence;
    }

    public void setEntrence(Entrence entrence) {
        this.entrence = entrence;
    }

    public List<Entrence> getEntrences() {
        return entrences;
    }

    public void setEntrences(List<Entrence> entrences) {
        this.entrences = entrences;
    }

    public TitleEntity getTitle() {
        return title;
    }

    public void setTitle(TitleEntity title) {
        this.title = title;
    }

    public ArrayList<TitleEntity> getTitle_list() {
        return title_list;
    }

    public void setTitle_list(ArrayList<TitleEntity> title_list) {
        this.title_list = title_list;
    }

    public ArrayList<HomeTrendEntity> getHomeTrendEntities() {
        return homeTrendEntities;
    }

    public void setHomeTrendEntities(ArrayList<HomeTrendEntity> homeTrendEntities) {
        this.homeTrendEntities = homeTrendEntities;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public ArrayList<AdEntity> getAdEntity() {
        return adEntity;
    }

    public void setAdEntity(ArrayList<AdEntity> adEntity) {
        this.adEntity = adEntity;
    }

    public ArrayList<TopicEntity> getTopicEntities() {
        return topicEntities;
    }

    public void setTopicEntities(ArrayList<TopicEntity> topicEntities) {
        this.topicEntities = topicEntities;
    }


    public ArrayList<ArticleEntity> getArticleEntity() {
        return articleEntity;
    }

    public void setArticleEntity(ArrayList<ArticleEntity> articleEntity) {
        this.articleEntity = articleEntity;
    }

    public ArrayList<StationEntity> getStation() {
        return station;
    }

    public void setStation(ArrayList<StationEntity> station) {
        this.station = station;
    }

    public ArrayList<CommentEntity.UserInfo> getUser() {
        return user;
    }

    public void setUser(ArrayList<CommentEntity.UserInfo> user) {
        this.user = user;
    }

    public ArrayList<ListenerEntity> getListen() {
        return listen;
    }

    public void setListen(ArrayList<ListenerEntity> listen) {
        this.listen = listen;
    }

    /**
     * Never throws: any JSONException is caught at the end and printed. The lists are recreated
     * before the try, so after a call every list getter returns a non-null list, even when the
     * JSON is empty or parsing fails on its first key.
     */
    public void parse(JSONObject jso) {
        user = new ArrayList<CommentEntity.UserInfo>();
        listen = new ArrayList<ListenerEntity>();
        station = new ArrayList<StationEntity>();
        articleEntity = new ArrayList<ArticleEntity>();
        topicEntities = new ArrayList<TopicEntity>();
        homeTrendEntities = new ArrayList<HomeTrendEntity>();
        adEntity = new ArrayList<AdEntity>();
        title_list= new ArrayList<TitleEntity>();
        entrences=new ArrayList<Entrence>();
        try {
            // The "entrance" value must be an object holding a "list" array, and each element
            // becomes one Entrence in order. If "list" is absent, the exception ends the whole
            // parse at this point.
            if (jso.has("entrance")){
          JSONArray jsa = jso.getJSONObject("entrance").getJSONArray("list");
                for (int i = 0; i < jsa.length(); i++) {
                    Entrence entrence=new Entrence();
                    entrence.parse(jsa.getJSONObject(i));
                    entrences.add(entrence);
                }
            }
            // title, icon and huodong are replaced only when their keys appear; otherwise they
            // keep earlier values rather than being reset. This single title comes from "tag_type"
            // and is separate from the title_list array below.
            if (jso.has("tag_type")) {
                title = new TitleEntity();
                JSONObject jso1 = jso.getJSONObject("tag_type");
                title.parse(jso1);
            }
            if (jso.has("icon")) {
                icon = new Icon();
                JSONObject jso1 = jso.getJSONObject("icon");
                icon.parse(jso1);
            }
            if (jso.has("huodong")){
                huodong = new Huodong();
                JSONObject jso1 = jso.getJSONObject("huodong");
                huodong.parse(jso1);
            }
            // Each array section follows one pattern: a missing key leaves its list empty, while
            // an element that is not an object throws and skips every later section.
            if (jso.has("title_list")) {
                JSONArray jsa = jso.getJSONArray("title_list");
                for (int i = 0; i < jsa.length(); i++) {
                    TitleEntity userInfo = new TitleEntity();
                    userInfo.parse(jsa.getJSONObject(i));
                    title_list.add(userInfo);
                }
            }
            if (jso.has("user")) {
                JSONArray jsa = jso.getJSONArray("user");
                for (int i = 0; i < jsa.length(); i++) {
                    CommentEntity.UserInfo userInfo = new CommentEntity.UserInfo();
                    userInfo.parse(jsa.getJSONObject(i));
                    user.add(userInfo);
                }
            }
            if (jso.has("listener")) {
                JSONArray jsa = jso.getJSONArray("listener");
                for (int i = 0; i < jsa.length(); i++) {
                    ListenerEntity userInfo = new ListenerEntity();
                    userInfo.parse(jsa.getJSONObject(i));
                    listen.add(userInfo);
                }
            }
            // Station entries come from the key "zhibo".
            if (jso.has("zhibo")) {
                JSONArray jsa = jso.getJSONArray("zhibo");
                for (int i = 0; i < jsa.length(); i++) {
                    StationEntity stationEntity = new StationEntity();
                    stationEntity.parse(jsa.getJSONObject(i));
                    station.add(stationEntity);
                }
            }
            if (jso.has("article")) {
                JSONArray jsa = jso.getJSONArray("article");
                for (int i = 0; i < jsa.length(); i++) {
                    ArticleEntity article = new ArticleEntity();
                    article.parse(jsa.getJSONObject(i));
                    articleEntity.add(article);
                }
            }
            // HomeTrendEntity exposes its parser under the name prase, which is what is called
            // here.
            if (jso.has("trend")) {
                JSONArray jsa = jso.getJSONArray("trend");
                for (int i = 0; i < jsa.length(); i++) {
                    HomeTrendEntity homeTrendEntity = new HomeTrendEntity();
                    homeTrendEntity.prase(jsa.getJSONObject(i));
                    homeTrendEntities.add(homeTrendEntity);
                }
            }
            // A new FocusEntity is made on every call even when neither focus key is present, so
            // getFocusEntity is non-null whenever parsing reaches this line.
            focusEntity = new FocusEntity();
            if (jso.has("topic")) {
                topic = jso.getString("topic");
            }
            if (jso.has("question")) {
                question = jso.getString("question");
            }
            // If both "focus" and "focus_new" exist, the same object is parsed twice, with
            // "focus_new" applied second.
            if (jso.has("focus")) {
                focusEntity.parse(jso.getJSONObject("focus"));
            }
            if (jso.has("focus_new")) {
                focusEntity.parse(jso.getJSONObject("focus_new"));
            }
            if (jso.has("isBound")) {
                isBound = jso.getString("isBound");
            }
            // Coupon entries are stored in the adEntity list. This is the last section in the
            // order, so any earlier failure leaves it empty.
            if (jso.has("coupon")) {
                JSONArray jsa = jso.getJSONArray("coupon");
                for (int i = 0; i < jsa.length(); i++) {
                    AdEntity aEntity = new AdEntity();
                   aEntity.parse(jsa.getJSONObject(i));
                    adEntity.add(aEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FocusEntity getFocusEntity() {
        return focusEntity;
    }

    public void setFocusEntity(FocusEntity focusEntity) {
        this.focusEntity = focusEntity;
    }

    /**
     * Inner class, so each instance holds a reference to its enclosing NewHomePageEntity and needs
     * one to be created; serializing an Icon therefore also serializes that outer object.
     */
    public class Icon implements Serializable {
        private String isOpen;
        private String address;

        public String getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Catches its own JSONException, so a bad value inside "icon" leaves the fields after it
         * unset but lets the outer parse carry on.
         */
        public void parse(JSONObject jso) {
            try {
                if (jso.has("isOpen")) {
                    isOpen = jso.getString("isOpen");
                }
                if (jso.has("address")) {
                    address = jso.getString("address");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also an inner class, built from the "huodong" object with four optional string keys.
     */
    public class Huodong implements Serializable {
        private String id;
        private String url;
        private String pic;
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * As in Icon.parse, errors stay inside this method and are printed; the outer parse
         * continues with "title_list".
         */
        public void parse(JSONObject jso) {
            try {
                if (jso.has("id")) {
                    id = jso.getString("id");
                }
                if (jso.has("url")) {
                    url = jso.getString("url");
                }
                if (jso.has("pic")) {
                    pic = jso.getString("pic");
                }
                if (jso.has("type")) {
                    type = jso.getString("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static nested, unlike Icon and Huodong, so it can be created and serialized without an outer
     * NewHomePageEntity.
     */
    public static class Entrence implements Serializable{
        private String picUrl;
        private String type;

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Keys missing from an element leave picUrl or type null; errors are printed, not thrown.
         */
        public void parse(JSONObject jso) {
            try {
                if (jso.has("picUrl")) {
                    picUrl = jso.getString("picUrl");
                }
                if (jso.has("type")) {
                    type = jso.getString("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
