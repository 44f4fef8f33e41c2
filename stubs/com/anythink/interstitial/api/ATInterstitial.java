// Stand-in for the TopOn SDK's interstitial: a load is answered on the main looper; show plays
// the ad out (shown, then closed).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdNetwork;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error = ATAdNetwork.loadError(placementId);
        ATAdNetwork.post(() -> {
            if (error != null) {
                listener.onInterstitialAdLoadFail(error);
            } else {
                ready = true;
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Plays nothing and ignores the activity: shown and closed fire at once, where the SDK closes
     * only when the user does.
     */
    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        ATAdNetwork.post(() -> {
            listener.onInterstitialAdShow(ATAdNetwork.adInfo(placementId));
            listener.onInterstitialAdClose(ATAdNetwork.adInfo(placementId));
        });
    }
}
