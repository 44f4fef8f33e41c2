/*
 * Owns the SQLite file that holds two tables: the video cache, keyed by ad id, and the play
 * record, which has one unkeyed row per showing. A single helper per process is built from the
 * application context. Classes in this package reach the tables through the package-private names
 * and delete rows through the per-id loop.
 */
package com.sytarel.video.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 视频缓存表和播放记录表所在的数据库 */
public final class VideoDatabase extends SQLiteOpenHelper {
    /**
     * These are package-private so other classes in this package can name the tables in their
     * queries.
     */
    static final String CACHE = "video_cache";
    static final String PLAY = "play_record";
    private static VideoDatabase instance;

    private VideoDatabase(Context context) {
        // This is schema version 1. SQLiteOpenHelper runs onCreate only when the database file
        // does not exist yet.
        super(context, "sytarel_video.db", null, 1);
    }

    public static synchronized VideoDatabase getInstance(Context context) {
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held by the singleton.
        if (instance == null) instance = new VideoDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CACHE + " (id TEXT PRIMARY KEY, placement_id TEXT, ad_type INTEGER,"
                + " package_name TEXT, file_path TEXT, load_time INTEGER, played INTEGER)");
        // There is no primary key here, so the same ad can appear in many rows.
        db.execSQL("CREATE TABLE " + PLAY + " (ad_id TEXT, placement_id TEXT, package_name TEXT, play_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 按 id 删除 table 的行 */
    void delete(String table, String idColumn, String[] ids) {
        SQLiteDatabase db = getWritableDatabase();
        // Each id gets its own delete with a bound argument. An empty array deletes nothing, and a
        // null array throws in the for-each loop.
        for (String id : ids) db.delete(table, idColumn + "=?", new String[]{id});
    }
}
