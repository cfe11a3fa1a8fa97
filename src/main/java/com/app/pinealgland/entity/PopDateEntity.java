/*
 * A plain holder for four string fields, filled from a JSON string through Gson in objectFromData.
 * Gson matches JSON keys to field names, so renaming a field changes which key it reads.
 */
package com.app.pinealgland.entity;

import com.google.gson.Gson;

public class PopDateEntity {


    /**
     * uid : 教师uid
     * topTitle : 消息头标题
     * viewRate : 查看次数/人次
     * title : 标题
     */

    private String uid;
    private String topTitle;
    private String viewRate;
    private String title;

    /**
     * Builds a new instance with Gson. A null string gives null, and malformed JSON makes Gson
     * throw. Keys with no matching field are ignored, and fields whose key is missing stay null.
     */
    public static PopDateEntity objectFromData(String str) {

        return new Gson().fromJson(str, PopDateEntity.class);
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getViewRate() {
        return viewRate;
    }

    public void setViewRate(String viewRate) {
        this.viewRate = viewRate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
