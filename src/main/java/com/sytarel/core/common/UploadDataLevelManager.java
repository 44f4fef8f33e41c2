/*
 * Keeps the level in the SharedPreferences file sytarel_sdk under upload_data_level and reads it
 * on each check. canRunAdServer is true at LEVEL_AD_SERVER or above, so 1 or 2 pass and 0 or a
 * negative level fails.
 */
package com.sytarel.core.common;

import android.content.Context;
import android.content.SharedPreferences;

/** 用户允许的数据上传等级, 存在偏好里; 默认 0: 什么都不上传 */
public final class UploadDataLevelManager {
    /** 广告服务需要的等级 */
    public static final int LEVEL_AD_SERVER = 1;
    private static UploadDataLevelManager instance;
    private final SharedPreferences prefs;

    private UploadDataLevelManager(Context context) {
        prefs = context.getSharedPreferences("sytarel_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized UploadDataLevelManager getInstance(Context context) {
        // Only the first call's context builds the instance; contexts passed later are ignored.
        if (instance == null) instance = new UploadDataLevelManager(context.getApplicationContext());
        return instance;
    }

    public void setUploadDataLevel(int level) {
        // apply writes in the background, but the next canRunAdServer sees the new value at once
        // from memory.
        prefs.edit().putInt("upload_data_level", level).apply();
    }

    public boolean canRunAdServer() {
        return prefs.getInt("upload_data_level", 0) >= LEVEL_AD_SERVER;
    }
}
