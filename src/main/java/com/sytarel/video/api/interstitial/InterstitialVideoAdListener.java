/*
 * Callbacks that an interstitial video ad makes for load, error, show and close.
 */
package com.sytarel.video.api.interstitial;

import com.sytarel.core.api.AdError;

public interface InterstitialVideoAdListener {
    void onAdLoaded();

    void onAdError(AdError error);

    void onAdShow();

    void onAdClose();
}
