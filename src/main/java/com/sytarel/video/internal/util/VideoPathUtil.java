/*
 * Returns the sytarel_video folder under the app cache path, creating it and any missing parents
 * on each call.
 */
package com.sytarel.video.internal.util;

import com.sytarel.core.common.utils.CommonFileUtil;

import java.io.File;

public final class VideoPathUtil {
    /** 视频缓存目录, 在应用的缓存目录下 */
    public static File getVideoCacheDir() {
        File dir = new File(CommonFileUtil.getAppCachePath(), "sytarel_video");
        dir.mkdirs();
        return dir;
    }
}
