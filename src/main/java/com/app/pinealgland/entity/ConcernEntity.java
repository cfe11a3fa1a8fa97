/*
 * Holds a user entry with fuid, fusername and a nested Ficon of three image strings, filled from
 * one JSON object by parse.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConcernEntity {

    private Ficon ficon;
    private String fuid;
    private String fusername;

    public Ficon getFicon() {
        return ficon;
    }

    public void setFicon(Ficon ficon) {
        this.ficon = ficon;
    }

    public String getFuid() {
        return fuid;
    }

    /**
     * The parameter is named uid, but it sets fuid.
     */
    public void setFuid(String uid) {
        this.fuid = uid;
    }

    public String getFusername() {
        return fusername;
    }

    public void setFusername(String username) {
        this.fusername = username;
    }

    /**
     * A non-static inner class, so it needs an enclosing ConcernEntity; parse creates it on the
     * current entity.
     */
    public class Ficon {

        private String small;
        private String normal;
        private String big;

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
         * All three keys must be present, or JSONException is thrown.
         */
        public void parse(JSONObject jso) throws JSONException {
            big = jso.getString("big");
            normal = jso.getString("normal");
            small = jso.getString("small");
        }
    }

    /**
     * fuid, fusername and the ficon object are all required. A missing one throws JSONException
     * after earlier fields were overwritten. A fresh Ficon replaces any previous one.
     */
    public void parse(JSONObject jso) throws JSONException {
        fuid = jso.getString("fuid");
        fusername = jso.getString("fusername");

        ficon = new Ficon();
        ficon.parse(jso.getJSONObject("ficon"));
    }
}
