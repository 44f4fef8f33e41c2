/*
 * Player page for rewarded ads. The AdEx and the config come from RewardAdManager's held state.
 * Show, completion and close all go to the showing ad's reward listener. The reward is given only
 * when playback completes, so closing early gives none.
 */
package com.sytarel.video.uiv2.reward;

import com.sytarel.core.common.entry.AdEx;
import com.sytarel.video.api.VideoConfig;
import com.sytarel.video.api.rewardvideo.RewardVideoAdListener;
import com.sytarel.video.reward.RewardAdManager;
import com.sytarel.video.uiv2.VideoPlayerActivity;

/** 激励视频播放页: 播完发放奖励 */
public class RewardVideoFullScreenActivity extends VideoPlayerActivity {
    private RewardAdManager manager() {
        return RewardAdManager.getInstance(this);
    }

    private RewardVideoAdListener listener() {
        return manager().getShowingVideoAd().getRewardListener();
    }

    @Override
    protected AdEx getAd() {
        return manager().getShowingAd();
    }

    @Override
    protected VideoConfig getConfig() {
        return manager().getShowingVideoAd().getVideoConfig();
    }

    @Override
    protected void onShown() {
        if (listener() != null) listener().onAdShow();
    }

    @Override
    protected void onCompleted() {
        // This fires from the VideoView's completion callback. A user who closes before the end
        // never reaches it.
        if (listener() != null) listener().onReward();
    }

    @Override
    protected void onClosed() {
        if (listener() != null) listener().onAdClose();
    }
}
