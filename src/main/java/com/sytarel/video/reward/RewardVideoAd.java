/*
 * Wraps an ad loader for one placement so that a reward video can be loaded, checked and shown
 * full screen. The fields cachedAd and loadTime are shared state: the loader's callback fills
 * them, and isReady() and show() expire them after an hour. load() first checks SDK init and the
 * upload data level, then hands this object to RewardAdManager, which receives the loader's
 * success or failure through the internal listener. show() marks the ad as played, records it and
 * starts RewardVideoFullScreenActivity. Creating an instance also starts a background task that
 * trims the video cache.
 */
package com.sytarel.video.reward;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sytarel.core.api.Ad;
import com.sytarel.core.api.AdError;
import com.sytarel.core.common.PlacementStrategyManager;
import com.sytarel.core.common.SDKInitManager;
import com.sytarel.core.common.UploadDataLevelManager;
import com.sytarel.core.common.entry.AdEx;
import com.sytarel.core.common.entry.AdListener;
import com.sytarel.core.common.utils.CommonFileUtil;
import com.sytarel.core.common.utils.task.TaskManager;
import com.sytarel.video.internal.db.AdCacheDao;
import com.sytarel.video.internal.db.AdPlayTracker;
import com.sytarel.video.internal.entity.CachedAd;
import com.sytarel.video.internal.manager.AdLoader;
import com.sytarel.video.internal.util.VideoPathUtil;
import com.sytarel.video.api.VideoConfig;
import com.sytarel.video.api.rewardvideo.RewardVideoAdListener;
import com.sytarel.video.uiv2.reward.RewardVideoFullScreenActivity;

import java.io.File;
import java.util.List;

public final class RewardVideoAd {
    Context context;
    String placementId;
    RewardVideoAdListener rewardListener;
    private VideoConfig videoConfig;
    private String userData;

    /**
     * cachedAd holds the first ad from the last successful load, and loadTime is when it arrived;
     * expireCachedAd() compares the two, and show() clears cachedAd after using it.
     */
    AdLoader adLoader;
    AdEx cachedAd;
    long loadTime;

    public RewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        // The cache path is set up only when it is still empty, so later instances reuse the path
        // the first one set.
        if (TextUtils.isEmpty(CommonFileUtil.getAppCachePath())) {
            CommonFileUtil.init(context);
        }
        // The loader's callbacks go to adListener, and the loader starts with the same VideoConfig
        // object this class holds, so edits made through getVideoConfig() reach it.
        adLoader = new AdLoader(this.context, this.placementId, 1);
        adLoader.setAdType(94);
        adLoader.setAdListener(adListener);
        videoConfig = new VideoConfig();
        adLoader.setVideoConfig(videoConfig);

