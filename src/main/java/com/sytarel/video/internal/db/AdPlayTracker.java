/*
 * Records ad showings and removes them again: record appends one row per showing to the
 * play-record table, and delete removes rows by ad id. Both go through the one shared
 * VideoDatabase helper.
 */
package com.sytarel.video.internal.db;

import android.content.ContentValues;
import android.content.Context;

import com.sytarel.core.common.entry.AdEx;

/** 播放记录表: 每次展示一行 */
public final class AdPlayTracker {
    private static AdPlayTracker instance;
    private final VideoDatabase db;

    private AdPlayTracker(Context context) {
        db = VideoDatabase.getInstance(context);
    }

    /**
     * Builds the single instance on first use. It is synchronized so two threads calling at the
     * same time cannot build two.
     */
    public static synchronized AdPlayTracker getInstance(Context context) {
        if (instance == null) instance = new AdPlayTracker(context);
        return instance;
    }

    public void record(AdEx ad, String placementId) {
        ContentValues values = new ContentValues();
        values.put("ad_id", ad.getId());
        values.put("placement_id", placementId);
        values.put("package_name", ad.getPackageName());
        // The time is stored as wall-clock milliseconds since the epoch.
        values.put("play_time", System.currentTimeMillis());
        db.getWritableDatabase().insert(VideoDatabase.PLAY, null, values);
    }

    public void delete(String[] ids) {
        // This matches on ad_id. The play table has no key, so every row for each listed ad is
        // removed.
        db.delete(VideoDatabase.PLAY, "ad_id", ids);
    }
}
