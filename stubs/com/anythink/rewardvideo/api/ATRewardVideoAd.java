// Stand-in for the TopOn SDK's rewarded video: a load is answered on the main looper; show plays
// the video to its end (start, end, reward, close).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdNetwork;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error = ATAdNetwork.loadError(placementId);
        ATAdNetwork.post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdFailed(error);
            } else {
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Plays nothing: start, end, reward and close fire at once, where the SDK rewards and closes
     * only as the user watches and closes.
     */
    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        final ATAdInfo info = ATAdNetwork.adInfo(placementId);
        ATAdNetwork.post(() -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
