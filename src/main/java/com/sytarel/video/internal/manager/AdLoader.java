/*
 * Loads video ads for one placement. load sends a request for adNum ads of the current type and
 * hands the answer to the current listener. getCachedAd asks the cache table for an unplayed ad
 * that was loaded within the last hour. load reads adType and adListener at call time, so set them
 * first.
 */
package com.sytarel.video.internal.manager;

import android.content.Context;

import com.sytarel.core.common.SDKInitManager;
import com.sytarel.core.common.entry.AdEx;
import com.sytarel.core.common.entry.AdListener;
import com.sytarel.video.api.VideoConfig;
import com.sytarel.video.internal.db.AdCacheDao;
import com.sytarel.video.internal.net.VideoAdRequest;

/** 向广告服务请求一个广告位的视频广告; 已缓存的广告从视频缓存表取 */
public final class AdLoader {
    /** 缓存的广告可留一小时 */
    private static final long CACHE_TIME = 60 * 60 * 1000L;
    private final Context context;
    private final String placementId;
    private final int adNum;
    /**
     * This stays 0 until setAdType runs. It is sent with each request and also filters the cache
     * query.
     */
    private int adType;
    private AdListener adListener;
    private VideoConfig videoConfig;

    public AdLoader(Context context, String placementId, int adNum) {
        this.context = context;
        this.placementId = placementId;
        this.adNum = adNum;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void load() {
        VideoAdRequest.send(context, placementId, adType, adNum, adListener);
    }

    /** 一条未播放、不满一小时的缓存广告, 没有时为 null */
    public AdEx getCachedAd() {
        // The cutoff passed is now minus 3,600,000 ms; for example, with now at 5,000,000 the
        // cutoff is 1,400,000. The DAO is reached through the SDK's stored context, not this
        // loader's context.
        return AdCacheDao.getInstance(SDKInitManager.getInstance().getContext())
                .queryUnplayed(placementId, adType, System.currentTimeMillis() - CACHE_TIME);
    }
}
