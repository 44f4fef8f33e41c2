/*
 * Player page for interstitial ads. Each time it needs them, it reads the playing AdEx, plus the
 * showing ad's config and listener, from AdEventManager. It reports show and close to that
 * listener and adds no completion handling.
 */
package com.sytarel.video.uiv2.interstitial;

import com.sytarel.core.common.entry.AdEx;
import com.sytarel.video.api.VideoConfig;
import com.sytarel.video.api.interstitial.InterstitialVideoAdListener;
import com.sytarel.video.internal.manager.AdEventManager;
import com.sytarel.video.uiv2.VideoPlayerActivity;

/** 插屏视频播放页 */
public class InterstitialVideoActivity extends VideoPlayerActivity {
    private AdEventManager manager() {
        return AdEventManager.getInstance(this);
    }

    private InterstitialVideoAdListener listener() {
        // The listener is looked up on each call, so it follows whichever ad prepareShow set last.
        return manager().getShowingAd().getListener();
    }

    @Override
    protected AdEx getAd() {
        return manager().getPlayingAd();
    }

    @Override
    protected VideoConfig getConfig() {
        return manager().getShowingAd().getConfig();
    }

    @Override
    protected void onShown() {
        if (listener() != null) listener().onAdShow();
    }

    @Override
    protected void onClosed() {
        if (listener() != null) listener().onAdClose();
    }
}
