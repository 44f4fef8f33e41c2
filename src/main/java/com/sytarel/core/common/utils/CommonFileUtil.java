/*
 * init must run first, since getAppCachePath returns null until then.
 */
package com.sytarel.core.common.utils;

import android.content.Context;

import java.io.File;

public final class CommonFileUtil {
    private static String appCachePath;

    public static void init(Context context) {
        appCachePath = context.getCacheDir().getAbsolutePath();
    }

    public static String getAppCachePath() {
        return appCachePath;
    }

    /** 文件的长度, 或文件夹里所有文件长度之和 */
    public static long getFileOrFolderSize(File file) {
        // listFiles returns null for a plain file, so the recursion stops there and counts its
        // length; a folder holding 3 and 5 byte files gives 8.
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += getFileOrFolderSize(child);
        return size;
    }
}
