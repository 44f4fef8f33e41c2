// Stand-in for the video-ad server and the download of its videos: a load for a placement is
// answered with adNum ads, each a small video file in the cache folder with its video-cache row,
// then onAdLoaded on the main looper; an empty placement id gets onLoadError.
package com.sytarel.video.internal.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sytarel.core.api.Ad;
import com.sytarel.core.api.AdError;
import com.sytarel.core.common.entry.AdEx;
import com.sytarel.core.common.entry.AdListener;
import com.sytarel.core.common.utils.task.TaskManager;
import com.sytarel.video.internal.db.AdCacheDao;
import com.sytarel.video.internal.util.VideoPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoAdRequest {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void send(final Context context, final String placementId, final int adType, final int adNum,
                            final AdListener listener) {
        TaskManager.getInstance().run_proxy(() -> {
            if (TextUtils.isEmpty(placementId)) {
                AdError error = new AdError();
                error.setCode(400);
                error.setMessage("placement id is empty");
                HANDLER.post(() -> listener.onLoadError(error));
                return;
            }
            final List<Ad> ads = new ArrayList<>();
            for (int i = 0; i < adNum; i++) {
                String id = UUID.randomUUID().toString();
                File file = new File(VideoPathUtil.getVideoCacheDir(), id + ".mp4");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(("video " + id + " for " + placementId).getBytes());
                } catch (IOException e) {
                    continue;
                }
                AdEx ad = new AdEx(id, "com.example.app" + Math.abs(placementId.hashCode()), file.getPath());
                AdCacheDao.getInstance(context).insert(ad, placementId, adType);
                ads.add(ad);
            }
            HANDLER.post(() -> listener.onAdLoaded(ads));
        });
    }
}
