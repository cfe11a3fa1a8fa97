package com.app.pinealgland.entity;

/**
 * A hot-fix patch to download: where it lives, its file name and its version, plus the app
 * version it was fetched for.
 */
public class PatchBean {
    public String app_v;
    public String patch_v;
    public String patch_name;
    public String url;
}
