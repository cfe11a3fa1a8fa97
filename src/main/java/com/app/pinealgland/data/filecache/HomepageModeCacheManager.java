/*
 * Caches one NewHomePageEntity in the file dataCache through the base class, and shares it via a
 * lazily created static instance.
 */
package com.app.pinealgland.data.filecache;

import android.content.Context;

import com.app.pinealgland.entity.NewHomePageEntity;

public class HomepageModeCacheManager extends BaseDataCacheManager<NewHomePageEntity> {

    public HomepageModeCacheManager(Context context){
        super(context);
    }
    private static HomepageModeCacheManager mHomeModelCacheManger;

    /**
     * Not synchronized, and the Context from the first call is kept for the instance's whole life;
     * later Context arguments are ignored.
     */
    public static HomepageModeCacheManager getInstance(Context context) {
        if (mHomeModelCacheManger == null) {
            mHomeModelCacheManger = new HomepageModeCacheManager(context);
        }
        return mHomeModelCacheManger;
    }

    private static final String FILENAME = "dataCache";
    @Override
    protected String getFileName() {
        return FILENAME;
    }
}