        TaskManager.getInstance().run_proxy(new Runnable() {
            @Override
            public void run() {
                // When the video cache reaches 50 MB, drop the first half of the cached entries
                if (CommonFileUtil.getFileOrFolderSize(VideoPathUtil.getVideoCacheDir()) >= 50 * 1024 * 1024) {
                    // Entries are removed in the order queryAll() returns them: ten entries put
                    // the first five in ids, and seven put the first three, because integer
                    // division drops the remainder.
                    List<CachedAd> list = AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).queryAll();
                    if (list == null) {
                        return;
                    }
                    String[] ids = new String[list.size() / 2];
                    for (int i = 0; i < list.size() / 2; i++) {
                        ids[i] = list.get(i).getId();
                        File file = new File(list.get(i).getFilePath());
                        if (file.exists()) file.delete();
                    }
                    // Rows in both stores are deleted by the same ids, so the cache table and the
                    // play tracker stay in step with the deleted files.
                    AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).delete(ids);
                    AdPlayTracker.getInstance(SDKInitManager.getInstance().getContext()).delete(ids);
                }
            }
        });
    }

    public VideoConfig getVideoConfig() {
        // If setVideoConfig(null) was called, a fresh config is created here and pushed to the
        // loader again.
        if (videoConfig == null) videoConfig = new VideoConfig();
        adLoader.setVideoConfig(videoConfig);
        return videoConfig;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
        adLoader.setVideoConfig(videoConfig);
    }

    public void setRewardListener(RewardVideoAdListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public RewardVideoAdListener getRewardListener() {
        return rewardListener;
    }

    public void load() {
        // Each early exit reports through rewardListener only if one is set, with code 6 for no
        // init or code 5 for a low upload level; nothing is requested in either case.
        if (!SDKInitManager.getInstance().isInit()) {
            AdError error = new AdError();
            error.setCode(6);
            error.setMessage("SDK IS NOT INIT");
            if (rewardListener != null) rewardListener.onAdError(error);
            return;
        }
        if (!UploadDataLevelManager.getInstance(SDKInitManager.getInstance().getContext()).canRunAdServer()) {
            AdError error = new AdError();
            error.setCode(5);
            error.setMessage("UPLOAD DATA LEVEL IS TOO LOW");
            if (rewardListener != null) rewardListener.onAdError(error);
            return;
        }
        // Clearing a stale ad before the request lets the next onAdLoaded fill cachedAd with a new
        // result.
        expireCachedAd();
        RewardAdManager.getInstance(context).requestAd(this);
    }

    public boolean isReady() {
        expireCachedAd();
        // When nothing is held locally, the loader's own cache is asked, so an ad can be ready
        // without a load() on this instance.
        if (cachedAd == null) cachedAd = adLoader.getCachedAd();
        return cachedAd != null;
    }

    public void setUserData(String data) {
        this.userData = data;
    }

    public String getUserData() {
        return userData;
    }

    /**
     * 滞留时长(1小时)
     */
    private void expireCachedAd() {
        // A cached ad is dropped once 3,600,000 ms (one hour) have passed since loadTime. loadTime
        // starts at 0, so before any load the check always clears the field; for example, loading
        // at t and calling isReady() at t + 3,600,000 returns only what adLoader.getCachedAd() hands
        // back.
        if (((System.currentTimeMillis() - loadTime) >= 3600000)) cachedAd = null;
    }

    public void show() {
        expireCachedAd();
        // This instance is registered as the one showing before readiness is checked, so it is
        // registered even when the result is error 303.
        RewardAdManager.getInstance(context).setShowingVideoAd(this);
        if (cachedAd == null) cachedAd = adLoader.getCachedAd();
        if (cachedAd != null) {
            // The ad is copied to a final local because the background task below needs it, and
            // cachedAd is cleared right after.
            final AdEx adEx = cachedAd;
            adEx.setHasPlay(true);
            AdPlayTracker.getInstance(SDKInitManager.getInstance().getContext()).record(adEx, placementId);
            TaskManager.getInstance().run_proxy(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Marking the ad played by its package runs off the calling thread, and
                        // any failure there is dropped.
                        AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).markPlayedByPackage(adEx.getPackageName());
                    } catch (Exception e) {
                    }
                }
            });
            try {
                PlacementStrategyManager.getInstance().getPlaceStrategyByPlaceId(placementId, 94);

                RewardAdManager.getInstance(context).setShowingAd(adEx);
                final Intent intent = new Intent(context, RewardVideoFullScreenActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                // Activity, and Android requires this flag to start an activity from a
                // non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
            // The ad is cleared so that each cached ad is shown at most once, and the next show()
            // must find another one.
            cachedAd = null;
        } else {
            if (rewardListener != null) {
                AdError error = new AdError();
                error.setCode(303);
                error.setMessage("VIDEO NOT READY");
                rewardListener.onAdError(error);
            }
        }
    }

    /**
     * File removal and row removal sit in separate try blocks, so a failed lookup or delete of the
     * file still lets both database deletes run.
     */
    public void deleteCache(final String adId) {
        TaskManager.getInstance().run_proxy(new Runnable() {
            @Override
            public void run() {
                try {
                    CachedAd ad = RewardAdManager.findCachedAd(adId);
                    if (ad != null) {
                        File file = new File(ad.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).delete(new String[]{adId});
                    AdPlayTracker.getInstance(SDKInitManager.getInstance().getContext()).delete(new String[]{adId});
                } catch (Exception e) {
                }
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(List<Ad> list) {
            if (list != null && list.size() > 0) {
                // Only the first ad in the list is kept, and loadTime starts its one-hour window;
                // an empty or null list is reported as code 305.
                cachedAd = (AdEx) list.get(0);
                loadTime = System.currentTimeMillis();
                RewardAdManager.getInstance(context).notifyLoaded(RewardVideoAd.this);
            } else {
                AdError error = new AdError();
                error.setCode(305);
                error.setMessage("VIDEO AD IS EMPTY");
                RewardAdManager.getInstance(context).notifyLoadFailed(RewardVideoAd.this, error);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onAdClickStart(Ad ad) {

        }

        @Override
        public void onAdClickEnd(Ad ad) {

        }

        @Override
        public void onAdCloseClicked(Ad ad) {

        }

        @Override
        public void onLoadError(AdError adError) {
            // Loader errors are passed on unchanged and are not wrapped.
            RewardAdManager.getInstance(context).notifyLoadFailed(RewardVideoAd.this, adError);
        }
    };
}
