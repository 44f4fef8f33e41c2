/*
 * AdCacheDao.insert stores this record as a row, and queryUnplayed builds it back from an unplayed
 * row with hasPlay false.
 */
package com.sytarel.core.common.entry;

import com.sytarel.core.api.Ad;

/** 视频广告: 推广应用的包名, 缓存目录里的视频文件, 是否已播放 */
public class AdEx extends Ad {
    private final String id;
    private final String packageName;
    private final String videoPath;
    /**
     * The only mutable field; insert stores it as played 1 or 0.
     */
    private boolean hasPlay;

    public AdEx(String id, String packageName, String videoPath) {
        this.id = id;
        this.packageName = packageName;
        this.videoPath = videoPath;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isHasPlay() {
        return hasPlay;
    }

    public void setHasPlay(boolean hasPlay) {
        this.hasPlay = hasPlay;
    }
}
