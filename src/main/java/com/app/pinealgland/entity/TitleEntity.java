package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A home-page title item ("tag_type" and the entries of "title_list"). Serializable because the
 * home page entity is cached by serialization.
 */
public class TitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    public void parse(JSONObject jso) {
        title = jso.optString("title");
    }
}
