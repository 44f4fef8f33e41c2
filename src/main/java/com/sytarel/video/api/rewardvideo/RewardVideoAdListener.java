/*
 * Callbacks that a reward video ad makes for load, error, show, reward and close.
 */
package com.sytarel.video.api.rewardvideo;

import com.sytarel.core.api.AdError;

public interface RewardVideoAdListener {
    void onAdLoaded();

    void onAdError(AdError error);

    void onAdShow();

    /** 视频播完, 发放奖励 */
    void onReward();

    void onAdClose();
}
