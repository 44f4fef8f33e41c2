/*
 * Reads and writes the CACHE table of VideoDatabase through one singleton. insert stores an AdEx
 * together with its placement, ad type and the current time as load_time, and the queries read
 * rows back as CachedAd or AdEx. markPlayedByPackage flags every row of one package, so
 * queryUnplayed, which filters on played=0, does not pick that app's ads again.
 */
package com.sytarel.video.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sytarel.core.common.entry.AdEx;
import com.sytarel.video.internal.entity.CachedAd;

import java.util.ArrayList;
import java.util.List;

/** 视频缓存表: 每个缓存的视频文件一行 */
public final class AdCacheDao {
    private static AdCacheDao instance;
    private final VideoDatabase db;

    private AdCacheDao(Context context) {
        db = VideoDatabase.getInstance(context);
    }

    public static synchronized AdCacheDao getInstance(Context context) {
        // Only the first context reaches VideoDatabase.getInstance; contexts passed later are
        // ignored.
        if (instance == null) instance = new AdCacheDao(context);
        return instance;
    }

    public void insert(AdEx ad, String placementId, int adType) {
        ContentValues values = new ContentValues();
        values.put("id", ad.getId());
        values.put("placement_id", placementId);
        values.put("ad_type", adType);
        values.put("package_name", ad.getPackageName());
        values.put("file_path", ad.getVideoPath());
        values.put("load_time", System.currentTimeMillis());
        // Stored as 1 or 0 to match the played=0 filter in queryUnplayed.
        values.put("played", ad.isHasPlay() ? 1 : 0);
        db.getWritableDatabase().insert(VideoDatabase.CACHE, null, values);
    }

    /** 全部缓存, 先缓存的在前 */
    public List<CachedAd> queryAll() {
        List<CachedAd> list = new ArrayList<>();
        // rowid breaks ties on load_time, so rows inserted in the same millisecond keep their
        // insert order; try-with-resources closes the cursor even if a read throws.
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT id, file_path FROM " + VideoDatabase.CACHE + " ORDER BY load_time, rowid", null)) {
            while (c.moveToNext()) list.add(new CachedAd(c.getString(0), c.getString(1)));
        }
        return list;
    }

    public CachedAd query(String id) {
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT id, file_path FROM " + VideoDatabase.CACHE + " WHERE id=?", new String[]{id})) {
            // Returns null when no row has the id.
            return c.moveToFirst() ? new CachedAd(c.getString(0), c.getString(1)) : null;
        }
    }

    /** 该广告位和形式最新的一条未播放、loadedAfter 之后缓存的广告 */
    public AdEx queryUnplayed(String placementId, int adType, long loadedAfter) {
        // load_time must be strictly greater than loadedAfter; with rows at 1000 and 2000 and
        // loadedAfter 1500, only the 2000 row qualifies, and the DESC order with LIMIT 1 takes the
        // newest.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT id, package_name, file_path FROM " + VideoDatabase.CACHE
                        + " WHERE placement_id=? AND ad_type=? AND played=0 AND load_time>? ORDER BY load_time DESC, rowid DESC LIMIT 1",
                new String[]{placementId, String.valueOf(adType), String.valueOf(loadedAfter)})) {
            // The column order id, package_name, file_path matches the AdEx constructor.
            return c.moveToFirst() ? new AdEx(c.getString(0), c.getString(1), c.getString(2)) : null;
        }
    }

    public void delete(String[] ids) {
        db.delete(VideoDatabase.CACHE, "id", ids);
    }

    /** 同一个应用的广告都记为已播放 */
    public void markPlayedByPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("played", 1);
        // Updates every row with this package, whatever its placement or ad type.
        db.getWritableDatabase().update(VideoDatabase.CACHE, values, "package_name=?", new String[]{packageName});
    }
}
