/*
 * Holds one station entry with its title, pictures, play count and owner, filled from JSON by
 * parse and Serializable so it can be passed as a serialized extra. Eight keys are required and
 * userPic is optional.
 */
package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StationEntity implements Serializable {
    /**
     * A fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    String id;
    String title;
    String subUsername;
    String subPic;
    String playNum;
    String backPic;
    String uid;
    String username;
    /**
     * Being a field of a Serializable class, a non-null userPic can only be serialized if
     * Entity.Pic is itself Serializable, otherwise writing this object throws
     * NotSerializableException.
     */
    Entity.Pic userPic;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Entity.Pic getUserPic() {
        return userPic;
    }

    public void setUserPic(Entity.Pic userPic) {
        this.userPic = userPic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubUsername() {
        return subUsername;
    }

    public void setSubUsername(String subUsername) {
        this.subUsername = subUsername;
    }

    public String getSubPic() {
        return subPic;
    }

    public void setSubPic(String subPic) {
        this.subPic = subPic;
    }

    public String getPlayNum() {
        return playNum;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    public String getBackPic() {
        return backPic;
    }

    public void setBackPic(String backPic) {
        this.backPic = backPic;
    }

    /**
     * The eight plain keys are read with getString, which throws on any missing key. The catch
     * then skips everything after that key, including userPic, and prints the trace instead of
     * reporting the failure. userPic is built only when its key exists, and a new Pic replaces any
     * earlier one.
     */
    public void parse(JSONObject jso) {

        try {
            this.id = jso.getString("id");
            this.title = jso.getString("title");
            this.subUsername = jso.getString("subUsername");
            this.subPic = jso.getString("subPic");
            this.playNum = jso.getString("playNum");
            this.backPic = jso.getString("backPic");
            this.uid = jso.getString("uid");
            this.username = jso.getString("username");
            if (jso.has("userPic")) {
                this.userPic = new Entity.Pic();
                this.userPic.parse(jso.getJSONObject("userPic"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
