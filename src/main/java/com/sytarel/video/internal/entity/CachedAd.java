/*
 * Holds one video-cache row's ad id and its video file path, both fixed when the object is built.
 */
package com.sytarel.video.internal.entity;

/** 视频缓存表的一行 */
public class CachedAd {
    private final String id;
    private final String filePath;

    public CachedAd(String id, String filePath) {
        this.id = id;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }
}
