/*
 * Turns a JSON object whose values are arrays into string lists, plus a list of ZhiboEntity
 * objects built from the "subData" array. A single parse call fills everything and handles its own
 * JSONException by printing it, so callers get no error signal. Most lists are created only when
 * their key is present and otherwise stay null or keep an earlier list; urlList is the exception
 * and is always replaced. userPic is never filled by parse and is set only through its setter.
 */
package com.app.pinealgland.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each list holds the elements of one JSON array in array order. idList comes from "ids" and
     * play_numList from "viewNum"; the other lists take their names from their keys.
     */
    private List<String> idList;
    private List<String> urlList;
    private List<String> play_numList;
    private List<String> subType;
    private List<String> praiseNum;
    private List<String> commentNum;
    private List<String> title;
    private List<String> website;
    private List<ZhiboEntity> subData;

    /**
     * Package-private, and included in Java serialization with the rest of the object because
     * Entity.Pic is Serializable.
     */
    Entity.Pic userPic;

    public List<ZhiboEntity> getSubData() {
        return subData;
    }

    /**
     * Sets the list that getSubData returns, even though the two names differ.
     */
    public void setZhiboEntities(List<ZhiboEntity> subData) {
        this.subData = subData;
    }

    public List<String> getWebsite() {
        return website;
    }

    public void setWebsite(List<String> website) {
        this.website = website;
    }

    public List<String> getTitle() {
        return title;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public List<String> getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(List<String> praiseNum) {
        this.praiseNum = praiseNum;
    }

    public List<String> getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(List<String> commentNum) {
        this.commentNum = commentNum;
    }

    public Entity.Pic getUserPic() {
        return userPic;
    }

    public void setUserPic(Entity.Pic userPic) {
        this.userPic = userPic;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public List<String> getPlay_numList() {
        return play_numList;
    }

    public void setPlay_numList(List<String> play_numList) {
        this.play_numList = play_numList;
    }

    public List<String> getSubType() {
        return subType;
    }

    public void setSubType(List<String> subType) {
        this.subType = subType;
    }

    /**
     * Each present key replaces its list with a new ArrayList before filling it, so repeated
     * parses do not append to old contents. A JSONException, for example from a key whose value is
     * not an array, stops parsing at that point: the list being filled keeps the elements added so
     * far, and every later key is skipped.
     */
    public void parse(JSONObject jso) {
        try {
            if (jso.has("website")) {
                website = new ArrayList<String>();
                JSONArray jsa = jso.getJSONArray("website");
                for (int i = 0; i < jsa.length(); i++) {
                    website.add(jsa.getString(i));
                }
            }
            if (jso.has("ids")) {
                idList = new ArrayList<String>();
                JSONArray jsa = jso.getJSONArray("ids");
                for (int i = 0; i < jsa.length(); i++) {
                    idList.add(jsa.getString(i));
                }
            }
            if (jso.has("viewNum")) {
                play_numList = new ArrayList<String>();
                JSONArray jsa = jso.getJSONArray("viewNum");
                for (int i = 0; i < jsa.length(); i++) {
                    play_numList.add(jsa.getString(i));
                }
            }
            // urlList is created even when neither key exists, so it is never null after parse
            // gets this far. Entries from "icon_new" come first, then entries from "icon": with
            // icon_new ["a","b"] and icon ["c"], the list is ["a","b","c"].
            urlList = new ArrayList<String>();
            if (jso.has("icon_new")) {
                JSONArray jsa = jso.getJSONArray("icon_new");
                for (int i = 0; i < jsa.length(); i++) {
                    urlList.add(jsa.getString(i));
                }
            }
            if (jso.has("icon")) {
                JSONArray jsa = jso.getJSONArray("icon");
                for (int i = 0; i < jsa.length(); i++) {
                    urlList.add(jsa.getString(i));
                }
            }
            if (jso.has("subType")) {
                subType = new ArrayList<String>();
                JSONArray jsa = jso.getJSONArray("subType");
                for (int i = 0; i < jsa.length(); i++) {
                    subType.add(jsa.getString(i));
                }
            }

            if (jso.has("praiseNum")) {
                praiseNum = new ArrayList<String>();
                JSONArray jsa = jso.getJSONArray("praiseNum");
                for (int i = 0; i < jsa.length(); i++) {
                    praiseNum.add(jsa.getString(i));
                }
            }

            if (jso.has("commentNum")) {
                commentNum = new ArrayList<String>();
                JSONArray jsa = jso.getJSONArray("commentNum");
                for (int i = 0; i < jsa.length(); i++) {
                    commentNum.add(jsa.getString(i));
                }
            }

            if (jso.has("title")) {
                title = new ArrayList<String>();
                JSONArray jsa = jso.getJSONArray("title");
                for (int i = 0; i < jsa.length(); i++) {
                    title.add(jsa.getString(i));
                }
            }
            if (jso.has("subData")) {
                subData = new ArrayList<ZhiboEntity>();
                JSONArray jsa = jso.getJSONArray("subData");
                for (int i = 0; i < jsa.length(); i++) {
                    ZhiboEntity entity = new ZhiboEntity();
                    // An element that is not a JSONObject still adds an unparsed ZhiboEntity, so
                    // subData keeps one entry per array element and its indexes line up with the
                    // JSON array.
                    Object obj = jsa.get(i);
                    if (obj instanceof JSONObject) {
                        entity.parse((JSONObject) obj);
                    }
                    subData.add(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
