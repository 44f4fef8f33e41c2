/*
 * Shared hub for interstitial video ads. It starts a load through the ad's loader and passes load
 * results to the ad's listener when one is set. It also holds the ad being shown and the AdEx
 * being played, which the player activity reads after it opens. That activity closes at once if
 * the playing ad is still null.
 */
package com.sytarel.video.internal.manager;

import android.content.Context;

import com.sytarel.core.api.AdError;
import com.sytarel.core.common.entry.AdEx;

/** 插屏视频: 发起加载, 把结果交给广告的监听, 保存播放页要读的广告 */
public final class AdEventManager {
    private static AdEventManager instance;
    private InterstitialAdManager showingAd;
    private AdEx playingAd;

    public static synchronized AdEventManager getInstance(Context context) {
        if (instance == null) instance = new AdEventManager();
        return instance;
    }

    public void requestLoad(InterstitialAdManager ad) {
        ad.loader.load();
    }

    public void notifyLoaded(InterstitialAdManager ad) {
        // If no listener is set, the result is dropped without error.
        if (ad.listener != null) ad.listener.onAdLoaded();
    }

    public void notifyLoadError(InterstitialAdManager ad, AdError error) {
        if (ad.listener != null) ad.listener.onAdError(error);
    }

    public void prepareShow(InterstitialAdManager ad) {
        // Only the latest ad is kept. A second call before the player reads it replaces the first.
        showingAd = ad;
    }

    public InterstitialAdManager getShowingAd() {
        return showingAd;
    }

    public void setPlayingAd(AdEx ad) {
        playingAd = ad;
    }

    public AdEx getPlayingAd() {
        return playingAd;
    }
}
