/*
 * Manages one interstitial video placement: it builds an AdLoader, keeps the single loaded ad, and
 * hands loading, showing and errors to AdEventManager. Loader results arrive through the
 * adListener field, which stores the first returned ad and stamps loadTime. isReady and show first
 * drop an ad older than an hour, then fall back to the loader's cached ad. The constructor also
 * trims the on-disk video cache, and removeCachedAd deletes one entry, keeping cached files,
 * AdCacheDao rows and AdPlayTracker records in step.
 */
package com.sytarel.video.internal.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sytarel.core.api.Ad;
import com.sytarel.core.api.AdError;
import com.sytarel.core.common.SDKInitManager;
import com.sytarel.core.common.UploadDataLevelManager;
import com.sytarel.core.common.entry.AdEx;
import com.sytarel.core.common.entry.AdListener;
import com.sytarel.core.common.utils.CommonFileUtil;
import com.sytarel.core.common.utils.task.TaskManager;
import com.sytarel.video.internal.db.AdCacheDao;
import com.sytarel.video.internal.db.AdPlayTracker;
import com.sytarel.video.internal.entity.CachedAd;
import com.sytarel.video.internal.util.VideoPathUtil;
import com.sytarel.video.api.VideoConfig;
import com.sytarel.video.api.interstitial.InterstitialVideoAdListener;
import com.sytarel.video.uiv2.interstitial.InterstitialVideoActivity;

import java.io.File;
import java.util.List;

public final class InterstitialAdManager {
    /**
     * Loaded ad waiting to be shown; cleared after show or once it is an hour old.
     */
    AdEx ad;
    AdLoader loader;
    /**
     * Stays 0 until the first successful load, so expireIfStale clears ad before any load has
     * completed.
     */
    long loadTime;
    Context context;
    String placementId;
    private String tag ;
    private VideoConfig config;
    InterstitialVideoAdListener listener;

