// Stand-in for the TopOn SDK's splash ad: a load is answered on the main looper; show plays the
// ad out (shown, then dismissed).
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdNetwork;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready;

    /**
     * Ignores requestInfo and fetchTimeout: onAdLoadTimeout never fires, and onAdLoaded always
     * gets false.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo, ATSplashAdListener listener, int fetchTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        final AdError error = ATAdNetwork.loadError(placementId);
        ATAdNetwork.post(() -> {
            if (error != null) {
                listener.onNoAdError(error);
            } else {
                ready = true;
                listener.onAdLoaded(false);
            }
        });
    }

    /**
     * Draws nothing in the container, unlike the SDK.
     */
    public void show(Activity activity, ViewGroup container) {
        if (!ready) return;
        ready = false;
        ATAdNetwork.post(() -> {
            listener.onAdShow(ATAdNetwork.adInfo(placementId));
            listener.onAdDismiss(ATAdNetwork.adInfo(placementId), null);
        });
    }

    public void onDestory() {
    }

    public static void checkSplashDefaultConfigList(Context context, String placementId, Map<String, Object> extra) {
    }
}
