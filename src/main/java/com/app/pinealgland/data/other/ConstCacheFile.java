package com.app.pinealgland.data.other;

/**
 * Keys of the entries kept in ACache.
 */
public class ConstCacheFile {

    /**
     * The start-up configuration (html/config/list.html), cached by model.Loading.
     */
    public static final String ACACHE_APPLICATION_INIT_DATA = "application_init_data";
}