    public InterstitialAdManager(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        // Initializes the file utilities only when no app cache path is set yet.
        if (TextUtils.isEmpty(CommonFileUtil.getAppCachePath())) {
            CommonFileUtil.init(context);
        }
        loader = new AdLoader(this.context,this.placementId, 1);
        loader.setAdType(287);
        // adListener is a field initializer, so it is already assigned before this constructor
        // body runs.
        loader.setAdListener(adListener);
        config = new VideoConfig();
        loader.setVideoConfig(config);
        TaskManager.getInstance().run_proxy(new Runnable() {
            @Override
            public void run() {
                // When the video cache reaches 50 MB, drop the first half of the cached entries
                if (CommonFileUtil.getFileOrFolderSize(VideoPathUtil.getVideoCacheDir()) >= 1024 * 1024 * 50) {
                    List<CachedAd> list = AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).queryAll();
                    if (list == null) return;
                    // Half of the entries, rounded down, are removed: with 7 cached entries, ids
                    // has length 3 and entries 0 to 2 lose their files and records.
                    String[] ids = new String[list.size() / 2];
                    for (int i = 0; i < list.size() / 2; i++) {
                        ids[i] = list.get(i).getId();
                        File file = new File(list.get(i).getFilePath());
                        if (file.exists())
                            file.delete();
                    }
                    // The same ids are deleted from the cache table and the play tracker, so
                    // neither keeps rows for files that are gone.
                    AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).delete(ids);
                    AdPlayTracker.getInstance(SDKInitManager.getInstance().getContext()).delete(ids);
                }
            }
        });

    }

    /**
     * Recreates the config if it was nulled and re-pushes it, so the loader always holds the
     * object the caller receives.
     */
    public final VideoConfig getConfig() {
        if (config == null) {
            config = new VideoConfig();
        }
        loader.setVideoConfig(config);
        return config;
    }

    public final void setConfig(VideoConfig videoConfig) {
        this.config = videoConfig;
        loader.setVideoConfig(this.config);
    }

    public final void setListener(InterstitialVideoAdListener listener) {
        this.listener = listener;
    }

    public final InterstitialVideoAdListener getListener() {
        return listener;
    }

    /**
     * Precondition failures go straight to the listener with codes 6 and 5; only a passing call
     * reaches AdEventManager.requestLoad.
     */
    public final void load() {
        //检查SDK是否初始化
        if (!SDKInitManager.getInstance().isInit()) {
            AdError error = new AdError();
            error.setCode(6);
            error.setMessage("SDK IS NOT INIT");
            if (listener != null) {
                listener.onAdError(error);
            }
            return;
        }
        //检查SDK上传数据等级
        if (!UploadDataLevelManager.getInstance(SDKInitManager.getInstance().getContext()).canRunAdServer()) {
            AdError error = new AdError();
            error.setCode(5);
            error.setMessage("UPLOAD DATA LEVEL IS TOO LOW");
            if (listener != null) {
                listener.onAdError(error);
            }
            return;
        }

        expireIfStale();
        AdEventManager.getInstance(context).requestLoad(this);
    }


    /**
     * Uses the loader's cached ad when no fresh loaded ad is held, storing it so show can use it.
     */
    public final boolean isReady() {
        expireIfStale();
        if (ad == null) {
            ad = this.loader.getCachedAd();
        }
        return ad != null;
    }

    public final void show() {
        expireIfStale();
        AdEventManager.getInstance(context).prepareShow(this);
        if (ad == null) {
            ad = this.loader.getCachedAd();
        }
        // Final copy for the background Runnable, since ad itself is cleared further down.
        final AdEx readyAd = ad;
        if (readyAd != null) {
            // Marks the ad as played and records the play for this placement before the activity
            // starts.
            readyAd.setHasPlay(true);
            AdPlayTracker.getInstance(SDKInitManager.getInstance().getContext()).record(readyAd, placementId);
            TaskManager.getInstance().run_proxy(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).markPlayedByPackage(readyAd.getPackageName());
                    } catch (Exception ignored) {
                    }
                }
            });
            try {
                // The activity receives the ad through AdEventManager, not through the Intent.
                AdEventManager.getInstance(context).setPlayingAd(readyAd);
                Intent intent = new Intent(context, InterstitialVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
            // Clearing ad makes the next show need a newly loaded or cached ad.
            ad = null;
        } else if (listener != null) {
            AdError error = new AdError();
            error.setCode(303);
            error.setMessage("VIDEO NOT READY");
            listener.onAdError(error);
        }
    }


    /**
     * File deletion and record deletion sit in separate try blocks, so a failed file lookup still
     * removes the adKey rows from both tables.
     */
    public final void removeCachedAd(final String adKey) {
        TaskManager.getInstance().run_proxy(new Runnable() {
            @Override
            public void run() {
                try {
                    CachedAd cachedAd = AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).query(adKey);
                    if (cachedAd != null) {
                        File file = new File(cachedAd.getFilePath());
                        if (file.exists()){
                            file.delete();
                        }
                    }
                } catch (Exception ignored) {
                }

                try {
                    AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).delete(new String[]{adKey});
                    AdPlayTracker.getInstance(SDKInitManager.getInstance().getContext()).delete(new String[]{adKey});
                } catch (Exception ignored) {
                }
            }
        });
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getPlacementId() {
        return placementId;
    }

    private void expireIfStale() {
        // 60 * 60 * 1000 is 3,600,000 ms; an ad loaded at time T is dropped by the first check at
        // or after T + 3,600,000.
        if (System.currentTimeMillis() - loadTime >= 60 * 60 * 1000L) {
            ad = null;
        }
    }

    /**
     * Receives AdLoader results and passes them to AdEventManager with this manager as the source.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onLoadError(AdError adError) {
            AdEventManager.getInstance(context).notifyLoadError(InterstitialAdManager.this,adError);
        }

        @Override
        public void onAdLoaded (List<Ad> list){
            // A null or empty list is reported as a load error with code 305 rather than as a
            // load.
            if (list == null || list.size()<=0) {
                AdError adError = new AdError();
                adError.setCode(305);
                adError.setMessage("VIDEO AD IS EMPTY");
                AdEventManager.getInstance(context).notifyLoadError(InterstitialAdManager.this,adError);
            }else {
                // Only the first ad is kept; loadTime starts the one-hour expiry window.
                ad = (AdEx) list.get(0);
                loadTime = System.currentTimeMillis();
                AdEventManager.getInstance(context).notifyLoaded(InterstitialAdManager.this);
            }
        }

        // Click and close callbacks are left empty here.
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

    };
}
