/*
 * Shared hub for rewarded video ads. requestAd starts the ad's loader, and load results go to the
 * ad's reward listener when one is set. It holds both the RewardVideoAd being shown and the AdEx
 * to play, and the full-screen player activity reads them after it opens. findCachedAd looks up
 * one cache row by ad id.
 */
package com.sytarel.video.reward;

import android.content.Context;

import com.sytarel.core.api.AdError;
import com.sytarel.core.common.SDKInitManager;
import com.sytarel.core.common.entry.AdEx;
import com.sytarel.video.internal.db.AdCacheDao;
import com.sytarel.video.internal.entity.CachedAd;

/** 激励视频: 发起加载, 把结果交给广告的监听, 保存播放页要读的广告 */
public final class RewardAdManager {
    private static RewardAdManager instance;
    private RewardVideoAd showingVideoAd;
    private AdEx showingAd;

    public static synchronized RewardAdManager getInstance(Context context) {
        if (instance == null) instance = new RewardAdManager();
        return instance;
    }

    public void requestAd(RewardVideoAd ad) {
        ad.adLoader.load();
    }

    public void notifyLoaded(RewardVideoAd ad) {
        // If no reward listener is set, the load result is dropped.
        if (ad.rewardListener != null) ad.rewardListener.onAdLoaded();
    }

    public void notifyLoadFailed(RewardVideoAd ad, AdError error) {
        if (ad.rewardListener != null) ad.rewardListener.onAdError(error);
    }

    public void setShowingVideoAd(RewardVideoAd ad) {
        showingVideoAd = ad;
    }

    public RewardVideoAd getShowingVideoAd() {
        return showingVideoAd;
    }

    /**
     * The player activity finishes at once if this is still null when it opens, so set it before
     * starting that activity.
     */
    public void setShowingAd(AdEx ad) {
        showingAd = ad;
    }

    public AdEx getShowingAd() {
        return showingAd;
    }

    public static CachedAd findCachedAd(String adId) {
        // This is static and uses none of the held state, so it works before getInstance is ever
        // called. The DAO is reached through the SDK's stored context.
        return AdCacheDao.getInstance(SDKInitManager.getInstance().getContext()).query(adId);
    }
}
